package com.telsarix.mobilecommon.Util.EndeMgr;

/**
 * Base64 for platforms without android.util.Base64; flag 0 gives its DEFAULT form, lines of 76
 * characters each ended by a newline.
 */
public class V3MBase64 {
	public static String encodeToString(byte[] aInput, int aFlags) {
		String encoded = java.util.Base64.getMimeEncoder(76, new byte[] {'\n'}).encodeToString(aInput);
		return encoded.isEmpty() ? encoded : encoded + "\n";
	}
}
