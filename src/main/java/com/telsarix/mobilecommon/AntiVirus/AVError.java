/*
 * Integer result codes for antivirus operations, all negative. AV_ERROR and ERROR share -1,
 * general failures run from -1 to -8, and the heuristic block starts at -800.
 * AVEngineRefreshManager returns ERROR, ERR_FAILURE and ERR_AV_ENGINE_LOAD alongside its own
 * codes.
 */
package com.telsarix.mobilecommon.AntiVirus;

public interface AVError {

	public static final int AV_ERROR = -1;
	
	public static final int ERROR = AV_ERROR;
	
	public static final int ERR_FAILURE = -2;
	
	public static final int ERR_AV_ENGINE_BUSY = -3;
	
	public static final int ERR_AV_ENGINE_NOT_LOADED = -4;
	
	public static final int ERR_AV_ENGINE_LOAD = -5;
	
	public static final int ERR_AV_ENGINE_UNLOAD = -6;
	
	public static final int ERR_AV_INVALID_PARAMETER = -7;
	
	public static final int ERR_AV_SCAN_FAILURE = -8;
	
	// ---------------- Heuristic 에러 코드 ------------------
	
	public static final int AV_HEU_NOERR = -800;
	
	public static final int AV_HEU_ENGINE_ERROR = -801;
	
	public static final int AV_HEU_HEADER_ERR = -802;
	
	public static final int AV_HEU_SIG_ERR = -803;
	
	public static final int AV_HEU_FILEOPEN_ERR = -804;
	
	// ---------------- [End] Heuristic 에러 코드 ------------------
}
