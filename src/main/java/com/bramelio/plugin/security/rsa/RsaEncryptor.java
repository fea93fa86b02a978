/*
 * RSA-encrypts bytes with a Base64 X.509 public key. It splits the data into chunks small enough
 * for PKCS#1 v1.5 padding, encrypts each one separately, and concatenates the ciphertexts. The
 * result is returned Base64-encoded. Any failure prints the stack trace and returns null.
 */
package com.bramelio.plugin.security.rsa;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public final class RsaEncryptor {
	private static String transformation = "RSA/ECB/PKCS1Padding";
	private static int keySize = 2048;

	private static int paddingSize = 11;
	/**
	 * A 2048-bit key gives 256-byte blocks. PKCS#1 padding takes at least 11 bytes, so at most 245
	 * plaintext bytes fit per block.
	 */
	private static int blockSize = keySize / 8;
	private static int maxPlainBlockSize = blockSize - paddingSize;

	public static String encrypt(String publicKey, byte[] data) {
		// The block count rounds up. Example: 500 bytes gives 2 full blocks plus 10 leftover
		// bytes, so 3 blocks and a 768-byte initial buffer.
		int num = data.length / maxPlainBlockSize;
		if (data.length % maxPlainBlockSize != 0) {
			++num;
		}
		int size = blockSize * num;
		ByteArrayOutputStream out = new ByteArrayOutputStream(size);
		try {
			Cipher cipher = Cipher.getInstance(transformation);
			byte[] encodedKey = Base64.decode(publicKey, Base64.DEFAULT);
			X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(encodedKey);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			cipher.init(Cipher.ENCRYPT_MODE, keyFactory.generatePublic(x509EncodedKeySpec));
			int offSet = 0;
			while (offSet < data.length) {
				int inputLen = data.length - offSet;
				if (inputLen > maxPlainBlockSize) {
					inputLen = maxPlainBlockSize;
				}
				byte[] cache = cipher.doFinal(data, offSet, inputLen);
				out.write(cache);
				// On the last short chunk the offset overshoots data.length, which ends the loop.
				offSet += maxPlainBlockSize;
			}
			// Base64.DEFAULT wraps lines, so the encoded text contains line breaks.
			return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
