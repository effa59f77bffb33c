/*
 * Drives one engine update cycle on top of the shared UpdateManager. requestTelsaRixAuthServer
 * builds a query, contacts the auth server and keeps the returned TelsaRixAuthResultValue in
 * mResultValue, which the URL getters, the update-list method and the background-update method
 * then read. reflashAVEngineFile swaps the downloaded files into the running engine, stopping
 * real-time scanning before the reload and restarting it afterwards. resultLogValue folds any
 * result code into a smaller set of log values. One process-wide instance serializes these calls
 * through its synchronized methods, so authentication must succeed before any method that
 * dereferences mResultValue without a check is called.
 */
package com.telsarix.msecurity2.update;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.telsarix.mobilecommon.AntiVirus.AVEngInterface;
import com.telsarix.mobilecommon.AntiVirus.AVEngineRefreshManager;
import com.telsarix.mobilecommon.AntiVirus.AVScanInfoData3;
import com.telsarix.mobilecommon.UpdateMgmt.TelsaRixAuth.TelsaRixAuthMgr;
import com.telsarix.mobilecommon.UpdateMgmt.TelsaRixAuth.TelsaRixAuthResultValue;
import com.telsarix.mobilecommon.UpdateMgmt.EngineUpdate.CheckFILECRC;
import com.telsarix.mobilecommon.UpdateMgmt.EngineUpdate.UpdateFileInfo;
import com.telsarix.mobilecommon.UpdateMgmt.EngineUpdate.UpdateManager;
import com.telsarix.mobilecommon.Util.Internal.InternalManager;
import com.telsarix.mobilecommon.Util.PreferenceMgr.PreferenceMgr;
import com.telsarix.msecurity2.antivirus.AVRTSPSReceiver;
import com.telsarix.msecurity2.antivirus.AVRTSService;

import java.util.ArrayList;

public class SmartUpdateMgr {
	
	
	/**
	 * Published through double-checked locking in getInstance; volatile makes the fully
	 * constructed object visible to threads that skip the lock.
	 */
	private static volatile SmartUpdateMgr instance = null;
	
	/**
	 * Auth server result codes, compared as strings in getAuthResultValue; each maps to the
	 * UpdateError constant with the same number, negated for failures, so "55" becomes -55.
	 */
	private final String AUTH_RESULT_NOT_FOUND = "51";
	private final String AUTH_RESULT_REG_OK = "52";
	private final String AUTH_RESULT_EXPIRE = "55";
	private final String AUTH_RESULT_NOTSERVICE ="56";
	private final String AUTH_RESULT_NOT_OSVER ="57";
	private final String AUTH_RESULT_SHAREWARE_DIALOG_OK = "62";
	private final String AUTH_RESULT_SHAREWARE_OK = "63";
	private final String AUTH_RESULT_SHAREWARE_EXPIRED = "65";
	
	/**
	 * Any pending update file ending in this suffix makes reflashAVEngineFile do a full engine
	 * refresh instead of a rule-only one.
	 */
	private final static String SO_FILE_POSTFIX =".so";
	
	
	private Context mContext = null;
	
	/**
	 * Null until requestTelsaRixAuth runs, and null again whenever that call fails; the getters
	 * guard against null, but requestEngineUpdateList and requestBackgroundEngineUpdate do not.
	 */
	private TelsaRixAuthResultValue mResultValue = null;
	private UpdateManager  mCommonUpdateMgr = null;
	
	/**
	 * The section name and private update directory are fixed here, once, for the life of the
	 * singleton.
	 */
	private SmartUpdateMgr(Context aCtx) {
		mContext = aCtx;
		mCommonUpdateMgr = new UpdateManager(mContext);
		mCommonUpdateMgr.initUpdateManager(UpdateValue.AHNUI_SECTION_ST, UpdateValue.PRVIATE_UPDATE_DIR);
	}

	/**
	 * The context from the first caller is kept for the life of the process; contexts passed later
	 * are ignored.
	 */
	public static SmartUpdateMgr getInstance(Context aCtx) {
		if (instance == null) {
			synchronized (SmartUpdateMgr.class) {
				if (instance == null) {
					instance = new SmartUpdateMgr(aCtx);
				}
			}
		}
		return instance;
	}
    
