/*
 * Builds a game setting from fixed values plus three boolean intent extras and passes it, with a
 * logging callback, to GardaTroGameSDK.init in onCreate. Each button then maps to one SDK call.
 * Lifecycle events and activity results are forwarded to the SDK. Every SDK callback becomes one
 * log line under the tag DemoGame, which the test base parses back into callback codes.
 */
package custom.android.res;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.gardatro.sdk.GardaTroGameSDK;
import com.gardatro.sdk.interfaces.IGardaTroCallBack;
import com.gardatro.sdk.model.GardaTroGameSetting;
import com.gardatro.sdk.model.GardaTroPayInfo;
import com.gardatro.sdk.model.GardaTroScreenOrientation;
import com.gardatro.sdk.model.GardaTroUser;

/**
 * The demo game: it does the host's part, sets the SDK going and reports what the SDK calls back.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * The test base's callbacks() reads the number between "callback " and the first colon, so
     * changing the prefix or the colon breaks it. A user is logged by name only; any other data is
     * logged by its toString, or as "null".
     */
    private final IGardaTroCallBack callBack = new IGardaTroCallBack() {
        @Override
        public void callBack(int code, Object data) {
            Log.i("DemoGame", "callback " + code + ": "
                    + (data instanceof GardaTroUser ? "user " + ((GardaTroUser) data).getUserName() : data));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_pay_fixed).setOnClickListener(this);
        findViewById(R.id.btn_show_float_menu).setOnClickListener(this);
        findViewById(R.id.btn_hide_float_menu).setOnClickListener(this);
        findViewById(R.id.btn_logout).setOnClickListener(this);

        GardaTroGameSetting setting = new GardaTroGameSetting();
        setting.setGameId("1001");
        setting.setSignKey("demo-sign-key");
        setting.setPartner("gardatro");
        setting.setOrientation(GardaTroScreenOrientation.PORTRAIT);
        setting.setSupportLogout(true);
        // All three extras default to false, so a plain launch leaves these switches off.
        setting.setFastLogin(getIntent().getBooleanExtra("fastLogin", false));
        setting.setDjGame(getIntent().getBooleanExtra("djGame", false));
        setting.setHide(getIntent().getBooleanExtra("hide", false));
        GardaTroGameSDK.getInstance().init(this, setting, callBack);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_login) {
            GardaTroGameSDK.getInstance().login(this);
        } else if (id == R.id.btn_pay_fixed) {
            GardaTroPayInfo payInfo = new GardaTroPayInfo();
            // The order id is "demo-" plus the current time in milliseconds, so each press gets a
            // new id unless two presses fall in the same millisecond.
            payInfo.setOrderId("demo-" + System.currentTimeMillis());
            payInfo.setMoney(600);
            payInfo.setGoodsId("gem60");
            payInfo.setGoodsName("60 钻石");
            payInfo.setCallbackInfo("role=1");
            payInfo.setCallbackUrl("http://localhost/notify");
            GardaTroGameSDK.getInstance().pay(this, payInfo);
        } else if (id == R.id.btn_show_float_menu) {
            GardaTroGameSDK.getInstance().showFloat(this);
        } else if (id == R.id.btn_hide_float_menu) {
            GardaTroGameSDK.getInstance().hideFloat(this);
        } else if (id == R.id.btn_logout) {
            GardaTroGameSDK.getInstance().logout(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        GardaTroGameSDK.getInstance().onStop(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        GardaTroGameSDK.getInstance().onRestart(this);
    }

    @Override
    protected void onDestroy() {
        // The SDK is told before super.onDestroy(), while the activity is still whole; the other
        // lifecycle forwards come after super.
        GardaTroGameSDK.getInstance().onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result reaches the SDK after the activity's own handling, with the same codes and
        // data.
        GardaTroGameSDK.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }
}
