/*
 * Registers the device for GCM push messages and, once a registration id exists, sends it to the
 * server with the user's guid and credential. register reads the sender id and API key from the
 * platform and keeps the handler. It checks the device and the manifest, then either starts GCM
 * registration or posts the stored id through pushTokensService. The injected platform,
 * pushTokensService and root context must be set before register is called.
 */
package jp.cyriria.sdk.services;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;
import com.googlecode.androidannotations.api.Scope;

import jp.cyriria.sdk.models.PushToken;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.services.interfaces.IPlatform;
import jp.cyriria.sdk.services.interfaces.IPushService;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;
import jp.cyriria.sdk.web.services.PushTokensService;

@EBean(scope = Scope.Singleton)
public class PushService
    implements IPushService
{
    private static final String TAG = "PushService";
    /**
     * Static, so the sender id read by the latest register call is shared by the whole class and
     * not held per instance.
     */
    protected static String gcmSenderId;
    protected String gcmApiKey;
    
    /**
     * Holds the handler from the latest register call. When GCM registration is started, this
     * method does not call the handler, so this field is the only reference to it that is kept.
     */
    public IPushService.RegisterHandler registerHandler;
    
    @Bean(Platform.class) IPlatform platform;
    @Bean PushTokensService pushTokensService;
    @RootContext protected Context context;
    
    @Override
    public void register (final IPushService.RegisterHandler handler)
    {
        PushService.gcmSenderId = platform.getGcmSenderId();
        this.gcmApiKey = platform.getGcmApiKey();
        this.registerHandler = handler;
        // checkDevice and checkManifest throw if the device or the manifest cannot support GCM, so
        // register stops before it reads or requests an id.
        GCMRegistrar.checkDevice(context);
        GCMRegistrar.checkManifest(context);
        String regId = GCMRegistrar.getRegistrationId(context);
        // An empty stored id starts a new GCM registration, and the handler gets no callback from
        // this method on that path.
        if (regId.equals(""))
        {
            GCMRegistrar.register(context, this.gcmSenderId);
        } else {
            // When an id is already stored, it is sent to the server and the outcome is passed
            // straight to the caller's handler.
            pushTokensService.create(
                platform.getGuid(),
                platform.getCredential(),
                regId,
                new ModelHttpResponseHandler<PushToken>() {
                    @Override  public void onSuccess(PushToken model) {
                        Log.i(TAG, "init is successful");
                        handler.onRegister(model);
                    }
                    @Override public void onFailure(SYError error) {
                        Log.i(TAG, "init is failure");
                        handler.onFailure(error);
                    }
                });

        }
    }

}
