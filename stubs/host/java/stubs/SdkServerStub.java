// Stand-in for the SDK's account and pay server (ApiUrls: init host, account host, pay host), which cannot be had here.
package stubs;

import com.gardatro.sdk.util.AppUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * An HTTP server on 127.0.0.1 that answers every URL of ApiUrls in the form ResponseParser reads:
 * {"errno":1000,"data":{...}} on success, {"errno":n,"errmsg":"..."} otherwise. It keeps in
 * memory what it is sent: accounts with their md5 passwords, tokens, visitor accounts by device id,
 * bound phones, SMS codes (printed, and readable through lastSmsCode), real-name submissions and
 * orders. start() points ApiUrls at it through the system properties gardatro.initHost,
 * gardatro.serviceHost and gardatro.payHost; call it before ApiUrls is first loaded.
 */
public final class SdkServerStub {

    static final class Account {
        String uid, uname, password, mobile, deviceId, realName, idCard;
        boolean trial;
    }

    static final class Order {
        String orderId, uid, payChannel, childChannel, goodsName, gameOrderId;
        int amount;
        boolean paid;
    }

    private static final String PLACEHOLDER_PNG =
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAICAAAAADVHSBLAAAAD0lEQVR42mM4gQYYBkYAAJIOZAEG9IKoAAAAAElFTkSuQmCC";
    private static final String DEFAULT_CHANNELS = "["
            + "{\"name\":\"支付宝\",\"payChannel\":\"zfb\",\"childChannel\":\"zfb\",\"status\":true},"
            + "{\"name\":\"微信\",\"payChannel\":\"weixin\",\"childChannel\":\"weixin_h5\",\"status\":true},"
            + "{\"name\":\"微信扫码\",\"payChannel\":\"nowPay\",\"childChannel\":\"weixin_qr\",\"status\":true},"
            + "{\"name\":\"支付宝扫码\",\"payChannel\":\"zfb\",\"childChannel\":\"zfb_qr\",\"status\":true},"
            + "{\"name\":\"银行卡\",\"payChannel\":\"nowPay\",\"childChannel\":\"bankonline\",\"status\":true},"
            + "{\"name\":\"支付宝(现在支付)\",\"payChannel\":\"nowPay\",\"childChannel\":\"zfb\",\"status\":true}]";
    private static final String DEFAULT_INIT = "{\"fp\":{\"fl\":false,\"fr\":false,\"cc\":false,\"tc\":true,"
            + "\"msg\":\"\",\"plist\":[]},\"ucc\":{\"uif\":false,\"capOn\":false}}";

    private static final SecureRandom random = new SecureRandom();
    private static HttpServer server;
    private static String base;

    private static final Map<String, Account> byName = new HashMap<>();
    private static final Map<String, Account> byUid = new HashMap<>();
    private static final Map<String, Account> tokens = new HashMap<>();
    private static final Map<String, Account> visitors = new HashMap<>();
    private static final Map<String, String> smsCodes = new HashMap<>();
    private static final Map<String, String[]> verified = new HashMap<>(); // vtoken -> {uid, phone}
    private static final Map<String, Order> orders = new HashMap<>();
    private static int nextUid = 10001;
    private static String lastCaptcha, lastOrderId, lastInitInfo;

    // what a test sets
    private static boolean initFails, realNameRequired;
    private static String initReply = DEFAULT_INIT;
    private static Integer heartbeatCode;
    private static String heartbeatMessage;
    private static final int NAME_MIN = 6, NAME_MAX = 20;

    private SdkServerStub() {
    }

