/*
 * Wraps the native engine manager library behind Java methods that catch every Throwable and
 * return -2, null or a default string instead. Engine state is kept in statics shared by all
 * instances: the application context, a multi-process flag from the manifest metadata, and the
 * modification times of the .so and .v3d files in the internal directory. loadSmartEngine must run
 * first to set the context. After that, most calls first run reloadIfChangedUnexpectedly, which in
 * multi-process mode reloads the engine when those files have changed on disk.
 */
package com.telsarix.mobilecommon.AntiVirus;

import android.content.Context;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;

import com.telsarix.mobilecommon.Util.Internal.InternalManager;

import java.io.File;
import java.util.HashMap;

public class AVEngInterface {
	
	public final static int SUCCESS = 0;
	public final static int EAGAIN = -11;
	public final static int EINVAL = -22;
	public final static int ENOENT = -2;
	public final static int EBUSY = -3;
	public final static int FAIL = -1;
	public final static int EALREADY = -114;
	public final static int ECANCEL = -100;
	
	/**
	 * Set once, on the first loadSmartEngine, from the boolean metadata key multi-process. A
	 * missing metadata bundle or a missing key leaves it false. Only when it is true do calls
	 * check the engine files for changes.
	 */
	private static boolean multi_process = false;
	private static Context context = null;
	/**
	 * Maps each .so and .v3d file name in the internal directory to its lastModified time. It is
	 * filled after the first successful load and after each reload, and it is the baseline
	 * isModifiedUnexpectedly compares against.
	 */
	private static HashMap<String,Long> mtimes=new HashMap<String, Long>();
	
	private native int loadEngine(String aV3MobileNPath, String aV3MobileDPath, String aEnginePath);
	private native int updateRule(String aRulePath);
	private native int unloadEngine();
	private native String getEngineVersion();
	private native String[] getFileList(String aDstPath);
	private native String scanFile(String aFilePath, int aScanMode, int aInRemoteMode);
	private native String scanFile2(String aFilePath, int aScanMode);
	private native String scanFileBySha1(byte[] aFileSha1, int aScanMode, int aInRemoteMode);
	private native int loadEngine3(Context aContext, String aEnginePath);
	private native String scanFile3(String aFilePath, int aInRemoteMode, int aScanMode);
	private native int scanFiles3(int aIsAppsBackupPath, String aDirPath, int aScanMode, AVScanListResult aListResult, Context aContext);
	private native String getEngManagerVersion();
	private native int cancelScanFiles();
	private native String nativeReadScanStatus();

	static {
		// A failed library load is swallowed here. Each later native call then throws
		// UnsatisfiedLinkError, which the wrapper's catch turns into its failure value.
		try {
			System.loadLibrary("avenginemanager");
		} catch (Throwable e) {	}
	}
	
	@Deprecated
	public int loadAVEngine(String aV3MobileNPath, String aV3MobileDPath, String aEnginePath) {
		int isReturn = -2;
		try{
			isReturn = loadEngine(aV3MobileNPath, aV3MobileDPath, aEnginePath);
		} catch(Throwable e) {
			return isReturn;
		}
		return isReturn;
	}
	
	/**
	 * Only the first call stores the application context and reads the metadata flag, so later
	 * calls keep that first context for reloads even though loadEngine3 gets the context passed
	 * in. Any Throwable, including one from a null context, gives -2.
	 */
	public int loadSmartEngine(Context context, String enginePath) {
		int isReturn = -2;
		try{
			if (AVEngInterface.context == null) {
				AVEngInterface.context = context.getApplicationContext();
				try {
					PackageManager pm = AVEngInterface.context.getPackageManager();
					PackageItemInfo pinfo =  pm.getPackageInfo(AVEngInterface.context.getPackageName() , PackageManager.GET_META_DATA).applicationInfo;
					multi_process=pinfo.metaData.getBoolean("multi-process");
				} catch(Exception e){
					multi_process=false;
				}
			}
			isReturn = loadEngine3(context, enginePath);
			
			// The baseline times are taken once, after the first non-negative load; reloads
			// refresh them in reloadIfChangedUnexpectedly.
			if (isReturn >= 0 && mtimes.isEmpty() == true) {
				updateFilesMtime();
			}
			
		} catch(Throwable e) {
			return -2;
		}
		return isReturn;		
	}
	
	public int updateSignatureRule(String aRulePath) {
		int isReturn = -2;
		try{
            isReturn = reloadIfChangedUnexpectedly();
            if (isReturn < 0)
            	return isReturn;
			isReturn = updateRule(aRulePath);
				
		} catch(Throwable e) {
			return -2;
		}
		return isReturn;
	}
	
	/**
	 * Retries the native unload every 300 ms for as long as it returns EBUSY, ignoring interrupts,
	 * so it can block indefinitely. Any other native result yields 0, whether it signals an error
	 * or not; only a Throwable gives -2.
	 */
	public int unloadAVEngine() {
		int isReturn = 0;
		try{
            while(unloadEngine()==EBUSY){
            	try {
					Thread.sleep(300);
				} catch (InterruptedException e) {}
            }
		} catch(Throwable e) {
			isReturn = -2;
			return isReturn;
		}
		return isReturn;
	}
	
	public int cancelNativeScanFiles() {
		int isReturn = -2;
		try {
            isReturn = reloadIfChangedUnexpectedly();
            if (isReturn < 0)
            	return isReturn;
            isReturn = cancelScanFiles();            
		} catch (Throwable e) {
			return -2;
		}
		return isReturn;		
	}
	
