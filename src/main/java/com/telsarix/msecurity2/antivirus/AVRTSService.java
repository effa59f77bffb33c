/*
 * Runs real-time malware monitoring as a sticky Android service, steered by int commands in the
 * "realtimescan" intent extra. Detections come from three sources: a full installed-app scan, a
 * periodic process scan re-armed by an elapsed-realtime alarm while the monitoring level is 0, and
 * install-time results passed in an intent. showMalwareStatusBar folds the pending install and
 * process lists into mMalInfoArray, replacing an entry for the same package and dropping entries
 * whose file is gone. Scans run on their own threads, and list swaps and the notification update
 * happen under mSyncObj. Optional behavior scanning runs a heuristic engine on each newly added
 * package and opens a result screen on a positive verdict.
 */
package com.telsarix.msecurity2.antivirus;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.telsarix.mobilecommon.AntiVirus.AVBehaviorEngine;
import com.telsarix.mobilecommon.AntiVirus.AVCommonValue;
import com.telsarix.mobilecommon.AntiVirus.AVDetectedItem;
import com.telsarix.mobilecommon.AntiVirus.AVEngInterface;
import com.telsarix.mobilecommon.AntiVirus.AVEngine3StateMgr;
import com.telsarix.mobilecommon.AntiVirus.AVScanInfoData3;
import com.telsarix.mobilecommon.AntiVirus.AVScanListResult;
import com.telsarix.mobilecommon.Util.Application.ApplicationInfoManager;
import com.telsarix.mobilecommon.Util.PreferenceMgr.PreferenceMgr;
import com.telsarix.msecurity2.main.V3MCommon;
import com.telsarix.msecurity2.main.V3MMainUtils;
import com.telsarix.v3mobileforalj.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Background service for real-time scanning. It keeps one merged list of detections
 * (mMalInfoArray) and shows it as a single status-bar notification with id V3M_STATUS_BAR_ID.
 */
public class AVRTSService extends Service {

    /**
     * Delay between periodic process scans: 1000 * 60 * 3 = 180,000 ms.
     */
    private final long INTERVAL_TIME = 1000 * 60 * 3;//3분
    /**
     * Level last read by startRealTimeScan; 1 means no periodic process scan, and any other value
     * arms the alarm.
     */
    private int mRTSLevel = 1;
    private PreferenceMgr mSMMgr = null;
    private BroadcastReceiver mInstallAppReceiver = null;
    private NotificationManager mNotiMgr = null;
    /**
     * Also acts as a flag: non-null means an alarm is taken to be scheduled, so startRealTimeScan
     * neither re-arms it nor skips cancelling it.
     */
    private AlarmManager mPSScanAlarm = null;

    private ArrayList<String> mFilePath = null;

    /**
     * The list shown in the notification; the two lists below are staging lists that
     * showMalwareStatusBar merges into it and then clears.
     */
    private ArrayList<AVDetectedItem> mMalInfoArray = null;
    private ArrayList<AVDetectedItem> mInstallMalArray = null;
    private ArrayList<AVDetectedItem> mPSRTSMalArray = null;

    private AVBehaviorEngine mAVHeuEngine = null;
    BroadcastReceiver mBehaviorReceiver = null;

    /**
     * Guards list replacement and the notification update between scan threads and the main
     * thread.
     */
    private Object mSyncObj = new Object();

    public AVRTSService() {

    }

