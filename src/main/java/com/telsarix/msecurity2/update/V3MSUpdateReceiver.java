/*
 * Runs a scheduled engine update when its broadcast arrives. It first moves the stored schedule
 * date forward and then checks the network. Only after both checks pass does it hand the auth,
 * download and engine refresh steps to a worker thread kept alive through goAsync. Each outcome is
 * written as one event log entry of type AV_TYPE_SCHE_ENGUPDATE. The fields are refilled on every
 * onReceive, and SmartUpdateMgr is the process-wide instance.
 */
package com.telsarix.msecurity2.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telsarix.mobilecommon.AntiVirus.AVCommonValue;
import com.telsarix.mobilecommon.AntiVirus.AVEngine3StateMgr;
import com.telsarix.mobilecommon.Util.DevicesInfo;
import com.telsarix.mobilecommon.Util.PreferenceMgr.PreferenceMgr;
import com.telsarix.msecurity2.antivirus.AVLogger;
import com.telsarix.msecurity2.main.V3MCommon;

public class V3MSUpdateReceiver extends BroadcastReceiver {

	
	/**
	 * Values compared against the result of DevicesInfo.getDevicesNetwork; only
	 * NETWORK_CONNECT_ERROR stops the update.
	 */
	final int NETWORK_CONNECT_ERROR = -1;
    final int NETWORK_CONNECT_WIFI = 1;
    final int NETWORK_CONNECT_MOBILE = 0;
    
	private PreferenceMgr mSMMgr = null;
	private Context mCtx = null;
	private SmartUpdateMgr mSmartUpdate = null;
	
	@Override
	public void onReceive(Context context, Intent intent) {

		// mCtx must be set first, because initSmartUpdateSetData builds its objects from mCtx
		// rather than from its parameter.
		mCtx = context;
		
		// 업데이트에 필요한 기본 정보 설정
		initSmartUpdateSetData(context);
		
		// 다음 업데이트 날짜 변경
		if (-1 == setNextUpdateTimePreference()) {
			// 업데이트 경과 시간을 알수 없습니다.
			AVLogger.setEventLog(mCtx, AVCommonValue.AV_TYPE_SCHE_ENGUPDATE, V3MCommon.AV_ELOG_RESULT_SYSTEM_ERR);
		} else {
			// 업데이트 가능 네트워크 상태인지 확인
			if (NETWORK_CONNECT_ERROR == getNetworkConnectionState(context) ) {
				// 업데이트가 실패 하였습니다.
				AVLogger.setEventLog(mCtx, AVCommonValue.AV_TYPE_SCHE_ENGUPDATE, V3MCommon.AV_ELOG_RESULT_NETWORK_ERR);
			} else {
				// the broadcast is held open until the update ends, so the process is kept while it runs
				final PendingResult pending = goAsync();
				new Thread() {
				
					@Override
					public void run() {
						// TelsaRix Auth 서버 요청
						int resultValue = mSmartUpdate.requestTelsaRixAuthServer();
						int retLogValue = mSmartUpdate.resultLogValue(resultValue);
						
						// Only an auth result that logs as 1 leads on to the engine update; any
						// other value is logged as it is, for example -4 for an expired license.
						if (1 == retLogValue) {
							// 엔진파일 업데이트 요청
							resultValue = mSmartUpdate.requestBackgroundEngineUpdate();
							
							// When a new engine is present, the refresh is skipped while a scan
							// runs and success is logged anyway; otherwise the refresh result
							// decides what is logged.
							if (UpdateError.V3M_ENGINE_UPDATE_OK == resultValue)
							{
								// 엔진 파일이 있을 경우
								if (true == AVEngine3StateMgr.isScanning()) {
									AVLogger.setEventLog(mCtx, AVCommonValue.AV_TYPE_SCHE_ENGUPDATE, UpdateError.V3M_ENGINE_UPDATE_OK);
								} else if (UpdateError.V3M_ENGINE_UPDATE_OK == mSmartUpdate.reflashAVEngineFile(AVEngine3StateMgr.SCHEDULE_UPDATE)) {
									// 업데이트가 성공 하였습니다.
									AVLogger.setEventLog(mCtx, AVCommonValue.AV_TYPE_SCHE_ENGUPDATE, UpdateError.V3M_ENGINE_UPDATE_OK);
								} else {
									AVLogger.setEventLog(mCtx, AVCommonValue.AV_TYPE_SCHE_ENGUPDATE, V3MCommon.AV_ELOG_RESULT_SYSTEM_ERR);
								}
							} else if (UpdateError.V3M_ENGINE_ALREADY == resultValue) {
								// 업데이트할 엔진 파일이 없음
								AVLogger.setEventLog(mCtx, AVCommonValue.AV_TYPE_SCHE_ENGUPDATE, V3MCommon.AV_ELOG_RESULT_ALREADY);
							} else {
								// 업데이트가 실패 하였습니다.
								AVLogger.setEventLog(mCtx, AVCommonValue.AV_TYPE_SCHE_ENGUPDATE, V3MCommon.AV_ELOG_RESULT_UPDATE_ERR);
							}
						} else {
							AVLogger.setEventLog(mCtx, AVCommonValue.AV_TYPE_SCHE_ENGUPDATE, retLogValue);
						}
						pending.finish();
					}
				}.start();

			}
		}
	}
	
	// 업데이트에 필요한 기본 정보 설정
	private void initSmartUpdateSetData(Context aCtx) {
		mSMMgr = new PreferenceMgr(mCtx);
		
		mSmartUpdate = SmartUpdateMgr.getInstance(mCtx);
	}
	
	private int getNetworkConnectionState(Context aContext) {

		int ret = DevicesInfo.getDevicesNetwork(aContext);
		// A mobile connection is treated as an error when setnetsupdate equals
		// V3MCommon.NETWORK_WIFI; every other result passes through unchanged.
		if ( NETWORK_CONNECT_MOBILE == ret ) {
			if ( V3MCommon.NETWORK_WIFI == getScheduleNetWorkState() ) {
				ret = NETWORK_CONNECT_ERROR;
			}
		}
		return ret;
	}
	
	private int getScheduleNetWorkState() {
		return  mSMMgr.getIntValue("setnetsupdate", 0);
	}
	
	/**
	 * Returns -1 and leaves the preference untouched when no date is stored. Otherwise it adds one
	 * day for SCHEDULE_DAY and seven days for any other cycle: a stored 1000 becomes 86401000 on a
	 * daily cycle and 604801000 on a weekly one.
	 */
	private int setNextUpdateTimePreference() {
		int ret = 0;
		long setTime = 0;
		
		long oneDay = 60 * 60 * 24 * 1000;		
		int updateCycle = mSMMgr.getIntValue("updateweekandday", 0);
		String updateTime = mSMMgr.getStringValue("scheduleupdatedate", null);

		if (updateTime == null) {
			ret = -1;
		} else {
			if (updateCycle == V3MCommon.SCHEDULE_DAY) {
				setTime = (Long.parseLong(updateTime)) + (oneDay);
				mSMMgr.setStringValue("scheduleupdatedate", String.valueOf(setTime));
			} else {
				setTime = (Long.parseLong(updateTime)) + (oneDay * 7);
				mSMMgr.setStringValue("scheduleupdatedate", String.valueOf(setTime));
			}
		}
		return ret;
	}
}
