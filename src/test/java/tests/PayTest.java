/*
 * Runs each payment from the logged-in demo game to the callback it logs, with Alipay's PayTask
 * double, SdkServerStub for orders and real-name rules, and PayGatewayStub for the plug-in's
 * gateway. startLoggedIn, tapChannel and callback come from PayTestBase, and callbacks are read
 * one at a time as "callback code: data" in the order they were logged. In these tests a paid
 * order reports 4, closing the QR page 5, a refusal -4 and a logout 3. Some tests build the pay
 * activity from the intent that pay() started, so they can add extras or tear the screen down.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.GridView;

import com.alipay.sdk.app.PayTask;
import com.gardatro.sdk.GardaTroGameSDK;
import com.gardatro.sdk.model.GardaTroPayInfo;
import com.gardatro.sdk.util.ResourceUtil;
import com.gardatro.sdk.view.activity.GardaTroPayActivity;
import com.gardatro.sdk.view.activity.ScancodeH5Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import stubs.PayGatewayStub;
import stubs.SdkServerStub;

/** The payments, each from the demo game's pay button (or the SDK's pay call) to its callback. */
public class PayTest extends PayTestBase {

    @Test
    public void alipayFromTheChannelListPaysTheServersOrder() {
        startLoggedIn();
        game.press("btn_pay_fixed");
        // The status has to be set before the tap, since the tap starts the payment.
        PayTask.setNextResultStatus("9000");
        tapChannel("支付宝");
        assertEquals("callback 4: 支付成功", callback());
        // The order text handed to PayTask carries the server's order id and the fixed button's
        // 6.0.
        assertTrue(PayTask.lastOrderInfo().contains("out_trade_no=" + SdkServerStub.lastOrderId() + "&total_amount=6.0"));
    }

    @Test
    public void alipayQrShowsTheOrdersCodeAndReportsTheScan() throws Exception {
        // start() returns the stub's base URL, used to build the expected page addresses.
        String base = SdkServerStub.start();
        startLoggedIn();
        game.press("btn_pay_fixed");
        tapChannel("支付宝扫码");
        game.settle();
        WebView page = (WebView) view("webview");
        // Expected image source: createQr with codeUrl set to the URL-encoded h5 address of the
        // new order.
        String qr = base + "/Pay/createQr?codeUrl="
                + URLEncoder.encode(base + "/Pay/h5?orderId=" + SdkServerStub.lastOrderId(), "utf-8");
        // The QR page is loaded as HTML through loadDataWithBaseURL, and that HTML must embed the
        // image.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("src=\"" + qr + "\""));
        Activity h5 = game.top(); // its close button, not the pay screen's below it
        h5.findViewById(ResourceUtil.getId(h5, "iv_close")).performClick();
        // Closing the QR page reports 5 with 操作完成 instead of a pay result.
        assertEquals("callback 5: 操作完成", callback());
    }