    @Override
    public void onCreate() {

        initServiceControl();
        // Behavior scanning resumes whenever the service is created, including after a restart, if
        // the preference is set.
        if (true == mSMMgr.getBooleanValue("behaviorscan", false)) {
            startBehaviorReceiver();
        }
        startRealTimeScan();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        super.onStartCommand(intent, flags, startId);
        if (intent != null) {

            // The default -1 is taken to match no command, so an intent without the extra only
            // keeps the service running.
            int rtsState = intent.getIntExtra("realtimescan", -1);
            if (rtsState == AVCommonValue.AV_RTS_SCAN_INIT)
            /* 설치된 앱 목록 검사 */ {
                initInstallAppListScan();
            } else if (AVCommonValue.AV_RTS_SCAN_LEVELCHANGE == rtsState)
            /* 실시간 감시 시작 */ {
                startRealTimeScan();
            } else if (AVCommonValue.AV_RTS_SCAN_PSSCAN == rtsState)
            /* 감시 수준이 0일 경우 프로세스 검사 */ {
                // A pending alarm is ignored unless monitoring is on and the level is still 0, so
                // a level change stops the cycle.
                if (1 == getRTSState() && getRTSLevel() == 0) {
                    initProcessScan();
                }
            } else if (AVCommonValue.AV_RTS_SCAN_RESET == rtsState)
            /* 검출 목록 초기화 */ {
                resetRTSData();
            } else if (AVCommonValue.AV_RTS_BEHAVIOR_ON == rtsState)
            /* 행위 기반 감시 시작 */ {
                startBehaviorReceiver();
            } else if (AVCommonValue.AV_RTS_BEHAVIOR_OFF == rtsState)
            /* 행위 기반 감시 중지 */ {
                if (mBehaviorReceiver != null) {
                    unregisterReceiver(mBehaviorReceiver);
                    mBehaviorReceiver = null;
                }
            } else if (AVCommonValue.AV_RTS_INSTALL_APP_EVENT == rtsState)
            /* 설치 시 검출된 악성코드를 실시간 감시 상태바에 표시 */ {
                // This replaces the pending install list. It may be null if the extra is absent;
                // showMalwareStatusBar checks for null. The process scan prunes the same list.
                synchronized (mSyncObj) {
                    mInstallMalArray = intent.getParcelableArrayListExtra("INSTALL_MALWARE");
                    showMalwareStatusBar();
                }
            }
        }
        // The system may recreate the service with a null intent, which the check above covers;
        // onCreate restores the receivers.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // The service cannot be bound; it is driven only through start intents.
        return null;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        if (mBehaviorReceiver != null) {

            unregisterReceiver(mBehaviorReceiver);
        }

        if (mInstallAppReceiver != null) {

            unregisterReceiver(mInstallAppReceiver);
            mInstallAppReceiver = null;
        }

        if (mNotiMgr != null) {
            // Removes the detection notification so no stale count stays after the service ends.
            mNotiMgr.cancel(V3MCommon.V3M_STATUS_BAR_ID);
        }

        if (mFilePath != null) {
            mFilePath.clear();
            mFilePath = null;
        }
    }

    /**
     * Must run before anything reads mSMMgr or touches the lists, which is why onCreate calls it
     * first.
     */
    private void initServiceControl() {

        mSMMgr = new PreferenceMgr(this);
        mNotiMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mMalInfoArray = new ArrayList<AVDetectedItem>();
        mInstallMalArray = new ArrayList<AVDetectedItem>();
        mPSRTSMalArray = new ArrayList<AVDetectedItem>();
    }

    private void resetRTSData() {

        // Only the shown list is cleared; the staging lists and the visible notification stay
        // until the next showMalwareStatusBar call.
        if (mMalInfoArray != null) {
            mMalInfoArray.clear();
        }
    }

