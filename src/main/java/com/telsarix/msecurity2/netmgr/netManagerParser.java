/*
 * Collects cumulative received and sent byte counts for Wi-Fi and for mobile data. doAnalysis
 * first zeroes the four totals. On newer platforms it then reads them from TrafficStats; on older
 * ones it reads /proc/net/dev into a list of per-interface entries and adds up the entries whose
 * names belong to each network type. The interface names for a type are found by comparing each
 * interface's IPv4 address with the current Wi-Fi address, and are cached in preferences as one
 * ';'-joined string. When a cached set matches no entry, the cache is cleared and discovery runs
 * again. The getters report the totals from the last doAnalysis call.
 */
package com.telsarix.msecurity2.netmgr;

import android.content.Context;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.telsarix.mobilecommon.Util.DevicesInfo;
import com.telsarix.mobilecommon.Util.PreferenceMgr.PreferenceMgr;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.http.conn.util.InetAddressUtils;

public class netManagerParser
{
	private Context mCtx;
	private PreferenceMgr mSetMgr;
	/**
	 * Rebuilt on each /proc read, with one entry per interface row holding the name and the
	 * received and transmitted byte fields as text.
	 */
	private ArrayList<procItem> mProcItemList;
	
	private long mWifiRecv;
	private long mWifiSend;
	private long mMobileRecv;
	private long mMobileSend;
	
	/**
	 * Type codes that select the counters, the preference key and the default interface names used
	 * by the helpers below.
	 */
	private final int TYPE_WIFI = 0;
	private final int TYPE_MOBILE = 1;

	public netManagerParser(Context ctx)
	{
		mCtx = ctx;
		mProcItemList = new ArrayList<procItem>();
		mSetMgr = new PreferenceMgr(mCtx);
		mWifiRecv = 0;
		mWifiSend = 0;
		mMobileRecv = 0;
		mMobileSend = 0;
	}
	
	public boolean doAnalysis()
	{
		boolean ret = true;
		
		// Zeroed first because the /proc path adds into these fields rather than assigning them.
		mWifiRecv = 0;
		mWifiSend = 0;
		mMobileRecv = 0;
		mMobileSend = 0;
		
		// Above Eclair MR1 the platform counters are used; otherwise /proc/net/dev is parsed.
		// Negative results (counter unsupported) are clamped to 0.
		if(Build.VERSION_CODES.ECLAIR_MR1 < DevicesInfo.getIntegerAndroidOSVersion())
		{
			long tempValue;
			
			tempValue = TrafficStats.getMobileRxBytes();
			if(0 > tempValue) mMobileRecv = 0;
			else mMobileRecv = tempValue;
			
			tempValue = TrafficStats.getMobileTxBytes();
			if(0 > tempValue) mMobileSend = 0;
			else mMobileSend = tempValue;
			
			// Wi-Fi is taken as everything not counted as mobile: for example, 5000 total bytes
			// received minus 1200 mobile bytes gives 3800.
			tempValue = (TrafficStats.getTotalRxBytes() - TrafficStats.getMobileRxBytes());
			if(0 > tempValue) mWifiRecv = 0;
			else mWifiRecv = tempValue;
			
			tempValue = (TrafficStats.getTotalTxBytes() - TrafficStats.getMobileTxBytes());		
			if(0 > tempValue) mWifiSend = 0;
			else mWifiSend = tempValue;
		}
		else
		{			
			ret = loadProcData();
			// If the read fails, both types are skipped, all four totals stay 0 and false is
			// returned.
			if(true == ret) {
				getUsage(TYPE_WIFI);
				getUsage(TYPE_MOBILE);
			}
		}
		
		return ret;
	}
	
	public String getWifiRecv() {
		return Long.toString(mWifiRecv);
	}
	
	public String getWifiSend() {
		return Long.toString(mWifiSend);
	}
	
	public String getMobileRecv() {
		return Long.toString(mMobileRecv);
	}
	
	public String getMobileSend() {
		return Long.toString(mMobileSend);
	}	
	
	public String getPrefFormString() {
		// The order is mobile send, mobile receive, Wi-Fi send, Wi-Fi receive, with a leading
		// colon; for example, 10, 20, 30 and 40 give ":10:20:30:40".
		String retStr = ":" + mMobileSend + ":" + mMobileRecv + ":" + mWifiSend + ":" + mWifiRecv;
		return retStr;
	}
	