	/**
	 * Each step runs only if the previous one returned SUESSES. A null query URL or a null auth
	 * response gives FAILURE (-1); otherwise the server's code string is mapped, so "52" yields
	 * V3M_HTTP_FORMALLY_SUCCESS (52). Because success comes back as 52, 62 or 63 rather than 0,
	 * callers judge the result through resultLogValue.
	 */
	public synchronized int requestTelsaRixAuthServer() {
		int ret = UpdateValue.SUESSES;
		
		String queryURL = getMakeQueryURL();
        if (queryURL == null) {
        	ret = UpdateValue.FAILURE;
        }
        
        if (UpdateValue.SUESSES == ret) {
        	ret = requestTelsaRixAuth(queryURL);
        }
        
        if (UpdateValue.SUESSES == ret) {
        	// A null code from the server makes getAuthResultValue return -1, the same value as
        	// FAILURE.
        	ret = getAuthResultValue(mResultValue.getTelsaRixAuthResultCode());
        }
        return ret;
	}
	
	public synchronized boolean isNewEngineVersion() {
		return mCommonUpdateMgr.isExistNewUpdateEngVersion();
	}
	
	public synchronized String getPatchURL() {
		return (mResultValue != null) ? mResultValue.getPatchURL() : null;
	}
	
	public synchronized String getMasterURL() {
		return (mResultValue != null) ? mResultValue.getMasterURL() : null;
	}
	
	public synchronized String getServerDate() {
		return (mResultValue != null) ? mResultValue.getServerDate() : null;
	}
	
	public synchronized String getExpiredDate() {
		return (mResultValue != null) ? mResultValue.getExpireDate() : null;
	}
	
	/**
	 * Fills the caller's list from mResultValue's update URL. A -1 from UpdateManager is reported
	 * as V3M_HTTP_GET_FILE_LIST_ERR (-307); any other value passes through unchanged.
	 */
	public synchronized int requestEngineUpdateList(ArrayList<UpdateFileInfo> aUpdateFileList) {
		int ret = mCommonUpdateMgr.getUpdateFileList(mResultValue.getUpdateURL(), aUpdateFileList);
		if (-1 == ret) {
			ret = UpdateError.V3M_HTTP_GET_FILE_LIST_ERR;
		}
		return ret;
	}
	
	public synchronized int downloadUpdateFile(UpdateFileInfo aFileInfo) {
		
		int ret;
		
		// The CRC check runs only after a successful download; a failed download returns -306 and
		// skips the check.
		if (UpdateValue.SUESSES == mCommonUpdateMgr.updateFileDownLoad(aFileInfo.getFileDownLoadURL(),
				aFileInfo.getFileName(), aFileInfo.getFileTime(), aFileInfo.getFileSize())) {
			ret = CheckFILECRC.compareFileCRC(aFileInfo.getDownLoadFilePath(), aFileInfo.getFileCRC());
		} else {
			ret = UpdateError.V3M_HTTP_FILE_DOWNLOAD_ERR;
		}
		
		// Only a -1 from compareFileCRC becomes -308; the download error -306 is not -1, so it is
		// kept as is.
		if (-1 == ret) {
			ret = UpdateError.V3M_HTTP_CRC_CHECK_ERR;
		}
		
		return ret;
	}
	
	public synchronized int requestBackgroundEngineUpdate() {
		
		// A 0 from the smart update with no update file present is turned into 1, which callers
		// read as V3M_ENGINE_ALREADY; other codes pass through.
		int ret = mCommonUpdateMgr.startEngineSmartUpdate(mResultValue.getUpdateURL());
		if (ret == 0) {
			if (mCommonUpdateMgr.isExistUpdateFile() == false) {
				ret = 1;
			}
		}
		return ret;
	}
	