    /* 설치된 앱 목록을 검사하고 검출 결과를 상태바에 표시한다. */
    private void initInstallAppListScan() {

        // Engine loading and a full scan block, so they run off the main thread.
        Thread scanThread = new Thread() {

            @Override
            public void run() {

                AVScanInfoData3 avsiData = new AVScanInfoData3(AVRTSService.this);
                int engineState = AVEngine3StateMgr.APP_LIST;

                // With the engine unavailable the scan is skipped, but the current level is still
                // applied.
                if (AVEngine3StateMgr.prepareScan(avsiData, engineState) == AVEngine3StateMgr.SCAN_UNAVAILABLE) {
                    startRealTimeScan();
                } else {

                    int loadRet = avsiData.loadAVEngine();

                    // EALREADY counts as success: the engine is already loaded from an earlier
                    // scan.
                    if (loadRet == 0 || loadRet == AVEngInterface.EALREADY) {

                        // A full rescan starts from an empty shown list.
                        mMalInfoArray.clear();
                        avsiData.scanMalwareBySmartEngine(AVCommonValue.SCAN_TARGET_APP_ALL, null, avsiData.getRTSScope(), AVRTSService.this, AVCommonValue.AV_TYPE_RTS, engineState);

                        if (avsiData.getInfectCount() > 0) {

							/* 검출된 악성코드를 가져온다. */

                            synchronized (mSyncObj) {
                                // The engine's array becomes the shown list; showMalwareStatusBar
                                // then merges any pending install or process items into it.
                                mMalInfoArray = avsiData.getMalwareArray();
                                showMalwareStatusBar();
                            }
                        }

                        // After the scan the level is applied: level 0 arms the alarm, level 1
                        // cancels it.
                        startRealTimeScan();
                    }
                }
            }
        };

        scanThread.start();
    }

    private void initProcessScan() {

        Thread scanthread = new Thread() {

            @Override
            public void run() {

                AVScanInfoData3 avsiData = new AVScanInfoData3(AVRTSService.this);
                int engineState = AVEngine3StateMgr.APP_LIST;

                if (AVEngine3StateMgr.prepareScan(avsiData, engineState) == AVEngine3StateMgr.SCAN_UNAVAILABLE) {

                    // Re-arming here keeps the periodic cycle alive while the engine is busy.
                    if (1 == getRTSState() && getRTSLevel() == 0) {

                        setNextScanInterval(INTERVAL_TIME);
                    }

                } else {


                    int loadRet = avsiData.loadAVEngine();

                    if (loadRet == 0 || loadRet == AVEngInterface.EALREADY) {

                        // Resets the engine's result array so detections from an earlier run are
                        // not counted again.
                        avsiData.initMalwareArray();

                        mPSRTSMalArray.clear();

                        AVScanListResult listResult = avsiData.scanMalwareBySmartEngine(AVCommonValue.SCAN_TARGET_APP_ALL, null, avsiData.getRTSScope(), AVRTSService.this
                                , AVCommonValue.AV_TYPE_RTS, engineState);

                        // An empty or partial scan is discarded and only the next run is set; for
                        // example total 40 and completed 37 leaves the shown list and notification
                        // as they were.
                        if (listResult.total_cnt == 0 || listResult.completed_cnt != listResult.total_cnt) {

                            if (1 == getRTSState() && getRTSLevel() == 0) {
                                setNextScanInterval(INTERVAL_TIME);
                            }

                        } else {

                            synchronized (mSyncObj) {
                                // Drops entries whose package is no longer installed; i-- keeps
                                // the index on the element that shifted into the removed slot,
                                // e.g. removing index 2 of 5 moves the old index 3 to 2.
                                for (int i = 0; i < mMalInfoArray.size(); i++) {

                                    String path = ApplicationInfoManager.getInstallApplicationFilePath(AVRTSService.this, mMalInfoArray.get(i).mPackageName);

                                    if (path == null) {

                                        mMalInfoArray.remove(i);
                                        i--;
                                    }
                                }

                                // An emptied list removes the notification instead of showing a
                                // zero count.
                                if (mMalInfoArray.size() == 0) {
                                    mNotiMgr.cancel(V3MCommon.V3M_STATUS_BAR_ID);
                                }
                            }

                            if (avsiData.getInfectCount() > 0) {

                                synchronized (mSyncObj) {
                                    // New detections are staged, not shown directly;
                                    // showMalwareStatusBar merges them into the shown list.
                                    mPSRTSMalArray = avsiData.getMalwareArray();
                                    showMalwareStatusBar();
                                }
                            }

                            // Re-armed only if monitoring is still on at level 0 after the scan
                            // finished.
                            if (1 == getRTSState() && getRTSLevel() == 0) {
                                setNextScanInterval(INTERVAL_TIME);
                            }
                        }
                    } else if (1 == getRTSState() && getRTSLevel() == 0) {
                        // the engine did not load this time: the next run is still set
                        setNextScanInterval(INTERVAL_TIME);
                    }
                }
            }
        };

        scanthread.start();
    }

