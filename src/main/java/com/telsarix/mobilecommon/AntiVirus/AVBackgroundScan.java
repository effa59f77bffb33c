package com.telsarix.mobilecommon.AntiVirus;

import android.content.Context;

import com.telsarix.mobilecommon.Util.Log.ahnLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>A support class for application scanning</p>
 *
 */
public class AVBackgroundScan {

    /**
     * Used as the log tag for every debug message in this class.
     */
    private final String TAG = AVBackgroundScan.class.getSimpleName();

    /**
     * Detection results of asynchronous scans are delivered through this shared controller rather
     * than returned.
     */
    private AVDetectedListenerController mDetectController = AVDetectedListenerController.getInstance();
    /**
     * Engine load failures are reported through this shared controller; the scan methods then
     * return null.
     */
    private AVErrorListenerController mErrController = AVErrorListenerController.getInstance();

    /**
     * <p>Application context used in this class.</p>
     */
    private Context mContext = null;
    /**
     * Paths to scan, in order; each start method replaces it before scanning.
     */
    private ArrayList<String> mScanList = null;
    /**
     * Maps each scan path to its package name, or to null when no name was given for that
     * position.
     */
    private HashMap<String, String> mScanPairList = null;
    /**
     * Holds the result of the last completed scan; stays as before when a scan is canceled or the
     * engine fails to load.
     */
    private ArrayList<AVDetectedItem> mScanResults = null;

    /**
     * <p>Scan mode. Value can be one of the following :</p>
     * <p>{@link AVCommonValue#ENG_SCAN_MODE_SIMPLE}</p>
     * <p>{@link AVCommonValue#ENG_SCAN_MODE_DETAIL}
     */
    private int mScanMode = AVCommonValue.ENG_SCAN_MODE_DETAIL;
    /**
     * Set by cancelScan from any thread; each start method clears it for its new scan.
     */
    private volatile boolean mIsCanceled = false;

    /**
     * <p>A constructor.</p>
     *
     * @param context Context that will be referred to within this class.
     * @param scanMode Scan mode. Value can be one of the following :
     * <p>{@link AVCommonValue#ENG_SCAN_MODE_SIMPLE}</p>
     * <p>{@link AVCommonValue#ENG_SCAN_MODE_DETAIL}
     */
    public AVBackgroundScan(Context context, int scanMode) {
        // Passed to AVStatus and to the detected listeners so they can tell simple and detail
        // scans apart.
        mScanMode = scanMode;
        mContext = context;
    }

    /**
     * <p>Scans the file or directory designated by the path for malware asynchronously.</p>
     * <p>The result of the scan is passed to the registered detected listeners.</p>
     *
     * @param scanPath A path to be scanned.
     * @param pkgName Application package name.
     */
    public void startAsynchronousScan(String scanPath, String pkgName) {
        // Returns at once; results arrive later through the detected listeners, and nothing is
        // delivered if the scan is canceled or fails.
        ahnLog.d(TAG, "startAsynchronousScan - application, path: " + scanPath + ", pkgName: " + pkgName);
        mIsCanceled = false;

        mScanList = new ArrayList<String>();
        mScanList.add(scanPath);
        // Must follow the list setup so each path has its package entry before the worker thread
        // reads both.
        setScanList(scanPath, pkgName);
        asynchronousScan();
    }

    /**
     *  <p>Scans multiple files or directories asynchronously, using the scan scope configured for the engine.</p>
     *  <p>The result of the scan is passed to the registered detected listeners.</p>
     * @param appType A list of the file/directory paths to be scanned.
     * @param pkgList A list of package names to be scanned.
     */
    public void startAsynchronousScanWithScope(ArrayList<String> appType, ArrayList<String> pkgList) {
        ahnLog.d(TAG, "startAsynchronousScanWithScope - application list");
        mIsCanceled = false;

        mScanList = new ArrayList<String>();
        // Unlike the other list scans, this one uses the scope read from the engine instead of
        // ENG_SCAN_SCOPE_ALL.
        mScanList.addAll(appType);
        mScanPairList = getScanList(appType, pkgList);
        asynchronousScanWithScope();
    }

    /**
     *  <p>Scans multiple files or directories asynchronously.</p>
     *  <p>The result is passed to the registered detected listeners.</p>
     * @param scanList A list of the file/directory paths to be scanned.
     * @param pkgList A list of package names to be scanned.
     */
    public void startAsynchronousScan(ArrayList<String> scanList, ArrayList<String> pkgList) {
        ahnLog.d(TAG, "startAsynchronousScan - application list");
        mIsCanceled = false;

        mScanList = new ArrayList<String>();
        mScanList.addAll(scanList);
        // Paths and package names pair by index; a missing or null name maps to null.
        mScanPairList = getScanList(scanList, pkgList);
        asynchronousScan();
    }

