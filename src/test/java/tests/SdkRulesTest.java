package tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.CheckBox;

import com.gardatro.sdk.api.ResponseParser;
import com.gardatro.sdk.model.SdkConfig;
import com.gardatro.sdk.util.AppUtils;
import com.gardatro.sdk.util.PrefsUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.SdkServerStub;

/** The rules that login, the account screens and payment rest on. */
public class SdkRulesTest extends GameTestBase {

    @Test
    public void parserFailsOnErrorAndNonJsonBodies() {
        // errno 1000 marks success (see the reply below), so 1002 fails and errmsg becomes the
        // result's message.
        ResponseParser error = new ResponseParser().parse("{\"errno\":1002,\"errmsg\":\"账号或密码错误\",\"data\":{\"uid\":\"7\"}}");
        assertFalse(error.getResult().isSuccess());
        assertEquals("账号或密码错误", error.getResult().getMessage());
        assertEquals("", error.getString("uid")); // data counts only on success
        // The bodies are empty text, HTML, cut-off JSON and a JSON array, none of them a JSON
        // object. Each must give a failed result without throwing, and any lookup must give the
        // caller's default.
        for (String body : new String[] {"", "<html>502 Bad Gateway</html>", "{\"errno\":1000,", "[1000]"}) {
            ResponseParser parser = new ResponseParser().parse(body);
            assertFalse(body, parser.getResult().isSuccess());
            assertEquals("-", parser.getStringOrDefault("uid", "-"));
        }
        ResponseParser ok = new ResponseParser().parse("{\"errno\":1000,\"data\":{\"uid\":\"7\",\"identifyOn\":true}}");
        assertTrue(ok.getResult().isSuccess());
        assertEquals("7", ok.getString("uid"));
        assertTrue(ok.getBoolean("identifyOn"));
    }

    @Test
    public void encryptionRoundTripsOnlyWithItsKey() {
        String text = "{\"code\":1019,\"message\":\"登录已失效\"}";
        // The key is any text, here a 13-digit string, and the sealed form must not show the
        // plaintext's digits.
        String sealed = AppUtils.encrypt(text, "1700000000000");
        assertFalse(sealed.contains("1019"));
        assertEquals(text, AppUtils.decrypt(sealed, "1700000000000"));
        // A key one digit off must not give back the text.
        assertNotEquals(text, AppUtils.decrypt(sealed, "1700000000001"));
    }

    @Test
    public void savedAccountsKeepOneEntryPerNameWithItsLatestPassword() {
        Context context = RuntimeEnvironment.getApplication();
        // With nothing saved, the list is null rather than an empty array.
        assertNull(AppUtils.getAccounts(context));
        AppUtils.saveAccount(context, "alice01", "pw1");
        AppUtils.saveAccount(context, "bob0002", "");
        // Saving a known name again keeps its first place in the list and replaces the password,
        // which is stored under the name itself as key.
        AppUtils.saveAccount(context, "alice01", "pw3");
        assertArrayEquals(new String[] {"alice01", "bob0002"}, AppUtils.getAccounts(context));
        assertEquals("pw3", PrefsUtil.getString(context, "alice01", ""));
        assertEquals("", PrefsUtil.getString(context, "bob0002", ""));
        // Removing a name also clears its password, and removing the last name makes the list null
        // again.
        AppUtils.removeAccount(context, "alice01");
        assertArrayEquals(new String[] {"bob0002"}, AppUtils.getAccounts(context));
        assertEquals("", PrefsUtil.getString(context, "alice01", ""));
        AppUtils.removeAccount(context, "bob0002");
        assertNull(AppUtils.getAccounts(context));
    }

    /** Starts the game with this "fp" part of the init reply and presses login. */
    private void pressLoginWith(String fp) throws Exception {
        freshProcess();
        SdkServerStub.setInitReply("{\"fp\":" + fp + ",\"ucc\":{}}");
        start();
        game.press("btn_login");
    }

    @Test
    public void loginBarHoldsForAllOrForListedPartnersOnly() throws Exception {
        // fl without cc bars login for everyone: the message is toasted and no dialog opens.
        pressLoginWith("{\"fl\":true,\"msg\":\"停服维护\"}");
        assertEquals("停服维护", toast());
        assertNull(dialog());
        // With cc the bar holds only for partners in plist. The test expects "gardatro" to bar
        // this game and "other" to leave the login dialog open.
        pressLoginWith("{\"fl\":true,\"cc\":true,\"plist\":[\"gardatro\"],\"msg\":\"停服维护\"}");
        assertNull(dialog());
        pressLoginWith("{\"fl\":true,\"cc\":true,\"plist\":[\"other\"],\"msg\":\"停服维护\"}");
        assertEquals("AccountLoginDialog", dialogName());
    }

    @Test
    public void registrationBarHoldsForListedPartners() throws Exception {
        pressLoginWith("{\"fr\":true,\"cc\":true,\"plist\":[\"gardatro\"],\"msg\":\"暂停注册\"}");
        assertEquals("AccountLoginDialog", dialogName()); // login itself is open
        game.press("tv_fast_game");
        ((CheckBox) game.find(id("cb_agreement"))).setChecked(true);
        // The registration attempt must show the bar's message and must not raise callback 2.
        game.press("btn_login_reg");
        assertEquals("暂停注册", toast());
        assertFalse(callbacks().contains(2));
    }

    /** Runs what the main looper has now, without moving the clock, until done or 3 s (real) pass. */
    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 60 rounds of 50 ms, which is 3 s of real time. The sleep lets background threads
        // deliver replies, and idle() runs only the tasks due now.
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return done.getAsBoolean();
    }

    private void idle(int seconds) throws InterruptedException {
        // Moves the looper clock forward, firing any beat or retry scheduled within these seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        // The condition never holds, so this always spends the full 3 s.
        waitFor(() -> false); // the beat's answer comes back at this moment
    }

    @Test
    public void heartbeatRetriesTwiceEveryThreeSecondsThenEndsTheSession() throws Exception {
        String name = account("secret1", uniquePhone());
        SdkServerStub.setHeartbeatReply(-1, null); // no code in the answer
        start();
        game.press("btn_login");
        type("et_account", name);
        type("et_pwd", "secret1");
        game.find(id("btn_into_game")).performClick();
        assertTrue(waitFor(() -> SdkConfig.loggedIn));
        // Trace: the beat at 120 s fails, the retry at 123 s fails and the session holds. The
        // retry at 126 s fails and ends it with callback 3.
        idle(120); // first beat fails
        idle(3); // first retry fails
        assertTrue(SdkConfig.loggedIn);
        idle(3); // second retry fails: the session ends
        assertTrue(waitFor(() -> callbacks().contains(3)));
        assertFalse(SdkConfig.loggedIn);
    }
}
