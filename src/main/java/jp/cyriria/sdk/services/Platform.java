/*
 * Holds the SDK's process-wide configuration, device credential and login session, and copies them
 * into the shared HTTP client as its default base URL, headers and parameters. After injection,
 * init runs loadConfig, loadCredential and loadPreferences in that order, because loadPreferences
 * reads both config and the uiid that loadCredential sets. It then creates one EventBus and hands
 * it to the indicator, sound and web-view services. Values persist in the private
 * SharedPreferences file named by PREFERENCESKEY, which stores the uiid, the language and the last
 * guid and session ID. getServiceJs maps numeric service types to the JavaScript bridge beans.
 */
package jp.cyriria.sdk.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.googlecode.androidannotations.annotations.AfterInject;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;
import com.googlecode.androidannotations.annotations.SystemService;
import com.googlecode.androidannotations.api.Scope;

import de.greenrobot.event.EventBus;

import io.fiverocks.android.FiveRocks;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import jp.cyriria.sdk.js.IServiceJs;
import jp.cyriria.sdk.js.IndicatorJs;
import jp.cyriria.sdk.js.SoundJs;
import jp.cyriria.sdk.js.WebViewJs;
import jp.cyriria.sdk.models.Session;
import jp.cyriria.sdk.models.internal.Credential;
import jp.cyriria.sdk.models.internal.PlatformConfig;
import jp.cyriria.sdk.services.interfaces.IPlatform;
import jp.cyriria.sdk.utilities.DynR;
import jp.cyriria.sdk.utilities.Tools;
import jp.cyriria.sdk.web.HttpClient;
import jp.cyriria.sdk.web.IHttpClient;
import jp.cyriria.sdk.web.SimpleSHA1;
import jp.cyriria.sdk.web.services.AuthService;

@EBean(scope = Scope.Singleton)
public class Platform implements IPlatform {

    /**
     * Names the SharedPreferences file that every preference read and write in this class uses,
     * always opened in private mode.
     */
    public static          final String PREFERENCESKEY             = "CYRIRIA_BRIDGE_PREFERENCE";
    private static        final String PREFERENCES_GUID           = "guid";
    private static        final String PREFERENCES_LANGUAGEKEY    = "language";
    private static        final String PREFERENCES_UIIDKEY        = "uiid";
    private static        final String PREFERENCES_SESSIONID      = "session_id";
    /**
     * loadConfig compares these mode names with the bridgeMode string resource to choose the
     * server URL set.
     */
    public static          String MODE_SANDBOX           = "sandbox";
    public static          String MODE_PRODUCTION        = "production";
    public static          String MODE_DEVELOP           = "develop";
    /**
     * SESSID is the header that carries the current session ID once setSession runs. APIKEY
     * carries config.apiKey on every request, set in loadPreferences.
     */
    public static          final String SESSID                   = "CYRIRIA_SESSID";
    public static          final String APIKEY                   = "CYRIRIA_APIKEY";
    private static         final String TAG                      = "Platform";

    @Bean
    protected IndicatorJs indicatorJs;
    @Bean
    protected SoundJs soundJs;
    @Bean(HttpClient.class)
    protected IHttpClient client;
    @Bean
    protected SoundService soundService;
    @Bean
    protected IndicatorService indicatorService;
    @Bean
    WebViewJs webViewJs;
    @Bean
    protected WebViewService webViewService;
    @Bean
    protected AuthService authService;
    @RootContext
    protected Context context;
    @SystemService
    protected TelephonyManager telephonyManager;

    /**
     * Null until setSession is called and again after destroySession. isLogged, getGuid and
     * getSessionId all branch on it.
     */
    protected Session session;
    protected PlatformConfig config;
    protected Credential credential;
    /**
     * A random UUID for this install, created once and then reused from preferences on later
     * launches.
     */
    protected String uiid;
    protected EventBus eventBus;

