/*
 * Checks files against CRC values. checkAhnuiCRC reads a file from internal storage and gets a CRC
 * from the CRC manager, passing the offset where a 17-byte trailer starts. It compares that value
 * with the hex CRC that getCRC parses out of the same trailer. compareFileCRC instead compares a
 * file's CRC with an expected hex string. Both return 0 on a match and -1 otherwise.
 */
package com.telsarix.mobilecommon.UpdateMgmt.EngineUpdate;

import com.telsarix.mobilecommon.Util.EndeMgr.V3MEnDeManager;
import com.telsarix.mobilecommon.Util.Internal.InternalManager;

import java.io.File;

public class CheckFILECRC {
	private static final String TAG = "MobileCommon/CheckFILECRC";

	private static final int SUCCESS = 0;
	private static final int FAILURE = -1;
	
	private static final String 	AHNUI_CRC_END = "AHNEND";
	private static final int 		AHNUI_CRC_END_LEN = 6;
	private static final int 		AHNUI_CRC_FRM_CMP_LEN = 8;
	/**
	 * The trailer is 17 bytes: one byte, the 6-byte end marker, one byte, 8 hex digits, then one
	 * final byte, as the offsets used in getCRC show.
	 */
	private static final int 		AHNUI_CRC_FRM_LEN = AHNUI_CRC_END_LEN + AHNUI_CRC_FRM_CMP_LEN + 3;
	
	public static int checkAhnuiCRC(String aAhnUiFilePath) {
		int ret = SUCCESS;
		byte[] ahuuiByte = InternalManager.readInternalFileByte(aAhnUiFilePath);
		
		if (null == ahuuiByte) {
			ret = FAILURE;
		}
		else {
			V3MEnDeManager filecrc = new V3MEnDeManager(V3MEnDeManager.ENDEMGR_CRC, null);
			
			long pdwCRC  = filecrc.getAhnCRCFromByte2Long(ahuuiByte, ahuuiByte.length - AHNUI_CRC_FRM_LEN);
			if (0 == pdwCRC) {
				ret = FAILURE;
			}
			else {
				long fileCRC = 0;
				fileCRC = getCRC(ahuuiByte);
				
				// A CRC of 0 counts as failure, since getCRC also returns 0 when the marker is
				// absent or the trailer cannot be read.
				if (0 == fileCRC) {
					ret = FAILURE;
				}
				else {
					if (pdwCRC != fileCRC) {
						ret = FAILURE;
					}
				}
			}
		}
		
		return ret;
	}
	
	public static long getCRC(byte[] tbuff) {
		long tCRC = 0;
		
		try {
			// For a 100-byte file the marker is read from offsets 84-89 and the hex CRC from
			// 91-98. A file shorter than 17 bytes throws here, the exception is caught, and 0 is
			// returned.
			String crc_end = new String(tbuff, (tbuff.length - AHNUI_CRC_FRM_LEN) + 1, AHNUI_CRC_END_LEN);
			if (crc_end.equals(AHNUI_CRC_END)) {
				String strCRC = new String(tbuff, (tbuff.length - AHNUI_CRC_FRM_LEN) + 1 + AHNUI_CRC_END_LEN + 1, AHNUI_CRC_FRM_CMP_LEN);
				tCRC = unsignedLongByteToLong(strCRC);
			}
		}
		catch (Exception e) {
		}
		return tCRC;
	}
	
	public static long unsignedLongByteToLong(String str) {
		long l = Long.parseLong(str, 16);
		// Keeps only the low 32 bits, so "FFFFFFFF" yields 4294967295. Non-hex text throws
		// NumberFormatException, which getCRC catches but compareFileCRC does not.
		return l & 0x0FFFFFFFFL;
	}
	
	public static int compareFileCRC(String aDownLoadFilePath, String aDownLodCRC){
		int ret = SUCCESS;
		long[] ahnuiFileCRC = new long[1];
		long downCRC = unsignedLongByteToLong(aDownLodCRC);
		
		File fp = new File(aDownLoadFilePath);
		if (!fp.exists()) {
			ret = FAILURE;
		}
			
		V3MEnDeManager filecrc = new V3MEnDeManager(V3MEnDeManager.ENDEMGR_CRC, null);
		ahnuiFileCRC[0] = filecrc.getAhnCRCFromFileName(aDownLoadFilePath);
		
		if (ahnuiFileCRC[0] != downCRC) {
			ret = FAILURE;
		}
		
		return ret;
	}
}
