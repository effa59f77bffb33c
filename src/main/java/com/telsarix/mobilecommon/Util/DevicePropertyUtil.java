/*
 * Reads three device settings through the content resolver and reports each as true only when the
 * stored integer equals 1. A null context, an absent setting (read as the default 0) or any other
 * value gives false. The ADB and non-market checks choose a Settings.Global key from
 * JELLY_BEAN_MR1 on and a Settings.Secure key before it.
 */
package com.telsarix.mobilecommon.Util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class DevicePropertyUtil 
{
	/**
	 * The suppression covers the deprecated Settings.Secure constant read on older releases.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isOnUsbDebugging(Context context){
		boolean enableState = false;
		if (context == null) {
			return enableState;
		}

		int setValue = 0;
		// From JELLY_BEAN_MR1 (API 17) the flag is read under its Settings.Global name, and
		// earlier releases use the Settings.Secure name.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
			setValue = Settings.System.getInt(context.getContentResolver(), 
					Settings.Global.ADB_ENABLED, 
					0);
		}else{
			setValue = Settings.System.getInt(context.getContentResolver(), 
					Settings.Secure.ADB_ENABLED, 
					0);
		}

		if (1 == setValue){
			enableState = true;
		}

		return enableState;
	}
	
	@SuppressWarnings("deprecation")
	public static boolean isOnUnknownSource(Context context){
		boolean enableState = false;
		if (context == null) {
			return enableState;
		}
		
		int setValue = 0;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
			setValue = Settings.System.getInt(context.getContentResolver(), 
					Settings.Global.INSTALL_NON_MARKET_APPS, 
					0);
		}else{
			setValue = Settings.System.getInt(context.getContentResolver(), 
					Settings.Secure.INSTALL_NON_MARKET_APPS, 
					0);
		}

		if (1 == setValue){
			enableState = true;
		}

		return enableState;
	}
	
	@SuppressWarnings("deprecation")
	public static boolean isOnReleaseActvity(Context context){
		boolean enableState = false;
		if (context == null) {
			return enableState;
		}
		
		int setValue = 0;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
			setValue = Settings.System.getInt(context.getContentResolver(), 
					Settings.System.ALWAYS_FINISH_ACTIVITIES,
					0);
		}else{
			setValue = Settings.System.getInt(context.getContentResolver(), 
					Settings.System.ALWAYS_FINISH_ACTIVITIES,
					0);
		}

		if (1 == setValue){
			enableState = true;
		}

		return enableState;
	}
}