    /**
     * Reads every setting from string resources looked up by name through DynR, then chooses the
     * URL set from bridgeMode.
     */
    public void loadConfig() {
        Resources r = context.getResources();
        config = new PlatformConfig();
        config.version = r.getString(DynR.string(context, "version"));
        config.applicationId = r.getString(DynR.string(context, "applicationId"));
        config.store = r.getString(DynR.string(context, "store"));
        if (config.store == null) {
            config.store = "googleplay";
        }
        config.providerId = r.getString(DynR.string(context, "providerId"));
        config.customUrlScheme = r.getString(DynR.string(context, "customUrlScheme"));
        config.bridgeMode = r.getString(DynR.string(context, "bridgeMode"));
        // These are always overwritten by one of the bridgeMode branches below; they are never
        // read from resources.
        config.baseUrl = null;
        config.apiBaseUrl = null;
        config.gcmSenderId = r.getString(DynR.string(context, "gcmSenderId"));
        config.gcmApiKey = r.getString(DynR.string(context, "gcmApiKey"));
        config.apiKey = r.getString(DynR.string(context, "apiKey"));
        config.googleIABKey = r.getString(DynR.string(context, "googleIABKey"));
        config.actionLogAccessKey = r.getString(DynR.string(context, "actionLogAccessKey"));
        config.actionLogSecretAccessKey = r.getString(DynR.string(context, "actionLogSecretAccessKey"));
        config.tstoreAppId = r.getString(DynR.string(context, "tstoreAppId"));
        // An empty bridgeMode resource falls back to develop. "production" selects the first URL
        // set and "develop" the second. Any other value, such as "sandbox", takes the final else
        // branch.
        if (config.bridgeMode.equals("")) {
            config.bridgeMode = MODE_DEVELOP;
        }
        if (config.bridgeMode.equals(MODE_PRODUCTION)) {
            config.baseUrl = "https://www.sdk.example";
            config.apiBaseUrl = "https://api.sdk.example";
            config.communityUrl = "http://official.community.example";
            config.actionLogUrl = "http://api.actionlog.example";
        } else if (config.bridgeMode.equals(MODE_DEVELOP)) {
            config.baseUrl = "http://www-dev.sdk.example";
            config.apiBaseUrl = "http://api-dev.sdk.example";
            config.communityUrl = "http://official.community-dev.example";
            config.actionLogUrl = "http://sbapi.actionlog.example";
        } else {
            config.baseUrl = "https://www-sb.sdk.example";
            config.apiBaseUrl = "https://api-sb.sdk.example";
            config.communityUrl = "http://official.community-dev.example";
            config.actionLogUrl = "http://sbapi.actionlog.example";
        }

    }

    /**
     * The steps must run in this order: the client defaults need config and uiid, and the services
     * need the bus before anything posts to it.
     */
    @AfterInject
    protected void init() {
        loadConfig();
        loadCredential();
        loadPreferences();
        // A new EventBus instance is created rather than the library default, so only these three
        // services and the callers of getEventBus share it.
        eventBus = new EventBus();
        indicatorService.setEventBus(eventBus);
        soundService.setEventBus(eventBus);
        webViewService.setEventBus(eventBus);
    }

    @Override
    public EventBus getEventBus() {
        return this.eventBus;
    }

    @Override
    public IServiceJs getServiceJs(int serviceType) {
        // Only types 2, 5 and 6 have a bridge; any other value returns null, so callers must check
        // the result.
        switch (serviceType) {
            case 2:
                return soundJs;
            case 5:
                return webViewJs;
            case 6:
                return indicatorJs;
            default:
                return null;
        }
    }

    @Override
    public String getBaseUrl() {
        return config.baseUrl;
    }

    public String getStore() {
        return config.store;
    }

    @Override
    public String getCommunityUrl() {
        return config.communityUrl;
    }

    @Override
    public String getApplicationId() {
        return config.applicationId;
    }

    @Override
    public String getProviderId() {
        return config.providerId;
    }

    @Override
    public String getBridgeMode() {
        return config.bridgeMode;
    }

    public String getActionLogUrl() {
        return config.actionLogUrl;
    }

    public String getTstoreAppId() {
        return config.tstoreAppId;
    }

    @Override
    public Session getSession() {
        return session;
    }

    @Override
    public void destroySession() {
        // The header is removed first so that later requests stop sending the old session ID, then
        // the in-memory session is cleared. The guid and session ID saved in preferences are left
        // in place, so getGuid still returns the saved guid afterwards.
        client.getDefaultHeaders().remove(SESSID);
        session = null;
    }

