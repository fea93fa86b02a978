/*
 * Drives the demo game through each way of logging in against the stubbed SDK server, checking the
 * reported callback codes, the static SdkConfig state, saved values, toasts and which dialog is on
 * top. Each test first calls start() (or start("djGame"), or startVisitorLogin()), then presses
 * views by id name and types into fields. It reads the outcome back through callbacks(),
 * lastCallback(), saved(), toast() and dialogName(). As the assertions show, code 1 follows a
 * finished init, -1 a failed one, and 2 each login. account(password, phone) yields a name that
 * the login then accepts with that password, and uniqueName() keeps names apart between tests.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import com.gardatro.sdk.model.SdkConfig;
import com.gardatro.sdk.util.AppUtils;
import com.gardatro.sdk.view.activity.GardaTroMainActivity;
import com.gardatro.sdk.widget.dialog.WelcomeDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import stubs.SdkServerStub;

/** From the demo game's start through each way in. */
public class LoginTest extends GameTestBase {

    @Test
    public void initSucceedsWithTheDeviceReport() {
        start();
        // Init alone reports only code 1, before any login is tried.
        assertEquals(Arrays.asList(1), callbacks());
        assertTrue(SdkConfig.initialized);
        // The init request carries the app's UUID, so the info the stub recorded must contain it.
        assertTrue(SdkServerStub.lastInitInfo().contains(SdkConfig.APP_UUID));
    }

    @Test
    public void initFailsWithMinusOneAfterThreeTries() {
        SdkServerStub.setInitFails(true);
        start(); // 4 s: the first try and the retry 3 s later
        // After the first two tries nothing is reported yet; the failure waits for the third.
        assertTrue(callbacks().isEmpty());
        game.settle(); // the third try
        // -1 is reported once, and only after the third try.
        assertEquals(Arrays.asList(-1), callbacks());
        assertFalse(SdkConfig.initialized);
    }

    @Test
    public void accountLogin() {
        String name = account("secret1", null);
        start();
        login(name, "secret1");
        assertEquals(2, lastCallback());
        assertTrue(SdkConfig.loggedIn);
        assertEquals(name, SdkConfig.currentUser.getUserName());
        // saved() reads back what the SDK stored under "token", and it must be the logged-in
        // user's own token.
        assertEquals(SdkConfig.currentUser.getToken(), saved("token"));
        assertEquals("UserInfoDialog", dialogName()); // no phone bound yet
    }

    @Test
    public void accountLoginRefusesEmptyNameAndWrongPassword() {
        String name = account("secret1", null);
        start();
        // An empty name is stopped by the name-length rule before the password is judged.
        login("", "secret1");
        assertEquals("用户名长度6到20位", toast()); // the server's name rule
        type("et_account", name);
        type("et_pwd", "secret2");
        game.press("btn_into_game");
        // A wrong password shows a toast, keeps the login dialog open and sends no code 2.
        assertEquals("账号或密码错误", toast());
        assertFalse(callbacks().contains(2));
        assertEquals("AccountLoginDialog", dialogName());
    }

    @Test
    public void tokenLoginAfterRestart() throws Exception {
        String name = account("secret1", null);
        start();
        login(name, "secret1");
        game.press("btn_into_game");
        freshProcess();
        start();
        game.press("btn_login");
        // The callback list spans the restart: init and login of the first run, then of the
        // second, with no password typed the second time.
        assertEquals(Arrays.asList(1, 2, 1, 2), callbacks());
        // Pressing btn_login after the restart logs in with what was stored and shows a
        // WelcomeDialog.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof WelcomeDialog));
        assertEquals(name, SdkConfig.currentUser.getUserName());
    }

