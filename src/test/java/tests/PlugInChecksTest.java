/*
 * Drives the plug-in's pay entry with order texts, a renamed thread, cut permissions and no
 * callback, checking the refusal each time through the callback result, the alert text and whether
 * the pay screen started. It then calls the request handlers directly against a local HttpServer
 * that serves a queue of replies, counting hits, and finally against a closed port. results
 * gathers the OrderInfo callbacks in order, and assertRefused takes the oldest. The gateway
 * address is switched through the bramelio.gateway system property. restore() puts the thread name
 * back, stops the local server and starts PayGatewayStub again.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.bramelio.plugin.config.SessionConfig;
import com.bramelio.plugin.constant.funcode.FunCode;
import com.bramelio.plugin.constant.funcode.RequestType;
import com.bramelio.plugin.constant.status.HandleStatus;
import com.bramelio.plugin.core.task.result.PayResult;
import com.bramelio.plugin.launcher.PayNowSdk;
import com.bramelio.plugin.presenter.PayMethodActivity;
import com.bramelio.plugin.service.model.OrderInfo;
import com.bramelio.plugin.task.PayRequestTask;
import com.bramelio.plugin.task.pay.handler.OrderHandler;
import com.bramelio.plugin.task.pay.handler.QueryResultHandler;
import com.bramelio.plugin.task.pay.handler.Sk001QueryHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import stubs.PayGatewayStub;

/** PayLauncher.checkAndInit's refusals (through PayNowSdk.pay) and how the handlers read the gateway's replies. */
@RunWith(RobolectricTestRunner.class)
public class PlugInChecksTest {
    /**
     * A complete order except for payChannelType, which each call appends; dropping notifyUrl
     * leaves it without a required field.
     */
    private static final String ORDER = "appId=a&mhtOrderId=M1&orderName=n&orderType=01&currencyType=156"
            + "&orderAmount=600&orderDetail=d&orderStartTime=20240101000000&notifyUrl=http%3A%2F%2Fx&charset=UTF-8";
    private final List<OrderInfo> results = new ArrayList<>();
    private HttpServer server;
    /**
     * Counts requests the local gateway has answered; reset before the query that is checked for
     * repeats.
     */
    private int hits;

    @After
    public void restore() {
        // The thread name decides the main-thread check here, as the first refusal shows, so it is
        // put back for the next test.
        Thread.currentThread().setName("main");
        if (server != null) {
            server.stop(0);
        }
        PayGatewayStub.start();
    }

    /** Runs the order text through the plug-in's entry; true if it started the pay screen. */
    private boolean pay(String orderText) {
        // Each call gets a fresh plain activity as the plug-in's context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PayNowSdk.getInstance().init(activity).setCallback(results::add).pay(orderText);
        return payScreenStarted();
    }

