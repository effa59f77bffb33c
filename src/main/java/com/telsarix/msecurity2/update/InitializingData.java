/*
 * Extracts asset files from the app's own APK into private storage, then seeds preferences with
 * product and engine versions. startInitData passes each zip entry to updateFileInfoCheck, which
 * copies assets that have no up-to-date local copy into the files directory and the update
 * directory, and puts the build file into the patch directory too. Only if extraction succeeds
 * does it set defaults, parse bldinfo.ini, load the engine to read its signature version, and
 * raise the initialzingstate flag. deleteLocalFile clears that flag and removes the copied files
 * except ams.dsr. One shared instance holds the Context and PreferenceMgr, and both public methods
 * synchronize on it.
 */
package com.telsarix.msecurity2.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.telsarix.mobilecommon.AntiVirus.AVEngInterface;
import com.telsarix.mobilecommon.Util.DevicesInfo;
import com.telsarix.mobilecommon.Util.Internal.InternalManager;
import com.telsarix.mobilecommon.Util.Parser.INIFileParser;
import com.telsarix.mobilecommon.Util.PreferenceMgr.PreferenceMgr;
import com.telsarix.msecurity2.main.V3MCommon;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class InitializingData 
{
	private final String TAG = "V3 Mobile 2.0 for ALJ/InitializingData";
	
	/* apk file의 asset folder */
	private final String ASSETFOLDER = "asset";

	/* 사용하는 Private Directory */
	private final String PRVIATE_UPDATE_DIR = "update";
	private final String PRVIATE_PATCH_DIR = "patch";

	/* Product 정보 Tag */
	private final String BUILD_FILE = "bldinfo.ini";
	/**
	 * Older capitalized name of the build file, deleted whenever bldinfo.ini is extracted.
	 */
	private final String BUILD_FILE_PRE = "BldInfo.ini";
	/**
	 * Kept out of the update directory on extraction and spared by deleteLocalFile.
	 */
	private final String AMS_DSR = "ams.dsr";
	
	private final String BUILD_SECTION = "Build";
	private final String BUILD_STATE = "State";
	private final String BUILD_BUIDLNUMBER = "BuildNumber";
	
	/**
	 * volatile, so the double-checked locking in getInstance publishes a fully built instance.
	 */
	private static volatile InitializingData instance = null;
	
	private Context mContext = null;
	private PreferenceMgr mPrferenceMgr = null;
	
	private InitializingData(Context aCtx) {
		mContext = aCtx;
		mPrferenceMgr = new PreferenceMgr(aCtx);
	}
	
	/**
	 * The first caller's Context is kept, and later calls return the same instance and ignore
	 * their argument.
	 */
	public static InitializingData getInstance(Context aCtx) {
		if (instance == null) {
			synchronized (InitializingData.class) {
				if (instance == null) {
					instance = new InitializingData(aCtx);
				}
			}
		}
		return instance;
	}

	public synchronized void deleteLocalFile() {
		// Initializing 상태
		mPrferenceMgr.setBooleanValue("initialzingstate", V3MCommon.SET_OFF);
		
		// Delete update folder 
		File[] updateList = (mContext.getDir(PRVIATE_UPDATE_DIR, Context.MODE_PRIVATE)).listFiles();
		// listFiles returns null when the directory can't be read, and only its top-level entries
		// are deleted.
		if (updateList != null) {
			for (File file : updateList) {
				file.delete();
			}
		}
		
		// Delete file folder
		File[] filesList = mContext.getFilesDir().listFiles();
		if (filesList != null) {
			for (File file : filesList) {
				// 파일의 삭제 대상에서 ams.dsr는 예외 처리한다.
				if (file.getName().equalsIgnoreCase(AMS_DSR) == false) {
					file.delete();
				}
			}
		}
	}
	
	/**
	 * Returns -1 when the APK can't be opened or read, leaving preferences and the initializing
	 * flag untouched, and otherwise 0.
	 */
	public synchronized int startInitData() {
		int result = 0;

		result = initWritePrivateFile();
		if (-1 != result) {
			initSetPreferenceValue();
			// Initializing 상태
			mPrferenceMgr.setBooleanValue("initialzingstate", V3MCommon.SET_ON);
		}
		
		return result;
	} 
	
	/**
	 * Defaults are written only while "Versiion" is unset. setProductVersion stores it once
	 * bldinfo.ini parses, so later runs skip the defaults.
	 */
	private void initSetPreferenceValue() {
		int deviceType = 0;
		// 값이 없다는 것은 Initializing을 다시 실행한다는 의미
		String tempValue = mPrferenceMgr.getStringValue("Versiion", null);
		if (tempValue == null) {
			// 그외 Filter 관련 초기화.
			mPrferenceMgr.setBooleanValue("rtsinvalidappscan", true);
			mPrferenceMgr.setBooleanValue("invalidappscan", true);
			mPrferenceMgr.setIntValue("rtsscanlevel", 0);
			mPrferenceMgr.setIntValue("rtsscan", 1);
			
			// antispamblock is set only when devicetype equals AHN_DEVICE_TYPE_NORMAL and the OS
			// version is below KITKAT (API 19).
			int osVersion = 	DevicesInfo.getIntegerAndroidOSVersion();
			deviceType = mPrferenceMgr.getIntValue("devicetype", 0);
			// devicetype이 0이고 OS 버전이 19 미만이면 스팸 필터 기본값을 수신차단으로 설정한다.
			if (deviceType == V3MCommon.AHN_DEVICE_TYPE_NORMAL && Build.VERSION_CODES.KITKAT > osVersion ) {
				mPrferenceMgr.setIntValue("antispamblock", 1); // 수신차단
			}
		}

		// product Information
		setProductVersion();

		// Engine Version
		checkEngineVersion();
	}
	
	private void setProductVersion() {
		// Reads the copy extracted into the files directory, so initWritePrivateFile must have run
		// first.
		InputStream readBldinfo = InternalManager.readInternalFileStream(mContext.getFilesDir() + "/" + BUILD_FILE);
		
		INIFileParser parser = new INIFileParser();
		boolean result = parser.doParsing(readBldinfo);
		
		if (true == result) {
			String buildNumber = parser.getValue(BUILD_SECTION, BUILD_BUIDLNUMBER);
			String state = parser.getValue(BUILD_SECTION, BUILD_STATE);
			String buildNum = buildNumber.substring(buildNumber.lastIndexOf('.') + 1);
			String buildStr = "(Build "+buildNum+")";
			String productFullVersion = buildNumber.substring(0, buildNumber.lastIndexOf('.')+1) + state + buildStr;
			mPrferenceMgr.setStringValue("Versiion", productFullVersion);
			mPrferenceMgr.setStringValue("patchahnuibuilddate", buildNumber);
		}
	}
	
	private void checkEngineVersion() 
	{
		String engVersion = getAvEngineVersion();
		if (null != engVersion) {
			setEngineVersion(engVersion);
		} else {
			InternalManager.deleteFileFromInternal(mContext, "libavengine.so");
			InternalManager.deleteFileFromInternal(mContext, "v3mobilen.v3d");
			InternalManager.deleteFileFromInternal(mContext, "v3mobiled.v3d");
			int ret = initWritePrivateFile();
			if (-1 != ret) {
				setEngineVersion(getAvEngineVersion());
			}
		}
	}
	
	private String getAvEngineVersion() {
		String engVersion = null;
		AVEngInterface eng = new AVEngInterface();
		String localPath = InternalManager.getInternalDir(mContext, null);
		int ret = 0;

		// loadSmartEngine is given a directory path that ends in a slash.
		if (localPath.endsWith("/") == false) {
			localPath = localPath + "/";
		}

		ret = eng.loadSmartEngine(mContext, localPath);
		// EALREADY counts as success, so an engine that is already loaded still yields its
		// signature version.
		if (ret == 0 || ret == AVEngInterface.EALREADY ) {
			engVersion = eng.getSignatureVersion();
		}
		
		return engVersion;
	}

	private void setEngineVersion(String aEngVersion) {
		mPrferenceMgr.setStringValue("engineversion", aEngVersion);
		mPrferenceMgr.setStringValue("updateahnuibuilddate", aEngVersion);
	}

	/**
	 * Only entry names and timestamps are read here, and updateFileInfoCheck does the copying. Any
	 * FileNotFoundException or IOException yields -1, and the stream is closed in every case.
	 */
	private int initWritePrivateFile() 
	{
		int result = 0;
		String packagePath = getPackageNameFilePath();
		ZipInputStream zisUnzipApk = null;

		try {
			// Walk the entries of the apk
			ZipEntry zeUnzipList;
			zisUnzipApk = new ZipInputStream(new FileInputStream(packagePath));

			while ((zeUnzipList = zisUnzipApk.getNextEntry()) != null) {
				String fileName = zeUnzipList.getName();
				long fileTime = zeUnzipList.getTime();
				
				updateFileInfoCheck(fileName, fileTime);
				
				zisUnzipApk.closeEntry();
			}
		} catch (FileNotFoundException e) {
			result = -1;
		} catch (IOException e) {
			result = -1;
		} finally {
			try {
				if (zisUnzipApk != null) {
					zisUnzipApk.close();
				}
			} catch (IOException e) {
			}
		}
			
		return result;
	}
	
	/**
	 * Returns the installed APK path from ApplicationInfo.sourceDir, or null if the package lookup
	 * fails.
	 */
	private String getPackageNameFilePath() {
		String ret = null;
		
		PackageManager packMgr = mContext.getPackageManager();
		try 
		{
			PackageInfo info = packMgr.getPackageInfo(mContext.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			if (info != null) {
				ret = info.applicationInfo.sourceDir;
			}
		}
		catch (PackageManager.NameNotFoundException e) {
		}
		
		return ret;
	}
	
	private void updateFileInfoCheck(String aFileName, long aFileTime) {
		String nameStr = null; // 파일명.

		// Matches any entry whose path contains "asset", and only the part after the last slash is
		// used as the file name.
		if (aFileName.contains(ASSETFOLDER)) {
			nameStr = aFileName.substring(aFileName.lastIndexOf('/') + 1, aFileName.length());
			if (nameStr.equals("License_en_us.txt") == true || nameStr.equals("License_ko_kr.txt") == true) {
				return;
			}
			// The build file is copied to the files and patch directories on every pass, with no
			// timestamp check.
			if (nameStr.equalsIgnoreCase(BUILD_FILE) == true) {
				// 과거에 사용하던 BldInfo.ini 파일을 삭제한다.
				new File(mContext.getFilesDir() + "/" + BUILD_FILE_PRE).delete();
				InternalManager.copyAssetToInternal(mContext, null, nameStr, aFileTime);
				InternalManager.copyAssetToInternal(mContext, PRVIATE_PATCH_DIR, nameStr, aFileTime);
			} else {
				// Other assets are copied to the files directory unless an up-to-date copy exists
				// there. They go to the update directory under the same test, except ams.dsr,
				// which stays out of it.
				if (isPrivateFilesFile(nameStr, aFileTime) == false) {
					InternalManager.copyAssetToInternal(mContext, null, nameStr, aFileTime);
				}
				if (nameStr.equalsIgnoreCase(AMS_DSR) == false && 
						isPrivateUpdatePatchFile(PRVIATE_UPDATE_DIR, nameStr, aFileTime) == false) {
					InternalManager.copyAssetToInternal(mContext, PRVIATE_UPDATE_DIR, nameStr, aFileTime);
				}
			}
		}
	}
	
	/**
	 * True only when a regular file with exactly this name (case-sensitive) has lastModified at or
	 * after the entry time. For example, local 2000 against entry 1500 skips the copy. A
	 * NullPointerException ends the scan with false.
	 */
	private boolean isPrivateFilesFile(String aFileName, Long aFileTime) {
		boolean result = false;

		File filesDir = mContext.getFilesDir();
		if (filesDir != null) {
			File[] fileList = filesDir.listFiles();

			if (fileList != null) {
				for (File file : fileList) {
					try {
						if (!file.isDirectory()) {
							if (aFileName.equals(file.getName())) {
								if(file.lastModified() >= aFileTime) {
									result = true;
									break;
								}
							}
						}
					}
					catch(NullPointerException ex){
						result = false;
						break;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Applies the same test as isPrivateFilesFile to the private directory named by
	 * aPrivateAppDir, which getDir creates if it is absent.
	 */
	private boolean isPrivateUpdatePatchFile(String aPrivateAppDir, String aFileName, Long aFileTime) {
		boolean result = false;

		File dir = mContext.getDir(aPrivateAppDir, Context.MODE_PRIVATE);
		if (dir != null) {
			File[] dirList = dir.listFiles();

			if (dirList != null) {
				for (File file : dirList) {
					try {
						if (!file.isDirectory()) {
							if (aFileName.equals(file.getName())) {
								if(file.lastModified() >= aFileTime) {
									result = true;
									break;
								}
							}
						}
					}
					catch(NullPointerException ex){
						result = false;
						break;
					}
				}
			}
		}
		
		return result;
	}
}
