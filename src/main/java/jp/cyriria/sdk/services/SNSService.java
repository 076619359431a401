/*
 * Links the current user to Facebook or Twitter, posts messages to them, and reads or removes
 * those links, all keyed by the guid that the platform currently holds. Reads and removals go
 * straight to the web-layer SNSService with the caller's handler. Linking opens a page through
 * WebViewService and stores the handler in connectHandler, so the result arrives later, outside
 * these methods. Posting calls the server. When the server reports the link as unauthorized or its
 * token as invalid, the code links again and then retries the post with the handler kept in
 * postHandler.
 */
package jp.cyriria.sdk.services;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import jp.cyriria.sdk.models.Delete;
import jp.cyriria.sdk.models.SNSResult;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.UserSNS;
import jp.cyriria.sdk.models.internal.ApplicationError;
import jp.cyriria.sdk.models.internal.WebViewIdentifier;
import jp.cyriria.sdk.services.interfaces.IPlatform;
import jp.cyriria.sdk.services.interfaces.ISNSService;
import jp.cyriria.sdk.web.ListHttpResponseHandler;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

@EBean(scope = Scope.Singleton)
public class SNSService
    implements ISNSService
{
    private static final String TAG = "SNSService";
    
    @Bean(Platform.class) IPlatform platform;
    @Bean jp.cyriria.sdk.web.services.SNSService snsService;
    @Bean WebViewService webViewService;
    
    /**
     * Provider names that are sent to the server and compared against in postMessage and
     * addWithNative.
     */
    public static final String SNS_TYPE_FACEBOOK = "facebook";
    public static final String SNS_TYPE_TWITTER = "twitter";
    public static final String SNS_TYPE_GOOGLE = "google";
    public static final String SNS_STATUS_SUCCESS = "success";
    public static final String SNS_STATUS_FAIL = "fail";
    
    /**
     * Account and token types passed to AccountManager in addWithNative. Only the google and
     * twitter providers have such types.
     */
    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";
    private static final String GOOGLE_AUTH_TOKEN_TYPE = "oauth2:https://www.googleapis.com/auth/userinfo.email";
    private static final String TWITTER_ACCOUNT_TYPE = "com.twitter.android.auth.login";
    private static final String TWITTER_AUTH_TOKEN_TYPE = "com.twitter.android.oauth.token";
    
    public boolean useWebView = false;
    /**
     * These fields hold the most recent handlers. The web view outcome is delivered outside these
     * methods, and a retried post reads postHandler rather than its own argument.
     */
    public ConnectHandler connectHandler;
    public PostHandler postHandler;
    /**
     * 連携したSNS一覧を取得
     */
    @Override
    public void getConnectedProviders(ListHttpResponseHandler<UserSNS> responseHandler) {
        // The guid is read on each call, so the list belongs to whichever user the platform holds
        // at that moment.
        String guid = platform.getGuid();
        snsService.search(guid, responseHandler);
    }
    
    /**
     * Facebook連携情報を取得
     */
    @Override
    public void getFacebookInfo(ModelHttpResponseHandler<UserSNS> responseHandler) {
        String guid = platform.getGuid();
        snsService.view(guid, SNS_TYPE_FACEBOOK, responseHandler);
    }
    
    /**
     * Twitter連携情報を取得
     */
    @Override
    public void getTwitterInfo(ModelHttpResponseHandler<UserSNS> responseHandler) {
        String guid = platform.getGuid();
        snsService.view(guid, SNS_TYPE_TWITTER, responseHandler);
    }
    
    /**
     * Facebookと連携
     */
    @Override
    public void connectToFacebook(Activity activity, ConnectHandler handler)
    {
    	// The handler is stored before the page opens because the web view reports its outcome
    	// later. A second connect call replaces the handler of the first.
    	connectHandler = handler;
         addWithWebView(activity, SNS_TYPE_FACEBOOK, handler);
    }
    /**
     * Twitterと連携
     */
    @Override
    public void connectToTwitter(Activity activity, ConnectHandler handler)
    {
    	connectHandler = handler;
         addWithWebView(activity, SNS_TYPE_TWITTER, handler);
    }
    
    /**
     * WebView経由でSNSと連携
     * @param provider 連携するSNSの種類
     */
    private void addWithWebView(final Activity activity, String provider, final ConnectHandler handler)
    {
    	// Marks the current flow as web view based; the page's return and postMessage set it back to false.
    	useWebView = true;
    	String return_url = "enishsdk://externalsconnecttoaction";
    	String login_url = platform.getBaseUrl() + "/externals/connectto/" + provider + "?app_id=" + platform.getApplicationId() + "&platform=android" + "&session_id=" + platform.getSessionId() + "&return_url=" + return_url;
    	final int[] serviceTypes = new int[]{ 2, 5 };
    	// Uses the three-argument open, so the full-screen web view can be closed. The call
    	// returns at once, before any linking has happened.
    	webViewService.open(WebViewIdentifier.SNS_CONNECTTO, login_url, serviceTypes);
    }
    
    /**
     * native function経由でSNS連携
     */
    private void addWithNative(final Activity activity, final String provider, final ConnectHandler handler)
    {
        String accountType;
        String authTokenType;
        AccountManager am;
        
        // Tries the device's AccountManager for a token first, and uses the web view flow for
        // other providers or when the request fails.
        am = AccountManager.get(activity);
        // Only google and twitter have account and token types. Facebook and every other provider
        // go straight to addWithWebView.
        if (provider.equals(SNS_TYPE_GOOGLE)) {
            accountType = GOOGLE_ACCOUNT_TYPE;
            authTokenType = GOOGLE_AUTH_TOKEN_TYPE;
        } else if (provider.equals(SNS_TYPE_TWITTER)) {
            accountType = TWITTER_ACCOUNT_TYPE;
            authTokenType = TWITTER_AUTH_TOKEN_TYPE;
        } else {
            addWithWebView(activity, provider, handler);
            return;
        }
            
        // AccountManager may show its own account picker or login screens through the activity.
        // The callback runs later with the outcome, and because the Handler argument is null it
        // runs on the main thread.
        am.getAuthTokenByFeatures(accountType, authTokenType, null, activity, null, null,
                new AccountManagerCallback<Bundle> () {
                    @Override
                    public void run(AccountManagerFuture<Bundle> future) {
                        Bundle result;
                        String authToken;
                        
                        try {
                            // getResult throws if the user cancels or the request fails, and every
                            // such exception falls back to the web view flow with the same
                            // handler.
                            result = future.getResult();
                            authToken = result.getString(AccountManager.KEY_AUTHTOKEN);
                            // Logs only whether a token arrived, never the token itself.
                            Log.i(TAG, "provider::" + provider + ", authToken received::" + (authToken != null));
                            handler.onConnected();
                        } catch (Exception e) {
                            Log.e(TAG, "AccountManager Exception::" + e);
                            addWithWebView(activity, provider, handler);
                        }
                    }
                }, null);
    }
    
    @Override
    public void postToFacebook(Activity activity, String message, PostHandler handler)
    {
        postMessage(activity, message, SNS_TYPE_FACEBOOK, handler);
    }
    
    @Override
    public void postToTwitter(Activity activity, String message, PostHandler handler)
    {
        postMessage(activity, message, SNS_TYPE_TWITTER, handler);
    }
    
    /**
     * 投稿
     * 連携切れのエラーの時は再連携してから投稿し直す
     */
    private void postMessage (
            final Activity activity,
            final String message,
            final String provider,
            final PostHandler handler )
    {
    	// postHandler is overwritten on every post, including the retry after relinking.
    	postHandler = handler;
    	useWebView = false;
        String guid = platform.getGuid();
        
        // A success response whose status is not success, and any transport failure, both end in
        // handler.onFailure. The two authorization errors handled below are the only exceptions.
        snsService.postMessage(guid, provider, message, new ModelHttpResponseHandler<SNSResult>() {
            
            @Override
            public void onSuccess(SNSResult model) {
                Log.i(TAG, "post is successful");
                // Any other status, such as "fail", reports the post as failed.
                if (model.status.equals(SNS_STATUS_SUCCESS))
                {
                    handler.onPost();
                } else {
                    handler.onFailure(new SYError("SNS post has failed. status:" + model.status));
                }
            }
            
            @Override
            public void onFailure(SYError error) {
                Log.i(TAG, "post is has failed");
                // Only these two error codes start a relink. After a successful relink,
                // onConnected posts the same message again, so another authorization error would
                // start another relink.
                if (error.getCode() == ApplicationError.NOT_AUTHORIZED ||
                    error.getCode() == ApplicationError.INVALID_SNS_ACCESS_TOKEN){
                    ConnectHandler connecthandler = new ConnectHandler()
                    {
						@Override
						public void onConnected() {
							// Uses the postHandler field, which equals handler unless another post
							// has started in the meantime.
							postMessage(activity, message, provider, postHandler);
						}
                        @Override
                        public void onCancel() {
                            handler.onFailure(new SYError ("INVALID SNS ACCESS TOKEN"));
                        }
						@Override
						public void onFailure(SYError error) {
							handler.onFailure(error);
						}
                    };

                    // Relinks through the provider's own connect method, which also replaces
                    // connectHandler with this handler.
                    if (provider.equals(SNS_TYPE_FACEBOOK))
                    {
                        connectToFacebook(activity, connecthandler);
                    } else if (provider.equals(SNS_TYPE_TWITTER)){
                        connectToTwitter(activity, connecthandler);
                    }
                } else {
                    handler.onFailure(error);
                }
            }
        });

    }
    
    /**
     * Facebookの連携を解除する
     */
    @Override
    public void disconnectFacebook(ModelHttpResponseHandler<Delete> responseHandler)
    {
        // Removal results go straight to the caller's handler, and connectHandler is left
        // untouched.
        String guid = platform.getGuid();
        snsService.delete(guid, SNS_TYPE_FACEBOOK, responseHandler);
    }
    
    /**
     * Twitterの連携を解除する
     */
    @Override
    public void disconnectTwitter(ModelHttpResponseHandler<Delete> responseHandler)
    {
        String guid = platform.getGuid();
        snsService.delete(guid, SNS_TYPE_TWITTER, responseHandler);
    }    
}
