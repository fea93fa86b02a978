// The demo game's start: Robolectric stands in for the Android device that hosts the game. It
// starts the stand-in servers of stubs/, launches custom.android.res.MainActivity, presses the
// buttons named in -Dpress (comma-separated view id names, in order; NAME=TEXT types TEXT into a
// field) and prints each screen, dialog, service, toast and SDK callback that follows. -Dsetting
// names the game's switches (fastLogin, djGame, hide) that MainActivity hands to the SDK.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import custom.android.res.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DemoGameStart {
    public final List<Activity> screens = new ArrayList<>();
    private final Map<Activity, Activity> callers = new HashMap<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int dialogsSeen, toastsSeen, logsSeen;

    @Test
    public void start() throws Exception {
        DemoGameStart game = launch(System.getProperty("setting", ""));
        for (String name : System.getProperty("press", "").split(",")) {
            if (name.contains("=")) {
                game.type(name.substring(0, name.indexOf('=')).trim(), name.substring(name.indexOf('=') + 1));
            } else if (!name.trim().isEmpty()) {
                game.press(name.trim());
            }
        }
    }

    /**
     * Starts the stand-ins, grants the game's permissions as a player would, launches the game
     * with the named switches (comma-separated) as true extras of its intent.
     */
    public static DemoGameStart launch(String settings) {
        // a device's main thread is called "main"; the pay plug-in checks for it
        Thread.currentThread().setName("main");
        SdkServerStub.start();
        PayGatewayStub.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS);
        DemoGameStart game = new DemoGameStart();
        Intent intent = new Intent(app, MainActivity.class);
        for (String setting : settings.split(",")) {
            if (!setting.trim().isEmpty()) {
                intent.putExtra(setting.trim(), true);
            }
        }
        game.screens.add(Robolectric.buildActivity(MainActivity.class, intent).setup().get());
        System.out.println("[start] MainActivity");
        game.settle();
        return game;
    }

    /**
     * Clicks the view with this id name on the topmost dialog, float window or screen; "list#2"
     * clicks the third item of the list or grid with the id name "list", "float" the float window.
     */
    public void press(String name) {
        String[] parts = name.split("#");
        int id = id(parts[0]);
        View view = "float".equals(name) ? floatWindow() : id == 0 ? null : find(id);
        if (view == null) {
            System.out.println("[press " + name + "] no such button is shown");
            return;
        }
        System.out.println("[press " + name + "]");
        if (parts.length > 1 && view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            int position = Integer.parseInt(parts[1]);
            list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        } else {
            view.performClick();
        }
        settle();
    }

    /**
     * Types text into the field with this id name on the topmost dialog, window or screen;
     * $captcha is the last captcha the stand-in drew, $sms:KEY its last code sent to KEY.
     */
    public void type(String name, String text) {
        int id = id(name);
        View view = id == 0 ? null : find(id);
        if (!(view instanceof TextView)) {
            System.out.println("[type " + name + "] no such field is shown");
            return;
        }
        if (text.startsWith("$sms:")) {
            text = SdkServerStub.lastSmsCode(text.substring("$sms:".length()));
        } else if (text.equals("$captcha")) {
            text = SdkServerStub.lastCaptcha();
        }
        System.out.println("[type " + name + "] " + text);
        ((TextView) view).setText(text);
        settle();
    }

    /** The id of that name in the app's package, else among the system's ids; 0 if neither. */
    public static int id(String name) {
        Context context = RuntimeEnvironment.getApplication();
        int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
        return id != 0 ? id : context.getResources().getIdentifier(name, "id", "android");
    }

    /** The float window's button, or null while none is shown. */
    public View floatWindow() {
        for (View root : windows()) {
            if (((WindowManager.LayoutParams) root.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                return root;
            }
        }
        return null;
    }

    /** The root views of the windows on the screen, oldest first. */
    private static List<View> windows() {
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    /** The view with that id on the topmost shown dialog, other window (newest first) or screen. */
    public View find(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View view = dialogs.get(i).isShowing() ? dialogs.get(i).findViewById(id) : null;
            if (view != null) {
                return view;
            }
        }
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View root = windows.get(i);
            boolean screen = ((WindowManager.LayoutParams) root.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
            View view = screen || root.getVisibility() != View.VISIBLE ? null : root.findViewById(id);
            if (view != null) {
                return view;
            }
        }
        for (int i = screens.size() - 1; i >= 0; i--) {
            View view = screens.get(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /** The topmost screen still open. */
    public Activity top() {
        return screens.get(screens.size() - 1);
    }

    /** Lets the network and the main looper run, following each screen and service it starts. */
    public void settle() {
        for (int i = 0; i < 40; i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            follow();
        }
    }

    private void follow() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() == null) {
                System.out.println("[system] " + intent.getAction() + " " + intent.getData());
                if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(intent.getAction())) {
                    // the player allows the overlay in the system setting and comes back
                    ShadowSettings.setCanDrawOverlays(true);
                    shadowOf(top()).receiveResult(intent, Activity.RESULT_OK, null);
                }
                continue;
            }
            try {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity caller = top();
                Activity screen = Robolectric.buildActivity(type, intent).setup().get();
                callers.put(screen, caller);
                screens.add(screen);
                System.out.println("[screen] " + type.getSimpleName() + fragments(screen));
            } catch (ClassNotFoundException e) {
                System.out.println("[screen] not found: " + intent.getComponent());
            }
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (!services.containsKey(name)) {
                try {
                    ServiceController<? extends Service> controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                    services.put(name, controller);
                    System.out.println("[service started] " + controller.get().getClass().getSimpleName());
                } catch (ClassNotFoundException e) {
                    System.out.println("[service] not found: " + name);
                }
            }
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
                System.out.println("[service stopped] " + controller.get().getClass().getSimpleName());
            }
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
            System.out.println("[dialog] " + dialogs.get(dialogsSeen).getClass().getSimpleName());
        }
        for (; toastsSeen < ShadowToast.shownToastCount(); toastsSeen = ShadowToast.shownToastCount()) {
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("DemoGame");
        for (; logsSeen < logs.size(); logsSeen++) {
            System.out.println("[game] " + logs.get(logsSeen).msg);
        }
        for (Activity screen : new ArrayList<>(screens)) {
            if (screen.isFinishing() && screens.remove(screen)) {
                System.out.println("[screen closed] " + screen.getClass().getSimpleName());
                Activity caller = callers.remove(screen);
                if (caller != null && !caller.isFinishing()) {
                    try {
                        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
                    } catch (RuntimeException notStartedForResult) {
                        // started without a request code: nothing to hand back
                    }
                }
            }
        }
    }

    private static String fragments(Activity screen) {
        StringBuilder names = new StringBuilder();
        if (screen instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
                names.append(names.length() == 0 ? " showing " : ", ").append(fragment.getClass().getSimpleName());
            }
        }
        return names.toString();
    }
}
