/*
 * Runs one of five update flows chosen by the "patchupdate" intent extra: mode 0 authorizes,
 * fetches the engine file list and checks the patch version; mode 1 authorizes and fetches the
 * list; mode 2 downloads the listed files; mode 3 installs them; mode 4 only authorizes. Each
 * stage runs in a fresh inner AsyncTask, and its onPostExecute advances 1 to 2 to 3 by changing
 * mUpdateMode and calling startUpdateDialog again. mUpdateFileList, mErrorCode and mCancelState
 * are shared between the activity and these tasks. Results go back through resultIntent or
 * resultErrorIntent, which put "newfile" and "licensecheck" extras on the launching intent and
 * finish. Back key, cancel buttons and dialog cancels set mCancelState and cancel the running
 * task.
 */
package com.telsarix.msecurity2.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telsarix.mobilecommon.UpdateMgmt.EngineUpdate.UpdateFileInfo;
import com.telsarix.mobilecommon.Util.DevicesInfo;
import com.telsarix.mobilecommon.Util.PreferenceMgr.PreferenceMgr;
import com.telsarix.mobilecommon.Util.TimeCheckUtil;
import com.telsarix.msecurity2.antivirus.AVLogger;
import com.telsarix.msecurity2.inappbilling.Iab;
import com.telsarix.msecurity2.inappbilling.IabListener;
import com.telsarix.msecurity2.inappbilling.Purchase;
import com.telsarix.msecurity2.main.V3MMainUtils;
import com.telsarix.v3mobileforalj.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 스마트 패치 액티비티
 *
 */
public class V3MSUpdateActivity extends Activity implements DialogInterface.OnCancelListener {

	/** 메인 유틸 */
	private V3MMainUtils mMainUtils = null;
	/** 비동기 태스크 */
	private V3MUpdateAsyncTask mAsyncTask = null;
	/** 내부 접근 객체 */
	private PreferenceMgr mSMMgr = null;
	/** 프로그래스 바 */
	private ProgressBar mProgressBar = null;
	/** 스마트패치 관리 객체 */
	private SmartUpdateMgr mSmartUpdate = null;
	/** 업데이트 모드 */
	private int mUpdateMode = 0;
	/** 엔진 업데이트 카운트 */
	private int mDownloadTotalCount = 0;
	/** 다이얼로그 객체 */
	private AlertDialog mAlertNetwork, mPatchAlert, mErrorAlert;
	/** 취소 버튼 */
	private Button mCancelBtn = null;
	/** 엔진 업데이트 파일 정보 */
	private ArrayList<UpdateFileInfo> mUpdateFileList = null;
	/** 패치 다이얼로그 할지 유무 */
	private boolean mPatchState = false;
	/** 백그라운드 업데이트중에 리스너 컨트롤 */
	private boolean mCancelState = false;
	/** 서버에서 에러 코드 */
	private int mErrorCode = 0;
	/** 확진 엔진 파일을 업데이트 하였는지 유무 값 */
	private int mNewEngineIconState = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// A recreated activity finishes at once without setting a result, so the caller gets the
		// default RESULT_CANCELED instead of a half-restarted flow.
		if(savedInstanceState == null){
			initSmartUpdateSetData();
		}else{
			finish();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Dismissing here keeps the patch prompt from outliving the activity's window.
		if (null != mPatchAlert && true == mPatchAlert.isShowing()) {
			mPatchAlert.dismiss();
		}
	}

	public void onCancel(DialogInterface aDialogInterface) {
		// 다이얼로그 창 취소 버튼 또는 바깥 화면을 선택시 취소 기능 수행
		if(null != mAsyncTask){
			mCancelState = true;
			mAsyncTask.cancel(true);
		}
		// Only this activity's own dialogs are matched; a cancel coming from any other dialog just
		// stops the task and leaves the activity open.
		if(mAlertNetwork == aDialogInterface){
			mMainUtils.showToastMessage(getResources().getString(R.string.NETW_3G_MESG_DES02));
			resultIntent();
		}else if(mPatchAlert == aDialogInterface ||
				mErrorAlert == aDialogInterface){
			resultIntent();
		}
	}