    private void setNextScanInterval(long nextScanInterval) {

        // The same Intent and request code 0 give back the matching PendingIntent, so set replaces
        // an earlier alarm instead of adding a second one.
        Intent itSvc = new Intent(this, AVRTSPSReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, itSvc, 0);
        mPSScanAlarm = (AlarmManager) getSystemService(Service.ALARM_SERVICE);
        // Elapsed time counts through sleep; ELAPSED_REALTIME does not wake the device, so the
        // alarm fires at the next wake once due. Example: now 1,000,000 ms gives 1,180,000 ms.
        long nextTime = SystemClock.elapsedRealtime();
        nextTime += nextScanInterval;
        mPSScanAlarm.set(AlarmManager.ELAPSED_REALTIME, nextTime, sender);
    }

    private void startRealTimeScan() {

        mRTSLevel = getRTSLevel();

        // Level 1 stops the periodic scan; an IllegalArgumentException from removal is ignored and
        // the field is cleared either way.
        if (1 == mRTSLevel) {
            if (mPSScanAlarm != null) {

                try {
                    V3MMainUtils mainUtil = new V3MMainUtils(this);
                    mainUtil.removeAlarmReceiver(AVRTSPSReceiver.class);
                } catch (IllegalArgumentException ex) {
                    // ignore it!
                }
                mPSScanAlarm = null;
            }

        } else {

            // Arms only when no alarm is recorded, so repeated level changes do not push a pending
            // run further out.
            if (mPSScanAlarm == null) {
                setNextScanInterval(INTERVAL_TIME);
            }
        }
    }

    private int getRTSState() {

        // Nonzero means monitoring is on; unset reads as 0, off.
        return mSMMgr.getIntValue("rtsscan", 0);
    }

    private int getRTSLevel() {

        // Unset reads as level 1, so the periodic process scan is off by default.
        return mSMMgr.getIntValue("rtsscanlevel", 1);
    }

