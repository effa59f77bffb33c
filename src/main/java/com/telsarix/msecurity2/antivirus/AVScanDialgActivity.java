/*
 * Runs an antivirus scan in a dialog-styled activity, shows its progress, then opens
 * AVScanResultActivity when malware was found or shows a no-malware view when none was. The
 * "scanmode" intent extra picks the path: a fast scan starts at once, while the detail and SD card
 * INIT modes first run a ScanAsyncTask that only resets the malware array, and its onPostExecute
 * switches mScanMode to the matching real mode and starts that scan. During a real scan,
 * doInBackground runs the engine on its own thread and polls the engine's status to publish
 * scanned and total counts. Cancel, from the button or back key, runs on a worker thread that
 * stops the engine and then posts startScanResult to the main thread. mIsCanceled, mScanCount,
 * mTotalFileCount and mScanStartingTime are shared between these threads.
 */
package com.telsarix.msecurity2.antivirus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.telsarix.mobilecommon.AntiVirus.AVCommonValue;
import com.telsarix.mobilecommon.AntiVirus.AVEngInterface;
import com.telsarix.mobilecommon.AntiVirus.AVEngine3StateMgr;
import com.telsarix.mobilecommon.AntiVirus.AVEngineRefreshManager;
import com.telsarix.mobilecommon.AntiVirus.AVScanInfoData3;
import com.telsarix.msecurity2.main.V3MCommon;
import com.telsarix.msecurity2.main.V3MMainActivity;
import com.telsarix.msecurity2.main.V3MMainUtils;
import com.telsarix.msecurity2.main.V3MobileSetLog;
import com.telsarix.msecurity2.update.SmartUpdateMgr;
import com.telsarix.v3mobileforalj.R;

import java.util.ArrayList;

public class AVScanDialgActivity extends Activity {

	/**
	 * Files scanned so far, parsed from the engine status in doInBackground; shown in the
	 * no-malware view and sent as "scancount".
	 */
	private int mScanCount = 0;
	/**
	 * Current mode; onPostExecute turns an INIT mode into its real scan mode before the second
	 * task is built, and the constructor and doInBackground both branch on it.
	 */
	private int mScanMode = 0;
	/**
	 * Engine root path: "/" for detail scans and "/mnt/" for SD card scans; the fast scan passes
	 * null instead.
	 */
	private String mFolderPath = null;
	/**
	 * Read once after the engine loads and passed unchanged to scanMalwareBySmartEngine.
	 */
	private int mScanScope = 0;
	private int mTotalFileCount = 0;
	private ProgressBar mProgressBar = null;
	/**
	 * Non-null while a scan task is live; scanFinish clears it, after which back simply closes the
	 * activity and a pending cancel does nothing.
	 */
	private ScanAsyncTask mScanAsync = null;
	private AVScanInfoData3 mScanInfo = null;
	private V3MMainUtils mUtils = null;
	private ViewFlipper mFliper = null;
	/**
	 * Set ON when an SD card INIT intent arrives while this activity exists; startScanResult then
	 * chains an SD card scan after the current one.
	 */
	private int mInsertSDcard = 0;
	private boolean mIsCanceled = false;
	// startScanResult has run for this scan: a cancel that comes as it ends does not run it again
	private boolean mResultShown = false;
	/**
	 * Set just before the engine scan begins; stays 0 if the scan never started.
	 */
	private long mScanStartingTime = 0;
	/**
	 * Built on the main thread with the activity, so runnables posted to it run on the UI thread.
	 */
	private Handler mHandler = new Handler();//< 핸들러
	
	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = getIntent();
		// A launch from the recent-apps list does not resume a scan: it opens the main activity in
		// a new task and closes this one.
		if (Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY == (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)) {

			Intent i = new Intent(this, V3MMainActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			finish();

		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// The dialog window ignores outside touches; the method exists only from Honeycomb
				// on, hence the version check.
				setFinishOnTouchOutside(false);
			}

			initCreateObject();
			initGetIntentData();
		}
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls, such as the one in initGetIntentData during a
		// chained SD card scan, read this new intent.
		setIntent(intent);

		int mode = getIntent().getIntExtra("scanmode", 0);

