/*
 * Enforces stored allow and block decisions for Wi-Fi access points. checkApList passes broadcast
 * actions to a background task that reads the current connection and looks up its SSID and
 * upper-cased BSSID in the database. A blocked network is removed; on a state change to connected
 * with no stored decision, a prompt activity opens. insertApList records a decision, refuses it
 * once that list is full and shows a full-list notice, and drops the network at once for a block
 * decision. All lookups share the one DbWorker instance and its last result table.
 */
package com.telsarix.msecurity2.netmgr;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import com.telsarix.msecurity2.dbmgr.DbWorker;
import com.telsarix.msecurity2.main.V3MCommon;

public class netManagerWifi {
	private Context mCtx;  
	/**
	 * Result table of the last policy lookup, of which only the first cell is read.
	 */
	private String[][] mDbResult;
	private DbWorker mDb;
	
	public netManagerWifi(Context ctx) {
		mCtx = ctx;		
		mDb = new DbWorker();
	}
	
	public void checkApList(String action, Intent intent) {
		
		if(null != intent)
		{		
			// The enum name of the network state, such as CONNECTED, goes to the task as its third
			// parameter for the state-change branch.
			NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			String stateInfo = info.getState().toString();
			if(null == stateInfo)
				stateInfo = NetworkInfo.State.UNKNOWN.name();
			new doBackgroundJob().execute(V3MCommon.NETMONITOR_CHECK_APLIST, action, stateInfo);
		}
		else
			new doBackgroundJob().execute(V3MCommon.NETMONITOR_CHECK_APLIST, action);
	}
	
	/**
	 * The decision code is passed to the database as its decimal string, and a negative result
	 * from insertAPList marks a full list.
	 */
	public void insertApList(String apssid, String apmacaddr, int apid, int insertAction ) {
		
		int maxCheck = insertAPList("" + insertAction, apssid, apmacaddr, apid);
		if(0 > maxCheck) {
			over500Dialog(maxCheck);
		}
	}

	public void disableWifi() {
		WifiManager wifiManage = (WifiManager)mCtx.getSystemService(Context.WIFI_SERVICE);
		wifiManage.setWifiEnabled(false);	
	}
	
	/**
	 * Removal is tried first; if the platform refuses, the network is disabled, and if that also
	 * fails, the link is dropped. A scan then refreshes the visible networks.
	 */
	private void removeWifiWithScan(int apid) {
		WifiManager wifiManage = (WifiManager)mCtx.getSystemService(Context.WIFI_SERVICE);
		boolean removeRet = wifiManage.removeNetwork(apid);
		if(false == removeRet)
		{
			boolean disableRet = wifiManage.disableNetwork(apid);
            if(false == disableRet) {
                wifiManage.disconnect();
            }
		}

		wifiManage.startScan();
	}	
	
	private void popupDialog(String apSSID, String apMac, int apId) {		
		Intent intent = new Intent(mCtx, netManagerDialog.class);
		intent.putExtra("nmssid", apSSID);
		intent.putExtra("nmmacid", apMac);
		intent.putExtra("nmsavedid", apId);
		// NEW_TASK lets the prompt start from a context that is not an activity, and SINGLE_TOP
		// reuses a prompt already on top rather than stacking another.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		mCtx.startActivity(intent);
	}
	
	/**
	 * Returns the stored value for this SSID and BSSID; NETMONITOR_POLICY_UNKNOWN when there is no
	 * result. In the background job a blocked network is removed and an unknown one prompts.
	 */
	private int checkDB(String ssid, String mac) {
		
		int checkDBRet = V3MCommon.NETMONITOR_POLICY_UNKNOWN;
		String bssidStr = null;		
		
		boolean dbRet = mDb.DbProcess(mCtx, V3MCommon.SQLID_NM_SELECT_POLICY, new String[]{ssid, mac});
		if (true == dbRet) {
			mDbResult = mDb.getResultTable();
			
			if (null != mDbResult) {
				bssidStr = mDbResult[0][0];
				// The first cell of the first row is the stored policy code, and a non-numeric
				// value throws NumberFormatException here.
				checkDBRet = Integer.parseInt(bssidStr);
			}
		}
		
		return checkDBRet;
	}
	