    //새로 설치된 앱마다 행위 기반 검사 수행
    private void startBehaviorReceiver() {

        // Each call builds a new engine and receiver, in place of the earlier receiver.
        if (mBehaviorReceiver != null) {
            unregisterReceiver(mBehaviorReceiver);
        }
        // The engine is loaded on the calling thread before the receiver is registered.
        mAVHeuEngine = new AVBehaviorEngine(this);
        mAVHeuEngine.loadEngine();

        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        iFilter.addDataScheme("package");

        mBehaviorReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                // The data string has the form "package:<name>"; dropping the first 8 characters
                // removes the "package:" prefix.
                String packName = intent.getDataString().substring(8, intent.getDataString().length());

                if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {

                    // onReceive runs on the main thread, so the behavior scan blocks it until
                    // done.
                    behaviorDedection(packName);
                }
            }
        };

        registerReceiver(mBehaviorReceiver, iFilter);
    }

    private int behaviorDedection(String aPackName) {

        int[] scanResult = new int[1];

        PackageManager pMgr = getPackageManager();
        // The return value is the engine's risk total; the verdict itself comes back through
        // scanResult.
        int riskTotalSum = mAVHeuEngine.scanBehavior(pMgr, aPackName, scanResult);

        // scanResult[0] is an output slot filled by the engine; only a positive result opens the
        // result screen.
        if (AVCommonValue.ENG_SCAN_RESULT_POSITIVE == scanResult[0]) {
            resultBehaviorDedection(aPackName);
        }

        return riskTotalSum;
    }

    private void resultBehaviorDedection(String aPackName) {

        Intent resultIntent = new Intent();

        resultIntent.setClass(AVRTSService.this, AVHeuScanView.class);
        resultIntent.putExtra("heupackage", aPackName);
        // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(resultIntent);
    }

	/*------------------------------------------- Notification 구현-----------------------------------------------------------------------*/

    private void showMalwareStatusBar() {

        PendingIntent contentIntent;

        // Install items merge first, then process items, each checked against the shown list as it
        // stands at that moment.
        if (mInstallMalArray != null && mInstallMalArray.size() > 0) {

            for (int i = 0; i < mInstallMalArray.size(); i++) {

                // -1 means no entry was replaced, so the item is appended; e.g. shown {A} with
                // install {A', B} ends as {A', B}.
                if (-1 == checkScanMode(mInstallMalArray.get(i))) {
                    mMalInfoArray.add(mInstallMalArray.get(i));
                }
            }

            // Clearing the staging list stops the same items from merging twice.
            mInstallMalArray.clear();
        }

        if (mPSRTSMalArray != null && mPSRTSMalArray.size() > 0) {

            for (int i = 0; i < mPSRTSMalArray.size(); i++) {

                if (-1 == checkScanMode(mPSRTSMalArray.get(i))) {
                    mMalInfoArray.add(mPSRTSMalArray.get(i));
                }
            }

            mPSRTSMalArray.clear();
        }

        // The notification is posted only while monitoring is on, although the merge above happens
        // either way.
        if (mSMMgr.getIntValue("rtsscan", 0) != 0) {

            String showStr = String.format(getResources().getString(R.string.STAT_ALER_DES01), mMalInfoArray.size());
            Intent notificationIntent = new Intent(this, AVRTSResultActivity.class);
            notificationIntent.putParcelableArrayListExtra("scanresult", mMalInfoArray);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent so the result
            // screen gets the current list; FLAG_ONE_SHOT lets it be used once.
            contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notification = new NotificationCompat.Builder(this)
                    .setContentTitle(getString(R.string.COMMON_PRODUCT_NAME))
                    .setContentText(showStr)
                    .setSmallIcon(R.drawable.v3_mobile_icon_48)
                    .setTicker(showStr)
                    .setContentIntent(contentIntent)
                    .getNotification();

            // Cancelling first and posting under the same id leaves one detection notification at
            // a time.
            mNotiMgr.cancel(V3MCommon.V3M_STATUS_BAR_ID);
            mNotiMgr.notify(V3MCommon.V3M_STATUS_BAR_ID, notification);
        }
    }

    /**
     * Besides matching, prunes entries whose file no longer exists; they are collected during the
     * loop and removed after it so indexes stay valid.
     */
    private int checkScanMode(AVDetectedItem aResultValue) {

        int ret = -1;
        ArrayList<AVDetectedItem> nullPackageList = new ArrayList<AVDetectedItem>();
        if (mMalInfoArray != null && mMalInfoArray.size() > 0) {

            for (int i = 0; i < mMalInfoArray.size(); i++) {

                AVDetectedItem item = mMalInfoArray.get(i);

                if (item != null) {

                    // An entry with a missing file is marked for removal and not compared.
                    if (new File(item.mFilePath).exists() == false) {
                        nullPackageList.add(item);

                    } else {

                        // Replacement needs the new item's file to exist; otherwise no match
                        // happens and the caller appends it.
                        if (new File(aResultValue.mFilePath).exists()) {
                            if (item.mPackageName != null && item.mPackageName.equals(aResultValue.mPackageName)) {
                                // The loop does not stop here, so every entry with the same
                                // package is replaced.
                                mMalInfoArray.set(i, aResultValue);
                                ret = 0;
                            }
                        }
                    }
                }
            }

            mMalInfoArray.removeAll(nullPackageList);
            nullPackageList.clear();
        }

        return ret;
    }
}
