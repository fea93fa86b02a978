// Stand-in for the pay plug-in's gateway (com.bramelio.plugin.constant.SdkConfig), which cannot be had here.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.Cipher;

/**
 * An HTTP server on 127.0.0.1 that answers the plug-in's two URLs in the k=v&... form its handlers
 * parse (values URL-encoded, responseCode A001 on success, A002 with responseMsg "code#text"
 * otherwise):
 * <ul>
 * <li>/api/gateway, funcode B001 (order init): keeps the order by mhtOrderId and answers its
 * nowPayOrderNo.</li>
 * <li>/api/sk001 (SK001 pay request, SK002 error report): the body is Base64 of RSA blocks under
 * RsaKeys' public key, decrypted here with the private half, holding "sessionId, data, digest";
 * the reply is signed (SHA1withRSA over the sorted pairs without "signature").</li>
 * <li>/api/gateway, funcode SK003 (result query): transStatus A001 once markPaid was called for
 * the order, A004 (unpaid) until then.</li>
 * </ul>
 * start() points SdkConfig at it through the system property "bramelio.gateway".
 */
public final class PayGatewayStub {

    static final class Order {
        String mhtOrderId, nowPayOrderNo, amount, payChannelType;
        boolean submitted;
    }

    /** PKCS#8, Base64: the private half of com.bramelio.plugin.constant.RsaKeys' public key. */
    private static final String PRIVATE_KEY = ""
            + "MIIEugIBADANBgkqhkiG9w0BAQEFAASCBKQwggSgAgEAAoIBAQC5U//RuOInUr+h9R6gle6nu64aiE8hm/A8u5SU"
            + "iHPqI0wY95tcqf5GlrxwY+DSas9K+P/DOnbKsaqyk+rg/wvz9Y/GhS3h0yK6J2g/UVNJjZWxzWoNxc1djPFIBzWc"
            + "OvdQtA4Ai+MEa1AEAx5YVr/pX/hOUPVXxUl4TZXDxVFXPu4rmnmcAldj+AUd9I/0olzJUoQS+D6buHcuCwe10Rtc"
            + "Eoq4Quz0wnlWLKRrNs52rV7ry5sZKF815J7gP1unCptHd4OQBfYYGJ+6LtrfcZSSe7cQglUWxGZRgsZiCJRtlxM5"
            + "ly6BvWqK+NDun2HhsZIoYV7tOmts3it9mPyZ1dqHAgMBAAECgf9gSEOfsW3NADCO88n1o+9ZNSg+oJJ744fsBYgr"
            + "oriV68CdOAZ/HdH82lMMENe8ecE4MiSuSLFunN8R58cfHWIYXHtVp9sud4KTM+X0/0tF60jaFt4CScFn2NGBmj0/"
            + "7WKPivu7TPGkWhw3+WbKfkc196YJCgZskxKYbbZg/yJDMIvQj4Bnka9ElU0yl+7WDV1DNRxLByWSIt9lpPxiK9/B"
            + "a2VBy72mjELj27DcYJsP/YFqfF6RkkA8nPMufu2v+zhYiFSrq+xoKg6Qa6n7aTjZKqCeoBhGCfmwABuXdK8+9QWr"
            + "6R2tnO5xKDvNQAwi4AtoYI3bzM2g7B1ZO3m3DcECgYEA50n68ewMtHN6POV51V1FqOI4a+LIk6gzCaIuW2h58XJI"
            + "12H78EZXS2dyQk6T4iLjlsoeSepWdsNC4X1h64yzixAnN4oGWOTx88OgIyqGYXyBuZ2KVXdV7odt/RIKlfL/SnVC"
            + "Cdlp5JO1P3ylXZGtF2RtLtC1pL+qJDSyoP/JHSECgYEAzSDvw2x0gJtIt1G0OM1JEZzbyE63e5pvZr7WKVxvsMpt"
            + "BM0/Sr1C7ZIbbjOaU2up5DjKmjiO4wr0JbifocuYr1iC9vDSMy8h7e3wcaNzd+FCN5rnOY/Gh7bhNeMeLyxdhh0A"
            + "3E5hv5qz1OSIvkaK3k+nRNSecxWr3Grg7BBemqcCgYAG6eA1cQ/kKPuDbHya0yHs7W4wU2QZfdKgvBdUpifW/sqM"
            + "naIxSXj8iQgSUVT8UnypGjuTjAyvmiCaquvNZbRMONxjPZ349EcDOVrFElVX/qfGC56B9YI9EhFImkx0tQHKkPy7"
            + "XKNcsMmfLzOmO1+ILnlRB+4WEaCdWnHofBzf4QKBgDNpr+6BPmoFgaJA3jTmbwv1DrkT0bUvLgDIkBDp1Cyxb8Wm"
            + "U9i9uwqkdi+Wy3VhJMHI4i7pQhbx5eOWdJwu1WQNgTW3glfF1nE2E+/HkedYFCqvroik2pOlaKkC9cvJCN/WYSLW"
            + "mnVVpwETDpryP1gdCsWbrOMXaW3jc+B28d89AoGAa1JGGbb4iNDqcsgQBs3DXddlQYxFyMr7f0m0/vuyuTb2iSGD"
            + "iMCTk3KDvkTq/lYNDI7Uz12afpgtztcu+2WBR5pwuSew2SMpTBJ3EtMr9TPx8fBxYemWoovPL4lpQS8D2wQrYxus"
            + "IrIumL1gATqVWu0r0gaZ+fySQyFGv4E+s50=";

    private static HttpServer server;
    private static String base;
    private static int nextOrderNo = 1;
    private static final Map<String, Order> orders = new HashMap<>();
    private static final Set<String> paid = new HashSet<>();
    private static final List<String> errorReports = new ArrayList<>();