	private long getLongFromString(String str)
	{
		// A missing or non-numeric field counts as 0 instead of aborting the sum.
		try {
			return Long.parseLong(str);
		}
		catch(Exception e) {
			return 0;
		}		
	}	

	private String getInterfaceName(int type)
	{
		String interfaceName = null;
		
		switch(type)
		{
			case TYPE_WIFI:
				interfaceName = mSetMgr.getStringValue("nmfinditfnamewifi", null);
				// Nothing cached starts discovery, and its result is written back to the cache for
				// later calls.
				if(null == interfaceName) {
					interfaceName = findInterfaceName(type);
					mSetMgr.setStringValue("nmfinditfnamewifi", interfaceName);
				}
				break;			
			case TYPE_MOBILE:
				interfaceName = mSetMgr.getStringValue("nmfinditfname3g", null);
				if(null == interfaceName) {
					interfaceName = findInterfaceName(type);
					mSetMgr.setStringValue("nmfinditfname3g", interfaceName);
				}
				break;
			default:
				break;
		}
		
		return interfaceName;
	}		

	private HashSet<String> getInterfaceNameSet(int type)
	{
		HashSet<String> rtnInterfaceNameSet = new HashSet<String>();
		
		String prefInterfaceNames = getInterfaceName(type);
		if(null != prefInterfaceNames)
		{
			// Discovery can list one interface more than once when it has several IPv4 addresses,
			// and the set drops the duplicates.
			String[] tempInterfaceNames = prefInterfaceNames.split(";");
			for(String name : tempInterfaceNames) {
				rtnInterfaceNameSet.add(name);
			}
		}
		else
		{
			// With no cached or discovered names, a fixed list of common interface names is used
			// instead.
			switch(type)
			{
				case TYPE_WIFI:
				{
					rtnInterfaceNameSet.add("wlan0");
					rtnInterfaceNameSet.add("tiwlan0");
					rtnInterfaceNameSet.add("eth0");
					break;
				}
				case TYPE_MOBILE:
				{
					rtnInterfaceNameSet.add("rmnet0");  // mobile interface
					rtnInterfaceNameSet.add("pdp0");  // mobile interface
					rtnInterfaceNameSet.add("vsnet0");  // mobile interface
					rtnInterfaceNameSet.add("ppp0");
					break;
				}
				default: break;
			}
		}
		
		return rtnInterfaceNameSet;
	}	
	
	private void resetPreferenceData(int type)
	{
		switch(type)
		{
			case TYPE_WIFI:
				mSetMgr.setStringValue("nmfinditfnamewifi", null);
				break;			
			case TYPE_MOBILE:
				mSetMgr.setStringValue("nmfinditfname3g", null);
				break;
			default:
				break;
		}
	}

	private void calcUsageData(int type, procItem item)
	{
		switch(type)
		{
			case TYPE_WIFI:
				mWifiRecv = mWifiRecv + getLongFromString(item.mRecv);
				mWifiSend = mWifiSend + getLongFromString(item.mSend);
				break;
				
			case TYPE_MOBILE:
				mMobileRecv = mMobileRecv + getLongFromString(item.mRecv);
				mMobileSend = mMobileSend + getLongFromString(item.mSend);
				break;
				
			default :
				break; 
		}
	}
	
	/**
	 * Returns 0 when at least one /proc entry matched the type and -1 otherwise. On a miss the
	 * cached names may be stale, so the cache is cleared and the set is rebuilt, which reruns
	 * discovery, before a second pass; since the first pass matched nothing, no bytes are counted
	 * twice.
	 */
	private int getUsage(int type)
	{
		int ret = -1;
		
		HashSet<String> interfaceNameList = getInterfaceNameSet(type);
		Iterator<procItem> it = mProcItemList.iterator();
		while(it.hasNext())
		{
			procItem item = it.next();
			if(true == interfaceNameList.contains(item.mName))
			{
				calcUsageData(type, item);
				ret = 0;
			}
		}

		if(-1 == ret)
		{
			// Execute recalculation
			resetPreferenceData(type);
			interfaceNameList = getInterfaceNameSet(type);
			it = mProcItemList.iterator();
			while(it.hasNext())
			{
				procItem item = it.next();
				if(true == interfaceNameList.contains(item.mName))
				{
					calcUsageData(type, item);
					ret = 0;
				}
			}			
		}
		
		return ret;
	}	

