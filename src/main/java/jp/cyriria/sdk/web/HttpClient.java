/*
 * Builds and sends REST requests. The four verb methods merge the per-call parameters and headers
 * over the stored defaults, prefix the base URL and wrap the result in an HttpRequest. sendRequest
 * then turns that request into the loopj call for its method. The defaults live in this singleton
 * and are shared by every caller.
 */
package jp.cyriria.sdk.web;

import android.content.Context;

import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;
import com.googlecode.androidannotations.api.Scope;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

/**
 * Singleton bean over loopj's AsyncHttpClient. GET and DELETE carry the parameters in the query
 * string, POST and PUT as a form body. Replies go to the handler on the Looper of the thread that
 * created it.
 */
@EBean(scope = Scope.Singleton)
public class HttpClient implements IHttpClient {

    /**
     * Set by HttpClient_ to the application context; this, not the per-call context, is what
     * custom JSON handlers receive.
     */
    @RootContext
    protected Context context;

    /**
     * One loopj client serves every request from this singleton.
     */
    private final AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
    private final Map<String, String> defaultHeaders = new HashMap<String, String>();
    private final Map<String, String> defaultParameters = new HashMap<String, String>();
    /**
     * Empty by default, so before setDefaultBaseUrl is called the path alone becomes the URL.
     */
    private String defaultBaseUrl = "";

    @Override
    public void setDefaultBaseUrl(String url) {
        defaultBaseUrl = url;
    }

    @Override
    public Map<String, String> getDefaultHeaders() {
        // Returns the live map, so entries put through it apply to every later request.
        return defaultHeaders;
    }

    @Override
    public Map<String, String> getDefaultParameters() {
        return defaultParameters;
    }

    @Override
    public void get(Context context, String path, Map<String, String> params, Map<String, String> headers,
            ResponseHandlerInterface handler) {
        send(context, HttpRequest.GET, path, params, headers, handler);
    }

    @Override
    public void post(Context context, String path, Map<String, String> params, Map<String, String> headers,
            ResponseHandlerInterface handler) {
        send(context, HttpRequest.POST, path, params, headers, handler);
    }

    @Override
    public void put(Context context, String path, Map<String, String> params, Map<String, String> headers,
            ResponseHandlerInterface handler) {
        send(context, HttpRequest.PUT, path, params, headers, handler);
    }

    @Override
    public void delete(Context context, String path, Map<String, String> params, Map<String, String> headers,
            ResponseHandlerInterface handler) {
        send(context, HttpRequest.DELETE, path, params, headers, handler);
    }

    /**
     * Sends the request as it stands, so a resend carries any header changed since.
     */
    @Override
    public void sendRequest(HttpRequest request) {
        if (request.handler instanceof CustomJsonHttpResponseHandler) {
            // The handler needs both to reauthorize and resend after a 401.
            ((CustomJsonHttpResponseHandler) request.handler).setContext(this.context);
            ((CustomJsonHttpResponseHandler) request.handler).setRequest(request);
        }

        Header[] headers = new Header[request.headers.size()];
        int i = 0;
        for (Map.Entry<String, String> header : request.headers.entrySet()) {
            headers[i++] = new BasicHeader(header.getKey(), header.getValue());
        }
        // Null values are left out by RequestParams.
        RequestParams params = new RequestParams(request.params);

        // Methods are matched against the HttpRequest constants by equals; a method string
        // matching none of them sends nothing and never calls the handler.
        if (HttpRequest.GET.equals(request.method)) {
            asyncHttpClient.get(request.context, request.url, headers, params, request.handler);
        } else if (HttpRequest.POST.equals(request.method)) {
            asyncHttpClient.post(request.context, request.url, headers, params, null, request.handler);
        } else if (HttpRequest.PUT.equals(request.method)) {
            HttpEntity entity;
            try {
                // PUT is given a prebuilt entity; if building it fails, the handler gets a failure
                // with status 0 and no headers or body, and nothing is sent.
                entity = params.getEntity(request.handler);
            } catch (IOException e) {
                request.handler.sendFailureMessage(0, null, null, e);
                return;
            }
            asyncHttpClient.put(request.context, request.url, headers, entity, null, request.handler);
        } else if (HttpRequest.DELETE.equals(request.method)) {
            asyncHttpClient.delete(request.context, request.url, headers, params, request.handler);
        }
    }

    private void send(Context context, String method, String path, Map<String, String> params,
            Map<String, String> headers, ResponseHandlerInterface handler) {
        // Copies so the stored defaults stay unchanged; per-call entries are put last and win.
        // Example: defaults {a=1, b=2} with call {b=3} send {a=1, b=3}.
        Map<String, String> allParams = new HashMap<String, String>(defaultParameters);
        // A null map adds nothing, so only the defaults are sent.
        if (params != null) {
            allParams.putAll(params);
        }
        Map<String, String> allHeaders = new HashMap<String, String>(defaultHeaders);
        if (headers != null) {
            allHeaders.putAll(headers);
        }
        // Plain concatenation: base "/v1" and path "/users" give "/v1/users", so the slash between
        // them is up to the caller.
        sendRequest(new HttpRequest(context, method, defaultBaseUrl + path, allParams, allHeaders, handler));
    }
}
