/*
 * Integer result codes shared by the update flow and its logging. Some names share a value:
 * V3M_ENGINE_CANCEL and V3M_AUTH_FAILURE are both -1, like UpdateValue.FAILURE, and
 * V3M_ENGINE_UPDATE_OK is 0, like SUESSES, so a switch can hold only one of each. Auth outcomes
 * reuse the server's result number, positive for success and negated for failure.
 */
package com.telsarix.msecurity2.update;

public class UpdateError {

// 인증 결과 Error
	public  static final int V3M_ENGINE_CANCEL = -1;
	
	public  static final int V3M_ENGINE_UPDATE_OK = 0;
	/**
	 * Returned by requestBackgroundEngineUpdate when no update file is present to apply.
	 */
	public  static final int V3M_ENGINE_ALREADY = 1;
	
	public  static final int V3M_AUTH_FAILURE = -1;

	public  static final int V3M_HTTP_MAKEQUERY_ERR = -207;
	public  static final int V3M_HTTP_SETQUERY_ERR = -206;
	public  static final int V3M_HTTP_IMEI_ERR = -202;
	public  static final int V3M_HTTP_AMS_DSR_ERR = -203;

	public  static final int V3M_HTTP_ENGPAGE_DOWN_ERR = -301;
	public  static final int V3M_HTTP_SERVER_RESULT_ERR = -302;
	
	public  static final int V3M_HTTP_REQUEST_SERVER_ERR = -309;
	public  static final int V3M_HTTP_GET_FILE_LIST_ERR = -307;
	public  static final int V3M_HTTP_FILE_DOWNLOAD_ERR = -306;
	public  static final int V3M_HTTP_CRC_CHECK_ERR = -308;
	public  static final int V3M_HTTP_PATCH_CHECK_ERR = -330;

	public  static final int V3M_HTTP_NETWORK_OFF_ERR = -314;
	public  static final int V3M_REFLASH_ENGINE_ERR = -311;
	/**
	 * 52, 62 and 63 are the success results of requestTelsaRixAuthServer; resultLogValue maps each
	 * of them to 1.
	 */
	public  static final int V3M_HTTP_FORMALLY_SUCCESS = 52;
	public  static final int V3M_HTTP_LICENSE_NOTFOUNT_ERR = -51;
	public  static final int V3M_HTTP_LICENSE_EXPIRED = -55;
	public  static final int V3M_HTTP_NOT_SERVICE = -56;
	public  static final int V3M_HTTP_EXPIRED_OS = -57;
	public  static final int V3M_HTTP_SHAREWARE_DIALOG_SUCEESS = 62;
	public  static final int V3M_HTTP_SHAREWARE_SUCEESS = 63;
	public  static final int V3M_HTTP_SHAREWARE_EXPIRED = -65;
	public  static final int V3M_HTTP_AUTH_UNKNOWN_ERR = -310;
	public  static final int V3M_HTTP_REG_UNKNOWN_ERR = -320;
}
