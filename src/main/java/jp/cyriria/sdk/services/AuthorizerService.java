/*
 * Runs the SDK's sign-in flows: device authorization straight through the auth web service, and
 * account, mail address, Facebook, Twitter and settings flows opened in a web view. Each flow
 * stores its handler and the current auth type in fields, and onSuccess, onCancel and onFailure
 * later dispatch on currentAuthType to whichever handler was stored. A successful web view login
 * is finished by replaying authorizeWithDevice with the saved language, which fetches or creates
 * the session for the credential. As a singleton it tracks only one flow's state at a time.
 */
package jp.cyriria.sdk.services;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;
import com.googlecode.androidannotations.api.Scope;

import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.Session;
import jp.cyriria.sdk.models.internal.WebViewIdentifier;
import jp.cyriria.sdk.services.interfaces.IAuthorizerService;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;
import jp.cyriria.sdk.web.services.AuthService;

@EBean(scope = Scope.Singleton)
public class AuthorizerService implements IAuthorizerService {
    private static final String TAG = "Authorizer";

    // public members
    public AuthorizeHandler authorizeWithDeviceHandler;
    /**
     * Handlers are kept in fields because the result of a web view flow arrives later through
     * onSuccess, onCancel or onFailure, not through the call that started it.
     */
    public AuthorizeHandler authorizeWithAccountHandler;
    // 0: device, 1: account, 2: settings, 3: mail address, 4: facebook, 5: twitter
    public int currentAuthType;
    /**
     * Set by every web view flow and cleared first thing in onSuccess, onCancel and onFailure.
     */
    public boolean authorizingByWebView = false;
    public SettingHandler settingHandler;
    public AuthorizeHandler loginByMailAddressHandler;
    /**
     * Set only by the Facebook, Twitter and mail address flows; authorizeWithAccount leaves it as
     * it was, and authorizeWithDevice does not use its activity argument.
     */
    public Activity currentActivity;
    public AuthorizeHandler loginByFacebookHandler;
    public AuthorizeHandler loginByTwitterHandler;

    // protected members
    @RootContext
    protected Context context;

    @Bean
    protected AuthService authService;

    @Bean
    protected jp.cyriria.sdk.web.services.TermsService termsService;

    // private members
    private String language = "";

    // ebeans
    @Bean(Platform.class)
    Platform platform;

    @Bean
    WebViewService webViewService;

    @Override
    public void authorizeWithDevice(final String lang, Activity activity, final AuthorizeHandler handler) {
        Log.i(TAG, "authorizeWithDevice");
        // Captured so the nested callbacks can call the outer onSuccess; inside the anonymous
        // handler an unqualified onSuccess would resolve to the handler's own method.
        final AuthorizerService service = this;
        // Saved so onSuccess can replay authorizeWithDevice in the same language when a web view
        // flow completes.
        this.language = lang;
        platform.setLanguage(lang);
        // The session lookup goes through the platform's own authService, while the fallback
        // create below uses this class's authService field.
        platform.authService.get(platform.getCredential(), lang,
                new ModelHttpResponseHandler<Session>() {
                    @Override
                    public void onSuccess(Session model) {
                        Log.i(TAG, "authorizeWithDevice is successful");
                        platform.setSession(model);
                        // Handler and auth type are stored only after a session exists, so
                        // service.onSuccess lands in the AUTH_DEVICE case and reports the platform
                        // GUID.
                        authorizeWithDeviceHandler = handler;
                        currentAuthType = WebViewIdentifier.AUTH_DEVICE;
                        service.onSuccess();
                    }

                    @Override
                    public void onFailure(SYError error) {
                        Log.i(TAG, "authorizeWithDevice has failed");
                        Log.i(TAG, "Do authorizeWithNewDevice");
                        // Any failure to fetch a session falls back to creating one for the same
                        // credential; only if that also fails does the caller get onFailure, with
                        // the second error and the first one dropped.
                        authService.create(platform.getCredential(), lang,
                                new ModelHttpResponseHandler<Session>() {
                                    @Override
                                    public void onSuccess(Session model) {
                                        Log.i(TAG, "authorizeWithNewDevice is successful");
                                        platform.setSession(model);
                                        authorizeWithDeviceHandler = handler;
                                        currentAuthType = WebViewIdentifier.AUTH_DEVICE;
                                        service.onSuccess();
                                    }

                                    @Override
                                    public void onFailure(SYError error) {
                                        Log.i(TAG, "authorizeWithNewDevice has failed");
                                        handler.onFailure(error);
                                    }
                                });
                    }
                });
    }

