/*
 * Hands an SMS request to V3MCommService as an intent. It returns failure without starting the
 * service when the number or the text is null or empty; otherwise it returns success as soon as
 * the start is requested, so the result does not reflect delivery. The kill-command type adds a
 * "smsKillCmd" flag.
 */
package com.telsarix.msecurity2.antitheft;

import android.content.Context;
import android.content.Intent;

import com.telsarix.msecurity2.main.V3MCommService;
import com.telsarix.msecurity2.main.V3MCommon;

public class ATSMSSender {
	
	private Context mCtx;
	
	public ATSMSSender(Context context) {	
		mCtx = context;
	}
	
	public int sendSms(String number, String data, int type) {
		int nResult = V3MCommon.ANTITHEFT_SMS_SUCCESS;
		
		if( null == number || number.equals("") || null == data || data.equals("") ) {
			nResult = V3MCommon.ANTITHEFT_SMS_FAILURE;
			return nResult;
		}
		
		Intent i = new Intent(mCtx, V3MCommService.class);
		i.putExtra(V3MCommon.V3M_SERVICE_INTENT_TYPE, V3MCommon.V3M_SERVICE_SMSSEND);
		i.putExtra("smsMsg", data);
		i.putExtra("smsRecvNumber", number);
		if( V3MCommon.ANTITHEFT_KILL_COMMAND_OK == type ) {
			i.putExtra("smsKillCmd", true);
		}
		mCtx.startService(i);
		
		return nResult;
	}
}