	// 하드웨어 하위 버튼 이벤트
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the default finish without a result does not
		// happen.
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 인스톨 동작시에는 하위버튼 막음.
			if (3 != mUpdateMode) {
				if (null != mAsyncTask) {
					mCancelState = true;
					mAsyncTask.cancel(true);
				}
				if (mUpdateMode == 0) {
					mMainUtils.showToastMessage(getResources().getString(R.string.LOAD_MESG_DES02));
				} else {
					mMainUtils.showToastMessage(getResources().getString(R.string.UPDT_MESG_DES04));
				}
				resultIntent();
			}
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
	
	/**
	 * 맨처음 판단할 항목을 선별.
	 */
	private void initSmartUpdateSetData() {
		// The helpers are created before any branch because resultIntent reads mSMMgr, and the
		// early exits below call it.
		mMainUtils = new V3MMainUtils(this);
		mSMMgr = new PreferenceMgr(this);
		mNewEngineIconState = mSMMgr.getIntValue("newfile", 0);
		mUpdateMode = getIntent().getIntExtra("patchupdate", 0);
		mSmartUpdate = SmartUpdateMgr.getInstance(this);
		mUpdateFileList = new ArrayList<UpdateFileInfo>();
		
		// 네트워크가 되는지 먼저 판단.
		int deviceNet = DevicesInfo.getDevicesNetwork(this);
		// A value of -1 is treated as no network: mode 4 reports -9 as an error result, and modes
		// 1 to 3 also log event 5 with -3 before returning.
		if (-1 == deviceNet) {
			mMainUtils.showToastMessage(getResources().getString(R.string.NETW_DISC_MESG_DES01));
			// 최초 인증시 오류
			if (4 == mUpdateMode) {
				resultErrorIntent(-9);
			} else {
				if(0 != mUpdateMode){
					AVLogger.setEventLog(this, 5, -3);
				}
				resultIntent();
			}
		} else {
			// 엔진 업데이트 일경우.
			if (1 == mUpdateMode) {
				// 설정 3G/Wi-Fi 에 따른 네트워크 메시지 출력 유무
				checkNetworkConnect(deviceNet);
			} else {
				// Only mode 1 consults the 3G/Wi-Fi setting; every other mode starts its screen
				// directly.
				startUpdateDialog();
			}
		}
	}
	
	/**
	 * 네트워크 접속 상태 체크하여 처리함.
	 * @param aDeviceNetState 디바이스 네트워크 상태
	 */
	private void checkNetworkConnect(int aDeviceNetState){
		// The selection screen appears only while NetworkSetting is 0 and the device state is 0.
		// Once con3gBtn stores 1, later runs skip it.
		if (0 == mSMMgr.getIntValue("NetworkSetting", 0) && 0 == aDeviceNetState) {
			showSelectDialog();
		} else {
			if (1 == mUpdateMode) {
				startUpdateDialog();
			} else {
				// Outside mode 1 this method is reached from the patch prompt, so it opens the
				// master URL instead.
				startMasterPatch(mSmartUpdate.getMasterURL());
			}
		}
	}

