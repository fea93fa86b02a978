/*
 * Checks a Base64 SHA1withRSA signature over the UTF-8 bytes of data, using a Base64 X.509 public
 * key. A bad key, bad Base64 or any other exception is printed and reported as false, the same as
 * a mismatch.
 */
package com.bramelio.plugin.security.rsa;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public final class RsaVerifier {
	public static boolean verify(String data, String sign, String publicKey) {
		boolean result = false;
		try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			byte[] encodedKey = Base64.decode(publicKey, Base64.DEFAULT);
			PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initVerify(pubKey);
			signature.update(data.getBytes("UTF-8"));
			result = signature.verify(Base64.decode(sign, Base64.DEFAULT));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