	public synchronized int reflashAVEngineFile(int updateType) {
		
		// Real-time scanning and its alarm are stopped before the engine files are replaced, and
		// the current scan is cancelled below.
		stopRTSScan();
		boolean bSOExist = false;
		ArrayList<String>  updateFileList = AVEngineRefreshManager.getUpdateAVFilelist(mContext);
		// A single shared-library file in the pending list is enough to choose the full refresh3
		// path.
		for (String s : updateFileList) {
			if (true == s.endsWith(SO_FILE_POSTFIX)) {
				bSOExist = true;
				break;
			}
		}
		
		AVScanInfoData3 scanInfoData = new AVScanInfoData3(mContext);
		scanInfoData.cancelScan();
		
		int ret;
		
		if (true == bSOExist) {
			ret = AVEngineRefreshManager.refresh3(mContext, updateType);
		} else {
			ret = AVEngineRefreshManager.refreshRule(mContext, updateType);
		}
		
		// Any non-negative refresh result counts as success; the "newfile" preference is reset to
		// 0 and the time is recorded before the engine is reloaded.
		if (ret >= 0) {
			new PreferenceMgr(mContext).setIntValue("newfile", 0);
			setLastUpdateDateTime();
			ret = loadEngine();
			if (0 == ret || AVEngInterface.EALREADY == ret) {
				
				// Real-time scanning comes back only when the stored rtsscan preference is 1; on
				// either failure path it stays stopped.
				if (1 == new PreferenceMgr(mContext).getIntValue("rtsscan", 0)) {
					startRTSScan();
				}
				mCommonUpdateMgr.refreshAhnUiBuildDate();
				// An engine that stays loaded answers EALREADY; the refresh itself succeeded.
				ret = UpdateValue.SUESSES;
			} else {
				// A reload failure deletes the local files and restarts data initialization, the
				// same recovery used below when the refresh itself fails.
				InitializingData init = InitializingData.getInstance(mContext);
				init.deleteLocalFile();
				init.startInitData();
				ret = UpdateError.V3M_REFLASH_ENGINE_ERR;
			}
		} else {
			InitializingData init = InitializingData.getInstance(mContext);
			init.deleteLocalFile();
			init.startInitData();
			ret = UpdateError.V3M_REFLASH_ENGINE_ERR;
		}
		return ret;
	}
	
	/**
	 * Collapses update and auth results into log values: 1 for the four success codes, a distinct
	 * negative value for each license, service, OS, network and refresh failure, and -2 for
	 * server, download and any unlisted code. For example, V3M_HTTP_LICENSE_EXPIRED (-55) logs -4,
	 * while FAILURE (-1) falls to the default and logs -2.
	 */
	public synchronized int resultLogValue(int aErrodCode) {
		int retLog;
		
		switch (aErrodCode) {
		// 업데이트 성공
		case UpdateValue.SUESSES :
		case UpdateError.V3M_HTTP_FORMALLY_SUCCESS :
		case UpdateError.V3M_HTTP_SHAREWARE_DIALOG_SUCEESS :
		case UpdateError.V3M_HTTP_SHAREWARE_SUCEESS :
			retLog = 1;
			break;
			
		case UpdateError.V3M_HTTP_LICENSE_NOTFOUNT_ERR :
			retLog = -9;
			break;
			
		case UpdateError.V3M_HTTP_LICENSE_EXPIRED :
			retLog = -4;
			break;
			
		case UpdateError.V3M_HTTP_NOT_SERVICE :
			retLog = -10;
			break;
			
		case UpdateError.V3M_HTTP_EXPIRED_OS :
			retLog = -11;
			break;
			
		case UpdateError.V3M_HTTP_SHAREWARE_EXPIRED :
			retLog = -12;
			break;
			
		case UpdateError.V3M_HTTP_NETWORK_OFF_ERR :
			retLog = -3;
			break;
			
		case UpdateError.V3M_REFLASH_ENGINE_ERR :
			retLog = -5;
			break;
			
			 // 서버, 다운로드 관련
		case UpdateError.V3M_HTTP_ENGPAGE_DOWN_ERR :
		case UpdateError.V3M_HTTP_SERVER_RESULT_ERR :
		case UpdateError.V3M_HTTP_REQUEST_SERVER_ERR :
		case UpdateError.V3M_HTTP_GET_FILE_LIST_ERR :
		case UpdateError.V3M_HTTP_FILE_DOWNLOAD_ERR :
		case UpdateError.V3M_HTTP_CRC_CHECK_ERR :	
			retLog = -2;
			
			break;
			
		case UpdateError.V3M_HTTP_REG_UNKNOWN_ERR :
		case UpdateError.V3M_HTTP_AUTH_UNKNOWN_ERR :
			retLog = -2;
			break;
			
		default :
			retLog = -2;
			break;
		}
		return retLog;
	}
	
