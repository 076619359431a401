package jp.cyriria.sdk.web;

import android.content.Context;

import com.loopj.android.http.ResponseHandlerInterface;

import java.util.Map;

/**
 * One request as HttpClient sends it: full URL, parameters and headers already merged with the
 * defaults. It is kept so it can be sent again; headers may be changed before that.
 */
public class HttpRequest {

    public static final String GET = "GET";
    public static final String POST = "POST";
    public static final String PUT = "PUT";
    public static final String DELETE = "DELETE";

    public final Context context;
    public final String method;
    public final String url;
    public final Map<String, String> params;
    public final Map<String, String> headers;
    public final ResponseHandlerInterface handler;

    public HttpRequest(Context context, String method, String url, Map<String, String> params,
            Map<String, String> headers, ResponseHandlerInterface handler) {
        this.context = context;
        this.method = method;
        this.url = url;
        this.params = params;
        this.headers = headers;
        this.handler = handler;
    }
}