    /**
     * Counts only a session with a non-empty ID; a session object whose ID is null or empty is
     * treated as logged out.
     */
    protected boolean isLogged() {
        return session != null && session.sessionId != null && session.sessionId.length() > 0;
    }

    protected void loadCredential() {
        credential = new Credential();
        SharedPreferences settings = context.getSharedPreferences(PREFERENCESKEY, Context.MODE_PRIVATE);
        uiid = settings.getString(PREFERENCES_UIIDKEY, null);
        // On first launch, or after destroyCredential, a random UUID is generated and committed so
        // later launches reuse it.
        if (uiid == null) {
            uiid = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(PREFERENCES_UIIDKEY, uiid);
            editor.commit();
        }
        credential.uiid = uiid;
        // The Android ID and SIM serial are kept only as SHA-1 digests. An empty SIM serial
        // becomes null rather than being hashed.
        credential.androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        credential.simSerialNumber = telephonyManager.getSimSerialNumber();
        try {
            if (credential.androidId != null) {
                credential.androidId = SimpleSHA1.SHA1(credential.androidId);
            }
            if (credential.simSerialNumber == null || credential.simSerialNumber.length() == 0) {
                credential.simSerialNumber = null;
            } else {
                credential.simSerialNumber = SimpleSHA1.SHA1(credential.simSerialNumber);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destroyCredential() {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCESKEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(PREFERENCES_UIIDKEY);
        editor.commit();
        credential = null;
    }

    @Override
    public void loadPreferences() {
        client.setDefaultBaseUrl(config.apiBaseUrl);
        client.getDefaultHeaders().put(APIKEY, config.apiKey);
        client.getDefaultParameters().put("platform", PlatformConfig.SDK_PLATFORM);
        client.getDefaultParameters().put("app_id", config.applicationId);
        client.getDefaultParameters().put("uiid", uiid);
        client.getDefaultParameters().put("sdkrev", PlatformConfig.SDK_REVISION);
    }

    @Override
    public String getGuid() {
        // Uses the live session's guid when there is one. With no session it falls back to the
        // guid last saved by setSession, or null if none was ever saved.
        return session == null? context.getSharedPreferences(PREFERENCESKEY, Context.MODE_PRIVATE).getString(PREFERENCES_GUID, null): session.guid;
    }

    @Override
    public Credential getCredential() {
        return credential;
    }

    @Override
    public String getSessionId() {
        return session == null ? null : session.sessionId;
    }

    @Override
    public void setSession(Session s) {
        session = s;
        SharedPreferences settings = context.getSharedPreferences(PREFERENCESKEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREFERENCES_GUID, session.guid);
        editor.putString(PREFERENCES_SESSIONID, session.sessionId);
        editor.commit();
        client.getDefaultHeaders().put(SESSID, getSessionId());
        // The FiveRocks user ID is set only when Tools.callFromUnity reports the call is not
        // coming from Unity.
        if (!Tools.callFromUnity()) FiveRocks.setUserId(session.guid);
    }

    @Override
    public String getCustomUrlScheme() {
        return config.customUrlScheme;
    }

    @Override
    public String getGcmSenderId() {
        return config.gcmSenderId;
    }

    @Override
    public String getAppVersion() {
        return config.version;
    }

    @Override
    public String getGcmApiKey() {
        return config.gcmApiKey;
    }

    @Override
    public String getGoogleIABKey() {
        return config.googleIABKey;
    }

    @Override
    public void setGoogleIABKey(String key) {
        config.googleIABKey = key;
    }

    @Override
    public String getActionLogAccessKey() {
        return config.actionLogAccessKey;
    }

    @Override
    public String getActionLogSecretAccessKey() {
        return config.actionLogSecretAccessKey;
    }

    public void setLanguage(String lang) {
        // The language is kept only in preferences. getLanguage reads it back on each call and
        // returns null until it has been set.
        SharedPreferences settings = context.getSharedPreferences(PREFERENCESKEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREFERENCES_LANGUAGEKEY, lang);
        editor.commit();
    }

    @Override
    public String getLanguage() {
        return context.getSharedPreferences(PREFERENCESKEY, Context.MODE_PRIVATE).getString(PREFERENCES_LANGUAGEKEY, null);
    }
}
