/*
 * Checks, one helper at a time, the plug-in rules a NowPay payment relies on: mapping an Alipay
 * result status to a response code, parsing query strings, signing and rebuilding gateway
 * messages, and checking pay channels against the class path. resultOf feeds a result map with a
 * memo and an optional resultStatus to toResponseMap. map builds expected maps from alternating
 * keys and values. The Robolectric runner lets the Android-dependent plug-in classes load.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bramelio.plugin.config.SessionConfig;
import com.bramelio.plugin.env.check.EnvChecker;
import com.bramelio.plugin.request.PayResultRequest;
import com.bramelio.plugin.support.message.DataSigner;
import com.bramelio.plugin.utils.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/** The plug-in's rules that a NowPay payment rests on. */
@RunWith(RobolectricTestRunner.class)
public class PayRulesTest {

    /**
     * The memo is always present and resultStatus only when given, so null covers a result with no
     * status.
     */
    private static Map<String, String> resultOf(String resultStatus) {
        HashMap<String, String> info = new HashMap<>();
        info.put("memo", "m");
        if (resultStatus != null) {
            info.put("resultStatus", resultStatus);
        }
        return PayResultRequest.toResponseMap(info);
    }

    /**
     * Arguments alternate key and value: map("a", "1", "b", "2") gives {a=1, b=2}.
     */
    private static Map<String, String> map(String... kv) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    @Test
    public void toResponseMapTurnsAlipayStatusesIntoResultCodes() {
        // 9000 maps to 00 and 6001 to 02, both without error fields; 4000 and 8000 share the PE004
        // failure, 6002 is the PE002 timeout, and 5000 or no status is the unknown 03.
        assertEquals(map("respCode", "00"), resultOf("9000"));
        assertEquals(map("respCode", "02"), resultOf("6001"));
        Map<String, String> failed = map("respCode", "01", "errorCode", "PE004", "respMsg", "交易失败");
        assertEquals(failed, resultOf("4000"));
        assertEquals(failed, resultOf("8000"));
        assertEquals(map("respCode", "01", "errorCode", "PE002", "respMsg", "网络通讯超时"), resultOf("6002"));
        Map<String, String> unknown = map("respCode", "03", "errorCode", "PE010", "respMsg", "交易结果未知");
        assertEquals(unknown, resultOf("5000"));
        assertEquals(unknown, resultOf(null));
        // A null result map gives null rather than a map.
        assertNull(PayResultRequest.toResponseMap(null));
    }

    @Test
    public void parseQuerySplitsPairsAtTheFirstEqualsAndDecodesOnRequest() {
        // The query holds an encoded value, a key with no '=', and a value that has a second '='.
        String query = "a=1&b=x%3Dy+z&c&d=e=f";
        // With decoding on, %3D and '+' become '=' and a space, c gets an empty value, and d
        // splits only at its first '='.
        assertEquals(map("a", "1", "b", "x=y z", "c", "", "d", "e=f"), StringUtils.parseQuery(query, true));
        assertEquals("x%3Dy+z", StringUtils.parseQuery(query, false).get("b"));
        // Empty and null input both give an empty map, not null.
        assertTrue(StringUtils.parseQuery("", true).isEmpty());
        assertTrue(StringUtils.parseQuery(null, true).isEmpty());
    }

    @Test
    public void dataSignerWrapsSkMessagesAndRebuildsTheSignedText() throws Exception {
        // The space in the session id shows that the signed text is form-encoded, with '+' for a
        // space.
        SessionConfig.getInstance().setSessionId("s 1");
        String data = "{\"a\":\"x&y\"}";
        // Expected digest: MD5 of the data followed by the session id in UTF-8, as 32 lowercase
        // hex digits; %032x keeps leading zeros.
        String md5 = String.format("%032x", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest((data + "s 1").getBytes("UTF-8"))));
        // sign() emits sessionId, data and digest in that order, each value form-encoded.
        assertEquals("sessionId=s+1&data=%7B%22a%22%3A%22x%26y%22%7D&digest=" + md5, DataSigner.sign(data));

        // buildQuery puts funcode=SK003 first and encodes both order numbers: "GT 1" becomes GT+1
        // and "NP&1" becomes NP%261.
        assertEquals("funcode=SK003&mhtOrderNo=GT+1&nowPayOrderNo=NP%261", DataSigner.buildQuery("GT 1", "NP&1"));

        // parse() decodes each value, so the signature reads c2ln= and the order number GT&1.
        HashMap reply = DataSigner.parse("responseCode=A001&mhtOrderNo=GT%261&signature=c2ln%3D");
        assertEquals("c2ln=", reply.get("signature"));
        // The sign string leaves out signature, orders the keys so mhtOrderNo comes before
        // responseCode although it was parsed after it, and joins the decoded values without
        // re-encoding.
        assertEquals("mhtOrderNo=GT&1&responseCode=A001", DataSigner.toSignString(reply));
        // The signature is still in the map afterwards, so building the sign string does not
        // remove it.
        assertEquals("c2ln=", reply.get("signature"));
    }

    @Test
    public void checkPayChannelsPassesOnlyChannelsWhoseSdkIsPresent() {
        // A null or empty channel list passes.
        assertTrue(EnvChecker.checkPayChannels(null));
        assertTrue(EnvChecker.checkPayChannels(""));
        assertTrue(EnvChecker.checkPayChannels("12")); // Alipay's PayTask is on the class path
        for (String missing : new String[] {"11", "13", "14", "15", "16"}) {
            // The channel code is the assertion message, so a failure names the code that passed.
            assertFalse(missing, EnvChecker.checkPayChannels(missing));
        }
    }
}
