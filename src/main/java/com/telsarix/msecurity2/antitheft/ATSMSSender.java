package com.telsarix.msecurity2.antitheft;

import android.content.Context;
import android.content.Intent;

import com.telsarix.msecurity2.main.V3MCommService;

public class ATSMSSender {
	
	private Context mCtx;
	
	public ATSMSSender(Context context) {	
		mCtx = context;
	}
	
	public int sendSms(String number, String data, int type) {
		int nResult = 1;
		
		if( null == number || number.equals("") || null == data || data.equals("") ) {
			nResult = -1;
			return nResult;
		}
		
		Intent i = new Intent(mCtx, V3MCommService.class);
		i.putExtra("serviceType", 26);
		i.putExtra("smsMsg", data);
		i.putExtra("smsRecvNumber", number);
		if( 13 == type ) {
			i.putExtra("smsKillCmd", true);
		}
		mCtx.startService(i);
		
		return nResult;
	}
}