    /** Starts the server once and points the three hosts at it; returns its base URL. */
    public static synchronized String start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/", SdkServerStub::handle);
            server.start();
            base = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        System.setProperty("gardatro.initHost", base);
        System.setProperty("gardatro.serviceHost", base);
        System.setProperty("gardatro.payHost", base);
        return base;
    }

    // ---- test controls ----

    /** The last SMS code "sent" to this phone (or, for a password reset, this account name). */
    public static synchronized String lastSmsCode(String phoneOrName) {
        return smsCodes.get(phoneOrName);
    }

    /** The code shown on the last captcha image. */
    public static synchronized String lastCaptcha() {
        return lastCaptcha;
    }

    /** The order id the server handed out last, or null. */
    public static synchronized String lastOrderId() {
        return lastOrderId;
    }

    /** The device report the last init sent, decrypted. */
    public static synchronized String lastInitInfo() {
        return lastInitInfo;
    }

    /** From now on /Pay/qOrder answers this order paid. False if no such order was created. */
    public static synchronized boolean markOrderPaid(String orderId) {
        Order order = orders.get(orderId);
        if (order != null) {
            order.paid = true;
        }
        return order != null;
    }

    /** Makes /sdkapi/init refuse (errno 1001). */
    public static synchronized void setInitFails(boolean fails) {
        initFails = fails;
    }

    /** The plain JSON the init reply carries encrypted: {"fp":{fl,fr,cc,tc,msg,plist},"ucc":{uif,capOn}}. */
    public static synchronized void setInitReply(String json) {
        initReply = json == null ? DEFAULT_INIT : json;
    }

    /** Forces the heartbeat's code and message (e.g. 1019); null goes back to 0, or 1019 for an unknown token. */
    public static synchronized void setHeartbeatReply(Integer code, String message) {
        heartbeatCode = code;
        heartbeatMessage = message;
    }

    /** Users must submit their real name: login replies say so and payInit refuses until they do. */
    public static synchronized void setRealNameRequired(boolean required) {
        realNameRequired = required;
    }

    /** Adds an account as if registered; password is what the SDK sends, AppUtils.md5Upper of the text. */
    public static synchronized void addAccount(String uname, String md5Password, String mobile) {
        Account account = newAccount(uname, md5Password, false);
        account.mobile = mobile;
    }

    // ---- the server ----

    private static void handle(HttpExchange exchange) {
        try {
            Map<String, String> p = params(exchange);
            String path = exchange.getRequestURI().getPath();
            byte[] body;
            String type = "application/json; charset=utf-8";
            synchronized (SdkServerStub.class) {
                if (path.equals("/Pay/createQr")) {
                    // The QR endpoint ignores its codeUrl parameter and answers every call with
                    // the same fixed image. A real QR service would render the given code URL, so
                    // nothing scanned from this picture leads to the order page.
                    body = Base64.getDecoder().decode(PLACEHOLDER_PNG);
                    type = "image/png";
                } else if (path.equals("/Pay/h5")) {
                    Order order = orders.get(p.get("orderId"));
                    body = ("<html><body><h4>" + (order == null ? "no such order" : order.goodsName + " " + order.amount / 100.0)
                            + "</h4></body></html>").getBytes(StandardCharsets.UTF_8);
                    type = "text/html; charset=utf-8";
                } else {
                    body = answer(path, p).toString().getBytes(StandardCharsets.UTF_8);
                }
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
                // the answer had already begun
            }
            exchange.close();
        }
    }

    private static Object answer(String path, Map<String, String> p) throws Exception {
        Account me = tokens.get(p.get("token"));
        switch (path) {
            case "/sdkapi/init": {
                if (initFails) return error(1001, "初始化失败");
                if (empty(p.get("data")) || empty(p.get("t"))) return error(1008, "参数错误");
                lastInitInfo = AppUtils.decrypt(p.get("data"), p.get("t"));
                return encrypted(initReply);
            }
            case "/ua/ckfd": {
                String pre = p.get("lypreData");
                int cut = pre == null ? -1 : pre.lastIndexOf('_');
                if (cut < 0) return error(1008, "参数错误");
                JSONObject sent = new JSONObject(AppUtils.decrypt(pre.substring(0, cut), pre.substring(cut + 1)));
                Account user = tokens.get(sent.optString("token"));
                int code = heartbeatCode != null ? heartbeatCode : (user != null ? 0 : 1019);
                String message = heartbeatCode != null ? heartbeatMessage : (user != null ? "" : "登录已失效，请重新登录");
                return encrypted(new JSONObject().put("code", code).put("message", message).toString());
            }
            case "/Ucapi/getUserLimit":
                return ok(userLimit());
            case "/Ucapi/cap": {
                lastCaptcha = digits(4);
                System.out.println("[server] captcha " + lastCaptcha);
                // The captcha reply carries the same fixed image on every call, and the random
                // code kept in lastCaptcha is never drawn into it. A real captcha shows its code,
                // so a test has to read it through lastCaptcha() instead of from the picture.
                return new JSONObject().put("errno", 1000).put("data", PLACEHOLDER_PNG);
            }
            case "/Ucapi/login": {
                Account account = find(p.get("uname"));
                if (account == null || account.password == null || !account.password.equals(p.get("password"))) {
                    return error(1002, "账号或密码错误");
                }
                return ok(login(account));
            }
            case "/Ucapi/checkLogin":
                if (me == null) return error(1003, "登录已失效，请重新登录");
                return ok(user(me, p.get("token")));
            case "/Ucapi/logout":
                if (me == null) return error(1003, "登录已失效，请重新登录");
                tokens.remove(p.get("token"));
                return ok(new JSONObject());
            case "/Ucapi/visitor": {
                String deviceId = p.get("deviceId");
                if (empty(deviceId)) return error(1008, "缺少设备号");
                Account visitor = visitors.get(deviceId);
                if (visitor == null) {
                    String name;
                    do {
                        name = "ly" + digits(8);
                    } while (byName.containsKey(name));
                    visitor = newAccount(name, null, true);
                    visitor.deviceId = deviceId;
                    visitors.put(deviceId, visitor);
                }
                return ok(login(visitor));
            }
            case "/Ucapi/userRegCap": {
                String uname = p.get("uname");
                if (empty(uname) || empty(p.get("password"))) return error(1008, "用户名和密码不能为空");
                if (uname.length() < NAME_MIN || uname.length() > NAME_MAX) return error(1008, "用户名长度6到20位");
                if (byName.containsKey(uname)) return error(1004, "用户名已存在");
                if (captchaOn() && (lastCaptcha == null || !lastCaptcha.equalsIgnoreCase(p.get("capCode")))) {
                    return error(1005, "验证码错误");
                }
                lastCaptcha = null;
                Account account = newAccount(uname, p.get("password"), false);
                if (!empty(p.get("mobile"))) account.mobile = p.get("mobile");
                return ok(login(account));
            }
            case "/Ucapi/setIdentifyCard": {
                if (me == null) return error(1003, "登录已失效，请重新登录");
                String card = p.get("cardnum");
                if (empty(p.get("cnname")) || card == null || (card.length() != 15 && card.length() != 18)) {
                    return error(1008, "身份信息有误");
                }
                me.realName = p.get("cnname");
                me.idCard = card;
                return ok(new JSONObject());
            }
            case "/Ucapi/sendBindSms": {
                if (me == null) return error(1003, "登录已失效，请重新登录");
                String mobile = p.get("mobile");
                if (!isPhone(mobile)) return error(1006, "手机号格式错误");
                Account owner = find(mobile);
                if (owner != null && owner != me) return error(1006, "该手机号已被绑定");
                return sendSms(mobile, mobile);
            }
            case "/Ucapi/sendUnbindSms": {
                if (me == null) return error(1003, "登录已失效，请重新登录");
                if (me.mobile == null || !me.mobile.equals(p.get("mobile"))) return error(1006, "手机号与绑定的不一致");
                return sendSms(me.mobile, me.mobile);
            }
            case "/Ucapi/sendRestPwdSms": {
                Account account = find(p.get("uname"));
                if (account == null) return error(1002, "账号不存在");
                if (account.mobile == null) return error(1006, "该账号未绑定手机");
                return sendSms(p.get("uname"), account.mobile);
            }
            case "/Ucapi/checkVisitorSms": {
                Account user = tokens.get(p.get("vtoken"));
                if (user == null) user = me;
                if (user == null) return error(1003, "登录已失效，请重新登录");
                String phone = p.get("phone");
                if (!checkSms(phone, p.get("smscode"))) return error(1006, "验证码错误");
                return ok(new JSONObject().put("token", verify(user, phone)));
            }
            case "/Ucapi/checkPhoneSms": {
                Account account = find(p.get("uname"));
                if (account == null) return error(1002, "账号不存在");
                if (!checkSms(p.get("uname"), p.get("smscode"))) return error(1006, "验证码错误");
                return ok(new JSONObject().put("token", verify(account, account.mobile)));
            }
            case "/Ucapi/gameForgetPwd": {
                String[] v = verified.get(p.get("token"));
                if (v == null) return error(1003, "验证已失效，请重新获取验证码");
                if (empty(p.get("password"))) return error(1008, "密码不能为空");
                verified.remove(p.get("token"));
                byUid.get(v[0]).password = p.get("password");
                return ok(new JSONObject());
            }
            case "/Ucapi/bindPhone": {
                String[] v = empty(p.get("vtoken")) ? null : verified.get(p.get("vtoken"));
                if (v != null) {
                    // a phone checked by checkVisitorSms: the (trial) account takes a name, a password and the phone
                    Account account = byUid.get(v[0]);
                    String uname = p.get("uname");
                    if (!empty(uname)) {
                        Account other = byName.get(uname);
                        if (other != null && other != account) return error(1004, "用户名已存在");
                        if (uname.length() < NAME_MIN || uname.length() > NAME_MAX) return error(1008, "用户名长度6到20位");
                        if (empty(p.get("password")) && account.password == null) return error(1008, "密码不能为空");
                        byName.remove(account.uname);
                        account.uname = uname;
                        byName.put(uname, account);
                    }
                    if (!empty(p.get("password"))) account.password = p.get("password");
                    verified.remove(p.get("vtoken"));
                    account.mobile = v[1];
                    if (account.trial && account.password != null) {
                        account.trial = false;
                        visitors.remove(account.deviceId);
                    }
                    return ok(new JSONObject());
                }
                if (me == null) return error(1003, "登录已失效，请重新登录");
                String phone = p.get("phone");
                Account owner = find(phone);
                if (owner != null && owner != me) return error(1006, "该手机号已被绑定");
                if (!checkSms(phone, p.get("smscode"))) return error(1006, "验证码错误");
                me.mobile = phone;
                return ok(new JSONObject());
            }
            case "/Ucapi/unbindPhone": {
                if (me == null) return error(1003, "登录已失效，请重新登录");
                if (me.mobile == null || !me.mobile.equals(p.get("mobile"))) return error(1006, "手机号与绑定的不一致");
                if (!checkSms(me.mobile, p.get("smscode"))) return error(1006, "验证码错误");
                me.mobile = null;
                return ok(new JSONObject());
            }
            case "/Ucapi/updatePwdByOld": {
                if (me == null) return error(1003, "登录已失效，请重新登录");
                if (me.password == null || !me.password.equals(p.get("oldpwd"))) return error(1002, "原密码错误");
                if (empty(p.get("newpwd"))) return error(1008, "新密码不能为空");
                me.password = p.get("newpwd");
                return ok(new JSONObject());
            }
            case "/Pay/payInit": {
                if (me == null) return error(1003, "登录已失效，请重新登录");
                JSONObject data = new JSONObject().put("payChannels", new JSONArray(DEFAULT_CHANNELS));
                if (me.idCard != null) {
                    boolean minor = isMinor(me.idCard);
                    data.put("certification", minor ? "1" : "2").put("payable", minor ? "0" : "1");
                } else if (realNameRequired) {
                    data.put("certification", "0");
                }
                return ok(data);
            }
            case "/Pay/createOrder":
                if (me == null) return error(1003, "登录已失效，请重新登录");
                return createOrder(me, p);
            case "/Pay/qOrder": {
                if (me == null) return error(1003, "登录已失效，请重新登录");
                Order order = orders.get(p.get("orderId"));
                if (order == null) return error(1007, "订单不存在");
                // An order counts as paid here only after a test calls markOrderPaid. No payment
                // channel settles it, unlike a real pay backend, where the provider's payment
                // marks the order paid.
                return ok(new JSONObject().put("orderId", order.orderId).put("payStatus", order.paid ? "1" : "0"));
            }
            case "/Pay/getAccount":
                if (me == null) return error(1003, "登录已失效，请重新登录");
                return ok(new JSONObject().put("uid", me.uid).put("uname", me.uname).put("balance", "0"));
            default:
                return error(404, "no such endpoint: " + path);
        }
    }

    private static Object createOrder(Account me, Map<String, String> p) throws Exception {
        int amount;
        try {
            amount = Integer.parseInt(p.get("amount"));
        } catch (Exception e) {
            amount = 0;
        }
        if (amount <= 0) return error(1008, "金额错误");
        String channel = p.get("payChannel") == null ? "" : p.get("payChannel");
        String child = p.get("channelId") == null ? "" : p.get("channelId");
        if (!channel.equals("zfb") && !channel.equals("weixin") && !channel.equals("nowPay")) {
            return error(1008, "不支持的支付方式");
        }
        Order order = new Order();
        order.orderId = "GT" + System.currentTimeMillis() + digits(4);
        order.uid = me.uid;
        order.payChannel = channel;
        order.childChannel = child;
        order.amount = amount;
        order.goodsName = p.get("goodsName");
        order.gameOrderId = p.get("orderId");
        orders.put(order.orderId, order);
        lastOrderId = order.orderId;

        String page = base + "/Pay/h5?orderId=" + order.orderId;
        JSONObject payParam = new JSONObject();
        if (channel.equals("zfb")) {
            payParam.put("poststr", child.equals("zfb_qr") ? page
                    : "app_id=stub&method=alipay.trade.app.pay&out_trade_no=" + order.orderId
                    + "&total_amount=" + amount / 100.0 + "&subject=" + order.goodsName);
        } else if (channel.equals("weixin")) {
            payParam.put("params", new JSONObject().put("tn", page).toString());
        } else if (child.equals("weixin_qr")) {
            payParam.put("tn", base + "/Pay/createQr?codeUrl=" + URLEncoder.encode(page, "utf-8"));
        } else {
            payParam.put("poststr", nowPayString(order));
        }
        return ok(new JSONObject().put("orderId", order.orderId).put("payParam", payParam.toString()));
    }

    /**
     * The order text the pay plug-in takes (its PayInfoParser): k=v pairs, values URL-encoded.
     * payChannelType is the plug-in's channel code for the SDK's child channel.
     */
    private static String nowPayString(Order order) throws Exception {
        String code = order.childChannel.startsWith("weixin") ? "13" : order.childChannel.startsWith("qq") ? "16"
                : order.childChannel.startsWith("bank") ? "11" : order.childChannel.equals("zfb") ? "12" : "";
        String[] pairs = {
                "appId", "gardatro-stub",
                "mhtOrderId", order.orderId,
                "orderName", order.goodsName,
                "orderType", "01",
                "currencyType", "156",
                "orderAmount", String.valueOf(order.amount),
                "orderDetail", order.goodsName,
                "orderStartTime", new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()),
                "notifyUrl", base + "/Pay/notify",
                "charset", "UTF-8",
                "payChannelType", code};
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            text.append(i == 0 ? "" : "&").append(pairs[i]).append('=')
                    .append(URLEncoder.encode(pairs[i + 1] == null ? "" : pairs[i + 1], "UTF-8"));
        }
        return text.toString();
    }

    /** The rule texts fetchUserLimit hands to UserLimit.setUsername / setPassword. */
    private static JSONObject userLimit() throws Exception {
        return new JSONObject()
                .put("username", new JSONObject().put("tip", "用户名长度6到20位").put("min", NAME_MIN).put("max", NAME_MAX).toString())
                .put("password", new JSONObject().put("tip", "密码长度6到20位").put("min", 6).put("max", 20).toString());
    }

    /** A login reply's data, with the keys GardaTroUser.update reads. */
    private static JSONObject user(Account a, String token) throws Exception {
        return new JSONObject()
                .put("token", token)
                .put("uid", a.uid)
                .put("uname", a.uname)
                .put("mobile", a.mobile == null ? "" : a.mobile)
                .put("isTrial", a.trial ? "1" : "0")
                .put("flag", a.mobile == null ? "0" : "1")
                .put("identify", a.idCard == null ? "0" : "1")
                .put("identifyOn", realNameRequired && a.idCard == null);
    }

    // ---- helpers ----

    private static JSONObject login(Account account) throws Exception {
        String token = hex(16);
        tokens.put(token, account);
        return user(account, token);
    }

    private static Account newAccount(String uname, String password, boolean trial) {
        Account account = new Account();
        account.uid = String.valueOf(nextUid++);
        account.uname = uname;
        account.password = password;
        account.trial = trial;
        byName.put(uname, account);
        byUid.put(account.uid, account);
        return account;
    }

    /** An account by its name, or by its bound phone. */
    private static Account find(String nameOrPhone) {
        if (empty(nameOrPhone)) return null;
        Account account = byName.get(nameOrPhone);
        if (account == null) {
            for (Account a : byUid.values()) {
                if (nameOrPhone.equals(a.mobile)) return a;
            }
        }
        return account;
    }

    private static JSONObject sendSms(String key, String phone) throws Exception {
        // No SMS reaches the phone. The code is only stored under key and printed to standard
        // output, which is where lastSmsCode finds it, whereas a real SMS service delivers it to
        // the number.
        String code = digits(6);
        smsCodes.put(key, code);
        System.out.println("[server] SMS code for " + key + " (phone " + phone + "): " + code);
        return ok(new JSONObject());
    }

    /** True if code is the last one sent for key; a matching code is used up. */
    private static boolean checkSms(String key, String code) {
        if (key == null || code == null || !code.equals(smsCodes.get(key))) return false;
        smsCodes.remove(key);
        return true;
    }

    private static String verify(Account account, String phone) {
        String vtoken = hex(16);
        verified.put(vtoken, new String[] {account.uid, phone});
        return vtoken;
    }

    private static boolean captchaOn() {
        try {
            JSONObject ucc = new JSONObject(initReply).optJSONObject("ucc");
            return ucc != null && ucc.optBoolean("capOn");
        } catch (Exception e) {
            return false;
        }
    }

    /** Under 18 today, going by the birth date inside an 18-digit (or 15-digit) id card number. */
    private static boolean isMinor(String card) {
        try {
            String birth = card.length() == 18 ? card.substring(6, 14) : "19" + card.substring(6, 12);
            java.time.LocalDate born = java.time.LocalDate.parse(birth, java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
            return born.plusYears(18).isAfter(java.time.LocalDate.now());
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean isPhone(String value) {
        return value != null && value.matches("^1[3-9][0-9]{9}$");
    }

    private static JSONObject encrypted(String json) throws Exception {
        String t = String.valueOf(System.currentTimeMillis());
        return ok(new JSONObject().put("dataStr", AppUtils.encrypt(json, t)).put("t", t));
    }

    private static JSONObject ok(JSONObject data) throws Exception {
        return new JSONObject().put("errno", 1000).put("data", data);
    }

    private static JSONObject error(int errno, String message) throws Exception {
        return new JSONObject().put("errno", errno).put("errmsg", message);
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    private static String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", random.nextInt(256)));
        return sb.toString();
    }

    /** The query string and a form-encoded body, decoded. */
    private static Map<String, String> params(HttpExchange exchange) throws Exception {
        Map<String, String> p = new HashMap<>();
        addForm(p, exchange.getRequestURI().getRawQuery());
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            addForm(p, out.toString("UTF-8"));
        }
        return p;
    }

    private static void addForm(Map<String, String> p, String form) throws Exception {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }
}
