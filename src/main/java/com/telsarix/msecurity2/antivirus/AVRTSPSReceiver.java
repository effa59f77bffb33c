package com.telsarix.msecurity2.antivirus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telsarix.mobilecommon.AntiVirus.AVCommonValue;

/**
 * The real-time scan's process-scan alarm: asks AVRTSService for its periodic scan.
 */
public class AVRTSPSReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, AVRTSService.class);
		service.putExtra("realtimescan", AVCommonValue.AV_RTS_SCAN_PSSCAN);
		context.startService(service);
	}
}
