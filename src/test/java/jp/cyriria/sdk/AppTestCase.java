package jp.cyriria.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import jp.cyriria.sample.OwnCustomActivity;
import jp.cyriria.sdk.services.Platform_;
import jp.cyriria.sdk.unity.services.Platform;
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

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        fail("timed out");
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
