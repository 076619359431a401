/*
 * Extends the library's JSON response handler with a string-body failure path that can retry a
 * request after a fresh login. A 401 whose error code is not the age-verification one triggers
 * reauthorize. That method fetches a new session through AuthService, stores it on Platform,
 * writes its id into the saved request's headers and sends that request again. Other failures are
 * parsed off the caller's thread and handed back through postRunnable to the typed onFailure
 * overloads. reauthorize reads context and request, so setContext and setRequest must be called
 * before a 401 arrives.
 */
package jp.cyriria.sdk.web;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;

import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.Session;
import jp.cyriria.sdk.models.internal.ApplicationError;
import jp.cyriria.sdk.services.Platform;
import jp.cyriria.sdk.services.Platform_;
import jp.cyriria.sdk.web.services.AuthService;
import jp.cyriria.sdk.web.services.AuthService_;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomJsonHttpResponseHandler extends JsonHttpResponseHandler {

    private static final String LOG_TAG = "CustomJsonHttpResponseHandler";

    protected Context context;
    protected HttpRequest request;
    /**
     * On by default. AuthService.get turns it off on the handlers it sends, so a 401 from the
     * login call itself falls through to ordinary failure handling instead of starting another
     * login.
     */
    protected boolean automaticReauthorization = true;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setRequest(HttpRequest request) {
        this.request = request;
    }

    public void setAutomaticReauthorization(boolean enabled) {
        this.automaticReauthorization = enabled;
    }

    @Override
    public void onFailure(final int statusCode, final Header[] headers, final String responseBody, final Throwable e) {
        // Short-circuiting means getErrorCode runs only for a 401 with retry enabled. A missing or
        // non-JSON body yields code 0, which is compared in its place.
        if (this.automaticReauthorization && statusCode == 401 && this.getErrorCode(responseBody) != ApplicationError.NOT_AGE_VERIFIED) {
            this.reauthorize();
        } else if(responseBody != null) {
            // Parsing runs on a new thread, and postRunnable brings the dispatch back before any
            // typed onFailure override is called.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        final Object jsonResponse = parseResponse(responseBody);
                        postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                if(jsonResponse instanceof JSONObject) {
                                    CustomJsonHttpResponseHandler.this.onFailure(statusCode, headers, e, (JSONObject) jsonResponse);
                                } else if(jsonResponse instanceof JSONArray) {
                                    CustomJsonHttpResponseHandler.this.onFailure(statusCode, headers, e, (JSONArray) jsonResponse);
                                } else if(jsonResponse instanceof String) {
                                    CustomJsonHttpResponseHandler.this.onFailure(statusCode, headers, e, (String) jsonResponse);
                                } else {
                                    onFailure(new JSONException("Unexpected type " + jsonResponse.getClass().getName()),
                                            (JSONObject) null);
                                }
                            }
                        });
                    } catch (final JSONException ex) {
                        postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                onFailure(statusCode, headers, ex, (JSONObject) null);
                            }
                        });
                    }
                }
            }).start();
        } else {
            Log.v(LOG_TAG, "response body is null, calling onFailure(Throwable, JSONObject)");
            onFailure(statusCode, headers, e, (JSONObject) null);
        }
    }

    /**
     * Reads the integer at error.code, for example 42 from {"error":{"code":42}}. Returns 0 for a
     * null body, invalid JSON or a missing field.
     */
    private int getErrorCode(String responseBody) {
        int errorCode = 0;

        if (responseBody == null) {
            return errorCode;
        }

        try {
            JSONObject response = new JSONObject(responseBody);
            errorCode = response.getJSONObject("error").getInt("code");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return errorCode;
    }

    protected void reauthorize() {
        final Platform platform = Platform_.getInstance_(this.context);
        final AuthService authService = AuthService_.getInstance_(this.context);

        // Inside the anonymous callback, this would name the callback itself, so the outer handler
        // is kept for the failure branch.
        final CustomJsonHttpResponseHandler handler = this;

        // Reuses the language saved by the most recent AuthService call.
        authService.get(platform.getCredential(), authService.language,
                new ModelHttpResponseHandler<Session>() {

            @Override
            public void onSuccess(Session model) {
                platform.setSession(model);
                // Overwrites the old session id so the retried request carries the new one.
                request.headers.put(Platform.SESSID, model.sessionId);

                HttpClient_ client = HttpClient_.getInstance_(context);
                client.sendRequest(request);
            }

            @Override
            public void onFailure(SYError error) {
                // A failed login is reported on this handler as an ordinary failure, carrying the
                // error's throwable and JSON.
                handler.onFailure(error.getError(), error.getJsonObject());
            }
        });
    }
}
