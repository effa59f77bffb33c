/*
 * Sets or clears FLAG_SECURE on an activity's window and reports the outcome as one of three int
 * codes. Both methods run the same checks in the same order, so a null activity yields
 * E_INVALID_PARAM even on an unsupported OS.
 */
package com.telsarix.mobilecommon.Util;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

public class ScreenPropertyUtil {
	public static int SUCCESS = 0,
					  E_INVALID_PARAM = -1,
					  E_UNSUPPORTED_OS = -2;
					
	public static int enableSecurity(Activity activity) {
		if(activity == null || !(activity instanceof Activity)) {
			return E_INVALID_PARAM;
		}

		// API levels below Honeycomb are rejected here without touching the window.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return E_UNSUPPORTED_OS;
		}

		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		return SUCCESS;
	}
	
	public static int disableSecurity(Activity activity) {
		if(activity == null || !(activity instanceof Activity)) {
			return E_INVALID_PARAM;
		}

		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return E_UNSUPPORTED_OS;
		}

		// Only FLAG_SECURE is removed; other window flags stay as they were.
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
		return SUCCESS;
	}		
}