    /**
     * <p>Scans the file or directory designated by the path for malware.</p>
     *  <p>Same as {@link #startAsynchronousScan(String, String)} unless it runs synchronously.
     *  Therefore, the calling thread is blocked while this method is scanning data,
     *  and starts running again when the scan is completed.</p>
     *
     * @param scanPath A path to be scanned.
     * @param pkgName Application package name.
     * @return The result of virus scan or null. See {@link AVDetectedItem}.
     */
    public ArrayList<AVDetectedItem> startSynchronousScan(String scanPath, String pkgName) {
        ahnLog.d(TAG, "startSynchronousScan - application");
        mIsCanceled = false;

        mScanList = new ArrayList<String>();
        mScanList.add(scanPath);
        setScanList(scanPath, pkgName);
        // Runs on the calling thread; returns null when canceled, when the engine fails to load or
        // when no result array is available.
        return scan();
    }

    /**
     * <p>Scans multiple files or directories synchronously.</p>
     * <p>Same as {@link #startAsynchronousScan(ArrayList, ArrayList)} unless it runs synchronously.
     * Therefore, the calling thread is blocked while this method is scanning data,
     * and starts running again when the scanning process is completed.</p>
     * @param scanList A list of the file/directory paths to be scanned.
     * @param pkgList A list of package names to be scanned.
     * @return The result of virus scan or null. See {@link AVDetectedItem}.
     */
    public ArrayList<AVDetectedItem> startSynchronousScan(ArrayList<String> scanList, ArrayList<String> pkgList) {
        ahnLog.d(TAG, "startSynchronousScan - application list");
        mIsCanceled = false;

        mScanList = new ArrayList<String>();
        mScanList.addAll(scanList);
        mScanPairList = getScanList(scanList, pkgList);
        return scan();
    }

    /**
     * <p>Stops the currently running scan process.</p>
     */
    public void cancelScan() {
        // Checked only between paths, so the path being scanned finishes first; a canceled
        // asynchronous scan calls no listener.
        mIsCanceled = true;
    }

    /**
     * <p>Acquires the list of detected virus and invalid apps.</p>
     */
    public ArrayList<AVDetectedItem> getMalwareArray() {
        // Null until a scan completes; after a canceled or failed scan it still holds the earlier
        // result.
        return mScanResults;
    }

    /**
     * Wraps a single path and package into one-element lists so the same pairing as the list scans
     * applies.
     */
    private void setScanList(String scanPath, String pkgName) {
        ArrayList<String> appType = new ArrayList<String>();
        appType.add(scanPath);
        ArrayList<String> pkgList = new ArrayList<String>();
        pkgList.add(pkgName);
        mScanPairList = getScanList(appType, pkgList);
    }

    /**
     * Runs scanWithScope on a new thread; listeners get the full scan list and the result only
     * when it finished uncanceled with a non-null array.
     */
    private void asynchronousScanWithScope() {
        ahnLog.d(TAG, "asynchronousScanWithScope");

        new Thread() {
            public void run() {
                ArrayList<AVDetectedItem> malwareArray = scanWithScope();

                // Cancel is checked again after the scan, so a cancel arriving after the last path
                // also suppresses delivery.
                if(true == mIsCanceled) {
                    ahnLog.d(TAG, "asynchronousScan - canceled");
                } else {
                    if(null == malwareArray) {
                        ahnLog.d(TAG, "malwareArray null");
                    } else {
                        ahnLog.d(TAG, "asynchronousScan - malware size: " + malwareArray.size());
                        mDetectController.callDetectedListener(mScanMode, mScanList, malwareArray);
                    }
                }
            }
        }.start();
    }

    /**
     * Same flow as asynchronousScanWithScope but scans with ENG_SCAN_SCOPE_ALL.
     */
    private void asynchronousScan() {
        ahnLog.d(TAG, "asynchronousScan");

        new Thread() {
            public void run() {
                ArrayList<AVDetectedItem> malwareArray = scan();

                if(true == mIsCanceled) {
                    ahnLog.d(TAG, "asynchronousScan - canceled");
                } else {
                    if(null == malwareArray) {
                        ahnLog.d(TAG, "malwareArray null");
                    } else {
                        ahnLog.d(TAG, "asynchronousScan - malware size: " + malwareArray.size());
                        mDetectController.callDetectedListener(mScanMode, mScanList, malwareArray);
                    }
                }
            }
        }.start();
    }

