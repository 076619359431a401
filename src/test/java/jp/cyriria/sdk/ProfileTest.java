/*
 * Tests the profile, age verification, terms and community services, and supplies the reply
 * holders that AccountServicesTest also uses. Reply and Listed keep whichever model or error the
 * REST handler delivered. take, json and list run the main looper until that value is set, and
 * json also asserts that the reply was a model. Tests that need a user sign in first, then compare
 * what Unity or the web layer sent with what the server returns on a later read.
 */
package jp.cyriria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import jp.cyriria.sdk.activities.WebViewActivity;
import jp.cyriria.sdk.models.AgeVerification;
import jp.cyriria.sdk.models.AppProfile;
import jp.cyriria.sdk.models.Model;
import jp.cyriria.sdk.models.ModelList;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.Terms;
import jp.cyriria.sdk.services.AgeVerificationService_;
import jp.cyriria.sdk.services.CommunityService_;
import jp.cyriria.sdk.services.TermsService_;
import jp.cyriria.sdk.services.interfaces.IAgeVerificationService.AgeVerificationHandler;
import jp.cyriria.sdk.unity.services.AppProfilesService;
import jp.cyriria.sdk.utilities.DynR;
import jp.cyriria.sdk.web.ListHttpResponseHandler;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;
import jp.cyriria.sdk.web.services.AppProfilesService_;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Profile, age verification, terms and community jobs. */
public class ProfileTest extends AppTestCase {

    /** Takes a REST reply: the model or the error. */
    static class Reply<T> extends ModelHttpResponseHandler<T> {
        /**
         * Volatile so that a value set from another thread is visible to the polling in await.
         */
        volatile Object got;
        public void onSuccess(T model) { got = model; }
        public void onFailure(SYError error) { got = error; }
    }

    /** Takes a list reply: the list or the error. */
    static class Listed<T extends Model> extends ListHttpResponseHandler<T> {
        volatile Object got;
        public void onSuccess(ModelList<T> list) { got = list; }
        public void onFailure(SYError error) { got = error; }
    }

    /**
     * Waits for either outcome and then casts to ModelList, so an SYError here fails with a
     * ClassCastException rather than an assertion.
     */
    static java.util.List<? extends Model> list(Listed<?> l) throws Exception {
        await(() -> l.got != null);
        return ((ModelList<?>) l.got).getList();
    }

    static Object take(Reply<?> r) throws Exception {
        await(() -> r.got != null);
        return r.got;
    }

    static JSONObject json(Reply<?> r) throws Exception {
        Object got = take(r);
        // The assertion message is the received value's string form, so an unexpected SYError
        // shows up in the failure.
        assertTrue(String.valueOf(got), got instanceof Model);
        return ((Model) got).getData();
    }

    @Test
    public void unityUpdatesTheProfileAndTheRestLayerReadsItBack() throws Exception {
        String guid = signIn();
        // The parameter list goes as a JSON string. DidUpdate echoes what was sent, and the REST
        // read for the guid and app id "sample" returns the stored level.
        AppProfilesService.update("[{\"key\":\"stage\",\"value\":\"3\"}]", "5", "Taro", null, null, "2000-01-01");
        String[] m = unityMessage("AppProfilesHandler");
        assertEquals("DidUpdate", m[0]);
        JSONObject sent = new JSONObject(m[1]);
        assertEquals("Taro", sent.getString("nickname"));
        assertEquals("3", sent.getJSONArray("params").getJSONObject(0).getString("value"));

        Reply<AppProfile> one = new Reply<>();
        AppProfilesService_.getInstance_(activity).get(guid, "sample", one);
        assertEquals("5", json(one).getString("level"));
        Listed<AppProfile> all = new Listed<>();
        // A list read for the single guid must return that user's profile first.
        AppProfilesService_.getInstance_(activity).getList(new String[] {guid}, "sample", all);
        assertEquals(guid, list(all).get(0).getData().getString("guid"));
    }