	@Deprecated
	public String checkMalwareFile(String aFilePath, int aScanMode, int aInRemoteMode) {
		String malwareState = null;
		
		try{
			malwareState = scanFile(aFilePath, aScanMode, aInRemoteMode);
		} catch(Throwable e) {
			return malwareState;
		}
		
		return malwareState;
	}
	
	@Deprecated
	public String checkMalwareFile2(String aFilePath, int aInRemoteMode) {
		String malwareState = null;
		
		try{
			malwareState = scanFile2(aFilePath, aInRemoteMode);
		} catch(Throwable e) {
			return malwareState;
		}
		
		return malwareState;
	}
	
	@Deprecated
	public String checkDexMemory(byte[] aFileSha1, int aScanMode, int aInRemoteMode) {
		String malwareState = null;
		
		try{
			malwareState = scanFileBySha1(aFileSha1, aScanMode, aInRemoteMode);
		} catch(Throwable e) {
			return malwareState;
		}
		
		return malwareState;
	}
	
	@Deprecated
	public String getAntiVirusEngineVersion() {
		String version = null;
		try{
			version = getEngineVersion();
		} catch (Throwable e) {
			return version;
		}
		return version;
	}
	
	public String getSignatureVersion(){
		String version = null;
		try {
			int ret = reloadIfChangedUnexpectedly();
			if (ret >= 0)
				version = getEngineVersion();
			
		} catch (Throwable e) {
			return version;
		}
		return version;
	}
		
	public String[] getDetectFileList(String aDstPath) {
		String[] dstFileList = null;
		try {
            dstFileList = getFileList(aDstPath);
		} catch(Throwable e) {
			return dstFileList;
		}
		return dstFileList;
	}
	
	/**
	 * Failures come back in the same string form as a scan result: the error code followed by
	 * three bars, e.g. a reload returning -2 gives "-2|||". The native call takes remote mode
	 * before scan mode.
	 */
	public String scanSingleFile(String aFilePath, int aInRemoteMode, int aScanMode) {
		String malwareState = null;
		try{
            int ret = reloadIfChangedUnexpectedly();
            if (ret < 0)
            	malwareState = String.valueOf(ret)+"|||";
            else
            	malwareState = scanFile3(aFilePath, aInRemoteMode, aScanMode);
		} catch(Throwable e) {
			malwareState = String.valueOf(-2)+"|||";
		}
		return malwareState;
	}
	
	public int scanFiles(int aIsAppsBackupPath, String aDirPath, int aScanMode, AVScanListResult aListResult, Context aContext) {
		int scanResult = -2;
		try{
			int ret = reloadIfChangedUnexpectedly();
            if (ret < 0)
            	return ret;
			scanResult = scanFiles3(aIsAppsBackupPath, aDirPath, aScanMode, aListResult, aContext);
				
		} catch(Throwable e) {
			return scanResult;
		}
		return scanResult;
	}

	public String getEngineManagerVersion() {
		String version = null;
		try {
			version = getEngManagerVersion();
		} catch(Throwable e) {
			return version;
		}
		return version;
	}
	
	/**
	 * If the native call throws, the default "0|0" is returned unchanged.
	 */
	public String readScanStatus() {
		String ret = "0|0";
		try {
			ret = nativeReadScanStatus();
		} catch(Throwable e) {
			return ret;
		}
		return ret;		
	}
	
	/**
	 * Returns true as soon as a .so or .v3d file has no recorded time or a time different from its
	 * current lastModified, e.g. a newly added file. Files that disappeared from the directory are
	 * not noticed. A null from listFiles throws NullPointerException, which the public callers
	 * catch.
	 */
	private boolean isModifiedUnexpectedly() {
		String localPath = InternalManager.getInternalDir(context, null);
		if (!localPath.endsWith("/"))
			localPath = localPath + "/";
		 
		File files_dir = new File(localPath);	
				 
		for (File f : files_dir.listFiles()) {
			if ( f.exists() && f.isFile() ) {					
				if (f.getName().endsWith(".so") || f.getName().endsWith(".v3d")) {
					Long mtime = mtimes.get(f.getName());					
					if (mtime != null && mtime.longValue() == f.lastModified()) {
						continue;
					} 						
					return true;
				}
			}			
		}
		return false;
	}
	
	/**
	 * Runs under the class lock, so only one thread checks and reloads at a time. Returns 0 when
	 * nothing changed, when not in multi-process mode, or after a successful reload; otherwise it
	 * returns the negative load result.
	 */
	private int reloadIfChangedUnexpectedly() {
		int ret = 0;
		synchronized(AVEngInterface.class){
			if (multi_process == true && isModifiedUnexpectedly() == true) {
				String localPath = InternalManager.getInternalDir(context, null);
				if (!localPath.endsWith("/"))
					localPath = localPath + "/";
				unloadAVEngine();
				ret = loadSmartEngine(context, localPath);
				if (ret >= 0) {
					// loadSmartEngine records times only while the map is empty, so the new times
					// must be taken here or every later call would trigger another reload.
					updateFilesMtime();
					ret = 0;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Overwrites the entries for files present now; entries for deleted files stay in the map.
	 */
	private void updateFilesMtime() {
		String localPath = InternalManager.getInternalDir(context, null);
		if (!localPath.endsWith("/"))
			localPath = localPath + "/";
		
		File files_dir = new File(localPath);	
		
		for (File f : files_dir.listFiles()) {
			if ( f.exists() && f.isFile() ) {					
				if (f.getName().endsWith(".so") || f.getName().endsWith(".v3d")) {
					mtimes.put(f.getName(), f.lastModified());
				} 						
			}			
		}
	}
}