	/**
	 * maxCheck stays 0 unless the list for this decision already holds 500 or more entries, and
	 * the insert runs only when maxCheck is not negative. A block decision removes the network
	 * whether or not the insert ran.
	 */
	private int insertAPList(String action, String ssid, String bssid, int apId) {
		
		int maxCheck = 0;		
		
		boolean dbRet = mDb.DbProcess(mCtx, V3MCommon.SQLID_NM_SELECT_POLICY_COUNT, new String[] { action });
		if (true == dbRet) {
			String[][] dbResultTable = mDb.getResultTable();
			if (null != dbResultTable) {
				int listCount = Integer.parseInt(dbResultTable[0][0]);
				// 500 entries is the limit; the allowed and the blocked list each report their own
				// full state, which selects the notice type shown.
				if (500 <= listCount) {
					if (V3MCommon.NETMONITOR_POLICY_WHITE == Integer.parseInt(action)) {
						maxCheck = V3MCommon.NETMONITOR_FULL_WHITE;
					}
					if(V3MCommon.NETMONITOR_POLICY_BLACK == Integer.parseInt(action)) {
						maxCheck = V3MCommon.NETMONITOR_FULL_BLACK;
					}
				}
			}
		}
		
		if(0 <= maxCheck) {
			mDb.DbProcess(mCtx, V3MCommon.SQLID_NM_INSERT_POLICY, new String[]{ssid, bssid, action});
		}
		
		if(V3MCommon.NETMONITOR_POLICY_BLACK == Integer.parseInt(action)) {
			removeWifiWithScan(apId);
		} 
		
		return (maxCheck);
	}
	
	private void over500Dialog(int action) {
		
		if(V3MCommon.NETMONITOR_FULL_WHITE == action) {
			Intent resultIntent = new Intent(mCtx, netManagerNotiDialog.class);
			resultIntent.putExtra("nmnotidialogtype", V3MCommon.AHN_NM_3G_NOTIFICATION_WHITE500);
			// FLAG_ONE_SHOT lets this pending intent be sent only once, and sending it starts the
			// notice activity with the list-full type.
			PendingIntent pendingIntent = PendingIntent.getActivity(mCtx, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT);
						
			try {
				pendingIntent.send();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			
		if(V3MCommon.NETMONITOR_FULL_BLACK == action) {
			Intent resultIntent = new Intent(mCtx, netManagerNotiDialog.class);
			resultIntent.putExtra("nmnotidialogtype", V3MCommon.AHN_NM_3G_NOTIFICATION_BLACK500);
			PendingIntent pendingIntent = PendingIntent.getActivity(mCtx, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT);
			
			try {
				pendingIntent.send();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
	}
	
	protected class doBackgroundJob extends AsyncTask<String, Integer, Integer> {
				
		@Override        
		protected Integer doInBackground(String... params) {
			
			// The params are {task kind, broadcast action, network state}, and the state is read
			// only by the state-change branch.
			if(params[0].equals(V3MCommon.NETMONITOR_CHECK_APLIST)) {
				if(params[1].equals(V3MCommon.NETMONITOR_WIFI_SUPPLICANT)) {
					
					WifiManager wifiManage = (WifiManager)mCtx.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = wifiManage.getConnectionInfo();
					String apSSID = wifiInfo.getSSID();
					String apMac = wifiInfo.getBSSID();
					int apId = wifiInfo.getNetworkId();

					if (WifiConfiguration.INVALID_NETWORK_ID != apId) {			
						if (null != apSSID && null != apMac) {
														
							// The BSSID is upper-cased before lookup, so stored entries must be
							// upper-case to match.
							apMac = apMac.toUpperCase();
							int r = checkDB(apSSID, apMac);					
							
							if (V3MCommon.NETMONITOR_POLICY_BLACK == r) {							
								boolean removeRet = wifiManage.removeNetwork(apId);
								if(false == removeRet)
								{
									boolean disableRet = wifiManage.disableNetwork(apId);
									if(false == disableRet) {
										wifiManage.disconnect();
									}
								}
								wifiManage.startScan();							
							}
						}
					}
				}
				
				if(params[1].equals(V3MCommon.NETMONITOR_WIFI_STATECHANGE)) {
					
					String stateInfo = params[2];
					WifiManager wifiManage = (WifiManager)mCtx.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = wifiManage.getConnectionInfo();
					String apSSID = wifiInfo.getSSID();
					String apMac = wifiInfo.getBSSID();
					int apId = wifiInfo.getNetworkId();
	
					if (WifiConfiguration.INVALID_NETWORK_ID != apId) {
						if(null != apSSID && null != apMac) {
							
							apMac = apMac.toUpperCase();							
							 
							int r = checkDB(apSSID, apMac);					
							if(V3MCommon.NETMONITOR_POLICY_BLACK == r) {
								boolean removeRet = wifiManage.removeNetwork(apId);
								if(false == removeRet)
								{
									boolean disableRet = wifiManage.disableNetwork(apId);
									if(false == disableRet) {
										wifiManage.disconnect();
									}
								}
								wifiManage.startScan();
							}						
							
							// Only a network with no stored decision that has finished connecting
							// brings up the prompt; allowed networks pass with no action.
							if(V3MCommon.NETMONITOR_POLICY_UNKNOWN == r) {
								if(true == stateInfo.equals("CONNECTED")) {
									popupDialog(apSSID, apMac, apId);
								}					
							} 
						}					
					}				
				}			
			}
			
			// Nothing uses this task's result.
			return 0;
		}
	}
}