    @Test
    public void wechatH5QueriesTheOrderWhenWechatReturns() throws Exception {
        // A package named com.tencent.mm is registered with the shadow package manager, so WeChat
        // counts as installed.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        String base = SdkServerStub.start();
        startLoggedIn();
        game.press("btn_pay_fixed");
        tapChannel("微信");
        game.settle();
        Activity h5 = game.top();
        assertTrue(h5 instanceof ScancodeH5Activity);
        // The activity keeps its WebView in a private field, read here by reflection.
        java.lang.reflect.Field field = ScancodeH5Activity.class.getDeclaredField("webView");
        field.setAccessible(true);
        WebView web = (WebView) field.get(h5);
        String orderId = SdkServerStub.lastOrderId();
        assertEquals(base + "/Pay/h5?orderId=" + orderId, shadowOf(web).getLastLoadedUrl());

        // the H5 page sends the player on to WeChat, who pays there and comes back
        String wechatLink = "weixin://wap/pay?prepayid=" + orderId;
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, wechatLink);
        // The order is marked paid before the player returns, so the query made on return finds it
        // paid.
        SdkServerStub.markOrderPaid(orderId);
        // Coming back from WeChat arrives as an activity result, after which the screen reports 4.
        shadowOf(h5).receiveResult(new Intent(Intent.ACTION_VIEW, Uri.parse(wechatLink)), Activity.RESULT_OK, null);
        assertEquals("callback 4: 支付成功", callback());
    }

    @Test
    public void nowPayGoesThroughThePlugInsGateway() throws Exception {
        startLoggedIn();
        game.press("btn_pay_fixed");
        // The previous order id is kept to tell the new order apart from it.
        String before = SdkServerStub.lastOrderId();
        tapChannel("支付宝(现在支付)");
        String orderId = before;
        // The new order id appears asynchronously; the loop polls up to 250 times at 20 ms, about
        // 5 s, for an id other than the previous one.
        for (int i = 0; i < 250 && (orderId == null || orderId.equals(before)); i++) {
            Thread.sleep(20);
            orderId = SdkServerStub.lastOrderId();
        }
        PayGatewayStub.markPaid(orderId); // the player pays while the plug-in is at work
        assertEquals("callback 4: 交易状态:成功", callback());
        // The gateway must have received the order, not just the payment mark.
        assertTrue(PayGatewayStub.isSubmitted(orderId));
    }

    @Test
    public void tencentSwitchPaysTheRebatedAmount() {
        startLoggedIn();
        GardaTroPayInfo info = new GardaTroPayInfo();
        info.setOrderId("tencent-1");
        // 999 at rebate 80 gives total_amount 7.99: 999 × 80 / 100 = 799.2, which shows as 7.99
        // once divided by 100.
        info.setMoney(999);
        info.setGoodsName("gems");
        info.setCallbackUrl("http://localhost/notify");
        GardaTroGameSDK.getInstance().pay(game.top(), info);
        // pay() only starts the pay activity; the test takes that intent, adds the channel and
        // rebate extras, and builds the activity itself.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        intent.putExtra("payChannel", "tencent").putExtra("rebate", 80);
        // Adding it to game.screens lets view() and settle() reach the new screen.
        game.screens.add(Robolectric.buildActivity(GardaTroPayActivity.class, intent).setup().get());
        game.settle();

        PayTask.setNextResultStatus("9000");
        GridView grid = (GridView) view("ly_pay_cp_list");
        grid.performItemClick(null, 2, 0); // 支付宝
        assertEquals("callback 4: 支付成功", callback());
        assertTrue(PayTask.lastOrderInfo().contains("&total_amount=7.99&"));
    }

    @Test
    public void payIsRefusedWithoutRealNameAndForMinors() {
        SdkServerStub.setRealNameRequired(true);
        String name = startLoggedIn();
        game.press("btn_pay_fixed");
        // Without a real name the pay is refused with -4, a toast, and the real-name dialog.
        assertEquals("callback -4: 未实名认证", callback());
        assertEquals("请先实名认证", ShadowToast.getTextOfLatestToast());
        assertEquals("RealNameAuthDialog", ShadowDialog.getLatestDialog().getClass().getSimpleName());

        // a ten-year-old gives a real name; the SDK logs out, the player logs in again
        String born = LocalDate.now().minusYears(10).format(DateTimeFormatter.BASIC_ISO_DATE);
        type("et_real_name", "张三");
        type("et_name_id", "110101" + born + "0012");
        game.press("btn_auth_bind");
        assertTrue(callback().startsWith("callback 3:")); // verified, the SDK logs the player out
        // The same account logs in again after the SDK's logout.
        logIn(name);
        game.press("btn_pay_fixed");
        assertEquals("callback -4: 未成年不能支付", callback());

        // the player closes the pay screen before the answer comes; the late answer is dropped
        GardaTroPayInfo info = new GardaTroPayInfo();
        info.setCallbackUrl("http://localhost/notify");
        GardaTroGameSDK.getInstance().pay(game.top(), info);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Holding the stub's class lock keeps its answer back until the activity is destroyed;
        // game.settle() then delivers it, and the test only needs that to pass without an
        // exception.
        synchronized (SdkServerStub.class) { // holds the server's answer until the screen is gone
            Robolectric.buildActivity(GardaTroPayActivity.class, intent).setup().pause().stop().destroy();
        }
        game.settle();
    }
}
