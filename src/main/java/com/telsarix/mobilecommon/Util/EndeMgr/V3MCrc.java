package com.telsarix.mobilecommon.Util.EndeMgr;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * CRC-32 of a buffer or a file, written into the first slot of the caller's array; 0 on failure.
 */
public class V3MCrc {
	public void GetFileCRC(byte[] aBuffer, int aLength, long[] aCrc) {
		CRC32 crc = new CRC32();
		crc.update(aBuffer, 0, aLength);
		aCrc[0] = crc.getValue();
	}

	public void UIM_GetFileCRC(String aFileName, long[] aCrc) {
		aCrc[0] = 0;
		CRC32 crc = new CRC32();
		byte[] buffer = new byte[8192];
		try (InputStream in = new FileInputStream(aFileName)) {
			for (int read; (read = in.read(buffer)) > 0; ) {
				crc.update(buffer, 0, read);
			}
			aCrc[0] = crc.getValue();
		} catch (Exception e) {
		}
	}
}
