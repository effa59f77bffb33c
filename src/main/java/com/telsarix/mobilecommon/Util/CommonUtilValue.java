/*
 * Shared constants for the utility package: a logging switch, integer codes for the ENDEMGR_ and
 * DEVICE_TYPE_ families, file names, keys, and path fragments relative to an app directory.
 */
package com.telsarix.mobilecommon.Util;

public final class CommonUtilValue {
	public static final boolean DO_LOG = false;

	public static final int ENDEMGR_CRC = 1;
	public static final int ENDEMGR_SEED = 2;
	public static final int ENDEMGR_AESHASH = 3;
	public static final int ENDEMGR_AES256 = 4;

	public static final String BEHAVIOR_ENG_FILE = "v3hengine.dat";
	public static final String ENG_LIB_FILE = "libavengine.so";
	
	public static final String ENG_SIGDAT_NAMEV3D = "v3mobilen.v3d";
	public static final String ENG_SIGDAT_DATAV3D = "v3mobiled.v3d";
	
	public static final String ENGINE_VERSION = "engineversion";
	
	public static final String UPDATE_AHNUI_BUILD_DATE = "updateahnuibuilddate";
	public static final String PATCH_AHNUI_BUILD_DATE = "patchahnuibuilddate";
	
	/**
	 * DevicesInfo.getDeviceType treats 0 as "not yet computed" and caches any other value, so this
	 * code must stay distinct from the three real types.
	 */
	public static final int DEVICE_TYPE_NOT_DETERMINED = 0;
	public static final int DEVICE_TYPE_WIFI = 1;
	public static final int DEVICE_TYPE_DATAONLY = 2;
	public static final int DEVICE_TYPE_PHONE = 3;
	
	public static final String PRIVATE_FILE_PATH = "/files/";
	public static final String PRIVATE_LIB_PATH = "/lib/";
	public static final String PRIVATE_APP_PATH = "/app/";
}
