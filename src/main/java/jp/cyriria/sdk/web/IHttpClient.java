package jp.cyriria.sdk.web;

import android.content.Context;

import com.loopj.android.http.ResponseHandlerInterface;

import java.util.Map;

/**
 * Sends REST requests to base URL + path. context only groups requests in loopj and may be null;
 * params and headers may be null.
 */
public interface IHttpClient {

    void setDefaultBaseUrl(String url);

    /**
     * Sent on every request; call headers with the same name win.
     */
    Map<String, String> getDefaultHeaders();

    /**
     * Sent on every request; call parameters with the same key win.
     */
    Map<String, String> getDefaultParameters();

    void get(Context context, String path, Map<String, String> params, Map<String, String> headers,
            ResponseHandlerInterface handler);

    void post(Context context, String path, Map<String, String> params, Map<String, String> headers,
            ResponseHandlerInterface handler);

    void put(Context context, String path, Map<String, String> params, Map<String, String> headers,
            ResponseHandlerInterface handler);

    void delete(Context context, String path, Map<String, String> params, Map<String, String> headers,
            ResponseHandlerInterface handler);

    void sendRequest(HttpRequest request);
}
