/*
 * Handles the "V3Mobile_SEND_SMS_RETRY" broadcast by passing its "number" and "message" extras to
 * V3MCommService as an SMS send request. The broadcast is ignored when either extra is null or
 * empty.
 */
package com.telsarix.msecurity2.antitheft;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.telsarix.msecurity2.main.V3MCommService;
import com.telsarix.msecurity2.main.V3MCommon;

public class ATSmsRetryReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent){
		String action = intent.getAction();
		if( action.equals("V3Mobile_SEND_SMS_RETRY") ) {	
			String number = intent.getStringExtra("number");
			String msg = intent.getStringExtra("message");
			if( !TextUtils.isEmpty(number) && !TextUtils.isEmpty(msg) ) {
				Intent i = new Intent(context, V3MCommService.class);
				// Unlike ATSMSSender, no kill-command flag is ever added here.
				i.putExtra(V3MCommon.V3M_SERVICE_INTENT_TYPE, V3MCommon.V3M_SERVICE_SMSSEND);
				i.putExtra("smsMsg", msg);
				i.putExtra("smsRecvNumber", number);
				context.startService(i);
			} 
		}
	}
}
