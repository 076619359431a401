/*
 * Runs sign-in through the Unity AuthorizationService: device sign-in, InheritCode transfer codes,
 * web-page logins, account settings and session renewal. Each flow starts on the Unity side, and
 * its outcome is read from AuthorizationHandler messages. Web flows open a WebViewActivity that
 * openedPage, followPage, returnTo and awaitFinished drive. authorized requires DidAuthorize and
 * returns its JSON. inheritCode calls the REST service directly and waits for its handler.
 */
package jp.cyriria.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import jp.cyriria.sdk.activities.WebViewActivity;
import jp.cyriria.sdk.models.InheritCode;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.unity.services.AuthorizationService;
import jp.cyriria.sdk.unity.services.Platform;
import jp.cyriria.sdk.utilities.DynR;
import jp.cyriria.sdk.web.HttpClient_;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;
import jp.cyriria.sdk.web.services.InheritCodesService_;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class SignInTest extends AppTestCase {

    private JSONObject authorized() throws Exception {
        // Fails the test on any message other than DidAuthorize.
        String[] m = unityMessage("AuthorizationHandler");
        assertEquals("DidAuthorize", m[0]);
        return new JSONObject(m[1]);
    }

    @Test
    public void deviceSignInRegistersANewDeviceThenFindsIt() throws Exception {
        // Counts the looper threads before sign-in, so the check at the end can see whether the
        // calls left threads behind.
        long loopers = threadsIn("android.os.Looper.loop");
        AuthorizationService.authorizeWithDevice("ja");
        JSONObject first = authorized();
        assertEquals(first.getString("guid"), Platform.getGuid());
        assertEquals("ja", Platform.getLanguage());
        assertEquals(first.getString("session_id"), new JSONObject(Platform.getSession()).getString("session_id"));
        // The new session id is stored in Platform and also sent with every later request as the
        // CYRIRIA_SESSID default header.
        assertEquals(first.getString("session_id"), HttpClient_.getInstance_(activity).getDefaultHeaders().get("CYRIRIA_SESSID"));
        // exp_date must have the form of 4 digits, then 2 and 2 separated by dashes, then a space
        // and three 2-digit groups separated by colons.
        assertTrue(first.getString("exp_date").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        AuthorizationService.authorizeWithDevice("en");
        JSONObject again = authorized();
        // Signing in again on the same device finds the same user: the guid stays the same, and a
        // new session and the new language are set.
        assertEquals(first.getString("guid"), again.getString("guid"));
        assertNotEquals(first.getString("session_id"), again.getString("session_id"));
        assertEquals("en", Platform.getLanguage());
        // The calls share one looper thread instead of leaving one behind each.
        assertTrue(threadsIn("android.os.Looper.loop") <= loopers + 1);
    }

    @Test
    public void signInFailingForKnownAndNewDeviceReachesDidFail() throws Exception {
        // Every request now goes to a path the server does not serve, so sign-in fails with code
        // 10100 and no session is stored.
        HttpClient_.getInstance_(activity).setDefaultBaseUrl(server.baseUrl() + "/gone");
        AuthorizationService.authorizeWithDevice("ja");
        String[] m = unityMessage("AuthorizationHandler");
        assertEquals("DidFail", m[0]);
        assertEquals(10100, new JSONObject(m[1]).getInt("code"));
        assertNull(Platform.getSession());
    }

    @Test
    public void transferCodeMovesTheUserToAnotherDevice() throws Exception {
        String guid = signIn();
        // Kept so the original device can sign in again at the end.
        String oldDevice = platform().getCredential().uiid;
        String code = inheritCode(null, "first").getString("code");
        // Updating the code replaces its password and returns the new one, so "first" is no longer
        // valid.
        assertEquals("second", inheritCode(code, "second").getString("password"));

        // Changing the uiid makes the next sign-in come from a different device.
        platform().getCredential().uiid = "another-device";
        AuthorizationService.authorizeWithCode(code, "first", "ja");
        String[] m = unityMessage("AuthorizationHandler");
        assertEquals("DidFail", m[0]);
        // The replaced password is refused with 10103 and the message "wrong password".
        assertEquals(10103, new JSONObject(m[1]).getInt("code"));
        assertEquals("wrong password", new JSONObject(m[1]).getString("message"));

        AuthorizationService.authorizeWithCode(code, "second", "ja");
        // With the current password, the other device signs in as the same user.
        assertEquals(guid, authorized().getString("guid"));
        platform().getCredential().uiid = oldDevice;
        AuthorizationService.authorizeWithDevice("ja");
        // Back on the original device, device sign-in now yields a new guid, so the user no longer
        // belongs to that device.
        assertNotEquals(guid, authorized().getString("guid"));
    }

    /** Creates (code null) or updates the transfer code through the REST layer. */
    private JSONObject inheritCode(String code, String password) throws Exception {
        // result holds either the model's JSON data or an SYError. On a failure, the cast at the
        // return throws, and so the test fails.
        final Object[] result = new Object[1];
        ModelHttpResponseHandler<InheritCode> handler = new ModelHttpResponseHandler<InheritCode>() {
            public void onSuccess(InheritCode model) { result[0] = model.getData(); }
            public void onFailure(SYError error) { result[0] = error; }
        };
        if (code == null) InheritCodesService_.getInstance_(activity).create(platform().getGuid(), password, handler);
        else InheritCodesService_.getInstance_(activity).update(platform().getGuid(), code, password, handler);
        // The handler runs later, so the test polls until one of the two callbacks has filled
        // result.
        await(() -> result[0] != null);
        return (JSONObject) result[0];
    }

    @Test
    public void webPageSignInsEndInDeviceSignIn() throws Exception {
        // The SIM serial becomes the udid in every login page URL, with udid_type marking it as a
        // SIM serial, as the check below asserts.
        platform().getCredential().simSerialNumber = "sim1";
        // starts and pages are paired by index: each entry point must open the page path with the
        // same position.
        Runnable[] starts = {() -> AuthorizationService.authorizeWithAccount("ja"),
                () -> AuthorizationService.loginByMailAddress("ja"),
                () -> AuthorizationService.loginByFacebook("ja"), () -> AuthorizationService.loginByTwitter("ja")};
        String[] pages = {"/users/login?", "/users/enishlogin?", "/externals/loginby/facebook?", "/externals/loginby/twitter?"};
        String guid = null;
        for (int i = 0; i < starts.length; i++) {
            starts[i].run();
            ActivityController<WebViewActivity> page = openedPage();
            String url = followPage(page.get());
            assertTrue(url, url.startsWith(platform().getBaseUrl() + pages[i]));
            assertTrue(url, url.contains("&udid=sim1&udid_type=udid-sim_serial_number&"));
            String signedIn = authorized().getString("guid");
            // All four logins come from the same device, so each must sign in the user the first
            // one found.
            if (guid == null) guid = signedIn;
            assertEquals(guid, signedIn);
            awaitFinished(page);
        }
    }

    @Test
    public void webPageSignInFailsOrIsCancelled() throws Exception {
        AuthorizationService.authorizeWithAccount("ja");
        ActivityController<WebViewActivity> page = openedPage();
        // A fail status from the page reaches Unity as DidFail, with the page's code included as
        // error_code:10200.
        returnTo(page.get(), "enishsdk://usersloginaction?status=fail&code=10200");
        String[] m = unityMessage("AuthorizationHandler");
        assertEquals("DidFail", m[0]);
        assertTrue(m[1], m[1].contains("error_code:10200"));
        awaitFinished(page);

        AuthorizationService.loginByFacebook("ja");
        page = openedPage();
        page.get().findViewById(DynR.id(page.get(), "closeBtn")).performClick();
        // A cancel sends DidCancel with an empty string, not with JSON.
        assertArrayEquals(new String[]{"DidCancel", ""}, unityMessage("AuthorizationHandler"));
        awaitFinished(page);

        AuthorizationService.loginByMailAddress("ja");
        page = openedPage();
        page.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertArrayEquals(new String[]{"DidCancel", ""}, unityMessage("AuthorizationHandler"));
        awaitFinished(page);
        // None of the three failed or cancelled logins left a session behind.
        assertNull(Platform.getSession());
    }

    @Test
    public void accountSettingReturnsOrIsCancelled() throws Exception {
        signIn();
        AuthorizationService.accountSetting();
        ActivityController<WebViewActivity> page = openedPage();
        String url = followPage(page.get());
        // The settings page is opened with the current session id as the last query parameter.
        assertTrue(url, url.contains("/users/settings?") && url.endsWith("&session_id=" + platform().getSessionId()));
        // A completed settings page reports DidAccountSetting with an empty JSON object.
        assertArrayEquals(new String[]{"DidAccountSetting", "{}"}, unityMessage("AuthorizationHandler"));
        awaitFinished(page);

        AuthorizationService.accountSetting();
        page = openedPage();
        page.get().findViewById(DynR.id(page.get(), "closeBtn")).performClick();
        assertArrayEquals(new String[]{"DidCancel", ""}, unityMessage("AuthorizationHandler"));
        awaitFinished(page);
    }

    @Test
    public void expiredSessionIsRenewedAndTheRequestResent() throws Exception {
        signIn();
        String expired = platform().getSessionId();
        server.expireSessions();
        // The request is still answered although the server has expired the session, and the
        // session id has changed, so the SDK must have signed in again and sent the request once
        // more.
        assertEquals("pw", inheritCode(null, "pw").getString("password"));
        assertNotEquals(expired, platform().getSessionId());
    }
}