    @Test
    public void malformedParamListFailsAndSendsNothing() throws Exception {
        String guid = signIn();
        // The truncated JSON gives DidFail with the parse message, and the later read returns
        // SYError 10100, showing no profile was stored.
        AppProfilesService.update("[{\"key\":", "5", "Taro", null, null, null);
        String[] m = unityMessage("AppProfilesHandler");
        assertEquals("DidFail", m[0]);
        assertEquals("paramListJson parse error", new JSONObject(m[1]).getString("message"));
        Reply<AppProfile> r = new Reply<>();
        AppProfilesService_.getInstance_(activity).get(guid, "sample", r);
        assertEquals(10100, ((SYError) take(r)).getCode());
    }

    static class Verify implements AgeVerificationHandler {
        /**
         * One holder for all three outcomes, with the string "not verified" standing for
         * onNotVerified, which carries no value.
         */
        volatile Object got;
        public void onVerified(AgeVerification model) { got = model; }
        public void onNotVerified() { got = "not verified"; }
        public void onFailure(SYError error) { got = error; }
    }

    private Object verify() throws Exception {
        Verify v = new Verify();
        AgeVerificationService_.getInstance_(activity).verify(v);
        await(() -> v.got != null);
        return v.got;
    }

    @Test
    public void ageIsNotVerifiedUntilABirthmonthIsRegistered() throws Exception {
        signIn();
        AgeVerificationService_ age = AgeVerificationService_.getInstance_(activity);
        assertEquals("not verified", verify());

        Reply<AgeVerification> bad = new Reply<>();
        age.register("2000/01", bad);
        // Checked without waiting, so the slash form is rejected during the register call itself,
        // before any request is answered.
        assertTrue(bad.got instanceof SYError);
        assertEquals("not verified", verify());

        Reply<AgeVerification> r = new Reply<>();
        // The dashed year-month form is stored, and verify then returns the model with that
        // birthmonth.
        age.register("2000-01", r);
        assertEquals("2000-01", json(r).getString("birthmonth"));
        assertEquals("2000-01", ((AgeVerification) verify()).getData().getString("birthmonth"));
    }

    @Test
    public void termsAreAgreedAndShown() throws Exception {
        signIn();
        TermsService_ terms = TermsService_.getInstance_(activity);
        Reply<Terms> before = new Reply<>(), agreed = new Reply<>(), after = new Reply<>();
        // Status reads false before agreeing. agree returns true, and the next status read keeps
        // it.
        terms.getStatus(before);
        assertFalse(json(before).getBoolean("agreed"));
        terms.agree(agreed);
        assertTrue(json(agreed).getBoolean("agreed"));
        terms.getStatus(after);
        assertTrue(json(after).getBoolean("agreed"));

        // showTerms starts WebViewActivity from the application context with identifier 6 and the
        // terms URL for app "sample" on android.
        terms.showTerms();
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(6, intent.getIntExtra("identifier", -1));
        assertEquals("https://www-sb.sdk.example/terms?app_id=sample&platform=android", intent.getStringExtra("url"));
    }

    @Test
    public void communityPageOpensAndClosingCallsTheHandler() throws Exception {
        final boolean[] closed = new boolean[1];
        // open starts the page with identifier 8, and the handler is not called until the page's
        // close button is pressed.
        CommunityService_.getInstance_(activity).open(() -> closed[0] = true);
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(8, intent.getIntExtra("identifier", -1));
        assertEquals("http://official.community-dev.example", intent.getStringExtra("url"));

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // Clicking closeBtn both finishes the page and calls the handler, after which the
        // service's useWebView is false.
        page.findViewById(DynR.id(page, "closeBtn")).performClick();
        await(() -> closed[0] && page.isFinishing());
        assertFalse(CommunityService_.getInstance_(activity).useWebView);
    }
}
