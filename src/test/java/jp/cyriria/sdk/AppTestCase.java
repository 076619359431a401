package jp.cyriria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import jp.cyriria.sample.OwnCustomActivity;
import jp.cyriria.sdk.models.Balance;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.internal.PlatformConfig;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;
import jp.cyriria.sdk.web.services.BalanceService_;
import jp.cyriria.sdk.activities.WebViewActivity;
import jp.cyriria.sdk.services.Platform_;
import jp.cyriria.sdk.unity.services.AuthorizationService;
import jp.cyriria.sdk.unity.services.Platform;
import jp.cyriria.sdk.utilities.DynR;
import jp.cyriria.sdk.web.HttpClient_;
import jp.cyriria.server.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the sample app as Android would, with fresh SDK singletons, and the platform server
 * stand-in that the SDK's client is pointed at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected ActivityController<OwnCustomActivity> controller;
    protected OwnCustomActivity activity;
    protected PlatformServer server;
    private final List<String[]> messages = new ArrayList<String[]>();

    @Before
    public void startApp() throws Exception {
        resetSingletons(new File("target/classes"), "");
        UnityPlayer.takeMessages();
        controller = Robolectric.buildActivity(OwnCustomActivity.class).setup();
        activity = controller.get();
        Platform.init();
        server = PlatformServer.start();
        HttpClient_.getInstance_(activity).setDefaultBaseUrl(server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected Platform_ platform() {
        return Platform_.getInstance_(activity);
    }

    /** The loaded platform config, for what the resource config would set otherwise. */
    protected PlatformConfig config() throws Exception {
        Field config = jp.cyriria.sdk.services.Platform.class.getDeclaredField("config");
        config.setAccessible(true);
        return (PlatformConfig) config.get(platform());
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** The number of live threads whose stack runs through the method, given as "Class.method". */
    protected static long threadsIn(String method) {
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(f -> method.equals(f.getClassName() + "." + f.getMethodName()))).count();
    }

    /** Waits for the next Unity message to the handler object, returns {method, arg}. */
    protected String[] unityMessage(final String handler) throws Exception {
        final String[][] found = new String[1][];
        await(new Callable<Boolean>() {
            public Boolean call() {
                messages.addAll(UnityPlayer.takeMessages());
                for (String[] m : messages) {
                    if (m[0].equals(handler)) {
                        messages.remove(m);
                        found[0] = new String[]{m[1], m[2]};
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** Signs in from Unity's entry point with this device; returns the guid. */
    protected String signIn() throws Exception {
        AuthorizationService.authorizeWithDevice("ja");
        assertEquals("DidAuthorize", unityMessage("AuthorizationHandler")[0]);
        return platform().getGuid();
    }

    /** The user's balance on the server, read through the REST layer. */
    protected int balance(String guid) throws Exception {
        final int[] amount = {-1};
        BalanceService_.getInstance_(activity).get(guid, new ModelHttpResponseHandler<Balance>() {
            public void onSuccess(Balance model) { amount[0] = model.getData().optInt("amount"); }
            public void onFailure(SYError error) { }
        });
        await(() -> amount[0] >= 0);
        return amount[0];
    }

    /** Waits for the SDK to open WebViewActivity and starts it from that intent, as Android would. */
    protected ActivityController<WebViewActivity> openedPage() throws Exception {
        final Intent[] intent = new Intent[1];
        await(() -> (intent[0] = shadowOf(activity.getApplication()).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(WebViewActivity.class, intent[0]).setup();
    }

    /**
     * Plays the WebView: loads the page's URL (path and query) from the stand-in and hands the page's
     * redirect, the enishsdk:// return URL, to the page's WebViewClient. Returns the page's URL.
     */
    protected String followPage(WebViewActivity page) throws Exception {
        WebView webView = page.findViewById(DynR.id(page, "webView"));
        String url = shadowOf(webView).getLastLoadedUrl();
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + new URL(url).getFile()).openConnection();
        c.setInstanceFollowRedirects(false);
        for (Map.Entry<String, String> h : shadowOf(webView).getLastAdditionalHttpHeaders().entrySet()) {
            c.setRequestProperty(h.getKey(), h.getValue());
        }
        returnTo(page, c.getHeaderField("Location"));
        return url;
    }

    /** Hands a return URL to the page's WebViewClient, as the WebView does on a redirect. */
    protected void returnTo(WebViewActivity page, String returnUrl) {
        WebView webView = page.findViewById(DynR.id(page, "webView"));
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, returnUrl);
    }

    /** Waits until the page finishes itself, then lets Android destroy it. */
    protected void awaitFinished(ActivityController<WebViewActivity> page) throws Exception {
        await(() -> page.get().isFinishing());
        page.pause().stop().destroy();
    }

    /** Each `Foo_` singleton starts anew, as in a new process. */
    private void resetSingletons(File dir, String pkg) throws Exception {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            String name = f.getName();
            if (f.isDirectory()) {
                resetSingletons(f, pkg + name + ".");
            } else if (name.endsWith("_.class")) {
                Class<?> c = Class.forName(pkg + name.replace(".class", ""), false, getClass().getClassLoader());
                try {
                    Field instance = c.getDeclaredField("instance_");
                    instance.setAccessible(true);
                    instance.set(null, null);
                } catch (NoSuchFieldException e) {
                    // not a singleton
                }
            }
        }
    }
}
