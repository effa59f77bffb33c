/*
 * Runs a scheduled scan when its alarm broadcast arrives. If the scheduled-scan setting is off, it
 * removes the alarm and stops; otherwise it moves the stored next scan date ahead by a day or a
 * week. The scan then runs off the main thread while goAsync keeps the broadcast open. It loads
 * the engine and scans all apps, opening the result screen when something is found. Finally it
 * writes scan and event logs, records the last scan time and refreshes engine files when an update
 * list is present.
 */
package com.telsarix.msecurity2.antivirus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telsarix.mobilecommon.AntiVirus.AVCommonValue;
import com.telsarix.mobilecommon.AntiVirus.AVEngInterface;
import com.telsarix.mobilecommon.AntiVirus.AVEngine3StateMgr;
import com.telsarix.mobilecommon.AntiVirus.AVEngineRefreshManager;
import com.telsarix.mobilecommon.AntiVirus.AVScanInfoData3;
import com.telsarix.mobilecommon.AntiVirus.AVScanListResult;
import com.telsarix.mobilecommon.Util.Log.ahnLog;
import com.telsarix.mobilecommon.Util.PreferenceMgr.PreferenceMgr;
import com.telsarix.msecurity2.main.V3MCommon;
import com.telsarix.msecurity2.main.V3MMainUtils;
import com.telsarix.msecurity2.main.V3MobileSetLog;
import com.telsarix.msecurity2.update.SmartUpdateMgr;

import java.util.ArrayList;

/**********************************************************************************************
 * 설명: 주기적검사가 예약될 때 호출되어 스캔을 수행한다.
 */

public class AVScheduleScanReceiver extends BroadcastReceiver {
    private static final String TAG = AVScheduleScanReceiver.class.getSimpleName();
    /**
     * Context of the current broadcast. onReceive sets it before calling
     * setNextScanTimePreference, and the scan body also reads it.
     */
    private Context mCtx = null;

