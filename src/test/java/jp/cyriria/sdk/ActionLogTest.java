/*
 * Checks how action log events are stored in the local database and sent to the server, both from
 * Unity's static entry points and from the core service directly. Before each test the log URL
 * points at the test server. The stream name is built from the application id, and
 * server.actionLogs uses it to find what arrived for each user. rows reads the stored rows through
 * a fresh database each time, and goOffline marks mobile and wifi as disconnected. Boot events are
 * sent at once when a user id is set and the network is up; otherwise they are kept for the lump
 * send, which sends stored rows in blocks of at most 1000.
 */
package jp.cyriria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.cyriria.sdk.services.ActionLogCoreService;
import jp.cyriria.sdk.services.ActionLogCoreService_;
import jp.cyriria.sdk.unity.services.ActionLogService;
import jp.cyriria.sdk.unity.services.AuthorizationService;
import jp.cyriria.sdk.utilities.ActionLogDataBase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

public class ActionLogTest extends AppTestCase {

    /**
     * The stream the server files received logs under: the application id followed by
     * "_actionlog".
     */
    private String stream;

    @Before
    public void pointActionLogAtServer() throws Exception {
        config().actionLogUrl = server.baseUrl();
        stream = platform().getApplicationId() + "_actionlog";
    }

    private ActionLogCoreService core() {
        return ActionLogCoreService_.getInstance_(activity);
    }

    private List<HashMap<String, String>> rows() {
        // The database is closed in finally, so the many calls await makes to rows leave no handle
        // open between reads.
        ActionLogDataBase db = new ActionLogDataBase(activity);
        try {
            return db.getAll();
        } finally {
            db.closeDB();
        }
    }

    private void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both mobile and wifi are marked disconnected, so no connection type is left.
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
    }

    @Test
    public void unityEventsAreStoredWithGuidOnceSignedIn() throws Exception {
        // Seconds since the epoch, the unit of the ts column that is checked at the end to within
        // five seconds.
        long now = System.currentTimeMillis() / 1000;
        ActionLogService.logTap("title", "menu");
        // The tap is logged before sign-in, so its row is written even with no guid.
        await(() -> rows().size() == 1);
        AuthorizationService.authorizeWithDevice("ja");
        assertEquals("DidAuthorize", unityMessage("AuthorizationHandler")[0]);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("quest", "3");
        // This event is logged after DidAuthorize, so its stored body carries the signed-in guid.
        ActionLogService.logEvent("quest::clear", params);
        await(() -> rows().size() == 2);

        List<HashMap<String, String>> rows = rows();
        assertEquals("tap", rows.get(0).get("type_name"));
        assertEquals("{\"dst\":\"menu\",\"src\":\"title\"}", rows.get(0).get("request_body"));
        assertEquals("quest::clear", rows.get(1).get("type_name"));
        JSONObject event = new JSONObject(rows.get(1).get("request_body"));
        assertEquals("3", event.getString("quest"));
        assertEquals(platform().getGuid(), event.getString("guid"));
        for (HashMap<String, String> row : rows) {
            assertTrue(Math.abs(Long.parseLong(row.get("ts")) - now) <= 5);
        }
    }

    @Test
    public void unityBootIsSentAtOnceAndItsRowDeleted() throws Exception {
        // A game's first calls, back to back on a fresh start.
        ActionLogService.setUserId("player1");
        ActionLogService.logBoot();
        // Waits for both the arrival on the server and the deletion of the local row, since the
        // row is removed only after the send.
        await(() -> server.actionLogs(stream, "player1").size() == 1 && rows().isEmpty());
        JSONObject data = server.actionLogs(stream, "player1").get(0);
        assertEquals("player1", data.getString("uid"));
        assertEquals("android", data.getString("os_name"));
        assertEquals(1, data.getJSONArray("log").length());
        assertEquals("app::boot", data.getJSONArray("log").getJSONObject(0).getString("type"));
        // Counts Volley dispatcher threads after the first send, so the second boot can be shown
        // to reuse the queue instead of starting new dispatchers.
        long dispatchers = threadsIn("com.android.volley.NetworkDispatcher.run");
        ActionLogService.logBoot();
        await(() -> server.actionLogs(stream, "player1").size() == 2 && rows().isEmpty());
        assertEquals(dispatchers, threadsIn("com.android.volley.NetworkDispatcher.run")); // the same queue
    }

    @Test
    public void bootIsKeptOnErrorOrOffline() throws Exception {
        core().setUserId("player1");
        server.stop(); // connection refused: an error other than a timeout
        core().logBoot();
        // Waiting for isSending to drop shows the refused request has finished, and its row is
        // still stored.
        await(() -> !core().isSending);
        goOffline();
        // Offline, logBoot stores the row without queueing a request, so isSending is already
        // false with no wait.
        core().logBoot();
        assertFalse(core().isSending); // nothing queued
        // Two rows: one from the refused send and one from the offline call, and neither was
        // deleted.
        assertEquals(2, rows().size());
    }

    @Test
    public void bootWithoutUserIdIsKeptForTheLump() throws Exception {
        // Without a user id the boot is stored but not sent.
        core().logBoot();
        assertEquals(1, rows().size());
        core().setUserId("player1");
        core().sendLumpActionLog();
        await(() -> server.actionLogs(stream, "player1").size() == 1 && rows().isEmpty());
        assertEquals("app::boot", server.actionLogs(stream, "player1").get(0).getJSONArray("log").getJSONObject(0).getString("type"));
    }

    @Test
    public void lumpSendsAllRowsInRequestsOfAtMost1000() throws Exception {
        core().setUserId("player1");
        // 1001 events give one full block of 1000 and a remainder block of 1.
        for (int i = 0; i < 1001; i++) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("n", String.valueOf(i));
            core().logEvent("step", params);
        }
        core().sendLumpActionLog();
        await(() -> server.actionLogs(stream, "player1").size() == 2 && rows().isEmpty());
        Set<Integer> sizes = new HashSet<Integer>();
        for (JSONObject data : server.actionLogs(stream, "player1")) {
            sizes.add(data.getJSONArray("log").length());
        }
        // The sizes are compared as a set because the two requests may arrive in either order.
        assertEquals(new HashSet<Integer>(Arrays.asList(1000, 1)), sizes);
    }

    @Test
    public void lumpKeepsRowsWithoutUserIdOrOffline() throws Exception {
        // The first lump runs before setUserId and the second runs offline, and the row survives
        // both.
        core().logTap("a", "b");
        core().sendLumpActionLog();
        core().setUserId("player1");
        goOffline();
        core().sendLumpActionLog();
        assertFalse(core().isSending); // nothing queued
        assertEquals(1, rows().size());
    }

    @Test
    public void devideSplitsIntoBlocksOfAtMostSize() {
        ArrayList<Integer> five = new ArrayList<Integer>(Arrays.asList(1, 2, 3, 4, 5));
        assertEquals("[[1, 2], [3, 4], [5]]", ActionLogCoreService.devide(five, 2).toString());
        assertEquals("[[1, 2, 3, 4, 5]]", ActionLogCoreService.devide(five, 5).toString());
    }
}
