/*
 * Exposes four native routines through public static wrappers that pass the path straight through.
 * The static block loads the jniutil library when the class is first initialized, so each wrapper
 * depends on that load having succeeded.
 */
package com.telsarix.mobilecommon.Util;

public class JniUtil {

	public static final int FILE_TYPE_APK = 1;
	public static final int FILE_TYPE_DEX = 2;
	public static final int FILE_TYPE_GENERNAL = 3;
	
	static{
	    System.loadLibrary("jniutil");
	}
	
	public static String getAPKCRC(String apkFile) {
		return get_apkcrc(apkFile);
	}
	
	public static String getApkFileID(String apkFile){
		return get_apk_fileid(apkFile);
	}
	
	public static int getFileType(String file) {
        return get_filetype(file);
    }
	
	public static String getDEXSHA1(String file) {
		return get_dexsha1(file);
	}

	private static native String get_apkcrc(String apkFile);
	private static native String get_apk_fileid(String apkFile);
	private static native int get_filetype(String file);
    private static native String get_dexsha1(String file);
}
