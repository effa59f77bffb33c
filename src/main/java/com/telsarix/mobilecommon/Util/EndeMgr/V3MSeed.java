package com.telsarix.mobilecommon.Util.EndeMgr;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * SEED block cipher (PKCS7 padding) for the query data sent to the servers and the encrypted
 * settings files; the key is 16 bytes, this project's own unless setKey gives another.
 */
public class V3MSeed {
	private byte[] mKey = "TelsaRix-V3M-Key".getBytes();

	public void setKey(String aKey) {
		mKey = aKey.getBytes();
	}

	public byte[] encrypt(byte[] aData) throws Exception {
		return process(true, aData);
	}

	public byte[] decrypt(byte[] aData) throws Exception {
		return process(false, aData);
	}

	private byte[] process(boolean aEncrypt, byte[] aData) throws Exception {
		BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SEEDEngine());
		cipher.init(aEncrypt, new KeyParameter(mKey));
		byte[] out = new byte[cipher.getOutputSize(aData.length)];
		int len = cipher.processBytes(aData, 0, aData.length, out, 0);
		len += cipher.doFinal(out, len);
		byte[] result = new byte[len];
		System.arraycopy(out, 0, result, 0, len);
		return result;
	}
}
