package com.brameto.server.task;

import com.brameto.server.components.SorterParams;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * Builds the Token header of the upstream web API: the machine code and the current time in
 * milliseconds ("machineCode,millis"), encrypted with the RSA public key from tt_basic_config
 * (publicKey, Base64 X.509) and Base64 encoded.
 */
public class RSAEncrypt {
	public static String getToken() {
		try {
			return encrypt(SorterParams.getInstance());
		} catch (Exception e) {
			// Any failure, such as a missing or malformed key or an unavailable algorithm, becomes
			// an unchecked exception. Callers never get a null token.
			throw new IllegalStateException("Token cannot be made from the publicKey of tt_basic_config", e);
		}
	}

	private static String encrypt(SorterParams params) throws Exception {
		// trim removes surrounding whitespace only. The basic decoder rejects line breaks inside
		// the key text.
		byte[] keyBytes = Base64.getDecoder().decode(params.getPublicKey().trim());
		PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		// The plaintext must fit one PKCS#1 v1.5 block: key bytes minus 11, e.g. 245 bytes for a
		// 2048-bit key. A longer machine code makes doFinal throw.
		String plain = params.getMachineCode() + "," + System.currentTimeMillis();
		return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
	}
}
