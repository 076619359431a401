/*
 * Tests linking Facebook and Twitter accounts through the Unity SnsService, along with reading
 * link info, posting and unlinking. Results are checked as SnsHandler messages and against the
 * links and posts that the test server records for a guid. connect drives a connect page from
 * start to finish; cancelling uses the page's close button or the back key. One test calls the
 * native SNSService_ directly to follow the reconnect page that opens when a post goes through a
 * lapsed link.
 */
package jp.cyriria.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.util.List;
import java.util.Set;

import jp.cyriria.sdk.activities.WebViewActivity;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.services.SNSService_;
import jp.cyriria.sdk.services.interfaces.ISNSService;
import jp.cyriria.sdk.unity.services.SnsService;
import jp.cyriria.sdk.utilities.DynR;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class SnsTest extends AppTestCase {

    private void assertSucceeded(String method) throws Exception {
        // Every successful call here answers with the same body, {"status":"success"}.
        assertArrayEquals(new String[]{method, "{\"status\":\"success\"}"}, unityMessage("SnsHandler"));
    }

    /** Runs the Unity connect entry point through the connect page; returns the page's URL. */
    private String connect(Runnable start, String method) throws Exception {
        start.run();
        ActivityController<WebViewActivity> page = openedPage();
        // The connect page is opened with the identifier extra 7; -1 would mean it is missing.
        assertEquals(7, page.get().getIntent().getIntExtra("identifier", -1));
        String url = followPage(page.get());
        assertSucceeded(method);
        awaitFinished(page);
        return url;
    }

    @Test
    public void connectLinksTheAccount() throws Exception {
        String guid = signIn();
        String url = connect(SnsService::connectToFacebook, "DidConnectToFacebook");
        assertTrue(url, url.startsWith(platform().getBaseUrl() + "/externals/connectto/facebook?"));
        // The connect URL carries the current session id as a query parameter between other
        // parameters.
        assertTrue(url, url.contains("&session_id=" + platform().getSessionId() + "&"));
        connect(SnsService::connectToTwitter, "DidConnectToTwitter");
        // Both connects are recorded as links for the signed-in user.
        assertEquals(Set.of("facebook", "twitter"), server.links(guid));
    }

    @Test
    public void connectFailsOrIsCancelled() throws Exception {
        String guid = signIn();
        SnsService.connectToTwitter();
        ActivityController<WebViewActivity> page = openedPage();
        page.get().findViewById(DynR.id(page.get(), "closeBtn")).performClick();
        assertArrayEquals(new String[]{"DidCancel", ""}, unityMessage("SnsHandler"));
        awaitFinished(page);

        // With the session expired, the connect page fails with 10103, and no link is stored.
        server.expireSessions();
        SnsService.connectToFacebook();
        page = openedPage();
        followPage(page.get());
        String[] m = unityMessage("SnsHandler");
        assertEquals("DidFail", m[0]);
        assertTrue(m[1], m[1].contains("error_code:10103"));
        awaitFinished(page);
        assertTrue(server.links(guid).isEmpty());
    }

    @Test
    public void infoShowsTheLinksTheServerHolds() throws Exception {
        String guid = signIn();
        connect(SnsService::connectToFacebook, "DidConnectToFacebook");
        SnsService.getConnectedProviders();
        String[] m = unityMessage("SnsHandler");
        assertEquals("DidGetConnectedProviders", m[0]);
        JSONArray list = new JSONObject(m[1]).getJSONArray("list");
        assertEquals(1, list.length());
        // Only Facebook was connected, so the list has exactly one provider.
        assertEquals("facebook", list.getJSONObject(0).getString("provider"));

        SnsService.getFacebookInfo();
        m = unityMessage("SnsHandler");
        assertEquals("DidGetFacebookInfo", m[0]);
        // The server builds external_id from the first 8 characters of the guid: a guid that
        // starts with "abcd1234" gives "facebook-abcd1234".
        assertEquals("facebook-" + guid.substring(0, 8), new JSONObject(m[1]).getString("external_id"));

        SnsService.getTwitterInfo();
        m = unityMessage("SnsHandler");
        assertEquals("DidFail", m[0]);
        // Twitter was never connected, so reading its info fails with 10100.
        assertEquals(10100, new JSONObject(m[1]).getInt("code"));
    }

    @Test
    public void postGoesToTheServer() throws Exception {
        String guid = signIn();
        connect(SnsService::connectToFacebook, "DidConnectToFacebook");
        connect(SnsService::connectToTwitter, "DidConnectToTwitter");
        SnsService.postToFacebook("ハイスコア 100!");
        assertSucceeded("DidConnectToFacebook");
        SnsService.postToTwitter("a&b=c");
        assertSucceeded("DidConnectToFacebook");
        // Each post reaches the server unchanged, including the non-ASCII text and the & and =
        // characters, and posts are recorded in the order they were sent.
        assertEquals(List.of("facebook: ハイスコア 100!", "twitter: a&b=c"), server.posts(guid));

        // The server answers an empty post with the status "fail".
        SnsService.postToTwitter("");
        String[] m = unityMessage("SnsHandler");
        assertEquals("DidFail", m[0]);
        assertTrue(m[1], m[1].contains("status:fail"));
        // The refused post is not recorded, so the count stays at 2.
        assertEquals(2, server.posts(guid).size());
    }

    @Test
    public void postThroughALapsedLinkReconnectsThenPostsAgain() throws Exception {
        String guid = signIn();
        connect(SnsService::connectToTwitter, "DidConnectToTwitter");
        // The server now treats the Twitter link as lapsed, so the next post opens the reconnect
        // page before it posts.
        server.lapseExternal(guid, "twitter");
        final Object[] result = new Object[1];
        SNSService_.getInstance_(activity).postToTwitter(activity, "again", new ISNSService.PostHandler() {
            public void onPost() { result[0] = "posted"; }
            public void onFailure(SYError error) { result[0] = error; }
        });
        ActivityController<WebViewActivity> page = openedPage();
        followPage(page.get());
        await(() -> result[0] != null);
        // Following the reconnect page completes the link, and the post then goes through and
        // calls onPost.
        assertEquals("posted", result[0]);
        awaitFinished(page);
        assertEquals(List.of("twitter: again"), server.posts(guid));

        // Facebook was never linked: the reconnect page opens, and closing it fails the post.
        SnsService.postToFacebook("never");
        page = openedPage();
        page.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        String[] m = unityMessage("SnsHandler");
        assertEquals("DidFail", m[0]);
        // Closing the reconnect page with the back key fails the post with the access-token
        // message instead of posting.
        assertTrue(m[1], m[1].contains("INVALID SNS ACCESS TOKEN"));
        awaitFinished(page);
        assertEquals(1, server.posts(guid).size());
    }

    @Test
    public void disconnectDropsTheLink() throws Exception {
        String guid = signIn();
        connect(SnsService::connectToFacebook, "DidConnectToFacebook");
        connect(SnsService::connectToTwitter, "DidConnectToTwitter");
        SnsService.disconnectFacebook();
        SnsService.disconnectTwitter();
        // The disconnects answer later, so the test polls the server until both links are gone.
        await(() -> server.links(guid).isEmpty());
        SnsService.getFacebookInfo();
        // With the Facebook link dropped, reading its info now fails.
        assertEquals("DidFail", unityMessage("SnsHandler")[0]);
    }
}
