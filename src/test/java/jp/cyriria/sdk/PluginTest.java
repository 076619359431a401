/*
 * Exercises the native plugins and the activity behaviour that Unity games rely on. These are
 * clipboard copying, the music-state message, the back key listener, file-chooser results, launch
 * from a custom scheme URL, and tracking whether the app is in the background. Most tests act on
 * the sample activity that AppTestCase starts, and read results through Android shadows or
 * unityMessage. The file chooser and background tests get the SDK's web view through openedPage,
 * so the WebViewActivity they drive is built from the intent the SDK actually started.
 */
package jp.cyriria.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import jp.cyriria.sample.OwnCustomActivity;
import jp.cyriria.sample.R;
import jp.cyriria.sdk.activities.WebViewActivity;
import jp.cyriria.sdk.services.WebViewService_;
import jp.cyriria.sdk.unity.activities.CustomActivity;
import jp.cyriria.sdk.unity.activities.GoogleIABPurchaseActivity;
import jp.cyriria.sdk.unity.services.AuthorizationService;
import jp.cyriria.sdk.unity.services.PurchaseService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import unity.plugin.ClipboardPlugin;
import unity.plugin.NativePlugin;

public class PluginTest extends AppTestCase {

    /**
     * Every value the chooser hands to upload, in order, so repeats and nulls can be counted.
     */
    private final List<Uri> chosen = new ArrayList<Uri>();
    private final ValueCallback<Uri> upload = new ValueCallback<Uri>() {
        public void onReceiveValue(Uri uri) { chosen.add(uri); }
    };

    /** The web view the SDK opens (WebViewService), started as Android would. */
    private ActivityController<WebViewActivity> openWebView() throws Exception {
        // The page URL points at the test server, so the web view loads a real address.
        WebViewService_.getInstance_(activity).open(8, server.baseUrl() + "/community", new int[0]);
        return openedPage();
    }

    @Test
    public void clipboardPluginsCopyPlainText() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Both entry points replace the primary clip, and the second call shows the first clip is
        // overwritten.
        ClipboardPlugin.initClipboard(activity, "friend code 1234");
        ClipData clip = clipboard.getPrimaryClip();
        assertEquals("friend code 1234", clip.getItemAt(0).getText());
        assertEquals(ClipDescription.MIMETYPE_TEXT_PLAIN, clip.getDescription().getMimeType(0));
        NativePlugin.clipboard(activity, "invite");
        assertEquals("invite", clipboard.getPrimaryClip().getItemAt(0).getText());
    }

    @Test
    public void soundStateTellsUnityTheMusicState() throws Exception {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Music is inactive by default under Robolectric, so the reply is "false". The handler and
        // method names passed in come back as the message's target and method.
        NativePlugin.soundState(activity, "Sound", "OnState");
        assertArrayEquals(new String[]{"OnState", "false"}, unityMessage("Sound"));
        shadowOf(audio).setIsMusicActive(true);
        NativePlugin.soundState(activity, "Sound", "OnState");
        assertArrayEquals(new String[]{"OnState", "true"}, unityMessage("Sound"));
    }

    @Test
    public void backKeyTellsTheListenerOnceAndGoesOn() {
        final int[] presses = new int[1];
        // The listener is a static field shared by every CustomActivity, so it is reset in finally
        // to keep other tests unaffected.
        CustomActivity.onClickBackKeyListener = () -> presses[0]++;
        try {
            // Both the down and up events are sent, yet the listener counts one press. The
            // activity still finishes as a normal back press would.
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } finally {
            CustomActivity.onClickBackKeyListener = null;
        }
        assertEquals(1, presses[0]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fileChooserHandsTheResultOnce() throws Exception {
        WebViewActivity web = openWebView().get();
        WebView webView = (WebView) web.findViewById(R.id.webView);
        // The page's file input asks the web view's chrome client for a file.
        Object chrome = shadowOf(webView).getWebChromeClient();
        // Called by reflection on the chrome client's runtime class, as the page's file input
        // would reach it, with the callback that records results.
        chrome.getClass().getMethod("openFileChooser", ValueCallback.class).invoke(chrome, upload);
        Intent chooser = shadowOf(web).getNextStartedActivityForResult().intent;
        Uri picture = Uri.parse("content://media/external/images/1");
        shadowOf(web).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));
        // A second result for the same chooser must not reach the callback again, so the list
        // holds the picture once.
        shadowOf(web).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));
        assertEquals(List.of(picture), chosen);

        chosen.clear();
        // The same once-only rule is checked on the game activity itself, through its public
        // mUploadMessage and FILECHOOSER_RESULTCODE.
        activity.mUploadMessage = upload;
        activity.startActivityForResult(chooser, CustomActivity.FILECHOOSER_RESULTCODE);
        // The cancel hands null to the callback, and the later OK result is dropped, leaving a
        // single null entry.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));
        assertEquals(1, chosen.size());
        assertNull(chosen.get(0));
    }

    @Test
    public void customSchemeLaunchLogsTheUrlAndStarts() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("enishsdk://open?page=event"));
        // A new instance launched by a VIEW intent becomes Unity's currentActivity and logs the
        // URL under its class name as tag.
        OwnCustomActivity launched = Robolectric.buildActivity(OwnCustomActivity.class, view).setup().get();
        assertSame(launched, UnityPlayer.currentActivity);
        List<String> logs = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("jp.cyriria.sample.OwnCustomActivity")) logs.add(item.msg);
        assertTrue(logs.contains("URL=enishsdk://open?page=event"));
    }

    @Test
    public void pausingWithoutOpeningAnOwnActivityPutsTheAppInTheBackground() throws Exception {
        // A plain pause, with no activity of the app's own started, counts as going to the
        // background.
        controller.pause();
        assertTrue(activity.isApplicationInBackground());
        controller.resume();
        assertFalse(activity.isApplicationInBackground());

        // Starting the purchase activity before the pause makes that pause count as internal, so
        // the app stays in the foreground.
        PurchaseService.create("coin_100");
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(GoogleIABPurchaseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        controller.pause();
        assertFalse(activity.isApplicationInBackground());
        controller.resume();

        // A page the SDK opens from the application context, then the game activity's pause.
        AuthorizationService.loginByMailAddress("en");
        ActivityController<WebViewActivity> web = openedPage();
        controller.pause();
        assertFalse(activity.isApplicationInBackground());
        // The market URL makes the page start another app, so the page's own pause then counts as
        // background, and resuming the page ends it.
        returnTo(web.get(), "market://details?id=jp.cyriria.sample"); // another app: an implicit VIEW
        web.pause();
        assertTrue(activity.isApplicationInBackground());
        web.resume();
        assertFalse(activity.isApplicationInBackground());
        controller.resume();
        // Once the page is gone, a plain pause of the game activity counts as background again.
        controller.pause();
        assertTrue(activity.isApplicationInBackground());
    }
}