    @Test
    public void cidLogin() throws Exception {
        String cid = "cid-" + uniqueName();
        // The cid list goes to external storage when it is mounted and to the app's cache
        // directory otherwise.
        File dir = Environment.getExternalStorageState().equals("mounted")
                ? Environment.getExternalStorageDirectory() : RuntimeEnvironment.getApplication().getCacheDir();
        // The file sits under sandglass/ and is named by the upper-case MD5 of "cid"; it holds one
        // cid per line.
        File list = new File(dir, "sandglass/" + AppUtils.md5Upper("cid") + ".txt");
        list.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(list)) {
            writer.write(cid + "\n");
        }
        start();
        game.press("btn_login");
        // The cid screen shows the file's lines in a grid; position 0 is the cid just written.
        GridView cids = game.top().findViewById(id("ly_cid_list"));
        View first = cids.getAdapter().getView(0, null, cids);
        cids.performItemClick(first, 0, 0);
        game.settle();
        assertEquals(2, lastCallback());
        assertTrue(SdkConfig.currentUser.isTrial());
        // A cid login makes the cid the main activity's default title.
        assertEquals(cid, GardaTroMainActivity.defaultTitle);
        assertEquals(main, game.top()); // the cid screen closed
    }

    @Test
    public void visitorLogin() {
        startVisitorLogin();
        assertEquals(2, lastCallback());
        assertTrue(SdkConfig.currentUser.isTrial());
        // A visitor login sets fastLoginDone besides marking the user as a trial.
        assertTrue(SdkConfig.fastLoginDone);
        // The visitor's generated name is stored under "uname".
        assertEquals(SdkConfig.currentUser.getUserName(), saved("uname"));
        assertEquals("UserInfoDialog", dialogName()); // asks the visitor to bind an account
    }

    @Test
    public void djGameLogsTheVisitorStraightIn() {
        // In the "djGame" mode the visitor gets in with one press: init and login are reported and
        // no dialog stays open.
        start("djGame");
        game.press("btn_login");
        assertEquals(Arrays.asList(1, 2), callbacks());
        assertTrue(SdkConfig.currentUser.isTrial());
        assertNull(dialog());
    }

    @Test
    public void registerWithCaptchaOnlyOnceTheAgreementIsChecked() {
        // The init reply sets ucc.capOn, which makes the register screen show the captcha image
        // checked below.
        SdkServerStub.setInitReply("{\"fp\":{\"tc\":true},\"ucc\":{\"capOn\":true}}");
        start();
        game.press("btn_login");
        game.press("tv_fast_reg");
        assertEquals(View.VISIBLE, game.find(id("iv_ver_code")).getVisibility());
        String name = uniqueName();
        type("et_account", name);
        type("et_pwd", "secret1");
        // The stub keeps the last captcha it issued, so the test can type the right one.
        type("et_ver_code", SdkServerStub.lastCaptcha());
        game.press("btn_login_reg");
        // With the agreement unchecked, registering only shows the agreement toast and logs no one
        // in.
        assertEquals(text("ly_sign_uncheck_agreement"), toast());
        assertFalse(callbacks().contains(2));
        ((CheckBox) game.find(id("cb_agreement"))).setChecked(true);
        game.press("btn_login_reg");
        assertEquals(2, lastCallback());
        assertEquals(name, SdkConfig.currentUser.getUserName());
        // Registration stores the password under the account's name as the key.
        assertEquals("secret1", saved(name));
    }

    @Test
    public void quickPlay() {
        start();
        game.press("btn_login");
        // tv_fast_game fills in a generated name and password; both are read back to compare after
        // registering.
        game.press("tv_fast_game");
        String name = ((EditText) game.find(id("et_account"))).getText().toString();
        String password = ((EditText) game.find(id("et_pwd"))).getText().toString();
        ((CheckBox) game.find(id("cb_agreement"))).setChecked(true);
        game.press("btn_login_reg");
        assertEquals(2, lastCallback());
        assertEquals(name, SdkConfig.currentUser.getUserName());
        assertEquals(password, saved(name));
        assertFalse(name.endsWith(password)); // not to be guessed from the name
    }

    @Test
    public void forgotPassword() {
        // The account gets a phone number so an SMS code can be sent for it.
        String name = account("oldpass1", uniquePhone());
        start();
        game.press("btn_login");
        game.press("tv_forget_pwd");
        type("et_account", name);
        game.press("btn_send_code");
        // The stub records the SMS code it sent for this name; entering it and confirming opens
        // the new-password step.
        type("et_code", SdkServerStub.lastSmsCode(name));
        game.press("btn_confirm");
        type("et_pwd", "newpass1");
        game.press("btn_login_reg");
        // A changed password ends with the success toast, and the next login uses the new one.
        assertEquals(text("ly_settings_succ"), toast());
        game.press("btn_login");
        game.press("btn_into_game"); // the saved name with the new password
        assertEquals(2, lastCallback());
        assertEquals(name, SdkConfig.currentUser.getUserName());
    }
}
