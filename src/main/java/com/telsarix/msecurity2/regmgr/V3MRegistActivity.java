/*
 * Runs a two-page registration screen that either starts a trial, buys a product in-app, or
 * registers a serial number with user details, then reports the outcome to the caller through a
 * result extra named "Registration". The first page's buttons change with the view mode taken from
 * the launching intent, and the second page holds the serial and user form. Every server request
 * goes through startRegDialog, which runs V3MRegAsyncTask with type 0 for the form, 1 for the top
 * button in mode 0 and 2 for a purchase. The task's onPostExecute turns the returned code into a
 * toast, a success dialog or an error dialog. The mIsCanceled flag is shared by all of these and
 * gates both starting a task and acting on its result.
 */
package com.telsarix.msecurity2.regmgr;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.telsarix.mobilecommon.Util.DevicesInfo;
import com.telsarix.mobilecommon.Util.Internal.InternalManager;
import com.telsarix.mobilecommon.Util.PreferenceMgr.PreferenceMgr;
import com.telsarix.mobilecommon.Util.TimeCheckUtil;
import com.telsarix.msecurity2.inappbilling.Iab;
import com.telsarix.msecurity2.inappbilling.IabActivity;
import com.telsarix.msecurity2.inappbilling.IabProductId;
import com.telsarix.msecurity2.inappbilling.Purchase;
import com.telsarix.msecurity2.main.V3MMainUtils;
import com.telsarix.msecurity2.update.RegData;
import com.telsarix.msecurity2.update.RegManager;
import com.telsarix.v3mobileforalj.R;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class V3MRegistActivity extends IabActivity implements DialogInterface.OnCancelListener {
	
	/* input check results */
	private static final int CHECK_COMPLETE 				= 0;
	/**
	 * Negative results of isAvailableRegData; each one picks the toast shown by
	 * checkAndRegistFormally.
	 */
	private static final int CHECK_ERROR_EMAIL_NOT_MATCHED 	= -1;
	private static final int CHECK_ERROR_EMAIL_TYPE 		= -2;
	private static final int CHECK_ERROR_SPECIAL_CHAR 		= -3;
	private static final int CHECK_ERROR_LICENSE 			= -4;
	
	/**
	 * Created in initObject, which must run before any other method here uses these helpers.
	 */
	private V3MMainUtils mMainUtils 		= null;
	private PreferenceMgr mSetMgr 			= null;	
	/**
	 * Replaced on each start, so only the latest task can be cancelled through this field.
	 */
	private V3MRegAsyncTask mAsyncTask 		= null;
	private ProgressDialog mWaitDlg 		= null;
	/**
	 * Holds whichever error or trial-success dialog was shown last, so onResume can show it again
	 * and onCancel can tell it apart from the wait dialog.
	 */
	private AlertDialog mErrorAlert 		= null;
	/**
	 * Built by isAvailableRegData as the two serial halves joined by a hyphen and read only by the
	 * background task for type 0.
	 */
	private String mSerialStr 				= null;
	
	private ViewFlipper mViewFlipper 		= null;
	private Button mTopBtn 					= null;
	private Button mBottomLeftBtn 			= null;
	private Button mBottomRightBtn 			= null;
	private TextView mTrialTopText 			= null;
	
	private EditText mSerialLeft 			= null;
	private EditText mSerialRight 			= null;
	private EditText mUserNameLeft 			= null;
	private EditText mUserNameRight 		= null;
	private EditText mUserKanaLeft 			= null;
	private EditText mUserKanaRight 		= null;
	private EditText mUserMail 				= null;
	private EditText mUserConf 				= null;
	private Button mRegistBtn 				= null;	
	
	/**
	 * True when no registration task is active: startRegDialog starts one only while it is true,
	 * and onPostExecute ignores results that arrive while it is true.
	 */
	private boolean mIsCanceled 			= true;
	private View.OnClickListener mOnClickListener	= null;
	/**
	 * Read once from the launching intent's "v3mRegistViewMode" extra, with 0 as the default;
	 * setViewMode and the click and back handlers branch on it.
	 */
	private int mViewMode 					= 0;
	/**
	 * Set only by the purchase callbacks; while it is non-null, dismissing the error dialog
	 * finishes the screen with result 0.
	 */
	private Purchase mPurchase 				= null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.v3mregistration);
		
		initObject();
		initComponent();
		setViewMode();
	}
	
	@Override
	public void onConfigurationChanged (Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Re-reads the string resources into the static labels and then reapplies the mode texts,
		// so the screen follows a locale change without rebuilding its views.
		this.setChangedLanguage();
		this.setViewMode();		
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

		// Re-evaluates the register button from the fields as they stand when the screen returns
		// to the front.
		checkAvailable();
		
		// A dialog left open when the screen paused is shown again here; one that is already
		// showing is cancelled and shown again.
		if (this.mErrorAlert != null) {
			if (this.mErrorAlert.isShowing() == false) {
				this.mErrorAlert.show();
			} else {
				this.mErrorAlert.cancel();
				this.mErrorAlert.show();
			}
		}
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
		
		// Dismissing here keeps the progress dialog from outliving its window when the task is
		// still running at destroy time.
		if (this.mWaitDlg != null) {
			this.mWaitDlg.dismiss();
			this.mWaitDlg = null;
		}
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// Called for both the wait dialog and mErrorAlert because both register this activity as
		// their cancel listener.
		if (this.mWaitDlg == dialog) {
			this.mMainUtils.showToastMessage(this.getResources().getString(R.string.REGI_MESG_DES04));
		}
		
		if (dialog == this.mErrorAlert) {
			// The trial-success dialog is also stored in mErrorAlert, so cancelling either dialog
			// while a purchase is held finishes with result 0.
			if (this.mPurchase != null) {
				this.resultIntent(0);
			}
		}
	}
	
	private void initObject() {
		this.mMainUtils = new V3MMainUtils(this);
		this.mSetMgr = new PreferenceMgr(this);
		this.mViewMode = this.getIntent().getIntExtra("v3mRegistViewMode", 0);
	}
	
	private void initComponent() {
        this.mViewFlipper = (ViewFlipper)findViewById(R.id.registViewFlipper);
        this.mTopBtn = (Button)findViewById(R.id.trialTopButton);
        this.mBottomLeftBtn = (Button)findViewById(R.id.trialBottomLeftButton);
        this.mBottomRightBtn = (Button)findViewById(R.id.trialBottomRightButton);
         
        this.mSerialLeft = (EditText)findViewById(R.id.userinfoSerialEditLeft);
        this.mSerialRight = (EditText)findViewById(R.id.userinfoSerialEditRight);
        this.mUserNameLeft = (EditText)findViewById(R.id.userinfoUserNameEditLeft);
        this.mUserNameRight = (EditText)findViewById(R.id.userinfoUserNameEditRight);
        this.mUserKanaLeft = (EditText)findViewById(R.id.userinfoUserKanaEditLeft);
        this.mUserKanaRight = (EditText)findViewById(R.id.userinfoUserKanaEditRight);
        this.mUserMail = (EditText)findViewById(R.id.userinfoUserMailEdit);
        this.mUserConf = (EditText)findViewById(R.id.userinfoUserConfEdit);
        this.mRegistBtn = (Button)findViewById(R.id.userinfoButton);   
        this.mTrialTopText = (TextView)findViewById(R.id.trialTopText);
        
        // One watcher is shared by all eight fields, so any keystroke re-runs checkAvailable over
        // the whole form.
        TextWatcher textWatcher = new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				checkAvailable();
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			public void afterTextChanged(Editable s) {
			}
		};
		
		// The next-focus chain takes the keyboard through both serial halves, both name halves,
		// both kana halves, then mail and confirmation; the confirmation field ends with the done
		// action.
		this.mSerialLeft.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		this.mSerialLeft.setNextFocusDownId(R.id.userinfoSerialEditRight);
		this.mSerialLeft.addTextChangedListener(textWatcher);
		        
		this.mSerialRight.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		this.mSerialRight.setNextFocusDownId(R.id.userinfoUserNameEditLeft);
		this.mSerialRight.addTextChangedListener(textWatcher);
		
		this.mUserNameLeft.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		this.mUserNameLeft.setNextFocusDownId(R.id.userinfoUserNameEditRight);
		this.mUserNameLeft.addTextChangedListener(textWatcher);
		
		this.mUserNameRight.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		this.mUserNameRight.setNextFocusDownId(R.id.userinfoUserKanaEditLeft);
		this.mUserNameRight.addTextChangedListener(textWatcher);
		
		this.mUserKanaLeft.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		this.mUserKanaLeft.setNextFocusDownId(R.id.userinfoUserKanaEditRight);
		this.mUserKanaLeft.addTextChangedListener(textWatcher);
		
		this.mUserKanaRight.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		this.mUserKanaRight.setNextFocusDownId(R.id.userinfoUserMailEdit);
		this.mUserKanaRight.addTextChangedListener(textWatcher);
		
		this.mUserMail.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		this.mUserMail.setNextFocusDownId(R.id.userinfoUserConfEdit);
		this.mUserMail.addTextChangedListener(textWatcher);
		
		this.mUserConf.setImeOptions(EditorInfo.IME_ACTION_DONE);
		this.mUserConf.addTextChangedListener(textWatcher);

		this.mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch(v.getId()) {
					// In mode 0 the top button requests type 1 from the server; in modes 1, 2 and
					// others it starts the in-app purchase, whose callback later requests type 2.
					case R.id.trialTopButton:
						if (mViewMode == 0)
						{
							startRegDialog(1);
						} 
						else 
						{
							purchaseProduct(IabProductId.valueOf("SKU_AHNLAB_V3MOBILE2_JP_3Y").getProductId());
						}
						break;
					// In mode 2 this button is hidden and disabled by setViewMode, so only modes
					// 0, 1 and others reach these branches.
					case R.id.trialBottomLeftButton:
						if (mViewMode == 0)
						{
							purchaseProduct(IabProductId.valueOf("SKU_AHNLAB_V3MOBILE2_JP_3Y").getProductId());
						}
						else 
						{
							finish();
						}
						break;
					case R.id.trialBottomRightButton:
						// Fills the mail fields before flipping to the form page, so the user sees
						// them already filled.
						autoEmailSetting();
						mViewFlipper.showNext();
						break;
					case R.id.userinfoButton:
						checkAndRegistFormally();
						break;
					default:
						break;
				}
			}
		};
		this.mTopBtn.setOnClickListener(this.mOnClickListener);
		this.mBottomLeftBtn.setOnClickListener(this.mOnClickListener);
		this.mBottomRightBtn.setOnClickListener(this.mOnClickListener);
		this.mRegistBtn.setOnClickListener(this.mOnClickListener);
	}
	
	/**
	 * Sets the first page's texts for the current mode; mode 2 removes the bottom-left button with
	 * GONE, and any unknown mode looks like mode 0.
	 */
	private void setViewMode() {
		switch(this.mViewMode) {
			case 0:
				this.mTopBtn.setText(getString(R.string.TRIAL_REGI_BTN01));
				this.mTrialTopText.setText(getString(R.string.TRIAL_REGI_DES11));
				this.mBottomLeftBtn.setText(getString(R.string.TRIAL_REGI_BTN10));
				this.mBottomLeftBtn.setEnabled(true);
				this.mBottomLeftBtn.setVisibility(View.VISIBLE);
				this.mBottomRightBtn.setText(getString(R.string.TRIAL_REGI_BTN11));
				break;
			case 1:
				this.mTopBtn.setText(getString(R.string.TRIAL_ING_BTN01));
				// DaysLeft is stored by onPostExecute; with a stored 12 the title is formatted
				// from TRIAL_ING_TTL01 with 12, and with nothing stored it shows 0.
				int daysLeft = this.mSetMgr.getIntValue("DaysLeft", 0);
				String str = String.format(getString(R.string.TRIAL_ING_TTL01), daysLeft);
				this.mTrialTopText.setText(str);
				this.mBottomLeftBtn.setText(getString(R.string.TRIAL_ING_BTN02));
				this.mBottomLeftBtn.setEnabled(true);
				this.mBottomLeftBtn.setVisibility(View.VISIBLE);
				this.mBottomRightBtn.setText(getString(R.string.TRIAL_REGI_BTN11));
				break;
			case 2:
				this.mTopBtn.setText(getString(R.string.TRIAL_ING_BTN01));
				this.mTrialTopText.setText(getString(R.string.TRIAL_END_TTL01));
				this.mBottomLeftBtn.setEnabled(false);
				this.mBottomLeftBtn.setVisibility(View.GONE);
				this.mBottomRightBtn.setText(getString(R.string.TRIAL_REGI_BTN11));
				break;
			default:
				this.mTopBtn.setText(getString(R.string.TRIAL_REGI_BTN01));
				this.mTrialTopText.setText(getString(R.string.TRIAL_REGI_DES11));
				this.mBottomLeftBtn.setText(getString(R.string.TRIAL_REGI_BTN10));
				this.mBottomLeftBtn.setEnabled(true);
				this.mBottomLeftBtn.setVisibility(View.VISIBLE);
				this.mBottomRightBtn.setText(getString(R.string.TRIAL_REGI_BTN11));
				break;
		}
	}
	
	/**
	 * Covers only the fixed labels and hints; the mode-dependent texts are set again by
	 * setViewMode right after this call.
	 */
	private void setChangedLanguage() {
		TextView tv = (TextView)this.findViewById(R.id.trialMiddleTitleText2);
		tv.setText(getString(R.string.TRIAL_REGI_DES02));
		tv = (TextView)this.findViewById(R.id.trialMiddleContentText2);
		tv.setText(getString(R.string.TRIAL_REGI_TXT02));
		tv = (TextView)this.findViewById(R.id.trialMiddleTitleText3);
		tv.setText(getString(R.string.TRIAL_REGI_DES03));
		tv = (TextView)this.findViewById(R.id.trialMiddleContentText3);
		tv.setText(getString(R.string.TRIAL_REGI_TXT03));
		tv = (TextView)this.findViewById(R.id.trialBottomText);
		tv.setText(getString(R.string.TRIAL_REGI_DES11));
		
		
		
		tv = (TextView)this.findViewById(R.id.userinfoSerialTextView);
		tv.setText(getString(R.string.SERIAL_USER_INFO_TTL01));
		tv = (TextView)this.findViewById(R.id.userinfoUserTextView);
		tv.setText(getString(R.string.SERIAL_USER_INFO_TTL02));
		tv = (TextView)this.findViewById(R.id.userinfoUserNameText);
		tv.setText(getString(R.string.SERIAL_USER_INFO_TXT01));
		EditText et = (EditText)this.findViewById(R.id.userinfoUserNameEditLeft);
		et.setHint(getString(R.string.SERIAL_USER_INFO_TXT05));
		et = (EditText)this.findViewById(R.id.userinfoUserNameEditRight);
		et.setHint(getString(R.string.SERIAL_USER_INFO_TXT09));
		tv = (TextView)this.findViewById(R.id.userinfoUserKanaText);
		tv.setText(getString(R.string.SERIAL_USER_INFO_TXT02));
		et = (EditText)this.findViewById(R.id.userinfoUserKanaEditLeft);
		et.setHint(getString(R.string.SERIAL_USER_INFO_TXT06));
		et = (EditText)this.findViewById(R.id.userinfoUserKanaEditRight);
		et.setHint(getString(R.string.SERIAL_USER_INFO_TXT10));
		tv = (TextView)this.findViewById(R.id.userinfoUserMailText);
		tv.setText(getString(R.string.SERIAL_USER_INFO_TXT03));
		et = (EditText)this.findViewById(R.id.userinfoUserMailEdit);
		et.setHint(getString(R.string.SERIAL_USER_INFO_TXT07));
		tv = (TextView)this.findViewById(R.id.userinfoUserConfText);
		tv.setText(getString(R.string.SERIAL_USER_INFO_TXT04));
		et = (EditText)this.findViewById(R.id.userinfoUserConfEdit);
		et.setHint(getString(R.string.SERIAL_USER_INFO_TXT08));
		
		Button bt = (Button)this.findViewById(R.id.userinfoButton);
		bt.setText(getString(R.string.SERIAL_USER_INFO_BTN01));	
	}
	
	/**
	 * Only the first failed check is reported, because isAvailableRegData stops checking after the
	 * first error it finds.
	 */
	private void checkAndRegistFormally() {
		int checkValue = this.isAvailableRegData();
		
		if(checkValue < 0) {
			if(CHECK_ERROR_EMAIL_NOT_MATCHED == checkValue) {
				Toast.makeText(this, this.getResources().getString(R.string.USER_INFO_MESG_DES01), Toast.LENGTH_SHORT).show();
			} 

			if(CHECK_ERROR_EMAIL_TYPE == checkValue) {
				Toast.makeText(this, this.getResources().getString(R.string.USER_INFO_MESG_DES02), Toast.LENGTH_SHORT).show();
			} 
			
			if(CHECK_ERROR_SPECIAL_CHAR == checkValue) {
				Toast.makeText(this, this.getResources().getString(R.string.USER_INFO_MESG_DES03), Toast.LENGTH_SHORT).show();
			}
			
			if(CHECK_ERROR_LICENSE == checkValue) {
				Toast.makeText(this, this.getResources().getString(R.string.KEY_MESG_DES12), Toast.LENGTH_SHORT).show();
			}
		} else {
			// Forcing the flag to true lets startRegDialog's guard pass for this request.
			this.mIsCanceled = true;
			this.startRegDialog(0);
		}
	}
	
	private void startRegDialog(final int type) {
		// The asset is copied to internal storage before any request; a result of -1 ends the
		// attempt without any message.
		int result = InternalManager.copyAssetToInternal(V3MRegistActivity.this, null, "ams.dsr", 0L);
		if (-1 != result) {
			// No network, or a task whose flag is still false, both lead to the same
			// network-disconnected toast.
			if ((-1 != DevicesInfo.getDevicesNetwork(this)) &&
				(true == this.mIsCanceled)) {
				this.mIsCanceled = false;
				this.mAsyncTask = null;
				this.mAsyncTask = new V3MRegAsyncTask();
				this.mAsyncTask.execute(type);
			} else {
				this.mMainUtils.showToastMessage(this.getResources().getString(R.string.NETW_DISC_MESG_DES01));
			}
		}
	}
	
	/**
	 * Takes the first device account whose name has the checked mail suffix and puts it into both
	 * mail fields; with no match the fields keep their text.
	 */
	private void autoEmailSetting() {
		Account[] accounts = AccountManager.get(this).getAccounts();
		String[] mailto = new String[1];
		boolean isFind = false;
		for(int i = 0; i < accounts.length; i++) {
			if(true == accounts[i].name.endsWith("@gmail.com")) {
				mailto[0] = accounts[i].name;
				isFind = true;
				break;
			}
		}
		
		if(true == isFind) {
			this.mUserMail.setText(mailto[0]);
			this.mUserConf.setText(mailto[0]);
		}
	}
	
	/**
	 * The neutral button cancels the task, which sets mIsCanceled through onCancelled, and then
	 * dismisses the dialog. The back key only triggers onCancel, which shows the toast.
	 */
	private void showWaitiongDialog() {
		this.mWaitDlg = new ProgressDialog(V3MRegistActivity.this);
		this.mWaitDlg.setOnCancelListener(this);
		this.mWaitDlg.setCancelable(true);
		this.mWaitDlg.setMessage(this.getResources().getString(R.string.REGI_MESG_DES02));
		this.mWaitDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.mWaitDlg.setButton(DialogInterface.BUTTON_NEUTRAL, this.getResources().getString(R.string.COMMON_BTN_CANCEL), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				mMainUtils.showToastMessage(getResources().getString(R.string.REGI_MESG_DES04));
				if(mAsyncTask != null) {
					mAsyncTask.cancel(true);
				}
				mWaitDlg.dismiss();
			}
		});
		this.mWaitDlg.show();
	}
	
	private void showErrorDialog(final String aMessage) {
		// Clearing the guard here lets the user send a new request while the error is on screen.
		this.mIsCanceled = true;

		final String title = this.getResources().getString(R.string.COMMON_TTL_ERROR);
		final String confirmBtn = this.getResources().getString(R.string.COMMON_BTN_OK);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true)
		.setIcon(R.drawable.error_icon)
		.setTitle(title)
		.setMessage(aMessage)
		.setPositiveButton(confirmBtn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				
				if (mErrorAlert != null) {
					mErrorAlert.cancel();
					mErrorAlert = null;
				}
				// Without a held purchase, OK only closes the dialog and the user stays on the
				// screen.
				if (mPurchase != null) {
					resultIntent(0);
				}
			}
		});
				
		this.mErrorAlert = builder.create();
		this.mErrorAlert.setCanceledOnTouchOutside(false);
		this.mErrorAlert.setOnCancelListener(this);
		this.mErrorAlert.show();
	}
	
	private void showTrialRegistSuccess(final String aMessage) {
		// Clears the guard so a new request may start, just as showErrorDialog does.
		this.mIsCanceled = true;

		final String confirmBtn = this.getResources().getString(R.string.COMMON_BTN_OK);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true)
		.setIcon(R.drawable.alert_icon)
		.setTitle(getString(R.string.TRIAL_REGI_MESG_TTL01))
		.setMessage(aMessage)
		.setPositiveButton(confirmBtn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				
				if (mErrorAlert != null) {
					mErrorAlert.cancel();
					mErrorAlert = null;
				}
				// OK always ends the screen with result 10, whether or not a purchase is held.
				resultIntent(10);
			}
		});
				
		this.mErrorAlert = builder.create();
		this.mErrorAlert.setCanceledOnTouchOutside(false);
		this.mErrorAlert.setOnCancelListener(this);
		this.mErrorAlert.show();
	}
	
	/**
	 * Reuses the launching intent as the result data, so its original extras, including the view
	 * mode, go back to the caller along with "Registration".
	 */
	private void resultIntent(int aResult) {
		if(this.mAsyncTask != null) {
			this.mAsyncTask.cancel(true);
		}
		Intent intent = this.getIntent();
		intent.putExtra("Registration", aResult);
		this.setResult(RESULT_OK, intent);
		this.finish();
	}
	
	private void checkAvailable() {
		// The register button is enabled only when each serial half is exactly 8 characters and
		// every other field has text after trimming; for example "12345678" and "87654321" pass
		// while "1234567" does not. The serial halves are not trimmed.
		if(8 != this.mSerialLeft.getText().toString().length() ||
		   8 != this.mSerialRight.getText().toString().length() ||
		   0 >= this.mUserNameLeft.getText().toString().trim().length() ||
		   0 >= this.mUserNameRight.getText().toString().trim().length() ||
		   0 >= this.mUserKanaLeft.getText().toString().trim().length() ||
		   0 >= this.mUserKanaRight.getText().toString().trim().length() ||
		   0 >= this.mUserMail.getText().toString().trim().length() ||
		   0 >= this.mUserConf.getText().toString().trim().length()) {
			this.mRegistBtn.setEnabled(false);
		} else {
			this.mRegistBtn.setEnabled(true);
		}
	}
	
	/**
	 * Checks run in a fixed order: confirmation match, mail format, name characters, then numeric
	 * serial. After the first failure the later checks are skipped, and mSerialStr is set only
	 * when all of them pass.
	 */
	private int isAvailableRegData() {
		int check = 0;
		
		boolean isEmailAvailable = this.mUserMail.getText().toString().trim().equals(this.mUserConf.getText().toString().trim());		
		if(!isEmailAvailable) {
			check = CHECK_ERROR_EMAIL_NOT_MATCHED;
		}
		
		if(0 == check) {
			String regex = "^[_a-z0-9-]+(\\.[_a-z0-9-]+)*@[a-z0-9-]+(\\.[a-z0-9-]+)*(\\.[a-z]{2,4})$";
			isEmailAvailable = Pattern.matches(regex, this.mUserMail.getText().toString().trim());
			if(!isEmailAvailable) {
				check = CHECK_ERROR_EMAIL_TYPE;
			}
		}
		
		if(0 == check) {
			int specialCharCheck  = this.checkNameChar();
			if(0 > specialCharCheck) {
				check = CHECK_ERROR_SPECIAL_CHAR;
			}
		}
		
		String str01 = this.mSerialLeft.getText().toString();
		String str02 = this.mSerialRight.getText().toString();
		if(0 == check) {
			// The code starts as a license error and is reset to 0 only if both halves parse as
			// integers. For example "12345678" and "00000042" give "12345678-00000042", while
			// "1234567a" stays CHECK_ERROR_LICENSE. Eight digits always fit in an int.
			check = CHECK_ERROR_LICENSE;
			try {
				Integer.parseInt(str01);
				Integer.parseInt(str02);
				this.mSerialStr = str01 + "-" + str02;
				check = 0;
			} catch (Exception e) {
			}
		}		
		return check;
	}
	
	@Override
	public void onBackPressed() {
		// The form page goes back to the first page. From the first page, mode 1 closes the screen
		// without setting a result, while the other modes return result 0.
		int displayedIndex = this.mViewFlipper.getDisplayedChild();
		switch(displayedIndex) {
			case 0:
				if (1 == this.mViewMode)
				{
					this.finish();
				}
				else
				{
					this.resultIntent(0);
				}
				break;
			case 1:
				this.mViewFlipper.showPrevious();
				break;
			default:
				this.resultIntent(0);
				break;
		}
	}
	
	/**
	 * Scans the trimmed name and kana halves as one string and returns -1 at the first character
	 * that V3MMainUtils.isCharNormal rejects, otherwise 1. All four halves empty also gives 1.
	 */
	private int checkNameChar() {
		int result = 1;
		String data = this.mUserNameLeft.getText().toString().trim() + this.mUserNameRight.getText().toString().trim() +
					  this.mUserKanaLeft.getText().toString().trim() + this.mUserKanaRight.getText().toString().trim();
		int dataSize = data.length();
		
		for(int i = 0; i < dataSize; i++) {
			if(!V3MMainUtils.isCharNormal(data.charAt(i))) {
				result = -1;
				break;
			} else {
				result = 1;
			}
		}
		
		return result;
	}

	@Override
	protected void OnPurchase(Purchase aPurchase) {
		if (aPurchase != null) {
			
			Log.d("devlog", "REG OnPurchase aPurchase = " + aPurchase.toString());
			this.mPurchase = aPurchase;
			
			// Goes through the same guard as the other requests, so a purchase that arrives while
			// a task is running only shows the network toast.
			this.startRegDialog(2);
		}
	}
	
	@Override
	protected void OnIventory(ArrayList<Purchase> allPurchase) {
		
	}
	
	@Override
	protected void ErrorMessage(String msg) {
		
	}
	
	@Override
	protected void OnIventory(Purchase aPurchase) {
		
		// Treated the same as a fresh purchase: the purchase is held and sent to the server as
		// type 2.
		if (aPurchase != null) {
			
			Log.d("devlog", "REG OnIventory aPurchase = " + aPurchase.toString());
			this.mPurchase = aPurchase;
			
			this.startRegDialog(2);
		}
	}
	
	protected class V3MRegAsyncTask extends AsyncTask<Integer, Integer, Integer> {
		/**
		 * A new RegManager comes with each task; onPostExecute reads the dates it received from
		 * the server.
		 */
		private RegManager mRegMgr = new RegManager(V3MRegistActivity.this);
		
		public V3MRegAsyncTask() {
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			showWaitiongDialog();
		}
		
		@Override
		protected Integer doInBackground(Integer... params) {
			int ret = CHECK_COMPLETE;
			RegData regData = new RegData();
			
			// Type 0 sends the serial and user details, with the name and kana halves each joined
			// by one space. Type 1 sends only the state, and type 2 sends the purchase's sku,
			// token and order id. Any other type sends an empty RegData.
			switch(params[0]) {
				case 0:
					String username = mUserNameLeft.getText().toString().trim() + " " +
												 mUserNameRight.getText().toString().trim();
					String userkana = mUserKanaLeft.getText().toString().trim() + " " +
												 mUserKanaRight.getText().toString().trim();
					String useremail = mUserMail.getText().toString().trim();
					String phonenumber = DevicesInfo.getDevicePhoneNumber(V3MRegistActivity.this);
					regData.setLicenseKey(mSerialStr);
					regData.setUserName(username);
					regData.setUserKana(userkana);
					regData.setUserEmail(useremail);
					regData.setPhoneNumber(phonenumber);
					regData.setFormalState(params[0]);
					break;
					
				case 1:
					regData.setFormalState(params[0]);
					break;
					
				case 2:

					if (null != V3MRegistActivity.this.mPurchase) {
						
						regData.setInAppId(V3MRegistActivity.this.mPurchase.getSku());
						regData.setInAppToken(V3MRegistActivity.this.mPurchase.getToken());
						regData.setInAppOrder(V3MRegistActivity.this.mPurchase.getOrderId());
						regData.setFormalState(params[0]);	
					} else {
						// Without a held purchase the server is not contacted, and onPostExecute
						// shows the KEY_MESG_DES07 error for -255.
						ret = -255;
						return ret;
					}
					
					break;
					
				default:
					break;
			}
			
			ret = mRegMgr.requestTelsaRixAuthServer(regData);
			
			switch(params[0])
			{
			case 2:
				if (ret == 0)
				{
					// The purchase is consumed only after the server accepts it with 0, so a
					// rejected purchase stays owned.
					Iab.consumeAsync(V3MRegistActivity.this.mPurchase, V3MRegistActivity.this);
				}
				break;
				
			default:
				break;
			}
			
			return ret;
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}
		
		@Override
		protected void onPostExecute(Integer result) {			
			super.onPostExecute(result);
			
			// Skips results that arrive after the task was cancelled or after the guard was reset,
			// leaving the dialogs as they are.
			if(true == mIsCanceled) {
				return;
			}
			
			if(null != mWaitDlg) {
				mWaitDlg.dismiss();
			}

			// Codes 0 and 1 are successes: 0 finishes with result 1, and 1 shows the trial-success
			// dialog, which finishes with result 10. Each listed negative code maps to its own
			// error message.
			if(result == 0) {
				mMainUtils.showToastMessage(getResources().getString(R.string.REGI_MESG_DES03));
				resultIntent(1);
			} else if(1 == result) {
				String expiredDate = mRegMgr.getExpiredDate();
				String serverDate = mRegMgr.getServerDate();
				if(expiredDate != null && serverDate != null) {
					// DaysLeft is refreshed only when both dates are present, both parsed as
					// "yyyyMMdd"; otherwise the success text uses the stored value, or 0.
					mSetMgr.setIntValue("DaysLeft", TimeCheckUtil.calcDaysLeft("yyyyMMdd", expiredDate, serverDate));
				}
				
				String str = String.format(getString(R.string.TRIAL_REGI_MESG_DES01), mSetMgr.getIntValue("DaysLeft", 0));
				showTrialRegistSuccess(str);
			} else if (-20 == result) {
				String res = getResources().getString(R.string.KEY_MESG_DES02);
				showErrorDialog(res);
			} else if (-30 == result) {
				String res = getResources().getString(R.string.KEY_MESG_DES03);
				showErrorDialog(res);
			} else if (-31 == result) {
				// Stores zero days left so that later screens show none remaining.
				mSetMgr.setIntValue("DaysLeft", 0);
				String res = getResources().getString(R.string.TRIAL_END_TTL01);
				showErrorDialog(res);
			} else if (-50 == result) {
				String res = getResources().getString(R.string.KEY_MESG_DES05);
				showErrorDialog(res);
			} else if (-60 == result) {
				String res = getResources().getString(R.string.KEY_MESG_DES06);
				showErrorDialog(res);
			} else if ( -254 == result) {
				String res = getResources().getString(R.string.TRIAL_REGI_MESG_TTL02);
				showErrorDialog(res);
			} else if ( -255 == result) {
				String res = getResources().getString(R.string.KEY_MESG_DES07);
				showErrorDialog(res);	
			} else {
				// Any unlisted code is put into the generic message, so for example -7 formats
				// REGI_ERRO_MESG_DES01 with -7.
				String res = getResources().getString(R.string.REGI_ERRO_MESG_DES01);
				showErrorDialog(String.format(res, result));
			}
		}
		
		@Override
		protected void onCancelled() { 
			super.onCancelled();
			
			// Clearing the guard makes onPostExecute skip this task and lets a new request start.
			mIsCanceled = true;
		}
	}
}