		// Only an SD card INIT request is queued; other modes in a new intent leave the running
		// scan as it is.
		if (AVCommonValue.AV_SCAN_MODE_SDCARD_INIT == mode) {
			mInsertSDcard = AVCommonValue.AV_INSERT_SDCARD_ON;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	};

	@Override
	public void onRestart() {
		super.onRestart();
	};

	@Override
	public void onResume() {
		super.onResume();
	};

	@Override
	public void onPause() {
		super.onPause();
	};

	@Override
	public void onStop() {
		super.onStop();
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closing without a cancel still stops the engine and empties the shared malware list;
		// mScanInfo is null when onCreate took the recent-apps path.
		if( !mIsCanceled && mScanInfo != null )
		{
			mScanInfo.cancelScan();
			mScanInfo.getMalwareArray().clear();
		}
	};
	
	@Override
	public void onBackPressed()
	{
		// While a task exists, back acts like the cancel button and puts it in its disabled
		// "canceling" state.
		if( mScanAsync != null )
		{
			Button cancelBtn = (Button) findViewById(R.id.cancelBtn);
			if( cancelBtn != null )
			{
				cancelBtn.setEnabled(false);
				cancelBtn.setText(getString(R.string.COMMON_BTN_CANCELING)); 
			}
			scanCancel();
		}
		else
		{
			finish();
		}
	}

	private void initCreateObject() {
		mUtils = new V3MMainUtils(AVScanDialgActivity.this);
		mScanInfo = new AVScanInfoData3(this);
		// The engine must be loaded before its scan scope is read.
		mScanInfo.loadAVEngine();
		mScanScope = mScanInfo.getScanScope();
	}

	private void initGetIntentData() {
		// Both flags are reset per scan so a chained SD card scan can cancel and show its own
		// result.
		mIsCanceled = false;
		mResultShown = false;
		mScanInfo.initMalwareArray();
		mScanMode = getIntent().getIntExtra("scanmode", 0);
		if (mScanMode == AVCommonValue.AV_TYPE_FSSCAN) {
			startFastScan();
		} else if (AVCommonValue.AV_SCAN_MODE_DETAIL_INIT == mScanMode) {
			mFolderPath = "/";
			startDetailScanInit();
		} else if (AVCommonValue.AV_SCAN_MODE_SDCARD_INIT == mScanMode) {
			mFolderPath = "/mnt/";
			startDetailScanInit();
		}

		mScanCount = 0;
	}

