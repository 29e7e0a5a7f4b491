package com.jalralor.lib.network;

import com.jalralor.lib.network.exception.CryptException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with the app's fixed key, the cipher the app and its server both speak for
 * request and response bodies.
 */
public class AESCoder {
	private static final byte[] KEY = "qm-jalralor-k16b".getBytes();
	private static final byte[] IV = "qm-jalralor-iv16".getBytes();

	public static byte[] encrypt(byte[] data) throws CryptException {
		return doFinal(Cipher.ENCRYPT_MODE, data);
	}

	public static byte[] decrypt(byte[] data) throws CryptException {
		return doFinal(Cipher.DECRYPT_MODE, data);
	}

	private static byte[] doFinal(int mode, byte[] data) throws CryptException {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new CryptException(e);
		}
	}
}
