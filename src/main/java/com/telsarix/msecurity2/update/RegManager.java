/*
 * Runs one registration round trip. RegMakeQuery builds the request from a RegData,
 * TelsaRixAuthMgr sends it, and the server's result code string is mapped to a RegError value. The
 * result object is kept in mResultValue so getServerDate and getExpiredDate can report it
 * afterwards, and until a request has returned a result they return null.
 */
package com.telsarix.msecurity2.update;

import android.content.Context;
import android.util.Log;

import com.telsarix.mobilecommon.UpdateMgmt.TelsaRixAuth.TelsaRixAuthMgr;
import com.telsarix.mobilecommon.UpdateMgmt.TelsaRixAuth.TelsaRixAuthResultValue;

/*******************************************************************
 * 	TelsaRix auth
 * 
 *******************************************************************/

public class RegManager 
{
	private Context mContext = null;
	private TelsaRixAuthResultValue mResultValue = null;
	
	public RegManager(Context aContext) {
		mContext = aContext;
	}
	
	/**
	 * Each step runs only while ret is still 0. Returns -1 if no query could be built or no result
	 * came back, and otherwise the mapped code.
	 */
	public int requestTelsaRixAuthServer(RegData aRegData) 
	{
		String queryURL = null;
		int ret = 0;

		queryURL = getMakeQueryURL(aRegData);
		Log.d("devuser", "queryURL created = " + (queryURL != null));

		if (queryURL == null) {
			ret = -1;
		} 
		
		if (ret == 0) {
			ret = requestTelsaRixReg(queryURL);
		}
		
		if (ret == 0) {
			ret = getRegResultValue(mResultValue.getTelsaRixAuthResultCode());
		}
		
		return ret;
	}

	/**
	 * Maps codes by exact string match. "0" and "10" both give V3M_REG_OK, "60" gives
	 * V3M_REG_OVER_COUNT, unknown codes give V3M_REG_ERR, and a null code gives -320.
	 */
	private int getRegResultValue(String aRegResult) 
	{
		int ret = -320;
		
		if (aRegResult != null) {
			if (aRegResult.equals("0") || aRegResult.equals("10")) {
				ret = RegError.V3M_REG_OK;
			} else if (aRegResult.equals("1")) {	//	정식 아닌 체험판등록 성공
				ret = RegError.V3M_REG_SHAREWARE_OK;
			} else if (aRegResult.equals("20")) {	//	등록된 제품 있음
				ret = RegError.V3M_REG_ALREADY_LICENSE;
			} else if (aRegResult.equals("30")) {	//	정식 등록 실패 사용기간 없음
				ret = RegError.V3M_REG_LICENSE_ERR;
			} else if (aRegResult.equals("31")) {	//	체험판 사용기간 만료
				ret = RegError.V3M_REG_SHAREWARE_EXPIRED;
			} else if (aRegResult.equals("50")) {	//	사용기간 만료
				ret = RegError.V3M_REG_EXPIRED;
			} else if (aRegResult.equals("60")) {	//	유효 iD 개수 초과
				ret = RegError.V3M_REG_OVER_COUNT;
			} else if (aRegResult.equals("254")) {	//	정식 아닌 체험판등록 에러
				ret = RegError.V3M_REG_SHAREWARE_ERR;
			} else {
				ret = RegError.V3M_REG_ERR;
			}
		}
		
		return ret;
	}
	
	private String getMakeQueryURL(RegData aRegData) 
	{
		RegMakeQuery makeQuery = new RegMakeQuery(mContext, aRegData);
		return makeQuery.getRequestAuthQuery();
	}
	
	private int requestTelsaRixReg(String aQueryURL)
	{
		int ret = 0;	// success
		TelsaRixAuthMgr telsaRixAuth = new TelsaRixAuthMgr();
		
		// Overwrites any earlier result, so the date getters reflect the latest attempt. A null
		// result clears them and becomes -1.
		mResultValue = telsaRixAuth.startTelsaRixAuth(aQueryURL);
		if (mResultValue == null) {
			ret = -1;
		}

		return ret;
	}

	public String getServerDate() {
		return (mResultValue != null ? mResultValue.getServerDate() : null);
	}
	
	public String getExpiredDate() {
		return (mResultValue != null ? mResultValue.getExpireDate() : null);
	}
}
