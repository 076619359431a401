/*
 * Drives the account REST services against the platform server after a Unity sign-in, checking
 * each effect both in the reply and on the server. Each test starts from signIn, which gives the
 * guid the later calls use. Replies land in the Reply and Listed holders from ProfileTest and are
 * read through take, json and list, which run the main looper until a handler has fired. The tests
 * cover debug user deletion in two bridge modes, a free deposit and a withdrawal traced through
 * the balance, and one friendship from creation through listing to removal.
 */
package jp.cyriria.sdk;

import static jp.cyriria.sdk.ProfileTest.json;
import static jp.cyriria.sdk.ProfileTest.list;
import static jp.cyriria.sdk.ProfileTest.take;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import jp.cyriria.sdk.ProfileTest.Listed;
import jp.cyriria.sdk.ProfileTest.Reply;
import jp.cyriria.sdk.models.CurrencyInfo;
import jp.cyriria.sdk.models.Delete;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.Session;
import jp.cyriria.sdk.models.Status;
import jp.cyriria.sdk.models.User;
import jp.cyriria.sdk.models.UserFriend;
import jp.cyriria.sdk.models.internal.Credential;
import jp.cyriria.sdk.services.AdminService_;
import jp.cyriria.sdk.web.services.AuthService_;
import jp.cyriria.sdk.web.services.TransactionService_;
import jp.cyriria.sdk.web.services.UserFriendService_;
import jp.cyriria.sdk.web.services.UserService_;

import org.junit.Test;

/** Debug user removal, wallet, friends and users. */
public class AccountServicesTest extends AppTestCase {

    @Test
    public void deleteUserRemovesTheUserAndTheLocalSignIn() throws Exception {
        // signIn also stores a session and credential locally, and deleteUser must clear them as
        // well as removing the user on the server.
        String guid = signIn();
        Reply<Status> r = new Reply<>();
        AdminService_.getInstance_(activity).deleteUser(r);
        assertEquals("success", json(r).getString("status"));
        assertFalse(server.hasUser(guid));
        assertNull(platform().getSession());
        assertNull(platform().getCredential());
    }

    @Test
    public void deleteUserSendsNothingInProduction() throws Exception {
        String guid = signIn();
        // A fresh String instance equal to "production", so the test only passes if the mode is
        // matched by its contents rather than by reference.
        config().bridgeMode = new String("production");
        Reply<Status> r = new Reply<>();
        AdminService_.getInstance_(activity).deleteUser(r);
        // balance waits for a full REST round trip on the looper, which gives deleteUser time to
        // answer before r.got is checked as still null.
        assertEquals(0, balance(guid));
        // Neither a model nor an SYError arrives in production.
        assertNull(r.got);
        assertTrue(server.hasUser(guid));
    }

    @Test
    public void freeDepositAndWithdrawalChangeTheBalance() throws Exception {
        String guid = signIn();
        assertEquals(0, balance(guid));
        Reply<CurrencyInfo> deposit = new Reply<>(), withdrawal = new Reply<>();
        // Trace: the balance starts at 0, coin_100 deposits 100, and withdrawing 30 leaves 70,
        // which is checked in the reply and again by a fresh read from the server.
        TransactionService_.getInstance_(activity).createDepositByFree(guid, "coin_100", deposit);
        CurrencyInfo in = (CurrencyInfo) take(deposit);
        assertEquals("deposit", in.getOperation());
        assertEquals(100, in.getCurrency().getData().getInt("amount"));
        assertEquals("coin_100", in.getPayment().getData().getString("item_id"));
        assertEquals(100, in.getBalance().getData().getInt("amount"));
        TransactionService_.getInstance_(activity).withdrawalCurrency(guid, 30, "Sword", "order-1", withdrawal);
        CurrencyInfo out = (CurrencyInfo) take(withdrawal);
        assertEquals("withdrawal", out.getOperation());
        assertEquals(70, out.getBalance().getData().getInt("amount"));
        assertEquals(70, balance(guid));
    }

    @Test
    public void friendshipsAreAddedListedAndRemovedAndUsersRead() throws Exception {
        String guid = signIn();
        // A second device credential, with only uiid set, creates a second user for the signed-in
        // guid to befriend.
        Credential device = new Credential();
        device.uiid = "friend-device";
        Reply<Session> s = new Reply<>();
        AuthService_.getInstance_(activity).create(device, "ja", s);
        String friend = ((Session) take(s)).guid;

        UserFriendService_ friends = UserFriendService_.getInstance_(activity);
        Reply<UserFriend> added = new Reply<>(), got = new Reply<>(), gone = new Reply<>();
        friends.create(guid, friend, added);
        assertEquals(friend, json(added).getString("target_guid"));
        Listed<UserFriend> all = new Listed<>();
        friends.getList(guid, 10, 0, null, all);
        assertEquals(friend, list(all).get(0).getData().getString("target_guid"));
        // The record names the owner in "guid" and the friend in "target_guid".
        friends.get(guid, friend, got);
        assertEquals(guid, json(got).getString("guid"));
        Reply<Delete> removed = new Reply<>();
        friends.delete(guid, friend, removed);
        assertEquals("success", json(removed).getString("status"));
        // After the delete, the same lookup comes back as an SYError with code 10100 rather than a
        // model, and take returns it as is.
        friends.get(guid, friend, gone);
        assertEquals(10100, ((SYError) take(gone)).getCode());

        Reply<User> user = new Reply<>();
        UserService_.getInstance_(activity).get(friend, user);
        assertEquals(friend, json(user).getString("guid"));
        Listed<User> users = new Listed<>();
        // getList takes several guids at once, and both the signed-in user and the friend come
        // back.
        UserService_.getInstance_(activity).getList(new String[] {guid, friend}, users);
        assertEquals(2, list(users).size());
    }
}
