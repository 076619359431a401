package jp.cyriria.sdk.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import jp.cyriria.sdk.events.WebViewCloseEvent;
import jp.cyriria.sdk.js.IServiceJs;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.internal.WebViewIdentifier;
import jp.cyriria.sdk.services.AuthorizerService;
import jp.cyriria.sdk.services.AuthorizerService_;
import jp.cyriria.sdk.services.CommunityService;
import jp.cyriria.sdk.services.CommunityService_;
import jp.cyriria.sdk.services.Platform;
import jp.cyriria.sdk.services.Platform_;
import jp.cyriria.sdk.services.SNSService;
import jp.cyriria.sdk.services.SNSService_;
import jp.cyriria.sdk.services.TermsService;
import jp.cyriria.sdk.services.TermsService_;
import jp.cyriria.sdk.services.WebViewService;
import jp.cyriria.sdk.services.WebViewService_;
import jp.cyriria.sdk.utilities.DynR;
import jp.cyriria.sdk.utilities.OnSwipeTouchListener;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class WebViewActivity extends AbstractActivity {

    /**
     * Request code for the image picker; onActivityResult only delivers a result to mUploadMessage
     * when this code comes back.
     */
    public static final int FILECHOOSER_RESULTCODE = 1;

    private static String TAG = "WebViewActivity";

    /**
     * Slide direction for finishWithAnimation: 0 slides the page right, any other value slides it
     * left. It stays 0 unless a left swipe changes it, so the button and back key slide right.
     */
    private int finishDirection = 0;

    /**
     * Assigned in init only when the intent has extras; dispatchTouchEvent passes every touch to
     * its gesture detector.
     */
    private OnSwipeTouchListener onSwipeTouchListener;

    WebView webView;
    ImageView backwardBtn;
    ImageView forwardBtn;
    ImageView refleshBtn;
    ImageView closeBtn;
    TextView titleView;

    /**
     * Read from the extras; onEvent ignores close events whose identifier differs, so only the
     * matching WebView finishes.
     */
    protected int identifier;
    protected int[] serviceTypes;
    protected String url;
    protected boolean canClose;

    AuthorizerService authorizerService;
    CommunityService communityService;
    Platform platform;
    SNSService snsService;
    TermsService termsService;
    WebViewService webViewService;

    // ボディ部分
    ViewGroup _root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 画面のアニメーション
        setTheme(DynR.style(this, "slideAnim"));

        super.onCreate(savedInstanceState);
        // タイトルバーの非表示
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Layout, view ids and style are looked up by name through DynR at runtime rather than
        // through compiled R constants.
        setContentView(DynR.layout(this, "webview"));

        // Service singletons whose flags closeAction and onEvent read to decide which flow this
        // WebView belongs to.
        platform = Platform_.getInstance_(this);
        webViewService = WebViewService_.getInstance_(this);
        snsService = SNSService_.getInstance_(this);
        authorizerService = AuthorizerService_.getInstance_(this);
        communityService = CommunityService_.getInstance_(this);
        termsService = TermsService_.getInstance_(this);

        webView = (WebView) findViewById(DynR.id(this, "webView"));
        backwardBtn = (ImageView) findViewById(DynR.id(this, "backwardBtn"));
        forwardBtn = (ImageView) findViewById(DynR.id(this, "forwardBtn"));
        refleshBtn = (ImageView) findViewById(DynR.id(this, "refleshBtn"));
        closeBtn = (ImageView) findViewById(DynR.id(this, "closeBtn"));

        titleView = (TextView) findViewById(DynR.id(this, "titleView"));
        titleView.setText("");

        _root = (ViewGroup) findViewById(DynR.id(this, "root"));

        backwardBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    webView.goBack();
                }
            });

        forwardBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    webView.goForward();
                }
            });

        refleshBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    webView.reload();
                }
            });

        closeBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    closeAction();
                }
            });

        // Runs after the view fields and button listeners exist, because init configures the same
        // WebView.
        init();
    }

    @SuppressLint({ "SetJavaScriptEnabled", "DefaultLocale" })
        void init() {

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);

        Intent intent = getIntent();

        Bundle localBundle = intent.getExtras();
        // With no extras, nothing below runs: no client, no bridges, no event bus registration and
        // no page load.
        if (localBundle != null) {

            webView.setFocusable(true);
            webView.setFocusableInTouchMode(true);
            webView.setVerticalScrollbarOverlay(true);

            webView.setWebChromeClient(new CustomWebChromeClient());

            webView.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {

                        if (url.startsWith("enishsdk://")) {

                            WebViewCallBack callBack = new WebViewCallBack();
                            // パラメータを HashMap へ格納
                            HashMap<String, String> paramsMap = new HashMap<String, String>();
                            try {
                                // Only the query part is parsed, and a repeated name keeps its
                                // last value. On a syntax error the map stays empty, so usersLogin
                                // sees no status and reports failure.
                                List<NameValuePair> parameters = URLEncodedUtils.parse(new URI(url), "UTF-8");
                                for (NameValuePair p : parameters) {
                                    paramsMap.put(p.getName(), p.getValue());
                                }
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                            }

                            if (url.indexOf("usersloginaction") != -1) {
                                callBack.usersLogin(paramsMap);
                            } else if (url.indexOf("userloginbymailaddressaction") != -1) {
                                callBack.usersLogin(paramsMap);
                            } else if (url.indexOf("usersettingsaction") != -1) {
                                callBack.usersSetting(paramsMap);
                            } else if (url.indexOf("externalsconnecttoaction") != -1) {
                                callBack.snsConnect(paramsMap);
                            } else if (url.indexOf("externalsloginbyaction") != -1) {
                                callBack.usersLogin(paramsMap);
                            }
                            return true;
                        } else {
                            // Anything starting with http (which also covers https) or file is
                            // only logged and falls through to return false, so the WebView loads
                            // it itself.
                            if((url.toLowerCase(Locale.getDefault()).startsWith("http")) || (url.toLowerCase(Locale.getDefault()).startsWith("https")) || (url.toLowerCase(Locale.getDefault()).startsWith("file"))) {
                                Log.v(TAG, "webview->url:" + url);
                            }
                            else {
                                // Other Appcation Schemes
                                try {
                                    // If no installed app handles the scheme, startActivity
                                    // throws; the catch only logs it. Either way true is returned,
                                    // so the WebView never tries to load the URL.
                                    Uri uri  = Uri.parse(url);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(intent);
                                } catch (Exception e) {
                                   Log.d(TAG, "Webview Lauch Application by URL Scheme Error:"+e.getMessage());
                                }
                                return true;
                            }
                        }
                        return false;
                    }
                });

            // Both swipes set the slide direction first and then use the same close path as the
            // button.
            onSwipeTouchListener = new OnSwipeTouchListener() {

                @Override
                public void onSwipeRight() {
                    finishDirection = 0;
                    closeAction();
                }

                @Override
                public void onSwipeLeft() {
                    finishDirection = 1;
                    closeAction();
                }
            };

            identifier = localBundle.getInt("identifier");
            url = localBundle.getString("url");
            try {
                // Each service type is looked up on the platform, given this WebView, and exposed
                // to page JavaScript under the name from getServiceName. If the array is absent,
                // the loop throws and the catch only logs it. An exception partway through leaves
                // the later services unregistered.
                serviceTypes = localBundle.getIntArray("services");
                for (int serviceType : serviceTypes) {
                    IServiceJs service = platform.getServiceJs(serviceType);
                    String serviceName = getServiceName(service);
                    service.setWebview(webView);
                    webView.addJavascriptInterface(service, serviceName);
                    Log.d("WebView", "Add service " + serviceName);
                }
            } catch (Exception e) {
                Log.w(TAG, e);
            }

            // A missing flag reads as false, which disables the close button and makes
            // dispatchKeyEvent swallow the back key.
            canClose = localBundle.getBoolean("canClose");
            closeBtn.setEnabled(canClose);

            EventBus eventBus = platform.getEventBus();
            // Registered only for close events; onDestroy unregisters the same type.
            eventBus.register(this, WebViewCloseEvent.class);

            // HTTPヘッダにセッションIDを追加
            HashMap<String, String> extraHeaders = new HashMap<String, String>();
            // The session id is sent under two header names, Platform.SESSID and session_id. With
            // no session the header map stays empty.
            if (platform.getSessionId() != null) {
                extraHeaders.put(Platform.SESSID, platform.getSessionId());
                extraHeaders.put("session_id", platform.getSessionId());
            }

            webView.loadUrl(url, extraHeaders);

        }
    }

    @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
        // The gesture detector sees each touch first, and the event still goes through normal
        // dispatch, so the page keeps scrolling and clicking.
        onSwipeTouchListener.getGestureDetector().onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onDestroy() {
        EventBus eventBus = platform.getEventBus();
        eventBus.unregister(this, WebViewCloseEvent.class);

        super.onDestroy();
    }

    /**
     * Picks the identifier from whichever flow is active, with later checks overriding earlier
     * ones. The priority is terms, then community, then SNS, then authorizer, with 0 when no flag
     * is set. For example, if the SNS and terms flags are both true, TERMS_AGREEMENT is sent. It
     * only requests a close; finishing happens in onEvent.
     */
    private void closeAction() {
        int identifier = 0;
        if (authorizerService.authorizingByWebView) {
            identifier = authorizerService.currentAuthType;
        }
        if (snsService.useWebView) {
            identifier = WebViewIdentifier.SNS_CONNECTTO;
        }
        if (communityService.useWebView) {
            identifier = WebViewIdentifier.COMMUNITY_OPEN;
        }
        if (termsService.useWebView) {
            identifier = WebViewIdentifier.TERMS_AGREEMENT;
        }
        webViewService.close(identifier);
    }

    /**
     * Every active flow is ended, not just one: each gets its cancel or close callback and has its
     * flag cleared (terms only has its flag cleared). Only then does the page slide out in the
     * direction stored in finishDirection.
     */
    protected void onEvent(WebViewCloseEvent event) {
        if (event.identifier == identifier) {
            if (authorizerService.authorizingByWebView) {
                authorizerService.onCancel();
                authorizerService.authorizingByWebView = false;
            }
            if (snsService.useWebView) {
                snsService.connectHandler.onCancel();
                snsService.useWebView = false;
            }
            if (communityService.useWebView) {
                communityService.openHandler.onClose();
                communityService.useWebView = false;
            }
            if (termsService.useWebView) {
                termsService.useWebView = false;
            }
            finishWithAnimation(finishDirection);
        }
    }

    protected String getServiceName(IServiceJs service) {
        // replaceAll treats "Js_" as a regular expression and replaces every occurrence. For
        // example, a class named UserJs_ is exposed to JavaScript as UserService.
        return service.getClass().getSimpleName().replaceAll("Js_", "Service");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Only key-down events are inspected. When closing is not allowed, returning false skips
        // super, so the default back handling never runs. Otherwise closeAction runs and the event
        // still goes to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (!canClose)
                    return false;
                closeAction();
                break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    //　ファイルを選択するWebviewの場合、選択内容をwebviewに渡すためのcallback
    public ValueCallback<Uri> mUploadMessage;

    /**
     * The two shorter overloads forward to the three-argument form, filling in empty strings for
     * the missing accept type and capture values.
     */
    protected class CustomWebChromeClient extends WebChromeClient {
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            openFileChooser(uploadMsg, acceptType, "");
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "", "");
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            Log.v("webview", "openFileChooseropenFileChooser");
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            // The picker is limited to images whatever acceptType the page asked for.
            i.setType("image/*");//イメージ選択の場合
            startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
        }
    }

    public class WebViewCallBack {

        public boolean usersLogin(HashMap<String, String> params) {
            Log.i(TAG, "WebViewCallBack.usersLogin");
            // Only an exact "success" counts as success; a missing or different status is a
            // failure. For example, status=error&code=42 gives the error "Login has failed.
            // error_code:42".
            String value = params.get("status");
            if (value != null && value.equals("success")) {
                authorizerService.onSuccess();
            } else {
                authorizerService.onFailure(new SYError("Login has failed. error_code:" + params.get("code")));
            }
            webViewService.close(authorizerService.currentAuthType);
            return true;
        }

        public boolean usersSetting(HashMap<String, String> params) {
            // Always reports success; the parameters are ignored.
            authorizerService.onSuccess();
            webViewService.close(authorizerService.currentAuthType);
            return true;
        }

        public boolean snsConnect(HashMap<String, String> params) {
            // Cleared before the handler and close run, so when the close event arrives onEvent
            // does not also call connectHandler.onCancel for this flow.
            snsService.useWebView = false;
            String value = params.get("status");
            if (value != null && value.equals("success")) {
                snsService.connectHandler.onConnected();
            } else {
                snsService.connectHandler.onFailure(new SYError("SNS Connect has failed. error_code:" + params.get("code")));
            }
            webViewService.close(WebViewIdentifier.SNS_CONNECTTO);
            return true;
        }
    }

    @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        Log.i("Java", "onActivityResult called with currentActivity = " + this);

        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage) return;
            // A cancelled pick or a missing intent still delivers null, so the page's pending
            // upload callback always gets an answer. It is then cleared so a later result is
            // ignored.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
        
    }

    @SuppressLint("NewApi")
    private void finishWithAnimation(int direction) {
        WindowManager wm = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE) ;
        Display disp = wm.getDefaultDisplay();

        float width;
        // getSize only exists from HONEYCOMB_MR2 on, so older devices use the deprecated getWidth.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            width = disp.getWidth();
        } else {
            Point size = new Point();
            disp.getSize(size);
            width = size.x;
        }
        // With a 1080-pixel-wide display, direction 0 moves the root to x=1080 (off to the right)
        // and direction 1 moves it to x=-1080 (off to the left).
        if (direction != 0) {
            width = -width;
        }

        TranslateAnimation translate = new TranslateAnimation(0.0f,width, 0.0f, 0.0f);
        // The fill-after settings keep the root off-screen once the 300 ms animation ends, so the
        // page does not snap back before finish takes effect.
        translate.setFillAfter(true);
        translate.setFillEnabled(true);
        translate.setDuration(300);
        translate.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    Log.v(TAG, "AnimationEnd");
                    // The activity finishes only once the slide has completed, so onEvent itself
                    // does not end the activity.
                    finish();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    Log.v(TAG, "AnimationRepeat");
                }
                
                @Override
                public void onAnimationStart(Animation animation) {
                    Log.v(TAG, "AnimationStart");
                }
            });

        // アニメーションをスタート
        _root.startAnimation(translate);
    }
}
