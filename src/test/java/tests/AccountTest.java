/*
 * Drives the demo game through the SDK's screens as a player would, against SdkServerStub. It
 * checks toasts, dialogs, saved prefs, SdkConfig and the callback codes the game logs. Most tests
 * begin with signedIn, which registers an account on the stub, launches the game and logs in.
 * smsStep then fills the SMS form with the code the stub last sent. Tests that change the stub's
 * switches rely on the base class resetting them after each test.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.TextView;

import com.gardatro.sdk.model.SdkConfig;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;

import stubs.SdkServerStub;

/** What a signed-in player does with the account, from the demo game's start. */
public class AccountTest extends GameTestBase {

    /**
     * A null mobile gives an account with no bound phone. The generated name is returned for later
     * logins with the same password.
     */
    private String signedIn(String mobile) {
        String name = account("secret1", mobile);
        start();
        login(name, "secret1");
        return name;
    }

    /**
     * The code is read only after btn_send_code, because the stub holds one for this phone or name
     * only once a send has been made.
     */
    private void smsStep(String phoneOrName) {
        type("et_account", phoneOrName);
        game.press("btn_send_code");
        type("et_code", SdkServerStub.lastSmsCode(phoneOrName));
        game.press("btn_confirm");
    }

    @Test
    public void realNameVerificationRefusesATenDigitId() {
        SdkServerStub.setRealNameRequired(true);
        String name = signedIn(uniquePhone());
        assertEquals("RealNameAuthDialog", dialogName());
        type("et_real_name", "张三");
        type("et_name_id", "1101011990");
        game.press("btn_auth_bind");
        assertEquals("身份证号输入错误", toast());
        assertEquals("RealNameAuthDialog", dialogName());
        type("et_name_id", "110101199001011234");
        game.press("btn_auth_bind");
        assertEquals("提交成功", toast());
        login(name, "secret1");
        assertEquals("1", SdkConfig.currentUser.getIdentify());
        assertNull(dialog());
    }

    @Test
    public void visitorBindsAnAccount() {
        startVisitorLogin();
        game.press("btn_bind");
        String phone = uniquePhone();
        smsStep(phone);
        String name = uniqueName();
        type("et_account", name);
        type("et_pwd", "secret1");
        game.press("btn_login_reg");
        assertEquals(3, lastCallback());
        login(name, "secret1");
        assertEquals(2, lastCallback());
        assertFalse(SdkConfig.currentUser.isTrial());
        assertTrue(SdkConfig.currentUser.hasBindMobile());
    }

    @Test
    public void bindPhone() {
        // With no phone bound, the prompt after login offers phone binding under btn_bind.
        String name = signedIn(null);
        game.press("btn_bind");
        smsStep(uniquePhone());
        assertEquals(text("ly_user_center_bind_phone_success"), toast());
        assertEquals(3, lastCallback());
        login(name, "secret1");
        assertTrue(SdkConfig.currentUser.hasBindMobile());
        assertNull(dialog()); // no bind prompt any more
    }

    @Test
    public void unbindPhone() {
        String phone = uniquePhone();
        String name = signedIn(phone);
        openUserCenter();
        pressOnScreen("tv_is_bind_phone");
        // Unbinding takes the same phone that the account was created with.
        smsStep(phone);
        assertEquals(text("ly_user_center_unbind_phone_success"), toast());
        login(name, "secret1");
        assertFalse(SdkConfig.currentUser.hasBindMobile());
    }

    @Test
    public void changePasswordRefusesAMismatchedConfirmation() {
        signedIn(uniquePhone());
        openUserCenter();
        pressOnScreen("ll_update_pwd");
        type("et_old_pwd", "secret1");
        type("et_new_pwd", "secret2");
        type("et_new_pwd_re", "secret3");
        game.press("btn_update");
        assertEquals("两次密码输入不一致", toast());
        type("et_new_pwd_re", "secret2");
        game.press("btn_update");
        assertEquals("密码设置成功", toast());
        game.press("btn_login");
        game.press("btn_into_game"); // the saved name with the saved new password
        // The whole sequence of logged codes is compared, so an extra or missing callback anywhere
        // in the flow fails the test.
        assertEquals(Arrays.asList(1, 2, 3, 2), callbacks());
    }

    @Test
    public void floatWindowShowsOnceAllowedAndHides() {
        signedIn(uniquePhone());
        game.press("btn_show_float_menu");
        assertEquals("ActionDialog", dialogName()); // asks for the overlay permission
        game.press("btn_confirm"); // the player allows it in the system settings
        assertNotNull(game.floatWindow());
        game.press("btn_hide_float_menu");
        assertNull(game.floatWindow());
        assertFalse(SdkConfig.floatShowing);
    }

    @Test
    public void userCenterKeepsTheAutoLoginSwitchAndLogsOut() {
        String name = signedIn(uniquePhone());
        openUserCenter();
        assertEquals(name, ((TextView) game.top().findViewById(id("tv_name"))).getText().toString());
        pressOnScreen("cb_auto_login_switch");
        pressOnScreen("iv_close");
        game.floatWindow().performClick();
        game.settle();
        assertFalse(((CheckBox) game.top().findViewById(id("cb_auto_login_switch"))).isChecked());
        pressOnScreen("btn_logout");
        assertEquals(3, lastCallback());
        assertFalse(SdkConfig.loggedIn);
        assertEquals("", saved("token"));
        assertNull(game.floatWindow());
        assertEquals(main, game.top());
    }

    @Test
    public void logout() {
        signedIn(uniquePhone());
        game.press("btn_logout");
        assertEquals(3, lastCallback());
        assertFalse(SdkConfig.loggedIn);
        assertEquals("", saved("token"));
        game.press("btn_login");
        // After logout the token is empty, so pressing login opens the password dialog.
        assertEquals("AccountLoginDialog", dialogName()); // no token login
    }

    @Test
    public void heartbeatEndsTheSessionOn1019() {
        signedIn(uniquePhone());
        SdkServerStub.setHeartbeatReply(1019, "会话已结束");
        // At 110 s of simulated time the session is still live, and by 120 s the 1019 reply has
        // ended it. The heartbeat therefore runs between those two points.
        passTime(Duration.ofSeconds(110));
        assertTrue(SdkConfig.loggedIn);
        passTime(Duration.ofSeconds(10));
        assertEquals("会话已结束", toast());
        assertEquals(3, lastCallback());
        assertFalse(SdkConfig.loggedIn);
    }
}
