package com.telsarix.mobilecommon.Util.Log;

import android.util.Log;

import com.telsarix.mobilecommon.Util.CommonUtilValue;

/**
 * Debug logging over android.util.Log; silent unless CommonUtilValue.DO_LOG is on.
 */
public class ahnLog {
	public static void d(String aTag, String aMsg) {
		if (CommonUtilValue.DO_LOG) {
			Log.d(aTag, String.valueOf(aMsg));
		}
	}

	public static void w(String aTag, String aMsg) {
		if (CommonUtilValue.DO_LOG) {
			Log.w(aTag, String.valueOf(aMsg));
		}
	}
}
