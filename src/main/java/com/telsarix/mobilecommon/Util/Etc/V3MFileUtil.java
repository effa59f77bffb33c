package com.telsarix.mobilecommon.Util.Etc;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class V3MFileUtil {
	/** True for the path of an existing, readable file. */
	public static boolean isFileOK(String aFilePath) {
		if (aFilePath == null) {
			return false;
		}
		File file = new File(aFilePath);
		return file.isFile() && file.canRead();
	}

	/** Copies the whole stream; the caller closes both. */
	public static void copyFile(InputStream aIn, OutputStream aOut) throws IOException {
		byte[] buffer = new byte[8192];
		for (int read; (read = aIn.read(buffer)) > 0; ) {
			aOut.write(buffer, 0, read);
		}
		aOut.flush();
	}

	public static boolean removeFile(String aFilePath) {
		return aFilePath != null && new File(aFilePath).delete();
	}
}