	/**
	 * Builds the ';'-separated list that getInterfaceNameSet later splits: null plus "wlan0" gives
	 * "wlan0", and adding "eth0" then gives "wlan0;eth0".
	 */
	private String addInterfaceName(String allName, String name)
	{
		String ret = null;
		
		if(null == allName) {
			ret = name;
		}
		else {
			ret = allName + ";" + name;
		}
		
		return ret;
	}
	
	private String findInterfaceName(int type)
	{
		String ret = null;
		
		WifiManager mainWifi = (WifiManager)mCtx.getSystemService(Context.WIFI_SERVICE);
		WifiInfo  currentWifi = mainWifi.getConnectionInfo();
		
		int ipAddress = currentWifi.getIpAddress();
		// WifiInfo holds the IPv4 address with its first octet in the low byte, so 0x0101A8C0
		// formats as 192.168.1.1.
		String wifiIP = String.format("%d.%d.%d.%d", (ipAddress & 0xff), (ipAddress >> 8 & 0xff),	(ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
		
		try {		
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
				if (null == enumIpAddr) {
					continue;
				}
				while (enumIpAddr.hasMoreElements()) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						String sAddr = inetAddress.getHostAddress().trim();
						if (InetAddressUtils.isIPv4Address(sAddr)) {
							switch(type)
							{
								case TYPE_WIFI:
								{								
									if(true == sAddr.equals(wifiIP))
									{
										String interfaceName = intf.getName().trim();
										ret = addInterfaceName(ret, interfaceName);
									}
									break;
								}
								case TYPE_MOBILE:
								{
									if(false == sAddr.equals(wifiIP))
									{
										String interfaceName = intf.getName().trim();
										ret = addInterfaceName(ret, interfaceName);
									}
									break;
								}
								default: break;
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			// Any failure while listing interfaces discards the partial list, and the caller then
			// falls back to the default names.
			ret = null;
		}
	
		return ret;		
	}

	private boolean loadProcData()
	{
		boolean bRet = true;
		mProcItemList.clear();
		
		try {
			Runtime runtime = Runtime.getRuntime();
			Process proc = runtime.exec(new String[]{"cat", "/proc/net/dev"});

			InputStream is = proc.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr, 1024);

			while(true)
			{
				String line = br.readLine();
				if(line == null) break;
			
				// Only lines with a colon are interface rows; the heading lines of /proc/net/dev
				// have no colon.
				if (line != null && true == line.contains(":")) {
					parsingProcData(line);
				}
			}
			br.close();
			proc.destroy();
		}
		catch(Exception e)
		{
			bRet = false;
		}

		return bRet;
	}
	
	/**
	 * Splits one row of the form "name: rx_bytes ... tx_bytes ...". The name is lower-cased and
	 * the first number is the received bytes; after skipping seven more receive columns, the ninth
	 * number is the transmitted bytes.
	 */
	private void parsingProcData(String line)
	{
		int index = 0;

		// start parsing info
		int endIdx = line.indexOf(":");
		String name = line.substring(0, endIdx).trim().toLowerCase();

		index = endIdx + 1;
		String content = line.substring(index).trim();

		endIdx = content.indexOf(" ");
		String RxBytes = content.substring(0, endIdx);

		// Each step below drops the current leading token and trims the spaces, moving one column
		// forward.
		index = endIdx;
		content = content.substring(index).trim();
		endIdx = content.indexOf(" ");

		index = endIdx;
		content = content.substring(index).trim();
		endIdx = content.indexOf(" ");

		index = endIdx;
		content = content.substring(index).trim();
		endIdx = content.indexOf(" ");

		index = endIdx;
		content = content.substring(index).trim();
		endIdx = content.indexOf(" ");

		index = endIdx;
		content = content.substring(index).trim();
		endIdx = content.indexOf(" ");

		index = endIdx;
		content = content.substring(index).trim();
		endIdx = content.indexOf(" ");

		index = endIdx;
		content = content.substring(index).trim();
		endIdx = content.indexOf(" ");

		index = endIdx;
		content = content.substring(index).trim();
		endIdx = content.indexOf(" ");
		
		String TxBytes = content.substring(0, endIdx);

		// put data to list
		mProcItemList.add(new procItem(name, RxBytes, TxBytes));		
	}	
	
	private class procItem
	{
		public String mName;
		public String mRecv;
		public String mSend;
		
		public procItem(String name, String recv, String send)
		{
			mName = name;
			mRecv = recv;
			mSend = send;
		}
	}
}