    /**
     * Adds 86,400,000 ms to the stored epoch-millisecond date for the daily schedule, or seven
     * times that for any other setting; a stored 1000 becomes 86401000 for daily. Returns -1 when
     * no date is stored and 0 otherwise. A non-numeric stored date makes Long.parseLong throw
     * NumberFormatException.
     */
    public int setNextScanTimePreference()
    {
    	int ReturnValue = 0;

    	PreferenceMgr setMgr = new PreferenceMgr(mCtx);
    	int SelectedDate = setMgr.getIntValue("scanweekandday", 0); // (0 : Every day(default) / 1 : Once a week)
    	String nextScanDate = setMgr.getStringValue("schedulescandate", null);

    	if(null == nextScanDate)
    	{
    		ReturnValue = -1;
    	}
        else
        {
        	//일간 일정 설정하는 경우
            if(SelectedDate == V3MCommon.SCHEDULE_DAY)
            {
            	long DateScanDate = (Long.parseLong(nextScanDate) + 86400000L);

                setMgr.setStringValue("schedulescandate", String.valueOf(DateScanDate));
            }
          //주간 일정 설정하는 경우
            else
            {
            	long WeekScanDate = (Long.parseLong(nextScanDate) + 86400000L * 7);

                setMgr.setStringValue("schedulescandate", String.valueOf(WeekScanDate));
            }

    	}

    	return ReturnValue;
    }    
    @Override
    public void onReceive(Context context, Intent intent) {

        // Scheduled scan is turned off: remove the alarm and return
        PreferenceMgr setMgr = new PreferenceMgr(context);
        final V3MMainUtils mUtils = new V3MMainUtils(context);
        if(setMgr.getIntValue("schedulescan", 0) == 0)
        {
        	mUtils.removeAlarmReceiver(AVScheduleScanReceiver.class);
        	return;
        }

        // Must be set before setNextScanTimePreference runs, because that method builds its
        // PreferenceMgr from mCtx.
        mCtx = context;
        //예약검사 설정된 날짜를 업데이트
        if(setNextScanTimePreference() == -1) {
    		AVLogger.setEventLog(mCtx, AVCommonValue.AV_TYPE_SCHE_SCAN, V3MCommon.AV_ELOG_RESULT_SYSTEM_ERR);
            return;
        }

        // This Thread is never started. Its run method is called directly on the wrapper thread
        // below, so it serves only as the scan body.
        final Thread scanThread = new Thread() {

            public void run() {
                V3MMainUtils mUtils = new V3MMainUtils(mCtx);
                int aScanType = AVEngine3StateMgr.SCHEDULE;
                int aDetected     = 0;
                int aCompleteCnt = 0;

                AVScanInfoData3 scanInfoData = new AVScanInfoData3(mCtx);

                // An unavailable scan is logged as a cancel, and the last scan time is not
                // updated.
                int ret = AVEngine3StateMgr.prepareScan(scanInfoData, aScanType);
                if(AVEngine3StateMgr.SCAN_UNAVAILABLE == ret) {
                    AVLogger.setEventLog(mCtx, AVCommonValue.AV_TYPE_SCHE_SCAN, V3MCommon.AV_ELOG_RESULT_CANCEL);
                    return;
                }

                ret = scanInfoData.loadAVEngine();
                switch (ret) {
                    case 0:
                    // EALREADY is accepted as a successful load, the same as 0.
                    case AVEngInterface.EALREADY: {
                        break;
                    }
                    // A failed engine load still updates the last scan time before returning, but
                    // writes no event log.
                    default: {
                        ahnLog.d(TAG, "Scan: engine load fail (" + ret + ")");
                        mUtils.updateLastScanTime();
                        return;
                    }
                }

                int scanScope = scanInfoData.getScanScope();

                /** 상세 검사 수행 */
                scanInfoData.initMalwareArray();

                AVScanListResult scanListResult = scanInfoData.scanMalwareBySmartEngine(AVCommonValue.SCAN_TARGET_APP_ALL,
                        null,
                        scanScope,
                        mCtx,
                        AVCommonValue.AV_TYPE_SCHE_SCAN,
                        aScanType);

                aDetected = scanInfoData.getInfectCount();
                if(0 < aDetected) {
                	// The activity is started from a receiver context, which requires
                	// FLAG_ACTIVITY_NEW_TASK. The detection list and the completed count go along
                	// as extras.
                	Intent resultIntent = new Intent(mCtx, AVScanResultActivity.class);
                	resultIntent.putParcelableArrayListExtra("scanresult", scanInfoData.getMalwareArray());
                	resultIntent.putExtra("scancount", scanListResult.completed_cnt);
                	resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                	mCtx.startActivity(resultIntent);
                }

                aCompleteCnt = scanListResult.completed_cnt;

                /** 상세 검사 종료 */
                V3MobileSetLog setLog = V3MobileSetLog.getInstance(mCtx);
                setLog.setScanLogs(scanInfoData.getMalwareArray());
                
                // The result is a cancel when nothing was scanned or the scan stopped early, and OK
                // only for a full run.
                int result = (0 == scanListResult.total_cnt || (scanListResult.completed_cnt != scanListResult.total_cnt)) ?
                        V3MCommon.AV_ELOG_RESULT_CANCEL : V3MCommon.AV_ELOG_RESULT_OK;

                // The event log receives the completed and detected counts with the result. For
                // example, a total of 40 with 40 completed logs OK, while 40 with 25 completed
                // logs a cancel.
                AVLogger.setEventLog(mCtx, AVCommonValue.AV_TYPE_SCHE_SCAN,
                        aCompleteCnt, aDetected, 0, result);

                // update last scan day on the preference
                mUtils.updateLastScanTime();
                // Engine files are refreshed only when the refresh manager returns a non-empty
                // list of update files.
                int updateType   = AVEngine3StateMgr.UPDATE;
                SmartUpdateMgr smartUpdateMgr = SmartUpdateMgr.getInstance(mCtx);
                ArrayList<String> arrUpdate = AVEngineRefreshManager.getUpdateAVFilelist(mCtx);
                if(arrUpdate != null && arrUpdate.size() > 0) smartUpdateMgr.reflashAVEngineFile(updateType);

            }
        };

        // the broadcast is held open until the scan ends, so the process is kept while it runs
        final PendingResult pending = goAsync();
        new Thread() {
            public void run() {
                // finish runs in finally, so the broadcast is released even if the scan throws.
                try { scanThread.run(); } finally { pending.finish(); }
            }
        }.start();
    }

}