    private static boolean payScreenStarted() {
        boolean started = false;
        // Drains every started intent, so one from an earlier call can't count for a later one;
        // true if any of them targets PayMethodActivity.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            started |= intent.getComponent() != null && intent.getComponent().getClassName().equals(PayMethodActivity.class.getName());
        }
        return started;
    }

    private void assertRefused(String alert) {
        // A refusal comes back with token "01" and sign "PE011", and shows the given text in an
        // alert.
        OrderInfo result = results.remove(0);
        assertEquals("01", result.token);
        assertEquals("PE011", result.sign);
        assertEquals(alert, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void checkAndInitRefusesBadCallsAndOrders() throws Exception {
        PayGatewayStub.start();
        SessionConfig.getInstance().setPayDone(false);
        Thread.currentThread().setName("worker");
        // Named "worker", the call is refused with the main-thread alert and no pay screen.
        assertFalse(pay(ORDER + "&payChannelType=12"));
        assertRefused("请传入请在主线程调用插件");

        Thread.currentThread().setName("main");
        // On the main thread a complete order starts the pay screen and reports nothing yet.
        assertTrue(pay(ORDER + "&payChannelType=12"));
        assertTrue(results.isEmpty());
        // Only two fields fail to parse as an order.
        assertFalse(pay("appId=a&mhtOrderId=M1"));
        assertRefused("支付信息解析失败");
        assertFalse(pay(ORDER.replace("&notifyUrl=http%3A%2F%2Fx", "") + "&payChannelType=12"));
        assertRefused("请传入必传参数后重试");
        // Channel 13 is refused as its sub-package is absent, and a PE012 report reaches the
        // gateway later; the loop runs the main looper and waits 20 ms, up to 100 times (about 2
        // s).
        assertFalse(pay(ORDER + "&payChannelType=13"));
        assertRefused("未添加该支付渠道子包");
        for (int i = 0; i < 100 && !PayGatewayStub.errorReports().toString().contains("PE012"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(PayGatewayStub.errorReports().toString().contains("\"errorCode\":\"PE012\""));

        SessionConfig.getInstance().setCancelable(false);
        String app = RuntimeEnvironment.getApplication().getPackageName();
        // Permissions are cut to INTERNET alone, which brings the manifest-permission refusal.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(app)
                .requestedPermissions = new String[] {"android.permission.INTERNET"};
        assertFalse(pay(ORDER + "&payChannelType=12"));
        assertRefused("请传入请在AndroidManifest中添加所需权限");

        ShadowAlertDialog.reset();
        // Without a callback a refusable call shows no alert and starts no pay screen.
        PayNowSdk.getInstance().setCallback(null).pay(ORDER + "&payChannelType=12");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(payScreenStarted());
    }

    /** Points the plug-in at a gateway that answers these replies in turn; then empty bodies. */
    private void gatewayReplies(String... replies) throws Exception {
        // Each request takes the next reply in order; once the queue is empty every answer is an
        // empty body.
        LinkedList<String> queue = new LinkedList<>(Arrays.asList(replies));
        // Port 0 lets the system pick a free port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits++;
            byte[] body = queue.isEmpty() ? new byte[0] : queue.remove().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("bramelio.gateway", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    private static PayRequestTask task() {
        // A task with only the request type and the ORDER_INIT funcode; the other arguments are
        // null.
        return new PayRequestTask(null, RequestType.REMOTE_SERVICE, FunCode.ORDER_INIT, null);
    }

    private static void assertResult(HandleStatus status, String code, String message, PayResult result) {
        assertEquals(status, result.handleStatus);
        assertEquals(code, result.errorCode);
        assertEquals(message, result.errorMessage);
    }

    @Test
    public void handlersReadRepliesAndFailures() throws Exception {
        gatewayReplies("responseCode=A001&nowPayOrderNo=NP%261",
                "responseCode=A002&responseMsg=PE011%23%E8%AE%A2%E5%8D%95%E4%B8%8D%E5%AD%98%E5%9C%A8",
                "responseCode=A002&responseMsg=busy",
                "responseCode=A002",
                "responseCode=A001&mhtOrderNo=M1&signature=AAAA",
                "responseCode=A001&transStatus=A004", "responseCode=A001&transStatus=A004",
                "responseCode=A001&transStatus=A004",
                "responseCode=A002&responseMsg=PE011%23x", "responseCode=A002&responseMsg=busy",
                "responseCode=A001&transStatus=A004", "responseCode=A001&transStatus=A001");
        // The first reply, A001 with an encoded order number, succeeds with the value decoded to
        // NP&1.
        PayResult ok = new OrderHandler(task()).handle("funcode=B001");
        assertResult(HandleStatus.HANDLE_SUCCESS, null, null, ok);
        assertEquals("NP&1", ok.responseData.get("nowPayOrderNo"));
        // A002 with a message "PE011#text" splits into that code and text; a plain "busy" keeps
        // A002 as the code; no message gives PE011 未知错误.
        assertResult(HandleStatus.HANDLE_ERROR, "PE011", "订单不存在", new OrderHandler(task()).handle("funcode=B001"));
        assertResult(HandleStatus.HANDLE_ERROR, "A002", "busy", new OrderHandler(task()).handle("funcode=B001"));
        assertResult(HandleStatus.HANDLE_ERROR, "PE011", "未知错误", new OrderHandler(task()).handle("funcode=B001"));
        // The query handler takes the fifth reply, signed AAAA, and ends in PE011 交易处理异常.
        assertResult(HandleStatus.HANDLE_ERROR, "PE011", "交易处理异常", new Sk001QueryHandler(task()).handle("{}"));

        hits = 0;
        // It gets three A004 replies: the pending status is asked again twice, then returned as a
        // success still at A004.
        PayResult pending = new QueryResultHandler(task()).handle("funcode=SK003");
        assertEquals(3, hits); // asked again twice while pending, then given up
        assertResult(HandleStatus.HANDLE_SUCCESS, null, null, pending);
        assertEquals("A004", pending.responseData.get("transStatus"));
        // The ninth and tenth replies give the same PE011#text and busy splits as in the order
        // handler.
        assertResult(HandleStatus.HANDLE_ERROR, "PE011", "x", new QueryResultHandler(task()).handle("funcode=SK003"));
        assertResult(HandleStatus.HANDLE_ERROR, "A002", "busy", new QueryResultHandler(task()).handle("funcode=SK003"));
        assertEquals("A001", new QueryResultHandler(task()).handle("funcode=SK003").responseData.get("transStatus")); // the re-query's
        // an empty body (an error page alike) has no responseCode
        assertResult(HandleStatus.HANDLE_ERROR, "PE011", "未知错误", new OrderHandler(task()).handle("funcode=B001"));
        // With the queue empty the body has no fields, so the result holds no transStatus.
        assertNull(new QueryResultHandler(task()).handle("funcode=SK003").responseData.get("transStatus"));

        int closed;
        // A free port is bound and closed at once, so nothing listens there; both handlers then
        // report PE002 with HANDLE_NET_TIME_OUT.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closed = socket.getLocalPort();
        }
        System.setProperty("bramelio.gateway", "http://127.0.0.1:" + closed);
        assertResult(HandleStatus.HANDLE_NET_TIME_OUT, "PE002", "网络通讯超时", new OrderHandler(task()).handle("x"));
        assertResult(HandleStatus.HANDLE_NET_TIME_OUT, "PE002", "网络通讯超时", new QueryResultHandler(task()).handle("x"));
    }
}