	/**
	 * 네트워크 선택 화면
	 */
	private void showSelectDialog() {
		// The screen offers three buttons: proceed once, proceed and remember the choice, or
		// cancel and return.
		setContentView(R.xml.dialog_network_select);

		
		Button one3gBtn = (Button) findViewById(R.id.one3gBtn);
		one3gBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (1 == mUpdateMode) {
					startUpdateDialog();
				} else {
					startMasterPatch(mSmartUpdate.getMasterURL());
				}
			}
		});

		Button con3gBtn = (Button) findViewById(R.id.con3gBtn);
		con3gBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (1 == mUpdateMode) {
					startUpdateDialog();
				} else {
					startMasterPatch(mSmartUpdate.getMasterURL());
				}
				// The value is stored after the next step starts, and it only affects later calls
				// to checkNetworkConnect.
				mSMMgr.setIntValue("NetworkSetting", 1);
			}
		});

		Button cancelBtn = (Button) findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mMainUtils.showToastMessage(getResources().getString(R.string.NETW_3G_MESG_DES02));
				resultIntent();
			}
		});
	}

	/**
	 * 스마트 패치용 알람 창을 출력한다. 기본 알람창을 화면에 보여준다.
	 */
	private void showUpgradeAlertDialog() {
		String title = getResources().getString(R.string.PATC_MESG_TTL01);
		String msg = getResources().getString(R.string.PATC_MESG_DES01);
		String yesBtn = getResources().getString(R.string.COMMON_BTN_YES);
		String noBtn = getResources().getString(R.string.COMMON_BTN_NO);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true).setIcon(R.drawable.alert_icon)
				.setTitle(title).setMessage(msg)
				.setPositiveButton(yesBtn, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The network is checked again only when a master URL exists. With no
						// network, any task is cancelled and the result is returned at once.
						if (null != mSmartUpdate.getMasterURL()) {
							int deviceNet = DevicesInfo.getDevicesNetwork(V3MSUpdateActivity.this);
							if (-1 != deviceNet) {
								checkNetworkConnect(deviceNet);
							} else {
								if (null != mAsyncTask) {
									mCancelState = true;
									mAsyncTask.cancel(true);
								}
								resultIntent();
							}
						}
					}
				}).setNegativeButton(noBtn, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (null != mAsyncTask) {
							mCancelState = true;
							mAsyncTask.cancel(true);
						}
						resultIntent();
					}
				});
		mPatchAlert = builder.create();
		// Outside touches are ignored, but the dialog stays cancelable, so back still reaches
		// onCancel, which returns the result.
		mPatchAlert.setCanceledOnTouchOutside(false);
		mPatchAlert.setOnCancelListener(this);
		mPatchAlert.show();
	}

	/**
	 * 메이저 패치를 위해 메이저 url 을 연결한다.
	 * 
	 * @param aUrl 메이저 패치 url
	 */
	private void startMasterPatch(String aUrl) {
		// TextUtils.isEmpty covers both null and "", and in either case no browser is launched,
		// but the result is still returned.
		if(!TextUtils.isEmpty(aUrl)){
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.parse(aUrl);
			intent.setData(uri);
			startActivity(intent);
		}
		resultIntent();
	}

	/**
	 * 업데이트 화면을 출력
	 */
	private void startUpdateDialog() {
		// Each branch builds a new task because an AsyncTask instance can execute only once.
		if(1 == mUpdateMode){
			setContentView(R.layout.avinitupdate);
			createCancelButton();
			mAsyncTask = null;
			mAsyncTask = new V3MUpdateAsyncTask();
			mAsyncTask.execute(this);
		} else if (4 == mUpdateMode) {
			setContentView(R.layout.v3mfirstauth);
			// 최초 인증은 취소 버튼 없이 진행함.
			mAsyncTask = null;
			mAsyncTask = new V3MUpdateAsyncTask();
			mAsyncTask.execute(this);
		}else if(2 == mUpdateMode){
			setContentView(R.layout.avstartupdate);
			createCancelButton();
			mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
			TextView percentTxt = (TextView) findViewById(R.id.percentTXT);
			TextView fileNameTxt = (TextView) findViewById(R.id.fileNameTXT);
			int count = mUpdateFileList.size();
			// The bar's maximum is the file count, and onProgressUpdate sets index+1, so the last
			// downloaded file fills it.
			mProgressBar.setMax(count);
			mProgressBar.setProgress(0);
			// When this stage is reached from the previous stage's onPostExecute, mAsyncTask still
			// holds that finished task and is replaced below.
			if(mAsyncTask.isCancelled()){
				mAsyncTask.cancel(true);
				mAsyncTask = null;
			}
			mAsyncTask = new V3MUpdateAsyncTask(percentTxt, fileNameTxt);
			mAsyncTask.execute(this);
		} else if (3 == mUpdateMode) {
			setContentView(R.layout.avinitupdate);
			createCancelButton();
			// The install stage disables and hides cancel, which matches the back-key block in
			// onKeyDown.
			mCancelBtn.setClickable(false);
			mCancelBtn.setVisibility(View.INVISIBLE);
			TextView progressTxt = (TextView) findViewById(R.id.progressTXT);
			progressTxt.setText(getResources().getString(R.string.UPDT_DES04));
			
			if (mAsyncTask.isCancelled()) {
				mAsyncTask.cancel(true);
				mAsyncTask = null;
			}
			mAsyncTask = new V3MUpdateAsyncTask();
			mAsyncTask.execute(this);
		} else {
			setContentView(R.layout.v3mpatchupdate);
			createCancelButton();
			mAsyncTask = null;
			mAsyncTask = new V3MUpdateAsyncTask();
			mAsyncTask.execute(this);
		}
	}

	/**
	 * 업데이트 및 설치 작업 관련 취소 버튼 생성
	 */
	private void createCancelButton() {
		// This must run after setContentView, because it looks up cancelBtn in whichever layout
		// was just inflated.
		mCancelBtn = (Button) findViewById(R.id.cancelBtn);
		mCancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(null != mAsyncTask){
					mCancelState = true;
					mAsyncTask.cancel(true);
				}
				
				if (mUpdateMode == 0) {
					mMainUtils.showToastMessage(getResources().getString(R.string.LOAD_MESG_DES02));
					resultIntent();
				} else if (4 == mUpdateMode) {
					//최초 인증이므로 에러처리
					resultErrorIntent(-9);
				} else {
					mMainUtils.showToastMessage(getResources().getString(R.string.UPDT_MESG_DES04));
					resultIntent();
				}
			}
		});
	}
	
	/**
	 * 실행한 멤버한테 결과 값 전달
	 */
	private void resultIntent() {
		Intent intent = getIntent();
		
		// A negative stored licensecheck is passed through with newfile 0. Otherwise licensecheck
		// is reported as 1. Example: stored -4 gives (newfile 0, licensecheck -4); stored 0 gives
		// (newfile mNewEngineIconState, licensecheck 1).
		int prefResult = mSMMgr.getIntValue("licensecheck", 0);
		if (prefResult < 0) {
			intent.putExtra("newfile", 0);
			intent.putExtra("licensecheck", prefResult);
		} else {
			intent.putExtra("newfile", mNewEngineIconState);
			intent.putExtra("licensecheck", 1);
		}
		
		// The extras are added to the launching intent itself, and that intent is returned as the
		// result data.
		setResult(RESULT_OK, intent);
		this.finish();
	}
	
	/**
	 * 실행한 멤버한테 결과 값 전달
	 * 스마트 패치 관련 에러시 인증 및 상태 코드를 전송해야 하기에 에러값 넣음.
	 * @param aResultValue 전달할 에러 값
	 */
	private void resultErrorIntent(int aResultValue){
		// Unlike resultIntent, this ignores stored preferences and always reports newfile 0 with
		// the given value.
		Intent intent = getIntent();
		intent.putExtra("newfile", 0);
		intent.putExtra("licensecheck", aResultValue);
		setResult(RESULT_OK, intent);
		this.finish();
	}
	
	/**
	 * 에러 다이얼로그 출력
	 * @param aMessage 코드 값 붙어서 들어옴.
	 */
	private void showErrorDialog(String aMessage){
		String title = getResources().getString(R.string.COMMON_TTL_ERROR);
		String confirmBtn = getResources().getString(R.string.COMMON_BTN_OK);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Both OK and back run the same path: stop the task and return the result.
		builder.setCancelable(true)
				.setIcon(R.drawable.error_icon)
				.setTitle(title)
				.setMessage(aMessage)
				.setPositiveButton(confirmBtn,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (null != mAsyncTask) {
									mCancelState = true;
									mAsyncTask.cancel(true);
								}
								resultIntent();
							}
						});
		mErrorAlert = builder.create();
		mErrorAlert.setCanceledOnTouchOutside(false);
		mErrorAlert.setOnCancelListener(this);
		mErrorAlert.show();
	}
	
	
	public class V3MUpdateAsyncTask extends AsyncTask<Context, Integer, String> implements IabListener {

		/** 퍼센트 텍스트 */
		private TextView mPercentTXT = null;
		/** 파일 이름 텍스트 */
		private TextView mFileNameTXT = null;
		/** 퍼센트 포맷용 */
		private String mPercentStr = null;
		/** 스마트패치 */
		private SmartPatchMgr mSmartPatch = null;

		/**
		 * The constructor reads mUpdateMode, so the mode must be set before construction. Mode 2
		 * expects exactly two views, percent and file name in that order, and mode 0 needs
		 * SmartPatchMgr for its patch check.
		 */
		public V3MUpdateAsyncTask(TextView... textView) {
			if(2 == mUpdateMode){
				mPercentTXT = textView[0];
				mFileNameTXT = textView[1];
				mPercentStr = getResources().getString(R.string.COMMON_INFO_TXT02);
			}else{
				if(mUpdateMode == 0){
					mSmartPatch = new SmartPatchMgr(V3MSUpdateActivity.this);
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Context... params) {
			// A task cancelled before it starts does nothing. Outcomes travel through shared
			// fields, not through the returned string.
			if (true != mCancelState) {
				switch (mUpdateMode) {
				case 0:
					handleNewPatchAndEngine();
					
					// 인앱빌링 처리
					handleConsumeAsync();
					break;
				case 1:
					handleInitEngineUpdate();
					break;
				case 2:
					handleEngineUpdate();
					break;
				case 3:
					handleInstallEngine();
					break;
				case 4:
					handleFirstAuth();
					break;
				}
			}
			return "";
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			// 퍼센트 작업
			if (2 == mUpdateMode) {
				// Only mode 2 publishes progress, and the index comes from handleEngineUpdate.
				if (false == mAsyncTask.isCancelled() && mUpdateFileList.size() >= progress[0]) {
					// This is integer division over the total fixed at download start. Example: 4
					// files at index 1 gives (2*100)/4 = 50 percent, and the bar is set to 2.
					int percent = (int) (((progress[0] + 1) * 100) / mDownloadTotalCount);
					mPercentTXT.setText(String.format(mPercentStr, percent));
					mFileNameTXT.setText(mUpdateFileList.get(progress[0]).getFileName());
					mProgressBar.setProgress(progress[0] + 1);
				}
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (true != mCancelState) {
				// resultLogValue maps the server code, and a value of 1 is treated as success.
				int resultLogValue = mSmartUpdate.resultLogValue(mErrorCode);
				if (4 == mUpdateMode) {
					// Mode 4 always ends here and returns the mapped value as licensecheck,
					// whether it succeeded or not.
					resultErrorIntent(resultLogValue);
				} else if (1 != resultLogValue) {
					UpdateErrorControl(mUpdateMode, resultLogValue);
				} else {
					// Clearing the stored value makes resultIntent report licensecheck 1.
					mSMMgr.setIntValue("licensecheck", 0);
					
					switch (mUpdateMode) {
					case 0:
						if (mUpdateFileList.size() > 0) {
							// Mode 0 flags the new-engine icon whenever the server listed files to
							// update.
							mNewEngineIconState = 1;
						}
						if (true == mPatchState) {
							showUpgradeAlertDialog();
						} else {
							resultIntent();
						}
						break;
					case 1:
						if (0 == mUpdateFileList.size()) {
							mMainUtils.showToastMessage(getResources().getString(R.string.UPDT_MESG_DES02));
							resultIntent();
						} else {
							// An empty list ends the flow with an up-to-date message; otherwise
							// the download stage starts on the same file list.
							mUpdateMode = 2;
							startUpdateDialog();
						}
						break;
					case 2:
						mUpdateMode = 3;
						startUpdateDialog();
						break;
					case 3:
						mNewEngineIconState = 0;
						AVLogger.setEventLog(V3MSUpdateActivity.this, 5, 0);
						mMainUtils.showToastMessage(getResources().getString(R.string.UPDT_MESG_DES01));
						resultIntent();
						break;
					}
				}
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// The background loops poll this flag, so it must be set even if a caller already set
			// it.
			mCancelState = true;
		}

		/**
		 * 만료일과 서버의 현재 날짜를 받아 남은 일자를 따로 저장하고
		 * 에러 코드에 따라 등록 상태를 저장함.
		 */
		private void setRegistStatus() {
			String expiredDate = mSmartUpdate.getExpiredDate();
			String serverDate = mSmartUpdate.getServerDate();
			
			// DaysLeft is written only when the server returned both dates, in yyyyMMdd form.
			if(null != expiredDate && null != serverDate){
				mSMMgr.setIntValue("DaysLeft", 
						TimeCheckUtil.calcDaysLeft("yyyyMMdd", expiredDate, serverDate));
			}
			
			// Code 62 turns the shareware dialog on, and any other code turns it off. Registration
			// changes only for 62/63 (set to 10) or 52 (set to 1); other codes leave it unchanged.
			if (62 == mErrorCode) {
				mSMMgr.setBooleanValue("SharewareDialogOnOff", true);
			} else {
				mSMMgr.setBooleanValue("SharewareDialogOnOff", false);
			}
			
			if ((62 == mErrorCode || 63 == mErrorCode)) {
				mSMMgr.setIntValue("Registration", 10);
			}
			
			if(52 == mErrorCode) {
				mSMMgr.setIntValue("Registration", 1);
			}
		}
		
		/**
		 * 에러 발생시 제어해야할 부분.
		 * @param aUpdateMode 업데이트 모드
		 * @param aRetLogValue 에러 값.
		 */
		private void UpdateErrorControl(int aUpdateMode, int aRetLogValue) {
			// The switch reads the field rather than the parameter; they are equal because
			// onPostExecute passes mUpdateMode. Mode 4 never arrives here.
			switch (mUpdateMode) {
			case 0:
				showPatchErrorControl(aRetLogValue);
				break;
			case 1:
			case 2:
			case 3:
				AVLogger.setEventLog(V3MSUpdateActivity.this, 5, aRetLogValue);
				showEngUpdateErrorControl(aRetLogValue);
				break;
			}
		}
		
		/**
		 * 엔진 업데이트 용도 에러 컨트롤.
		 * @param aResultValue 결과 값
		 */
		private void showEngUpdateErrorControl(int aResultValue){
			// The -2 and -5 cases show an error dialog that includes mErrorCode, and closing it
			// returns the result.
			if (-3 == aResultValue) {
				mMainUtils.showToastMessage(getResources().getString(R.string.NETW_DISC_MESG_DES01));
			} else if (-2 == aResultValue) {
				String res = getResources().getString(R.string.UPDT_ERRO_MESG_DES01);
				showErrorDialog(String.format(res, mErrorCode));
			} else if(-9 == aResultValue){
				resultErrorIntent(aResultValue);
			} else if (-4 == aResultValue ||
					-10 == aResultValue ||
					-11 == aResultValue ||
					-12 == aResultValue) {
				// Persisting the code makes later resultIntent calls also report this negative
				// licensecheck.
				mSMMgr.setIntValue("licensecheck", aResultValue);
				resultErrorIntent(aResultValue);
			} else if (-5 == aResultValue) {
				String res = getResources().getString(R.string.UPDT_ERRO_MESG_DES03);
				showErrorDialog(String.format(res, mErrorCode));
			} else {
				resultIntent();
			}
		}

		/**
		 * 패치 용도 에러 컨트롤.
		 * @param aResultValue 결과 값
		 */
		private void showPatchErrorControl(int aResultValue){
			// 결과값 처리
			if (-3 == aResultValue) {
				// The patch flow uses toasts instead of dialogs, formatted with the raw server
				// code.
				mMainUtils.showToastMessage(getResources().getString(R.string.NETW_DISC_MESG_DES01));
				resultIntent();
			} else if (-2 == aResultValue) {
				String res = getResources().getString(R.string.NETW_DISC_MESG_DES02);
				mMainUtils.showToastMessage(String.format(res, mErrorCode));
				resultIntent();
			} else if(-9 == aResultValue){
				resultErrorIntent(aResultValue);
			} else if (-4 == aResultValue ||
					-10 == aResultValue ||
					-11 == aResultValue ||
					-12 == aResultValue) {
				mSMMgr.setIntValue("licensecheck", aResultValue);
				resultErrorIntent(aResultValue);
			} else if (-5 == aResultValue) {
				String res = getResources().getString(R.string.NETW_DISC_MESG_DES03);
				mMainUtils.showToastMessage(String.format(res, mErrorCode));
				resultIntent();
			} else {
				resultIntent();
			}
		}
		
		/** 실제 네트워크 작업 - 패치 파일 체크 */
		private void handleNewPatchAndEngine() {
			// 최초인증처리
			mErrorCode = mSmartUpdate.requestTelsaRixAuthServer();
			// Codes 52, 62 and 63 are registration states recorded above, and the flow still
			// continues to the engine and patch checks. Any other non-zero code stops here and is
			// handled in onPostExecute.
			setRegistStatus();
			
			// 서버 오류시
			if(mErrorCode == 52 ||
				mErrorCode == 62 ||
				mErrorCode == 63){
				// 아무것도 안함.
			} else if(mErrorCode != 0){
				return;
			}

			// 엔진 업데이트체크.
			if (!mCancelState) {
				// This fills the shared list that mode 0 uses for the icon flag and mode 2
				// downloads. A non-zero result replaces the registration code in mErrorCode.
				int errorCode = mSmartUpdate.requestEngineUpdateList(mUpdateFileList);
				if (errorCode != 0){
					mErrorCode = errorCode;
					return;
				}
			}

			// 패치 버전 체크
			if (!mCancelState) {
				// mSmartPatch exists only in mode 0, because the constructor creates it only
				// there.
				int errorCode = mSmartPatch.startPatchFileCheck(mSmartUpdate.getPatchURL());
				if (errorCode != 0){
					mErrorCode = errorCode;
					return;
				}
			}
			
			if(!mCancelState){
				if(true == mSmartPatch.isPatchVersion()){
					// onPostExecute reads this flag to decide whether to show the upgrade prompt.
					mPatchState = true; 
				}
					
			}
		}
		
		/**
		 * 최신 파일 목록 받아옴.
		 */
		private void handleInitEngineUpdate() {
			// 최초인증처리
			mErrorCode = mSmartUpdate.requestTelsaRixAuthServer();
			// The registration and continue rules are the same as in handleNewPatchAndEngine,
			// without the patch check.
			setRegistStatus();
			
			// 서버 오류시
			if(mErrorCode == 52 ||
				mErrorCode == 62 ||
				mErrorCode == 63){
				// 아무것도 안함.
			} else if(mErrorCode != 0){
				return;
			}
			
			// 엔진 업데이트체크.
			if (!mCancelState) {
				int errorCode = mSmartUpdate.requestEngineUpdateList(mUpdateFileList);
				if (errorCode != 0){
					mErrorCode = errorCode;
					return;
				}
			}
		}
		
		/**
		 * 파일 다운로드
		 */
		private void handleEngineUpdate() {
			// The total is fixed before the loop and is the divisor in onProgressUpdate.
			mDownloadTotalCount = mUpdateFileList.size();
			for (int index = 0; index < mDownloadTotalCount; index++) {
				// 다운로드 에러 체크
				mErrorCode = mSmartUpdate.downloadUpdateFile(mUpdateFileList.get(index));
				// On failure or cancel, only the current partial file is deleted; files downloaded
				// earlier stay, and mErrorCode keeps the failing code.
				if (0 != mErrorCode || mCancelState) {
					// 실패시 삭제
					new File(mUpdateFileList.get(index).getDownLoadFilePath()).delete();
					break;
				}
				// Progress is published only after a file downloads successfully.
				publishProgress(index);
			}
		}
		
		/**
		 * 파일 업데이트
		 */
		private void handleInstallEngine(){
			mErrorCode = mSmartUpdate.reflashAVEngineFile(10);
			// Any non-success result empties the private "update" directory, so a later run starts
			// its downloads from nothing.
			if (1 != mSmartUpdate.resultLogValue(mErrorCode)) { 
				File updateDir = getDir("update",Context.MODE_PRIVATE); 
				String[] list = updateDir.list(); 
				for (int index = 0; index < list.length; index++) { 
					File file = new File(updateDir, list[index]);
					file.delete();
				}
			} 
			
			// The icon flag is cleared only for an exact 0 code.
			if(0 == mErrorCode){
				mNewEngineIconState = 0;
			}
		}
		
		/**
		 * 최초 인증 
		 */
		private void handleFirstAuth() {
			// First authorization records the registration status only, and onPostExecute returns
			// the mapped code.
			mErrorCode = mSmartUpdate.requestTelsaRixAuthServer();
			setRegistStatus();
		}
		
		/**
		 * 인앱 빌링 처리.
		 */
		private void handleConsumeAsync(){
			// The query is asynchronous with this task as listener, so its callbacks can arrive
			// after the task has finished.
			Iab.queryInventoryAsync(V3MSUpdateActivity.this, this);
		}

		@Override
		public void ErrorMessage(String message) { }

		@Override
		public void OnIventory(ArrayList<Purchase> allPurchase) { }

		@Override
		public void OnIventory(Purchase aPurchase) {
			if(null != aPurchase){
				Log.d("devtag", "OnIventory aPurchase = " + aPurchase.toString());
				// The purchase is consumed only when authorization returned 52.
				if(52 == mErrorCode){
					Iab.consumeAsync(aPurchase, V3MSUpdateActivity.this);
				}
			}
		}
	}
	
	
}
