/*
 * Reads Wi-Fi state through WifiManager and ConnectivityManager. getConnectedAP yields the
 * WifiInfo of the current access point, or null. getAPKeyMgmt and getAPAuthAlgorithms take that
 * WifiInfo and find its network among the configured networks by networkId, then report its key
 * management or authentication algorithm. Their own error codes are negative, so they cannot
 * collide with the non-negative WifiConfiguration constants they otherwise return.
 */
package com.telsarix.mobilecommon.Util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.telsarix.mobilecommon.Util.Log.ahnLog;

import java.util.List;

public class WiFiInfoUtil
{
	private static final String TAG = WiFiInfoUtil.class.getSimpleName();

	/**
	 * Returned by getAPAuthAlgorithms when the matching network allows none of the three checked
	 * algorithms; it is -3 and differs from WifiConfiguration.KeyMgmt.NONE.
	 */
	public static final int NONE = -3;
	/**
	 * Returned when the configured list is null or no configured network has the queried
	 * networkId.
	 */
	public static final int NOT_CONNECTED = -2;
	/**
	 * Returned for a null context or WifiInfo, or for a negative networkId.
	 */
	public static final int ERR_INVALID_PARAM = -1;

	/**
	 * Returns false for a null context rather than throwing.
	 */
	public static boolean isWiFiEnabled(Context context)
	{
		// validation check parameter
		if (context == null) {
			ahnLog.d(TAG, "isWiFiEnabled() - invalid parameter");
			return false;
		}
		
		// get wifi manager
		WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		// check
		return wm.isWifiEnabled();
	}
	
	/**
	 * Returns the connection info only when Wi-Fi is on, the device reports a Wi-Fi NetworkInfo,
	 * the network id is non-negative and that NetworkInfo's state name is CONNECTED. Every other
	 * path logs the reason and returns null.
	 */
	public static WifiInfo getConnectedAP(Context context)
	{
		// validation check parameter
		if (context == null) {
			ahnLog.d(TAG, "getConnectedAP() failed - invalid parameter");
		} else if (isWiFiEnabled(context) == false) {
			ahnLog.d(TAG, "getConnectedAP() failed - wifi disabled");
		} else {
			// get connectivity manager. for check wifi is supported. 
			ConnectivityManager connManage = (ConnectivityManager)context.getSystemService
																(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connManage.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if(networkInfo == null) {
				ahnLog.d(TAG, "getConnectedAP() failed - wifi is not supported device.");
			} else {
				// get wifi manager
				WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo winfo = wm.getConnectionInfo();

				if (winfo == null) {
					ahnLog.d(TAG, "getConnectedAP() failed - getting connection info is failed.");
				} else {
					boolean check = true;
					
					// validate network id
					if (winfo.getNetworkId() < 0)	check = false;
					// validate ap is connected
					if (!networkInfo.getState().toString().equals("CONNECTED"))	check = false;
					
					if (check == true)	return winfo;	// return
					
					ahnLog.d(TAG, "getConnectedAP() failed - there is no connected AP.");
				}
 			}
		}
		
		return null;
	}
	
	/**
	 * Checks key-management bits in the order NONE, WPA_PSK, WPA_EAP and returns the first one
	 * set, so a network allowing both WPA_PSK and WPA_EAP reports WPA_PSK. If none of the three is
	 * set, it returns WPA_EAP + 1.
	 */
	public static int getAPKeyMgmt(Context context, WifiInfo apinfo)
	{
		// validation check parameter
		if (context == null || apinfo == null || apinfo.getNetworkId() < 0) {
			ahnLog.d(TAG, "getAPKeyMgmt() failed - invalid parameter");
			return ERR_INVALID_PARAM;
		}
		
		// get wifi manager
		WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		// get configured networks
		List<WifiConfiguration> aps =wm.getConfiguredNetworks();
		
		// check configured network is available
		if (aps != null) {
			for (WifiConfiguration ap : aps) {
				if (ap.networkId == apinfo.getNetworkId()) {
	                if (ap.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE) == true)	return WifiConfiguration.KeyMgmt.NONE;
	            	if (ap.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK) == true)	return WifiConfiguration.KeyMgmt.WPA_PSK;
	                if (ap.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) == true)	return WifiConfiguration.KeyMgmt.WPA_EAP;
	                return WifiConfiguration.KeyMgmt.WPA_EAP + 1;
	            }
			}
		} else {
			ahnLog.d(TAG, "getAPKeyMgmt() failed - there is no configured networks.");
			return NOT_CONNECTED;
		}
		
		return NOT_CONNECTED;
	}
	
	/**
	 * Checks LEAP, then OPEN, then SHARED, so a network allowing both OPEN and SHARED reports
	 * OPEN; with none set it returns this class's NONE (-3).
	 */
	public static int getAPAuthAlgorithms(Context context, WifiInfo apinfo)
	{
		// validation check parameter
		if (context == null || apinfo == null || apinfo.getNetworkId() < 0) {
			ahnLog.d(TAG, "getAPAuthAlgorithms() failed - invalid parameter");
			return ERR_INVALID_PARAM;
		}
		
		// get wifi manager
		WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		// get configured networks
		List<WifiConfiguration> aps = wm.getConfiguredNetworks();
		
		// check configured network is available
		if (aps != null) {
			// search for id of connected network
			for (WifiConfiguration ap : aps) {
                if (ap.networkId == apinfo.getNetworkId()) {
                    if (ap.allowedAuthAlgorithms.get(WifiConfiguration.AuthAlgorithm.LEAP) == true) {
						ahnLog.d(TAG, "getAPAuthAlgorithms() LEAP.");
						return WifiConfiguration.AuthAlgorithm.LEAP;
					}

                    if (ap.allowedAuthAlgorithms.get(WifiConfiguration.AuthAlgorithm.OPEN) == true) {
						ahnLog.d(TAG, "getAPAuthAlgorithms() OPEN.");
						return WifiConfiguration.AuthAlgorithm.OPEN;
					}

					if (ap.allowedAuthAlgorithms.get(WifiConfiguration.AuthAlgorithm.SHARED) == true) {
						ahnLog.d(TAG, "getAPAuthAlgorithms() SHARED.");
						return WifiConfiguration.AuthAlgorithm.SHARED;
					}

					ahnLog.d(TAG, "getAPAuthAlgorithms() NONE.");
					return NONE;
                }
            }
		} else {
			ahnLog.d(TAG, "getAPAuthAlgorithms() failed - there is no configured networks.");
			return NOT_CONNECTED;
		}
		
		return NOT_CONNECTED;
	}
	
	/**
	 * Returns the boolean result of setWifiEnabled(false).
	 */
	public static boolean disableWifi(Context context)
	{
		// get wifi manager
		WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		return wm.setWifiEnabled(false);
	}
}
