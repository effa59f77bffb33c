/*
 * Reports whether a running service whose class name matches the argument exactly is in the list
 * ActivityManager returns.
 */
package com.telsarix.mobilecommon.Util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ServiceUtil {

	public static boolean isServiceRunning(Context con, String ServiceName) {
		boolean isRunning = false; 
		ActivityManager am = (ActivityManager)con.getSystemService(Context.ACTIVITY_SERVICE); 
		List<ActivityManager.RunningServiceInfo> ServiceList = am.getRunningServices(1000); // at most 1000 services
		
		// The loop keeps scanning after a match, and an entry that throws while being read is
		// skipped.
		for(ActivityManager.RunningServiceInfo serviceInfo : ServiceList) { 
			try { 
				if( serviceInfo.service.getClassName().equals(ServiceName) ) {
					isRunning = true; 
				}
			} 
			catch (Exception e) { 
			} 
		} 
		return isRunning;
	}
}