	private void createCancelButton() {
		Button cancelBtn = (Button) findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Button btn = (Button)v;
				btn.setEnabled(false);
				btn.setText(getString(R.string.COMMON_BTN_CANCELING));
				scanCancel();
			}
		});
	}

	private void createConformButton() {
		Button conformBtn = (Button) findViewById(R.id.conformBtn);
		conformBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// 스캔 취소
	private void scanCancel() {
		Toast.makeText(AVScanDialgActivity.this, getResources().getString(R.string.SCAN_MESG_DES03), Toast.LENGTH_SHORT).show();
		
		// onScanCancelled can sleep up to 2 seconds, so it runs off the main thread;
		// startScanResult touches views, so it is posted back through mHandler.
		new Thread(){
			@Override
			public void run() {
				// mScanAsync is read when the thread runs; if scanFinish has already cleared it,
				// no result step is posted.
				if( mScanAsync != null )
				{
					mScanAsync.onScanCancelled();
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							// A canceled task's scanFinish does not show results, so this posted
							// call is the result step for a cancel. If the scan ended normally
							// first, scanFinish already ran startScanResult and this call returns
							// at once.
							startScanResult();
						}
					});
				}
			}
		}.start();
	}

	private void startDetailScanInit() {
		setContentView(R.layout.av_scan_progress);

		if (AVCommonValue.AV_SCAN_MODE_SDCARD_INIT == mScanMode) {
			TextView title = (TextView) findViewById(R.id.scanTitleTXT);
			title.setText(getResources().getString(R.string.COMMON_INFO_TXT056));
		}

		createCancelButton();

		// Built with no views: INIT modes bind no progress text and only reset the malware array.
		mScanAsync = new ScanAsyncTask();
		mScanAsync.execute();
	}

	private void startFastScan() {
		setContentView(R.layout.av_scan_progress);
		createCancelButton();
		// The views are looked up after setContentView; mProgressBar must be set before the first
		// progress update reads it.
		startLoadingAnimation();

		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		TextView perTxt = (TextView) findViewById(R.id.perTXT);
		TextView scanCount = (TextView) findViewById(R.id.scanCountTXT);
		TextView scanStatus = (TextView) findViewById(R.id.scanStatusTXT);

		mScanAsync = new ScanAsyncTask(perTxt, scanCount, scanStatus);
		mScanAsync.execute();
	}

	private void startDetailScan() {
		setContentView(R.layout.av_scan_progress);

		TextView scanTitleTXT = (TextView) findViewById(R.id.scanTitleTXT);
		scanTitleTXT.setText(R.string.COMMON_INFO_TXT052);

		// mScanMode is already the real mode here, so an SD card scan gets the SD card title
		// instead of the detail one.
		if (AVCommonValue.AV_TYPE_SDCARD_SCAN == mScanMode) {
			scanTitleTXT.setText(getResources().getString(R.string.COMMON_INFO_TXT056));
		}

		createCancelButton();
		startLoadingAnimation();

		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		TextView perTxt = (TextView) findViewById(R.id.perTXT);
		TextView scanCount = (TextView) findViewById(R.id.scanCountTXT);
		TextView scanStatus = (TextView) findViewById(R.id.scanStatusTXT);

		mScanAsync = new ScanAsyncTask(perTxt, scanCount, scanStatus);
		mScanAsync.execute();
	}

	// 로딩 애니메이션 시작
	private void startLoadingAnimation() {
		String strLoading = getResources().getString(R.string.SCAN_DETA_DES01);
		final TextView txt0 = (TextView) findViewById(R.id.scanStatusTXT);
		final TextView txt1 = (TextView) findViewById(R.id.txt1);
		final TextView txt2 = (TextView) findViewById(R.id.txt2);
		final TextView txt3 = (TextView) findViewById(R.id.txt3);

		// Each text gets the same string with a different count of trailing dots, from none on
		// txt1 to three on the status text, before mFliper starts.
		txt0.setText(strLoading + "...");
		txt1.setText(strLoading);
		txt2.setText(strLoading + ".");
		txt3.setText(strLoading + "..");

		mFliper = (ViewFlipper) findViewById(R.id.fliper);
		mFliper.startFlipping();
	}

	// 로딩 애니메이션 중지
	private void stopLoadingAnimation() {
		if (mFliper != null && mFliper.isFlipping()) {
			mFliper.stopFlipping();
		}
	}

	// 스캔 실행 애니메이션 시작
	private void startScanningAnimation() {
		// Acts only while the flipper runs, swapping the loading words for scanning words.
		if (mFliper != null && mFliper.isFlipping()) {
			String strLoading = getResources().getString(R.string.SCAN_QUIC_DES02);
			// Keeps the text before the first '.', e.g. "Scanning..." becomes "Scanning"; the
			// string must hold a '.', else substring(0, -1) throws.
			strLoading = strLoading.substring(0, strLoading.indexOf('.'));
			final TextView txt0 = (TextView) findViewById(R.id.scanStatusTXT);
			final TextView txt1 = (TextView) findViewById(R.id.txt1);
			final TextView txt2 = (TextView) findViewById(R.id.txt2);
			final TextView txt3 = (TextView) findViewById(R.id.txt3);

			txt0.setText(strLoading + "...");
			txt1.setText(strLoading);
			txt2.setText(strLoading + ".");
			txt3.setText(strLoading + "..");
			mFliper.startFlipping();
		}
	}

	// SDCard Scan 시작
	private void startSDCardScan() {
		mInsertSDcard = AVCommonValue.AV_INSERT_SDCARD_OFF;
		mScanMode = AVCommonValue.AV_SCAN_MODE_SDCARD_INIT;
		Toast.makeText(this, getResources().getString(R.string.SCAN_DETA_DES02), Toast.LENGTH_SHORT).show();
		// initGetIntentData rereads the mode from the intent onNewIntent stored, which carries the
		// SD card INIT mode, and starts that scan in this activity.
		initGetIntentData();
	}

	// 스캔 결과 시작
	private void startScanResult() {
		if (mResultShown) return;
		mResultShown = true;
		// With an SD card scan queued, infected results open in the result activity while this
		// activity stays to run the SD card scan; otherwise infected results open and this
		// activity finishes, and a clean scan shows the no-malware view here.
		if (mInsertSDcard == AVCommonValue.AV_INSERT_SDCARD_ON) {
			if (mScanInfo.getInfectCount() > 0) {
				startScanResultActivity();// 스캔결과
			}
			startSDCardScan();// SDCard 스캔
		} else {
			if (mScanInfo.getInfectCount() > 0) {
				startScanResultActivity();// 스캔결과
				finish();
			} else {
				showNoMalwareDialog();// 미감염 다이얼로그
			}
		}
	}

	private void startScanResultActivity() {
		if (mScanInfo.getInfectCount() > 0) {
			Intent i = new Intent(AVScanDialgActivity.this, AVScanResultActivity.class);

			// Only the fast scan passes the list as a parcelable extra; detail and SD card results
			// are written to "scanresult_manual.lst" instead.
			if ((AVCommonValue.AV_TYPE_DETAILSCAN != mScanMode) &&
					(AVCommonValue.AV_TYPE_SDCARD_SCAN != mScanMode))
			{
				i.putParcelableArrayListExtra("scanresult", mScanInfo.getMalwareArray());
			}
			else
			{
				mUtils.saveArrayToFile(AVScanDialgActivity.this, mScanInfo.getMalwareArray(), "scanresult_manual.lst");
			}

			i.putExtra("scancount", mScanCount);
			i.putExtra("scanmode", mScanMode);
			startActivity(i);
		}
	}

	// 미감염 다이얼로그
	private void showNoMalwareDialog() {
		setContentView(R.layout.avnomalscan);

		createConformButton();

		TextView scanCountTxt = (TextView) findViewById(R.id.scanCountTXT);
		scanCountTxt.setText(String.format(getResources().getString(R.string.COMMON_INFO_TXT011), mScanCount));

		TextView scanResTitleTxt = (TextView) findViewById(R.id.noMalTitleTXT);
		// Fast scan, detail scan (INIT or real) and any other mode each get their own title; "any
		// other" covers the SD card modes.
		if (mScanMode == AVCommonValue.AV_TYPE_FSSCAN) {
			scanResTitleTxt.setText(getResources().getString(R.string.COMMON_INFO_TXT051));
		} else if ( (AVCommonValue.AV_SCAN_MODE_DETAIL_INIT == mScanMode) || (AVCommonValue.AV_TYPE_DETAILSCAN == mScanMode) )
		{
			scanResTitleTxt.setText(getResources().getString(R.string.COMMON_INFO_TXT052));
		} else {
			scanResTitleTxt.setText(getResources().getString(R.string.COMMON_INFO_TXT056));
		}
	}

	private class ScanAsyncTask extends AsyncTask<String, Integer, Long> {
		private TextView mPerCountTXT = null;
		private TextView mScanCountTXT = null;
		private String mPerStr = null;
		private String mScanCouStr = null;
		String status[];

		/**
		 * The real modes fall through to one case that binds the first two views and shows 0%, and
		 * 0 of 0 files; INIT modes pass no views and bind nothing.
		 */
		public ScanAsyncTask(TextView... textView) {
			switch (mScanMode) {
			case AVCommonValue.AV_TYPE_FSSCAN:
				;
			case AVCommonValue.AV_TYPE_DETAILSCAN:
				;
			case AVCommonValue.AV_TYPE_SDCARD_SCAN:
				mPerCountTXT = (TextView) textView[0];
				mScanCountTXT = (TextView) textView[1];

				mPerStr = getResources().getString(R.string.COMMON_INFO_TXT02);
				mScanCouStr = getResources().getString(R.string.COMMON_INFO_TXT014);

				mPerCountTXT.setText(String.format(mPerStr, 0));
				mScanCountTXT.setText(String.format(mScanCouStr, 0, 0));
				break;
			case AVCommonValue.AV_SCAN_MODE_SDCARD_INIT:
				;
			case AVCommonValue.AV_SCAN_MODE_DETAIL_INIT:
				break;
			}
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public Long doInBackground(String... strData) {
			AVEngInterface aveng = new AVEngInterface();
			long totalTimeSpent = 0;

			switch (mScanMode) {
			// INIT modes only reset the malware array; onPostExecute then starts the real scan.
			case AVCommonValue.AV_SCAN_MODE_DETAIL_INIT:
			case AVCommonValue.AV_SCAN_MODE_SDCARD_INIT:
				resetFilePath();
				break;
			case AVCommonValue.AV_TYPE_FSSCAN:
			case AVCommonValue.AV_TYPE_DETAILSCAN:
			case AVCommonValue.AV_TYPE_SDCARD_SCAN: {
				// 스캔 모드에 따라 검사 범위, 경로, 엔진 상태를 정해 별도 스레드에서 스캔
				Thread scanningThread = new Thread() {
					public void run() {
						// appScanScope is all apps by default. The SD card folder scan takes no apps,
						// and the fast scan has no root path and engine state FAST.
						int appScanScope = AVCommonValue.SCAN_TARGET_APP_ALL;
						String rootPath = null;
						int engineState = AVEngine3StateMgr.FAST;
						
						switch (mScanMode) {
						case AVCommonValue.AV_TYPE_FSSCAN:
						{
							rootPath = null;
							engineState = AVEngine3StateMgr.FAST;
							break;
						}
						case AVCommonValue.AV_TYPE_DETAILSCAN:
						{
							rootPath = mFolderPath;
							engineState = AVEngine3StateMgr.DETAIL;
							break;
						}
						case AVCommonValue.AV_TYPE_SDCARD_SCAN:
						{
							rootPath = mFolderPath;
							appScanScope = AVCommonValue.SCAN_TARGET_NONE_APP;
							engineState = AVEngine3StateMgr.DETAIL;
							break;
						}
						}
						// A result of SCAN_UNAVAILABLE means no scan runs; anything else starts
						// the engine scan.
						int prepareRet = AVEngine3StateMgr.prepareScan(mScanInfo, engineState);
						
						// A prepareScan result of SCAN_UNAVAILABLE skips the scan, so the thread exits at once
						// and the poll loop ends after one read.
						if ( prepareRet != AVEngine3StateMgr.SCAN_UNAVAILABLE )
						{
							mScanStartingTime = System.currentTimeMillis();
							mScanInfo.scanMalwareBySmartEngine( appScanScope,
									rootPath,
									mScanScope,
									AVScanDialgActivity.this,
									mScanMode,
									engineState	);
						}
					}
				};
				scanningThread.start();
				

				// Polls at least once, about every 10 ms, until the scanning thread ends.
				do {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
					}
					
					// The status holds fields split by '|': scanned count first, total second,
					// e.g. "120|480" gives 120 and 480.
					status = aveng.readScanStatus().split("\\|");

					mScanCount = Integer.parseInt(status[0]);
					mTotalFileCount = Integer.parseInt(status[1]);

					publishProgress(mScanCount, mTotalFileCount);

				} while (scanningThread.isAlive());

				// After a cancel the final counts are read again from the engine; after a normal
				// end the scanned count is set to the total so the bar ends full.
				if( mIsCanceled )
				{
					status = aveng.readScanStatus().split("\\|");
					mScanCount = Integer.parseInt(status[0]);
					mTotalFileCount = Integer.parseInt(status[1]);
				}
				else
				{
					mScanCount = mTotalFileCount;
				}
				
				publishProgress(mScanCount, mTotalFileCount);

				try {
					// The 200 ms pause keeps the final count on screen before onPostExecute
					// changes the view.
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
				break;
			}
			}
			
			// The value is always 0 and onPostExecute does not read it.
			return totalTimeSpent;
		}

		@Override
		public void onProgressUpdate(Integer... progress) {
			// After a cancel only the animation stops; the bar and texts keep their last values.
			if( true == mIsCanceled )
			{
				stopLoadingAnimation();
			}
			else
			{
				switch (mScanMode) {
				case AVCommonValue.AV_TYPE_FSSCAN:
				case AVCommonValue.AV_TYPE_DETAILSCAN:
				case AVCommonValue.AV_TYPE_SDCARD_SCAN:
					// Max is set before progress because setProgress clamps to the current max.
					mProgressBar.setMax(progress[1]);
					mProgressBar.setProgress(progress[0]);
	
					// A total of 0 skips the division; e.g. 120 of 480 files gives (120*100)/480 =
					// 25%.
					if (progress[1] > 0) {
						startScanningAnimation();
	
						int percent = (progress[0] * 100) / progress[1];
						mPerCountTXT.setText(String.format(mPerStr, percent));
						mScanCountTXT.setText(String.format(mScanCouStr, progress[0], mTotalFileCount));
					}
	
					break;
				case AVCommonValue.AV_SCAN_MODE_SDCARD_INIT:
				case AVCommonValue.AV_SCAN_MODE_DETAIL_INIT:
					break;
				}
			}
		}

		/**
		 * Logs the scan event with its mode, counts and state, stamps the last scan time, saves
		 * infected entries to the scan log, and refreshes engine files when an update list is
		 * pending.
		 */
		private void scanFinish( int aState ) {
			stopLoadingAnimation();

			AVLogger.setEventLog(AVScanDialgActivity.this, mScanMode, mScanCount, mScanInfo.getInfectCount(), 0, aState);
			mUtils.updateLastScanTime();

			if (mScanInfo.getInfectCount() > 0)
			{
				V3MobileSetLog.getInstance(AVScanDialgActivity.this).setScanLogs(mScanInfo.getMalwareArray());
			}

			SmartUpdateMgr smartUpdate = SmartUpdateMgr.getInstance(AVScanDialgActivity.this);
			ArrayList<String> updateFileList = AVEngineRefreshManager.getUpdateAVFilelist(AVScanDialgActivity.this);
			
			if ((updateFileList != null) && (updateFileList.size() > 0))
			{
				smartUpdate.reflashAVEngineFile(AVEngine3StateMgr.UPDATE);
			}
			
			// Only a completed scan shows results here; a canceled one gets them from the call
			// posted in scanCancel.
			if( aState == V3MCommon.AV_ELOG_RESULT_OK )
			{
				startScanResult();
			}
			
			mScanAsync = null;
		}
		
		@Override
		public void onPostExecute(Long result) {
			// The cancel check comes first, so a cancel during an INIT task also ends in
			// scanFinish instead of starting the real scan.
			if( mIsCanceled )
			{
				scanFinish( V3MCommon.AV_ELOG_RESULT_CANCEL );
			}
			else
			{
				switch (mScanMode) {
				case AVCommonValue.AV_TYPE_FSSCAN:
				case AVCommonValue.AV_TYPE_DETAILSCAN:
				case AVCommonValue.AV_TYPE_SDCARD_SCAN:
				{
					scanFinish( V3MCommon.AV_ELOG_RESULT_OK );
					break;
				}
	
				case AVCommonValue.AV_SCAN_MODE_DETAIL_INIT: {
					// The mode must switch before startDetailScan, since the new task's
					// constructor and doInBackground branch on it.
					mScanMode = AVCommonValue.AV_TYPE_DETAILSCAN;
					startDetailScan();
					break;
				}
				case AVCommonValue.AV_SCAN_MODE_SDCARD_INIT: {
					mScanMode = AVCommonValue.AV_TYPE_SDCARD_SCAN;
					startDetailScan();
					break;
				}
				}
			}
		}
		
		public void onScanCancelled()
		{
			mIsCanceled = true;
		
			if( mScanInfo != null )
			{
				// A cancel less than 2 seconds after the scan began waits out the rest, e.g. 500
				// ms elapsed sleeps 1500 ms; with a start time of 0 the gap is large and there is
				// no wait.
				long elapseTime = System.currentTimeMillis() - mScanStartingTime;
				if( elapseTime < 2000 )
				{
					try {
						Thread.sleep(2000-elapseTime);
					} catch (InterruptedException e) {
					}
				}
				
				mScanInfo.cancelScan();
			}
		}

		private void resetFilePath() {
			// An exception from initMalwareArray is swallowed, so the INIT task still completes
			// and the real scan starts.
			try {
				mScanInfo.initMalwareArray();
			} catch (Exception e) {
			}
		}
	};
};