    @Override
    public void authorizeWithAccount(String lang, Activity activity, AuthorizeHandler handler) {
        Log.i(TAG, "authorizeWithAccount");
        this.language = lang;
        platform.setLanguage(lang);

        // Stored before the web view opens, since the outcome comes back later through onSuccess,
        // onCancel or onFailure.
        this.authorizeWithAccountHandler = handler;
        this.currentAuthType = WebViewIdentifier.AUTH_ACCOUNT;
        this.authorizingByWebView = true;

        String returnUrl = "enishsdk://usersloginaction";

        String loginUrl = String.format("%s/users/login", platform.getBaseUrl());
        loginUrl = this.setUrl(loginUrl);
        loginUrl += "&return_url=" + returnUrl;

        int[] serviceTypes = new int[]{2, 5};
        this.webViewService.open(this.currentAuthType, loginUrl, serviceTypes);
    }


    @Override
    public void authorizeWithCode(Activity activity, String code, String password, final String lang, final AuthorizeHandler handler) {
        Log.i(TAG, "authorizeWithCode");
        this.language = lang;
        platform.setLanguage(lang);
        authService.post(platform.getCredential(), code, password, lang,
                new ModelHttpResponseHandler<Session>() {
                    @Override
                    public void onSuccess(Session model) {
                        Log.i(TAG, "authorizeWithCode is successful");
                        platform.setSession(model);
                        handler.onAuthorized(platform.getGuid());
                    }

                    @Override
                    public void onFailure(SYError error) {
                        Log.i(TAG, "authorizeWithCode has failed");
                        handler.onFailure(error);
                    }
                });
    }

    @Override
    public void loginByFacebook(String lang, Activity activity, AuthorizeHandler handler) {
        Log.i(TAG, "loginByFacebook");
        this.language = lang;
        platform.setLanguage(lang);
        this.currentActivity = activity;
        this.loginByFacebookHandler = handler;
        this.authorizingByWebView = true;
        this.currentAuthType = WebViewIdentifier.AUTH_LOGINBYFACEBOOK;

        String returnUrl = "enishsdk://externalsloginbyaction";

        // Facebook and Twitter share the same return URL and differ only in the provider name in
        // the path.
        String openUrl = String.format("%s/externals/loginby/%s", platform.getBaseUrl(), "facebook");
        openUrl = this.setUrl(openUrl);
        openUrl += "&return_url=" + returnUrl;

        int[] serviceTypes = new int[]{2, 5};
        this.webViewService.open(this.currentAuthType, openUrl, serviceTypes);
    }

    @Override
    public void loginByTwitter(String lang, Activity activity, AuthorizeHandler handler) {
        Log.i(TAG, "loginByTwitter");
        this.language = lang;
        platform.setLanguage(lang);
        this.currentActivity = activity;
        this.loginByTwitterHandler = handler;
        this.authorizingByWebView = true;
        this.currentAuthType = WebViewIdentifier.AUTH_LOGINBYTWITTER;

        String returnUrl = "enishsdk://externalsloginbyaction";

        String openUrl = String.format("%s/externals/loginby/%s", platform.getBaseUrl(), "twitter");
        openUrl = this.setUrl(openUrl);
        openUrl += "&return_url=" + returnUrl;

        int[] serviceTypes = new int[]{2, 5};
        this.webViewService.open(this.currentAuthType, openUrl, serviceTypes);
    }

    @Override
    public void loginByMailAddress(String lang, Activity activity, AuthorizeHandler handler) {
        Log.i(TAG, "loginByMailAddress");
        this.language = lang;
        platform.setLanguage(lang);
        this.currentActivity = activity;
        this.loginByMailAddressHandler = handler;
        this.authorizingByWebView = true;
        this.currentAuthType = WebViewIdentifier.AUTH_LOGINBYMAILADDRESS;

        String returnUrl = "enishsdk://userloginbymailaddressaction";

        String openUrl = String.format("%s/users/enishlogin", platform.getBaseUrl());
        openUrl = this.setUrl(openUrl);
        openUrl += "&return_url=" + returnUrl;

        int[] serviceTypes = new int[]{2, 5};
        this.webViewService.open(this.currentAuthType, openUrl, serviceTypes);
    }

    /**
     * Starts the query string with "?", so the URL passed in must not already carry a query.
     * Values are concatenated as they are, not URL-encoded.
     */
    private String setUrl(String openUrl) {
        openUrl += "?app_id=" + platform.getApplicationId();
        openUrl += "&uiid=" + platform.getCredential().uiid;
        // The udid pair is added only when a SIM serial number is known; otherwise the query has
        // no udid parameters at all.
        if (platform.getCredential().simSerialNumber != null) {
            openUrl += "&udid=" + platform.getCredential().simSerialNumber;
            openUrl += "&udid_type=udid-sim_serial_number";
        }
        openUrl += "&device_model=" + Build.MODEL;
        openUrl += "&device_version=" + Build.VERSION.RELEASE;
        openUrl += "&platform=android";
        return openUrl;
    }

