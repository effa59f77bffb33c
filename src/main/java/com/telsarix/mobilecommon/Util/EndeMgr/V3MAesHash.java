package com.telsarix.mobilecommon.Util.EndeMgr;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (PKCS5 padding) keyed by the bytes of a string, and the MD5 of a string as lower-case hex.
 */
public class V3MAesHash {
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	public byte[] encrypt(byte[] aData, String aKey) throws Exception {
		return process(Cipher.ENCRYPT_MODE, aData, aKey);
	}

	public byte[] decrypt(byte[] aData, String aKey) throws Exception {
		return process(Cipher.DECRYPT_MODE, aData, aKey);
	}

	private byte[] process(int aMode, byte[] aData, String aKey) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(aMode, new SecretKeySpec(aKey.getBytes(), "AES"));
		return cipher.doFinal(aData);
	}

	/** Null for a null text, as V3MHash answers. */
	public String getMd5Result(String aPlainText) {
		return V3MHash.getHashMD5(aPlainText);
	}
}
