/*
 * Static Unity entry points for the login and account flows; each one builds the matching command
 * and passes it to callInThread from the Service base class. The handlers for those flows report
 * success through didAuthorize. That method reads the current session from the platform singleton
 * and sends it as JSON to the Unity AuthorizationHandler object.
 */
package jp.cyriria.sdk.unity.services;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import jp.cyriria.sdk.models.Session;
import jp.cyriria.sdk.services.Platform_;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizationService extends Service {

    /**
     * Name of the Unity object that receives DidAuthorize.
     */
    private static final String HANDLER = "AuthorizationHandler";

    public static void authorizeWithDevice(String lang) {
        callInThread(new AuthorizeWithDeviceCommand(lang));
    }

    public static void authorizeWithAccount(String lang) {
        callInThread(new AuthorizeWithAccountCommand(lang));
    }

    public static void authorizeWithCode(String code, String password, String lang) {
        callInThread(new AuthorizeWithCodeCommand(code, password, lang));
    }

    public static void loginByFacebook(String lang) {
        callInThread(new LoginByFacebookCommand(lang));
    }

    public static void loginByTwitter(String lang) {
        callInThread(new LoginByTwitterCommand(lang));
    }

    public static void loginByMailAddress(String lang) {
        callInThread(new LoginByMailAddressCommand(lang));
    }

    public static void accountSetting() {
        callInThread(new AccountSettingCommand());
    }

    static void didAuthorize() {
        Activity currentActivity = UnityPlayer.currentActivity;
        Platform_ platform = Platform_.getInstance_(currentActivity);
        Session session = platform.getSession();
        // If there is no session, this empty JSON object is sent instead.
        String json = "{}";
        JSONObject jsonObj = new JSONObject();
        if (session != null) {
            try {
                jsonObj.put("session_id", session.sessionId);
                jsonObj.put("guid", session.guid);
                jsonObj.put("exp_date", session.expDate);
            } catch (JSONException e) {
                // A failed put is only logged, and the object is still sent with whichever fields
                // were set before the failure.
                e.printStackTrace();
            }
            json = jsonObj.toString();
        }
        UnityPlayer.UnitySendMessage(HANDLER, "DidAuthorize", json);
    }
}
