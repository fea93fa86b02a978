package tests;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.gardatro.sdk.model.PayChannel;
import com.gardatro.sdk.util.AppUtils;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import stubs.DemoGameStart;
import stubs.SdkServerStub;

/** The demo game with a fresh account logged in, and the SDK callbacks it reports, in order. */
@RunWith(RobolectricTestRunner.class)
public abstract class PayTestBase {
    protected DemoGameStart game;
    private int read;

    @After
    public void restoreServer() {
        SdkServerStub.setRealNameRequired(false);
    }

    /** Starts the demo game and logs a new account in through the login dialog; returns its name. */
    protected String startLoggedIn() {
        game = DemoGameStart.launch("");
        String name = "payer" + Long.toString(System.nanoTime() % 1_000_000_000L, 36);
        SdkServerStub.addAccount(name, AppUtils.md5Upper("secret1"), null);
        logIn(name);
        return name;
    }

    protected void logIn(String name) {
        game.press("btn_login");
        type("et_account", name);
        type("et_pwd", "secret1");
        read = logs().size();
        game.press("btn_into_game");
        assertTrue(callback().startsWith("callback 2:"));
    }

    protected View view(String idName) {
        return game.find(DemoGameStart.id(idName));
    }

    protected void type(String idName, String text) {
        ((EditText) view(idName)).setText(text);
    }

    /** Taps the channel with this name on the open pay screen's channel list. */
    protected void tapChannel(String name) {
        GridView grid = (GridView) view("ly_pay_cp_list");
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (name.equals(((PayChannel) grid.getAdapter().getItem(i)).getName())) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no channel " + name);
    }

    /** The next SDK callback the game logs ("callback code: data"), waiting for it if need be. */
    protected String callback() {
        for (int i = 0; i < 15 && logs().size() <= read; i++) {
            game.settle();
        }
        assertTrue("no callback came", logs().size() > read);
        return logs().get(read++).msg;
    }

    private static List<ShadowLog.LogItem> logs() {
        return ShadowLog.getLogsForTag("DemoGame");
    }
}
