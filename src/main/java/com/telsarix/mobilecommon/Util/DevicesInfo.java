/*
 * Collects device facts for callers: connectivity, build and OS values, telephony identifiers, a
 * device-type code and lists of storage mount points. Two pieces of static state are kept. The
 * device type is computed once and then served from cache. The candidate mount-point list is built
 * on the first getCurrentStorageMountPoints call from environment variables and /etc/vold.fstab,
 * and that method then keeps only the candidates that /proc/mounts shows as mounted. processOpen
 * runs an external command and returns its standard output as an in-memory stream.
 */
package com.telsarix.mobilecommon.Util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.telsarix.mobilecommon.Util.Log.ahnLog;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.StringTokenizer;

public class DevicesInfo 
{
    /**
     * Starts at DEVICE_TYPE_NOT_DETERMINED, and getDeviceType overwrites it once with a nonzero
     * code and never resets it, so later calls ignore their context.
     */
    private static int DeviceType = CommonUtilValue.DEVICE_TYPE_NOT_DETERMINED;
    /**
     * Filled from getStorageMountPoints the first time getCurrentStorageMountPoints runs and not
     * refreshed afterwards, so storage described later is never a candidate.
     */
    private static ArrayList<String> mount_points = null;
    
    public static boolean getDevicesNetworkState(Context aContext)
	{
    	ConnectivityManager mgr = (ConnectivityManager)aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo networkInfo = mgr.getActiveNetworkInfo();
    	
		boolean ret = false;
		if(networkInfo != null && networkInfo.isConnected()){
			ret = true;
		}else{
			ret = false;
		}
		
		return ret;
	}
    
    public static int getDevicesNetwork(Context aContext)
	{
    	// Result codes: -1 when no active network is connected, 1 when the Wi-Fi network is
    	// connected or connecting, and 0 otherwise, including devices that report no Wi-Fi network
    	// info. Example: active mobile data with Wi-Fi off gives 0.
    	int result = -1;
    	
    	ConnectivityManager mgr = (ConnectivityManager)aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo networkInfo = mgr.getActiveNetworkInfo();
    	
    	if(networkInfo != null && networkInfo.isConnected()) {
    		
    		if(mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null){
        		boolean isWifi = mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
        		
            	if(true == isWifi){
            		result = 1;
            	}else{
            		result = 0;
            	}	
        	}else {
        		result = 0;
        	}
    		
    	}
    		
		return result;
	}
    
    public static String getModelName(boolean aSpaceState)
	{
		// With aSpaceState true, every space becomes a hyphen, e.g. a model "Model X 2" becomes
		// "Model-X-2".
		return true == aSpaceState ? 
				Build.MODEL.replaceAll(" ", "-") : 
				Build.MODEL;
	}
    
    public static String getAndroidOSVersion()
	{
		return Build.VERSION.RELEASE;		
	}
    
    public static int getIntegerAndroidOSVersion()
	{	
    	return Build.VERSION.SDK_INT;
	}
    
    public static String getDeviceOperator(Context aCtx)
	{
		TelephonyManager telMgr = (TelephonyManager)aCtx.getSystemService(Context.TELEPHONY_SERVICE);
		return telMgr.getNetworkOperator();
	}
    
    public static String getDeviceIdImei(Context aCtx)
   	{
       	TelephonyManager telMgr = (TelephonyManager)aCtx.getSystemService(Context.TELEPHONY_SERVICE);
   		return telMgr.getDeviceId();
   	}
    
    public static String getWifiMacAddress(Context aCtx){
    	WifiManager wifiManage = (WifiManager) aCtx.getSystemService(Context.WIFI_SERVICE);
    	WifiInfo wifiInfo = wifiManage.getConnectionInfo();
    	
    	return wifiInfo.getMacAddress();
    }
    
    public static String getDevicePhoneNumber(Context aCtx)
   	{
       	TelephonyManager telMgr = (TelephonyManager)aCtx.getSystemService(Context.TELEPHONY_SERVICE);
   		return telMgr.getLine1Number();
   	}
    
    public static int getSimStatus(Context aCtx)
  	{
    	TelephonyManager telMgr = (TelephonyManager)aCtx.getSystemService(Context.TELEPHONY_SERVICE);
  		return telMgr.getSimState();
  	}
     
