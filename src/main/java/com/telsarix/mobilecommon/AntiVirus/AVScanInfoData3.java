package com.telsarix.mobilecommon.AntiVirus;

import android.content.Context;

import com.telsarix.mobilecommon.Util.Application.ApplicationInfoManager;
import com.telsarix.mobilecommon.Util.Internal.InternalManager;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Variant that drives the smart engine, parsing its pipe-separated result strings of the form
 * state|id|type|name|path.
 */
public class AVScanInfoData3 extends AVScanInfoData{
	public AVScanInfoData3(Context context) {
		super(context);		
	}
	
	@Override	
	public int loadAVEngine(){
		String internalDir = InternalManager.getInternalDir(mContext, null);

		/* internal directory에 "/" 추가함. */
		if(!internalDir.endsWith("/"))
			internalDir += "/";

		// The engine receives the internal directory with a trailing slash, so it can append file
		// names directly.
		return mEngInterface.loadSmartEngine(mContext, internalDir);	
	}

	/**
	 * 단일 파일 또는 앱의 악성코드 검사.
	 * @return 검사 결과, 오류 발생 시 null.
	 */
	@Override
	public AVDetectedItem scanMalwareBySmartEngine(String aFilePath, String aPackageName, int aScope, int aScanMode, String reserved) {
		/* 패키지명이 있으면 앱(0), 없으면 파일(2)로 처리함. */
		int fileType = (aPackageName != null) ? AVCommonValue.AV_SCAN_RUN_FILE : AVCommonValue.AV_SCAN_GENERAL_FILE;
		// Stays -1 when the engine returns null, which falls through to the error return below.
		int returnCode = -1;
		String result;

		// Loops while the engine answers -11. There is no retry limit, so a persistently busy
		// engine keeps this thread sleeping in 200 ms steps.
		while (true) {
			// Engine flag is 1 for an app (fileType 0) and 0 for a plain file.
			result = mEngInterface.scanSingleFile(aFilePath, (fileType == AVCommonValue.AV_SCAN_RUN_FILE) ? 1 : 0, aScope);

			/* 결과의 첫 번째 '|' 앞부분이 리턴 코드임. */
			if (result != null)
				returnCode = Integer.valueOf(result.substring(0, result.indexOf('|')));

			/* 검색 완료. */
			if (returnCode >= 0)
				return processScanResult(aFilePath, fileType, aPackageName, aScanMode, result, null);

			/* -11이면 잠시 동작 멈춘 후 재시도, 그 외는 오류. */
			if (returnCode != AVEngInterface.EAGAIN)
				return null;

			// An interrupt only cuts the wait short. The loop still retries.
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				/* SKIP */ 
			}
		}
	}
	
	/**
	 * 파일 및 앱스로부터 악성코드 검사.
	 * @param dname 검사를 할 파일 또는 앱스가 설치된 디렉토리.
	 * @return 검색 결과 리스트, 오류 발생 시 null.
	 */
	public AVScanListResult scanMalwareBySmartEngine(int is_scan_apps, String dname, int scope, Context ctx, int aScanMode, int aAvStatus){
		int returnCode;
		Hashtable<String, String> appInfoForSmartEngine;	

		/* 검색 시작. */
		AVEngine3StateMgr.setState(aAvStatus);
		// The engine fills detect_list and the counters of this object, which is also what the
		// caller receives.
		AVScanListResult rawScanResult = new AVScanListResult();

		while (true) {
			// Loops until the engine finishes (>= 0) or reports -100. -11 and -3 retry after 200
			// ms, and anything else ends the scan with null.
			returnCode = mEngInterface.scanFiles(is_scan_apps, dname, scope, rawScanResult, ctx);

			/* 검색 완료 혹은 사용자 중지. */
			if (returnCode >= 0 || returnCode == AVEngInterface.ECANCEL)
				break;

			/* -11 또는 -3이면 잠시 동작 멈춘 후 재시도. */
			if (returnCode == AVEngInterface.EAGAIN || returnCode == AVEngInterface.EBUSY) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					/* SKIP */ 
				}
			}
			/* 오류가 발생 된 경우. */
			else {
				// Every exit path clears the state set above, so the reference count in the status
				// manager stays balanced.
				AVEngine3StateMgr.clearState(aAvStatus);
				return null;
			}
		};

		// Maps an installed APK path to its package name. It lets a detection on an APK path be
		// reported as an app.
		appInfoForSmartEngine = ApplicationInfoManager.getAppInstalledPkgNameFromPath(mContext);
		// Parsed detections are kept in mMalInfoArray. The returned raw result only carries
		// counters, because detect_list is emptied below.
		mMalInfoArray = processScanResult(aScanMode, rawScanResult.detect_list, appInfoForSmartEngine);

		appInfoForSmartEngine.clear();
		rawScanResult.detect_list.clear();
		AVEngine3StateMgr.clearState(aAvStatus);
		return rawScanResult;
	}
	
	/** 검색 결과 처리.
	 *
	 * @param arrRawScanResult : smart engine으로 부터 받은 결과값, 리스트안의 한 아이템은 |를 기준으로 아래의 순서로 나열됨.
	 * 
	 * 상태코드 | 악성번호 | 악성유형 | 악성명 | 파일 경로
	 * 
	 * @return 처리 된 검색 결과 리스트.
	 */
	private ArrayList<AVDetectedItem> processScanResult(int scanMode, ArrayList<String> arrRawScanResult, Hashtable<String, String> installedAppApkPath) {		
		// Converts raw engine lines into items in engine order. It drops clean entries, repeated
		// paths and packages that are no longer installed.
		AVDetectedItem parseResult;
		ArrayList<AVDetectedItem> scanResult = new ArrayList<AVDetectedItem>();

		/* 탐지된 리스트를 AVDetectedItem정보로 변환하여 리스트에 저장함. */
		for (String rawScanResultItem : arrRawScanResult) {
			parseResult = parsingResultValue(scanMode, rawScanResultItem, installedAppApkPath);

			/* 탐지된 아이템이 있어, 중복되지 않은 악성코드인지 확인해서 악성 리스트 추가함. */
			if ((parseResult != null) && !hasFilePath(scanResult, parseResult.mFilePath)
					/* 패키지명이 있으면 설치된 앱인 경우만 추가함. */
					&& ((parseResult.mPackageName == null) ||
							ApplicationInfoManager.isInstalledApplication(mContext, parseResult.mPackageName)) ) {
				scanResult.add(parseResult);
			}
		}
		return scanResult;
	}
	
	/**
	 * Returns true if an earlier item, with or without a package name, has the same path.
	 */
	private boolean hasFilePath(ArrayList<AVDetectedItem> list, String path) {
		assert(list != null);
		assert(path != null);
		
		for (AVDetectedItem item : list) {
			if (path.equals(item.mFilePath))
				return true;
		}
		
		return false;
	}
	
	/**
	 * smart engine용 파싱 메소드.
	 * @param aResult : raw data 포맷. 상태코드|악성번호|악성유형|악성명|파일 경로
	 * 파일 경로가 설치된 앱의 경로이면 앱으로, 아니면 파일로 처리함.
	 */
	protected AVDetectedItem parsingResultValue(int aScanMode, String aResult, Hashtable<String, String> installedAppApkPath) {
		// Five-field parser. The file path is everything after the fourth '|', so a path
		// containing '|' survives intact.
		int fileType = AVCommonValue.AV_SCAN_GENERAL_FILE;
		
		AVDetectedItem appItem = null;
		int malwareState = -1;
		int malwareType = -1;
		int malwareId = -1;
		String packageName = null;
		String filePath = null;
		String malwareName = null;
		int stopIndex = 0;
		
		/* Get a malware state */
		malwareState = Integer.valueOf(aResult.substring(0, aResult.indexOf('|')));

		// State 0 and -1 yield no item.
		if((0 == malwareState) || (-1 == malwareState)) {
			return null;
		}
		
		aResult = aResult.substring(aResult.indexOf('|') + 1);
		/* Get a malware id */
		stopIndex = aResult.indexOf('|');
		// The id field must be numeric, otherwise Integer.valueOf throws NumberFormatException.
		malwareId = Integer.valueOf(aResult.substring(0, stopIndex));

		aResult = aResult.substring(aResult.indexOf('|') + 1);
		/* Get a malware type */
		stopIndex = aResult.indexOf('|');
		malwareType = Integer.valueOf(aResult.substring(0, stopIndex));

		aResult = aResult.substring(aResult.indexOf('|') + 1);
		/* Get a malware name */
		stopIndex = aResult.indexOf('|');
		malwareName = aResult.substring(0, stopIndex);

		/* Get file path */
		filePath = aResult.substring(aResult.indexOf('|') + 1);
		
		/* Get package name from installed app path table */
		if (installedAppApkPath != null)
			packageName = installedAppApkPath.get(filePath);
		
		/* 앱(0) 또는 파일(2) */
		fileType = (packageName != null) ? AVCommonValue.AV_SCAN_RUN_FILE : AVCommonValue.AV_SCAN_GENERAL_FILE;

		appItem = new AVDetectedItem.Builder()
		.fileType(fileType)
		.filePath(filePath)
		.scanMode(aScanMode)
		.malwareType(malwareType)
		.malwareId(malwareId)
		.malwareName(malwareName)
		.malwareState(malwareState)
		.packageName(packageName)
		.build();

		// Example: "3|12|4|Foo|/data/app/x.apk" gives state 3, id 12, type 4, name "Foo" and path
		// "/data/app/x.apk". The type is 0 if the path is in the table, else 2.
		return appItem;
	}
	
	/**
	 * Object를 해체하기전에 해야하는 작업들을 처리한다.
	 * 
	 */
	@Override
	public void finalize(){
		// mMalInfoArray must be non-null here, so this requires a completed list scan.
		mMalInfoArray.clear();
	}

	@Override
    public int getRTSScope(){
        // Returns 2 when the "rtsinvalidappscan" preference is on, else 1.
        int ret = 1;
        boolean invalidApp = mSMMgr.getBooleanValue("rtsinvalidappscan", false);

        if(true == invalidApp)
            ret = 2;

        return ret;
    }
	
	@Override
    public int getScanScope(){
        // Returns 2 when the "invalidappscan" preference is on, else 1.
        int ret = 1;
        boolean invalidApp = mSMMgr.getBooleanValue("invalidappscan", false);

        if(true == invalidApp)
            ret = 2;

        return ret;
    }

	/**
	 * smart engine 용 파싱 메소드.
	 * @param aResult : raw data 포맷. 상태코드|악성번호|악성유형|악성명|파일 경로
	 * aFilePath가 주어지면 악성유형 뒤의 나머지를 악성명으로 사용함.
	 */
	@Override
	protected AVDetectedItem parsingResultValue(String aResult, int aFileType, int aScanMode, String aPackageName, String aFilePath, Hashtable<String, String> aAppInfo) {
		AVDetectedItem appItem = null;
		int malwareState = -1;
		int malwareType = -1;
		int malwareId = -1;
		int idx = 0;
		String pkgName = null;
		String filePath = null;
		String malwareName = null;

		malwareState = Integer.valueOf(aResult.substring(0, aResult.indexOf('|')));
		if((0 == malwareState) || (-1 == malwareState)) {
			return null;
		}
		
		aResult = aResult.substring(aResult.indexOf('|') + 1);
		idx = aResult.indexOf('|');
		malwareId = Integer.valueOf(aResult.substring(0, idx));
		
		aResult = aResult.substring(aResult.indexOf('|') + 1);
		idx = aResult.indexOf('|');
		malwareType = Integer.valueOf(aResult.substring(0, idx));
		
		if(aFilePath == null) {
			aResult = aResult.substring(aResult.indexOf('|') + 1);
			idx = aResult.indexOf('|');
			malwareName = aResult.substring(0, idx);
			aResult = aResult.substring(aResult.indexOf('|') + 1);
			filePath = aResult;
		} else {
			filePath = aFilePath;
			malwareName = aResult.substring(idx + 1);
		}
		
		if(filePath == null)
			return null;
			
		// A caller-supplied package name wins, and the file type is then left as passed in. Lookup
		// by path only happens when none is supplied.
		if(aPackageName == null && aAppInfo != null) {			
			pkgName	= aAppInfo.get(filePath);
			if(pkgName != null) {
				/* 설치된 앱이면 앱(0)으로 처리함. */
				aFileType = AVCommonValue.AV_SCAN_RUN_FILE;
			} 
		} else 
			pkgName = aPackageName;

		appItem = new AVDetectedItem.Builder()
		.fileType(aFileType)
		.filePath(filePath)
		.scanMode(aScanMode)
		.malwareType(malwareType)
		.malwareId(malwareId)
		.malwareName(malwareName)
		.malwareState(malwareState)
		.packageName(pkgName)
		.build();

		return appItem;
	}
	
	/**
	 * Repeats the cancel every 300 ms while the engine answers -11. Any other result returns 0.
	 */
	public int cancelScan() {

		while (true) {
			int rval = mEngInterface.cancelNativeScanFiles();
			/* -11 이면 잠시 동작 멈춤. */
			if (rval == AVEngInterface.EAGAIN) {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					/* SKIP */ 
				}
			}
			/* 오류 발생 여부 상관없이 리턴함. */
			else {
				return 0;
			}
		}
	}
}