    @Override
    public void accountSetting(Activity activity, SettingHandler handler) {
        Log.i(TAG, "setting");
        this.settingHandler = handler;
        this.currentAuthType = WebViewIdentifier.AUTH_SETTING;
        this.authorizingByWebView = true;

        // Unlike the login flows, the return URL is built from the platform's custom URL scheme,
        // and the current session id is appended after it.
        String returnUrl = platform.getCustomUrlScheme() + "usersettingsaction";

        String loginUrl = String.format("%s/users/settings", platform.getBaseUrl());
        loginUrl = this.setUrl(loginUrl);
        loginUrl += "&return_url=" + returnUrl;
        loginUrl += "&session_id=" + platform.getSessionId();

        int[] serviceTypes = new int[]{2, 5};
        this.webViewService.open(this.currentAuthType, loginUrl, serviceTypes);
    }

    /**
     * True only for a non-null, non-empty session id, so an empty string counts as not logged in.
     */
    public boolean isLogined() {
        return (platform.getSessionId() != null && platform.getSessionId().length() > 0);
    }

    public boolean isUpgraded() {
        return true;
    }

    /**
     * Example: loginByTwitter stores the Twitter handler; onSuccess then replays
     * authorizeWithDevice with that handler, which on getting a session sets it as
     * authorizeWithDeviceHandler, switches currentAuthType to AUTH_DEVICE and calls onSuccess
     * again, ending in onAuthorized with the GUID. Settings only calls settingHandler.onSuccess,
     * and a type matching no case does nothing.
     */
    public void onSuccess() {
        // Cleared before dispatch, so a handler that starts another web view flow does not have
        // its flag reset afterward.
        authorizingByWebView = false;

        switch (currentAuthType) {
            case WebViewIdentifier.AUTH_DEVICE:
                authorizeWithDeviceHandler.onAuthorized(platform.getGuid());
                break;
            case WebViewIdentifier.AUTH_ACCOUNT:
                authorizeWithDevice(language, currentActivity, authorizeWithAccountHandler);
                break;
            case WebViewIdentifier.AUTH_SETTING:
                settingHandler.onSuccess();
                break;
            case WebViewIdentifier.AUTH_LOGINBYMAILADDRESS:
                authorizeWithDevice(language, currentActivity, loginByMailAddressHandler);
                break;
            case WebViewIdentifier.AUTH_LOGINBYFACEBOOK:
                authorizeWithDevice(language, currentActivity, loginByFacebookHandler);
                break;
            case WebViewIdentifier.AUTH_LOGINBYTWITTER:
                authorizeWithDevice(language, currentActivity, loginByTwitterHandler);
                break;
        }
    }

    /**
     * Cancellation goes straight to the stored handler with no replay, and an auth type matching
     * no case is ignored.
     */
    public void onCancel() {
        authorizingByWebView = false;

        switch (currentAuthType) {
            case WebViewIdentifier.AUTH_DEVICE:
                authorizeWithDeviceHandler.onCancel();
                break;
            case WebViewIdentifier.AUTH_ACCOUNT:
                authorizeWithAccountHandler.onCancel();
                break;
            case WebViewIdentifier.AUTH_SETTING:
                settingHandler.onCancel();
                break;
            case WebViewIdentifier.AUTH_LOGINBYMAILADDRESS:
                loginByMailAddressHandler.onCancel();
                break;
            case WebViewIdentifier.AUTH_LOGINBYFACEBOOK:
                loginByFacebookHandler.onCancel();
                break;
            case WebViewIdentifier.AUTH_LOGINBYTWITTER:
                loginByTwitterHandler.onCancel();
                break;
        }
    }

    /**
     * The error is passed on unchanged to the handler of the flow named by currentAuthType.
     */
    public void onFailure(SYError error) {
        authorizingByWebView = false;

        switch (currentAuthType) {
            case WebViewIdentifier.AUTH_DEVICE:
                authorizeWithDeviceHandler.onFailure(error);
                break;
            case WebViewIdentifier.AUTH_ACCOUNT:
                authorizeWithAccountHandler.onFailure(error);
                break;
            case WebViewIdentifier.AUTH_SETTING:
                settingHandler.onFailure(error);
                break;
            case WebViewIdentifier.AUTH_LOGINBYMAILADDRESS:
                loginByMailAddressHandler.onFailure(error);
                break;
            case WebViewIdentifier.AUTH_LOGINBYFACEBOOK:
                loginByFacebookHandler.onFailure(error);
                break;
            case WebViewIdentifier.AUTH_LOGINBYTWITTER:
                loginByTwitterHandler.onFailure(error);
                break;
        }
    }
}
