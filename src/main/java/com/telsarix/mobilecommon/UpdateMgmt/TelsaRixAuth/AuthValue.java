/*
 * String keys for the INI auth response, read by TelsaRixAuthMgr: AUTH_RESULT_TELSARIX and
 * AUTH_RESULT_AHNPATCH are used as section names, and every other constant is a key looked up
 * inside one of those two sections.
 */
package com.telsarix.mobilecommon.UpdateMgmt.TelsaRixAuth;

public class AuthValue {
	public static final String AUTH_RESULT_TELSARIX = "Telsarix";
	public static final String AUTH_RESULT_CODE = "ResultCode";
	public static final String AUTH_SERVER_DATE = "ServerDate";
	public static final String AUTH_EXPIREED_DATE = "ExpireDate";
	public static final String AUTH_UPDATE_URL = "UpdateURL";
	public static final String AUTH_UPDATE_URL2 = "UpdateURL2";
	public static final String AUTH_PROFILE_VER = "ProfileVersion";
	public static final String AUTH_PROFILE_URL = "ProfileURL";
	public static final String AUTH_WHITELIST_VER = "WhiteListVersion";
	public static final String AUTH_WHITELIST_URL = "WhiteListURL";
	
	/**
	 * The section name below and the three keys after it go together: PatchVersion, PatchUrl and
	 * MURL are read only from the AUTH_RESULT_AHNPATCH section.
	 */
	public static final String AUTH_RESULT_AHNPATCH = "AhnPatch";
	public static final String AUTH_PATCH_VER = "PatchVersion";
	public static final String AUTH_PATCH_URL = "PatchUrl";
	public static final String AUTH_MASTER_URL = "MURL";
}