    public static String getSimSerialNumber(Context aCtx)
  	{
    	TelephonyManager telMgr = (TelephonyManager)aCtx.getSystemService(Context.TELEPHONY_SERVICE);
    	String simSerialNumber = null;
    	// The serial is requested only when the SIM is ready, and any other SIM state returns
    	// null. getIMSI applies the same gate.
    	if(TelephonyManager.SIM_STATE_READY == telMgr.getSimState()){    		
    		simSerialNumber = telMgr.getSimSerialNumber() ;    	
    	}
    	
  		return simSerialNumber;
  	}
    
    public static String getIMSI(Context aCtx)
  	{
    	TelephonyManager telMgr = (TelephonyManager)aCtx.getSystemService(Context.TELEPHONY_SERVICE);
    	String imsi = null;
    	if(TelephonyManager.SIM_STATE_READY == telMgr.getSimState()){    		
    		imsi = telMgr.getSubscriberId();    		
    	}
    	
    	return imsi;
  	}
    
    public static int getDeviceType(Context ctx) 
	 {
    	// cached after the first lookup
    	if( DeviceType != CommonUtilValue.DEVICE_TYPE_NOT_DETERMINED ){
    		return DeviceType ;
    	}

    	TelephonyManager tm = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
    	// Whichever branch runs, one of three nonzero codes is stored, so this detection happens
    	// only on the first call. A null TelephonyManager also lands in the Wi-Fi-only branch.
    	if( ( tm != null ) && ( tm.getDeviceId() != null)  ) {
    		// IMEI is not null
    		if( tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE ) {
    			DeviceType = CommonUtilValue.DEVICE_TYPE_DATAONLY ;
    		} else { // GSM or CDMA
    			DeviceType = CommonUtilValue.DEVICE_TYPE_PHONE ;
    		}
    	} else {
    		// IMEI : null => Wi-Fi only device
    		DeviceType = CommonUtilValue.DEVICE_TYPE_WIFI ;
    	}    	
    	
    	return DeviceType ; 
	 }
    
    // 값을 가져오지 못할 경우에는 null을 반환 한다.
    public static InputStream processOpen( String[] aCommand )
    {
    	InputStream result = null;
    	try{
    		// A failing exec or read is swallowed by the outer catch and leaves result null. Only
    		// standard output is captured, and the exit code is not examined.
    		Process ps = Runtime.getRuntime().exec(aCommand);
    		// the output is read before waiting, so that a full pipe can't block the command
    		ByteArrayOutputStream out = new ByteArrayOutputStream();
    		InputStream in = ps.getInputStream();
    		byte[] buf = new byte[4096];
    		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
    		result = new ByteArrayInputStream(out.toByteArray());

    		try {
    			// If waiting is interrupted, the output already captured is discarded and null is
    			// returned.
    			ps.waitFor();
    		} catch (Exception e) {
    			result = null;
    		}
    	}
    	catch(Exception e){
    	};

    	return result;
    }
    
    public static ArrayList<String> getCurrentStorageMountPoints()
    {
    	ArrayList<String> ret = new ArrayList<String>();
    	
    	if(mount_points == null) {
    		mount_points = getStorageMountPoints();
    	}
    	
    	try{
    		// /proc/mounts 에 마운트 되어 있는 정보를 가져온다.
    		FileReader fr = new FileReader("/proc/mounts");
    		BufferedReader br = new BufferedReader(fr);
    		String str = null;
    		while ((str = br.readLine()) != null) {
    			if( str.trim().length() != 0 ) {
    				StringTokenizer tok = new StringTokenizer(str, " \t\n");	//1.mounted_file,2.mounted_point,3.system_type,4.attr_setting
    				if( tok.hasMoreElements() ) {
    					// /dev/block/vold/179:0 /mnt/sdcard vfat rw,dirsync,nosuid,nodev,noexec,relatim,uid=1000,gid=1015,fmask=0602,dmask=0602,allow_utime=0020,codepage=cp949,iocharset=utf8,shortname=mixed,utf8,errors=rename_ro
    					String mounted_file		= tok.nextToken().trim();
    					String mounted_point 	= null;
    					// Only entries whose device field starts with /dev/fuse, /dev/block or
    					// /mnt/media_rw are considered.
    					if( mounted_file != null && ( mounted_file.startsWith("/dev/fuse") || mounted_file.startsWith("/dev/block") || mounted_file.startsWith("/mnt/media_rw") ) 
    							&& tok.hasMoreElements() ) {
    						mounted_point = tok.nextToken().trim();
    						// The mount point is kept only if a filesystem-type token follows it
    						// and it is among the candidates, and duplicates are skipped. With the
    						// sample line above, /mnt/sdcard is added when the candidates contain
    						// it.
    						if(mounted_point != null && tok.hasMoreElements() && true == mount_points.contains(mounted_point)) {
    							if(!ret.contains(mounted_point)){
    								ret.add(mounted_point);
    							}
    						}
    					}
    				}
    			}
    		}

    		br.close();
    	}catch(Exception e){
    	}

    	// An empty result is reported as null, so callers must check for null rather than size
    	// zero. Failing to open /proc/mounts also gives null.
    	if(ret.isEmpty()){
    		ret = null;
    	}

    	return ret;
    }
    
