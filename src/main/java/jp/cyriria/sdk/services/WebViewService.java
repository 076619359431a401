/*
 * Starts the SDK's web view screens and asks open ones to close. open and openAsDialog build an
 * intent with the identifier, the URL, the service type array and a closable flag, then start
 * WebViewActivity or WebViewDialogActivity from the root context. close does not touch any
 * activity directly; it posts a WebViewCloseEvent with the identifier on the eventBus inherited
 * from Service.
 */
package jp.cyriria.sdk.services;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;
import com.googlecode.androidannotations.api.Scope;

import jp.cyriria.sdk.activities.WebViewActivity;
import jp.cyriria.sdk.activities.WebViewDialogActivity;
import jp.cyriria.sdk.events.WebViewCloseEvent;

@EBean(scope = Scope.Singleton)
public class WebViewService extends Service {

    private static final String TAG = "WebViewService";

    @RootContext
    Context context;

    /**
     * Short form that logs the URL and opens a full-screen web view that can be closed.
     */
    public void open(final int identifier, final String url, final int[] serviceTypes) {
        Log.i(TAG, "open:" + url);
        open(identifier, url, serviceTypes, true);
    }

    public void open(final int identifier, final String url, final int[] serviceTypes, boolean canClose) {
        final Intent intent = new Intent(context, WebViewActivity.class);
        // NEW_TASK is needed because the root context may not be an Activity, and starting an
        // activity from a non-Activity context without this flag throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("identifier", identifier);
        intent.putExtra("url", url);
        intent.putExtra("services", serviceTypes);
        intent.putExtra("canClose", canClose);
        context.startActivity(intent);
    }

    /**
     * Sends the same extras as open but starts the dialog activity, and canClose is always true.
     */
    public void openAsDialog(final int identifier, final String url, final int[] serviceTypes) {
        final Intent intent = new Intent(context, WebViewDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("identifier", identifier);
        intent.putExtra("url", url);
        intent.putExtra("services", serviceTypes);
        intent.putExtra("canClose", true);
        context.startActivity(intent);
    }

    public void close(final int identifier) {
        // Only an event is posted. Which screen closes depends on the receivers of an event
        // carrying this identifier.
        eventBus.post(new WebViewCloseEvent(identifier));
    }
}