    private PayGatewayStub() {
    }

    /** Starts the server once and sets "bramelio.gateway" to its base URL, which it returns. */
    public static synchronized String start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/", PayGatewayStub::handle);
            server.start();
            base = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        System.setProperty("bramelio.gateway", base);
        return base;
    }

    // ---- test controls ----

    /**
     * From now on the result query answers this order (the mhtOrderId of the order text, the SDK
     * server's orderId) paid. It may be called before the order reaches the gateway.
     */
    public static synchronized void markPaid(String mhtOrderId) {
        paid.add(mhtOrderId);
    }

    /** Whether an SK001 pay request arrived for this order. */
    public static synchronized boolean isSubmitted(String mhtOrderId) {
        Order order = orders.get(mhtOrderId);
        return order != null && order.submitted;
    }

    /** The SK002 error reports received so far, as the JSON texts the plug-in sent. */
    public static synchronized List<String> errorReports() {
        return new ArrayList<>(errorReports);
    }

    // ---- the server ----

    private static void handle(HttpExchange exchange) {
        try {
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                body = out.toString("UTF-8");
            }
            String path = exchange.getRequestURI().getPath();
            String reply;
            synchronized (PayGatewayStub.class) {
                if (path.equals("/api/gateway")) {
                    reply = gateway(form(body));
                } else if (path.equals("/api/sk001")) {
                    reply = sk001(body);
                } else {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
            }
            System.out.println("[gateway] " + path + " -> " + reply);
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.close();
        }
    }

    private static String gateway(Map<String, String> p) throws Exception {
        String funcode = p.get("funcode");
        if ("B001".equals(funcode)) {
            String[] required = {"appId", "mhtOrderId", "orderName", "orderType", "currencyType", "orderAmount",
                    "orderDetail", "orderStartTime", "notifyUrl", "charset"};
            for (String key : required) {
                if (empty(p.get(key))) return failure("PE011#缺少参数" + key);
            }
            Order order = orders.get(p.get("mhtOrderId"));
            if (order == null) {
                order = new Order();
                order.mhtOrderId = p.get("mhtOrderId");
                order.nowPayOrderNo = "NP" + System.currentTimeMillis() + (nextOrderNo++);
                orders.put(order.mhtOrderId, order);
            }
            order.amount = p.get("orderAmount");
            order.payChannelType = p.get("payChannelType");
            return pairs(false, "responseCode", "A001", "funcode", funcode, "mhtOrderNo", order.mhtOrderId,
                    "nowPayOrderNo", order.nowPayOrderNo);
        }
        if ("SK003".equals(funcode)) {
            Order order = orders.get(p.get("mhtOrderNo"));
            if (order == null || !order.nowPayOrderNo.equals(p.get("nowPayOrderNo"))) {
                return failure("PE011#订单不存在");
            }
            return pairs(false, "responseCode", "A001", "funcode", funcode, "mhtOrderNo", order.mhtOrderId,
                    "nowPayOrderNo", order.nowPayOrderNo, "transStatus", paid.contains(order.mhtOrderId) ? "A001" : "A004");
        }
        return failure("PE011#不支持的交易类型" + funcode);
    }

    private static String sk001(String body) throws Exception {
        Map<String, String> p = form(decrypt(body));
        String data = p.get("data");
        String sessionId = p.get("sessionId");
        if (data == null || !md5(data + sessionId).equals(p.get("digest"))) {
            return pairs(true, "responseCode", "A002", "responseMsg", "PE011#摘要不符");
        }
        JSONObject json = new JSONObject(data);
        if ("SK002".equals(json.optString("funcode"))) {
            errorReports.add(data);
            return pairs(true, "responseCode", "A001", "funcode", "SK002");
        }
        Order order = orders.get(json.optString("mhtOrderId"));
        if (order == null) {
            return pairs(true, "responseCode", "A002", "responseMsg", "PE011#订单不存在");
        }
        order.submitted = true;
        return pairs(true, "responseCode", "A001", "funcode", "SK001", "mhtOrderNo", order.mhtOrderId,
                "nowPayOrderNo", order.nowPayOrderNo, "sessionId", sessionId);
    }

    private static String failure(String message) throws Exception {
        return pairs(false, "responseCode", "A002", "responseMsg", message);
    }

    /** "k=v&..." with URL-encoded values; signed adds "signature" over the sorted plain pairs. */
    private static String pairs(boolean signed, String... kv) throws Exception {
        TreeMap<String, String> sorted = new TreeMap<>();
        for (int i = 0; i < kv.length; i += 2) sorted.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        StringBuilder plain = new StringBuilder();
        StringBuilder encoded = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (plain.length() > 0) {
                plain.append('&');
                encoded.append('&');
            }
            plain.append(e.getKey()).append('=').append(e.getValue());
            encoded.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        if (signed) {
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(privateKey());
            signature.update(plain.toString().getBytes(StandardCharsets.UTF_8));
            String sign = Base64.getEncoder().encodeToString(signature.sign());
            encoded.append("&signature=").append(URLEncoder.encode(sign, "UTF-8"));
        }
        return encoded.toString();
    }

    /** RSA/ECB/PKCS1Padding, 256-byte blocks, Base64 that may hold line breaks. */
    private static String decrypt(String body) throws Exception {
        byte[] data = Base64.getMimeDecoder().decode(body.trim());
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += 256) {
            out.write(cipher.doFinal(data, offset, Math.min(256, data.length - offset)));
        }
        return out.toString("UTF-8");
    }

    private static PrivateKey privateKey() throws Exception {
        return KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
    }

    private static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static Map<String, String> form(String text) throws Exception {
        Map<String, String> p = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