    /**
     * Gathers the values of SECONDARY_STORAGE and of every variable whose name starts with
     * EXTERNAL_ADD_, each value once. Values are not split, so a colon-separated value stays one
     * entry.
     */
    private static ArrayList<String> getMountPointsFromEnvValues()
    {
    	ArrayList<String> envMount = new ArrayList<String>();
    	
    	Map<String, String> env = System.getenv();
    	for(String envName : env.keySet()) {
    		if( (envName.equals("SECONDARY_STORAGE") || envName.startsWith("EXTERNAL_ADD_")) && !envMount.contains(env.get(envName)) ){
    			envMount.add(env.get(envName));
    		}
    	}
    	
    	return envMount;
    }
    
    public static ArrayList<String> getStorageMountPoints() 
	 {
    	ArrayList<String> retInfo = new ArrayList<String>();
   		ArrayList<String> DEV_MOUNTS = new ArrayList<String>();
   		DEV_MOUNTS.add("dev_mount");
		DEV_MOUNTS.add("dev_media");
	  		
   		// Environment candidates come first, then fstab entries in file order, and any value
   		// already in the list is not added again.
   		retInfo.addAll(getMountPointsFromEnvValues());
   		
   		try {
   			FileReader fr = new FileReader("/etc/vold.fstab"); 
   			BufferedReader br = new BufferedReader(fr);
   			String str = null;
   			while ((str = br.readLine()) != null) {
   				if( ( str.trim().startsWith("#") )  || ( str.length() == 0 ) )
   				// # 및 공백 라인 버림
   					continue;
   				
   				StringTokenizer tok = new StringTokenizer(str, " \t\n");	//1.token,2.mount_dir,3.device_node
   				if( tok != null && tok.hasMoreElements() ) {
   					String mount_dir = null;
   					//( dev_mount  or dev_media )
   					String first_tok = tok.nextToken().trim();
   					for( int i = 0 ; i < DEV_MOUNTS.size() ; i++ ) {
   						String DEV_MOUNT_LINE = DEV_MOUNTS.get(i);
          
   						// A line qualifies when its first token equals dev_mount or dev_media,
   						// ignoring case. The second token is read and then replaced by the third,
   						// and the third is what gets stored.
   						if( first_tok.equalsIgnoreCase(DEV_MOUNT_LINE) && tok.hasMoreElements() ) {    
   							mount_dir = tok.nextToken().trim();

   							if( mount_dir != null && tok.hasMoreElements() ) {
   								mount_dir = tok.nextToken().trim();

   								// ':' 뒤의 문자열은 잘라낸다.
   								if(mount_dir != null){
   									// Only the text before the first ':' is kept, e.g.
   									// "/mnt/sdcard:auto" becomes "/mnt/sdcard".
   									StringTokenizer tok2 = new StringTokenizer(mount_dir, ":");
   									try {
   										if( tok2.hasMoreElements() ) {    
   											mount_dir = tok2.nextToken().trim();
   										}
   									} catch( Exception e ) {
   									}                           
   	                        
   	                        // retInfo에 한번만 넣는다.
   	                            if(!retInfo.contains(mount_dir)){
   	                            	retInfo.add(mount_dir);	// mount_dir
   	                            }
   									
   								}
   								// Leaves the DEV_MOUNTS loop once the line has matched, so each
   								// line contributes at most one entry.
   								break;
   							}
   						}
   					}
   				}           
   			}

        br.close();
   		} catch( Exception e ) {
    	// Any failure, including a missing /etc/vold.fstab, is logged, and the environment
    	// candidates plus any fstab entries read so far are returned.
    	ahnLog.d("FileObserver", "Can't read fstab");;
   		}
   		return retInfo ; 
	 }
}