    /**
     * AVStatus is set on entry and cleared on every return path; a new return must clear it too.
     */
    private ArrayList<AVDetectedItem> scanWithScope() {
        int scanResult = 0;

        // @brief Sets the Anti-virus status
        AVStatus.getInstance().setState(mScanMode);

        AVScanInfoData scanInfoData = new AVScanInfoData(mContext);
        scanResult = scanInfoData.loadAVEngine();

        // Read before the loop so every path is scanned with the same scope.
        int scanScope = scanInfoData.getScanScope();

        /** @brief Initializes the malware result array */
        scanInfoData.initMalwareArray();

        // The engine is usable when loading returns 0 or -114
        if (0 == scanResult
                || AVEngInterface.EALREADY == scanResult)
        {
            // A canceled scan returns null even if some paths were already scanned, dropping their
            // partial results.
            for (String key : mScanList) {
                if(true == mIsCanceled) {
                    ahnLog.d(TAG, "scan: canceled");
                    // @brief Clears the Anti-virus status
                    AVStatus.getInstance().clearState(mScanMode);
                    return null;
                }
                // A path given twice is scanned twice, and both times with the single package name
                // the map keeps for it.
                scanInfoData.scanMalwareBySmartEngine(key, mScanPairList.get(key), scanScope, 1, null);
            }

            mScanResults = scanInfoData.getMalwareArray();

            if(null == mScanResults) {
                ahnLog.d(TAG, "scan: get malware array error");
            }

            // @brief Clears the Anti-virus status
            AVStatus.getInstance().clearState(mScanMode);
            return mScanResults;
        } else {
            ahnLog.d(TAG, "scan: engine load fail (" + scanResult + ")");
            // @brief Notifies the error listeners
            mErrController.callErrorListener(scanResult);
            // @brief Clears the Anti-virus status
            AVStatus.getInstance().clearState(mScanMode);
            return null;
        }
    }

    /**
     * Same as scanWithScope except the scope is fixed to ENG_SCAN_SCOPE_ALL and a null result
     * array is logged and returned as null.
     */
    private ArrayList<AVDetectedItem> scan() {
        int scanResult = 0;

        // @brief Sets the Anti-virus status
        AVStatus.getInstance().setState(mScanMode);

        AVScanInfoData scanInfoData = new AVScanInfoData(mContext);
        scanResult = scanInfoData.loadAVEngine();

        // The engine is usable when loading returns 0 or -114
        if (0 == scanResult
                || AVEngInterface.EALREADY == scanResult)
        {
            for (String key : mScanList) {
                if(true == mIsCanceled) {
                    ahnLog.d(TAG, "scan: canceled");
                    // @brief Clears the Anti-virus status
                    AVStatus.getInstance().clearState(mScanMode);
                    return null;
                }
                // @brief Scans with the scope AVCommonValue.ENG_SCAN_SCOPE_ALL = 7
                scanInfoData.scanMalwareBySmartEngine(key, mScanPairList.get(key), AVCommonValue.ENG_SCAN_SCOPE_ALL, 1, null);
            }

            mScanResults = scanInfoData.getMalwareArray();

            if(null == mScanResults) {
                ahnLog.d(TAG, "scan: get malware array error");
                // @brief Clears the Anti-virus status
                AVStatus.getInstance().clearState(mScanMode);
                return null;
            }

            // @brief Clears the Anti-virus status
            AVStatus.getInstance().clearState(mScanMode);
            return mScanResults;
        } else {
            ahnLog.d(TAG, "scan: engine load fail (" + scanResult + ")");
            // @brief Notifies the error listeners
            mErrController.callErrorListener(scanResult);
            // @brief Clears the Anti-virus status
            AVStatus.getInstance().clearState(mScanMode);
            return null;
        }
    }

    /**
     * Pairs key i with value i; a shorter or null value list leaves the remaining keys mapped to
     * null. A duplicate key keeps the last value.
     */
    private HashMap<String, String> getScanList(ArrayList<String> key, ArrayList<String> value) {
        HashMap<String, String> hMap = new HashMap<String, String>();

        for (int i = 0; i < key.size(); i++) {
            if (null == value || value.size() <= i || null == value.get(i)) {
                hMap.put(key.get(i), null);
            } else {
                hMap.put(key.get(i), value.get(i));
            }
        }
        return hMap;
    }
}
