package tests;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import com.gardatro.sdk.api.LoginManager;
import com.gardatro.sdk.model.SdkConfig;
import com.gardatro.sdk.util.AppUtils;
import com.gardatro.sdk.util.PrefsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.DemoGameStart;
import stubs.SdkServerStub;

/** The demo game started afresh for each test, and the player's moves on it. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    private static int serial;
    protected DemoGameStart game;
    protected Activity main;

    /** The server's test controls back to normal, also for the classes that run after. */
    @After
    public void serverDefaults() {
        SdkServerStub.setInitFails(false);
        SdkServerStub.setInitReply(null);
        SdkServerStub.setHeartbeatReply(null, null);
        SdkServerStub.setRealNameRequired(false);
    }

    @Before
    public void freshProcess() throws Exception {
        serverDefaults();
        SdkConfig.initialized = SdkConfig.loggedIn = SdkConfig.fastLoginDone = SdkConfig.floatShowing = false;
        SdkConfig.currentUser.logout();
        LoginManager manager = LoginManager.getInstance();
        manager.setTopActivity(null);
        manager.setPendingActivity(null);
        Field dialogs = LoginManager.class.getDeclaredField("dialogs");
        dialogs.setAccessible(true);
        ((List<?>) dialogs.get(manager)).clear();
    }

    protected void start() {
        start("");
    }

    /** The demo game started with these switches (comma-separated) of its setting. */
    protected void start(String settings) {
        game = DemoGameStart.launch(settings);
        main = game.screens.get(0);
    }

    /** The demo game with fast (visitor) login turned on, its login pressed. */
    protected void startVisitorLogin() {
        start("fastLogin");
        game.press("btn_login");
    }

    protected static String uniqueName() {
        return "gt" + (System.currentTimeMillis() % 100000000L) + (serial++ % 100);
    }

    protected static String uniquePhone() {
        return String.format("139%08d", (System.nanoTime() / 1000 + serial++) % 100000000L);
    }

    /** An account on the server, as if registered earlier. */
    protected static String account(String password, String mobile) {
        String name = uniqueName();
        SdkServerStub.addAccount(name, AppUtils.md5Upper(password), mobile);
        return name;
    }

    protected void login(String name, String password) {
        game.press("btn_login");
        type("et_account", name);
        type("et_pwd", password);
        game.press("btn_into_game");
    }

    protected static int id(String name) {
        return DemoGameStart.id(name);
    }

    protected void type(String idName, String text) {
        ((EditText) game.find(id(idName))).setText(text);
    }

    /** Clicks a view of the topmost screen (the user center shares button ids with the game). */
    protected void pressOnScreen(String idName) {
        game.top().findViewById(id(idName)).performClick();
        game.settle();
    }

    protected void openUserCenter() {
        ShadowSettings.setCanDrawOverlays(true);
        game.press("btn_show_float_menu");
        game.press("float");
    }

    /** The topmost dialog still showing, or null. */
    protected static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    protected static String dialogName() {
        return dialog() == null ? null : dialog().getClass().getSimpleName();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The SDK's string resource of that name. */
    protected static String text(String name) {
        Context context = RuntimeEnvironment.getApplication();
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    /** The codes the SDK has called the game back with, in order. */
    protected static List<Integer> callbacks() {
        List<Integer> codes = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DemoGame")) {
            codes.add(Integer.valueOf(item.msg.substring("callback ".length(), item.msg.indexOf(':'))));
        }
        return codes;
    }

    protected static int lastCallback() {
        List<Integer> codes = callbacks();
        return codes.isEmpty() ? 0 : codes.get(codes.size() - 1);
    }

    protected static String saved(String key) {
        return PrefsUtil.getString(RuntimeEnvironment.getApplication(), key, "");
    }

    /** Lets simulated time pass on the main looper, then lets the network answer. */
    protected void passTime(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        game.settle();
    }
}
