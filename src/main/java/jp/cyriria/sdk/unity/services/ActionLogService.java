/*
 * Static entry points that forward action-log calls to the action-log service singleton obtained
 * for Unity's current activity. Each call wraps its work in a ServiceCommand and hands it to
 * callInThread from the Service base class, so the service lookup and the logging run there rather
 * than inline in the caller. The anonymous commands capture the arguments as final locals.
 */
package jp.cyriria.sdk.unity.services;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import jp.cyriria.sdk.services.ActionLogService_;

public class ActionLogService extends Service {

    public static void setUserId(final String userId) {
        callInThread(new ServiceCommand() {
            public void execute() {
                Activity currentActivity = UnityPlayer.currentActivity;
                ActionLogService_ service = ActionLogService_.getInstance_(currentActivity);
                service.setUserId(userId);
            }
        });
    }

    public static void logBoot() {
        callInThread(new ServiceCommand() {
            public void execute() {
                Activity currentActivity = UnityPlayer.currentActivity;
                ActionLogService_ service = ActionLogService_.getInstance_(currentActivity);
                service.logBoot();
            }
        });
    }

    public static void logTap(final String src, final String dst) {
        callInThread(new ServiceCommand() {
            public void execute() {
                Activity currentActivity = UnityPlayer.currentActivity;
                ActionLogService_ service = ActionLogService_.getInstance_(currentActivity);
                service.logTap(src, dst);
            }
        });
    }

    /**
     * The anonymous command captures a reference to the parameters map rather than a copy. Changes
     * the caller makes before the command runs are therefore seen by the service.
     */
    public static void logEvent(final String type, final HashMap<String, String> parameters) {
        callInThread(new ServiceCommand() {
            public void execute() {
                // Only the event type is written to logcat; the parameters go only to the service.
                Log.i("ActionLogService", type);
                Activity currentActivity = UnityPlayer.currentActivity;
                ActionLogService_ service = ActionLogService_.getInstance_(currentActivity);
                service.logEvent(type, parameters);
            }
        });
    }

}