	private void setLastUpdateDateTime() {
		long time = System.currentTimeMillis();
		
		PreferenceMgr prefer = new PreferenceMgr(mContext);
		// Stored as the millisecond count in string form under "lasteupdate".
		prefer.setStringValue("lasteupdate", String.valueOf(time));
		
	}
	
	private void startRTSScan() {
		Intent rtsService = new Intent(mContext, AVRTSService.class);
		rtsService.putExtra("realtimescan", 0);
		mContext.startService(rtsService);

	}
	
	private void stopRTSScan() {
		
		removeAlarmReceiver(AVRTSPSReceiver.class);
		
		Intent rtsService = new Intent(mContext, AVRTSService.class);
		mContext.stopService(rtsService);
		
	}
	
		
	/**
	 * AlarmManager.cancel only removes an alarm whose PendingIntent matches this one, so the
	 * component and request code 0 must equal those used when the alarm was set.
	 */
	private void removeAlarmReceiver(Class<?> cls) {
		Intent intent = new Intent(mContext, cls);
		PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, intent, 0);
		AlarmManager am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
		
		//취소
		am.cancel(sender);

	}
	
	private int loadEngine() {
		AVEngInterface eng = new AVEngInterface();
		String localPath = InternalManager.getInternalDir(mContext, null); 
		// The engine expects a directory path ending in "/", so a missing trailing slash is added.
		// The loader's result, including EALREADY, goes back to reflashAVEngineFile.
		if (localPath.endsWith("/") != true ) {
			localPath += "/";
		}
		return eng.loadSmartEngine(mContext, localPath);
	}
	
	/**
	 * Returns -1 when the code is null, and V3M_HTTP_AUTH_UNKNOWN_ERR (-310) for any code not
	 * listed.
	 */
	private int getAuthResultValue(String aAuthResult) {
		int ret = -1;
		
		if (aAuthResult != null) {
			
			if (aAuthResult.equals(AUTH_RESULT_REG_OK)) {
				ret = UpdateError.V3M_HTTP_FORMALLY_SUCCESS;
			}else if(aAuthResult.equals(AUTH_RESULT_SHAREWARE_DIALOG_OK)) {
				ret = UpdateError.V3M_HTTP_SHAREWARE_DIALOG_SUCEESS;
			}else if(aAuthResult.equals(AUTH_RESULT_SHAREWARE_OK)) {
				ret = UpdateError.V3M_HTTP_SHAREWARE_SUCEESS;
			} else if (aAuthResult.equals(AUTH_RESULT_NOT_FOUND)) {
				ret = UpdateError.V3M_HTTP_LICENSE_NOTFOUNT_ERR;
			} else if (aAuthResult.equals(AUTH_RESULT_EXPIRE)) {
				ret = UpdateError.V3M_HTTP_LICENSE_EXPIRED;
			} else if (aAuthResult.equals(AUTH_RESULT_NOTSERVICE)) {
				ret = UpdateError.V3M_HTTP_NOT_SERVICE;
			} else if (aAuthResult.equals(AUTH_RESULT_NOT_OSVER)) {
				ret = UpdateError.V3M_HTTP_EXPIRED_OS;
			} else if (aAuthResult.equals(AUTH_RESULT_SHAREWARE_EXPIRED)) {
				ret = UpdateError.V3M_HTTP_SHAREWARE_EXPIRED;
			} else {
				ret = UpdateError.V3M_HTTP_AUTH_UNKNOWN_ERR;
			}
		}
		return ret;
	}

	private String getMakeQueryURL() {
		UpdateMakeQuery makeQuery = new  UpdateMakeQuery(mContext);
		return makeQuery.getRequestAuthQuery();		
	}
	
	/**
	 * Overwrites mResultValue on every call, so a failed request also discards the result of an
	 * earlier successful one.
	 */
	private int requestTelsaRixAuth(String aQueryURL) {
		int ret = UpdateValue.SUESSES;
		
		TelsaRixAuthMgr telsaRixAuth = new TelsaRixAuthMgr();
		mResultValue = telsaRixAuth.startTelsaRixAuth(aQueryURL);
		if (mResultValue == null) {
			ret = UpdateValue.FAILURE;
		}
		
		return ret;
	}
}
