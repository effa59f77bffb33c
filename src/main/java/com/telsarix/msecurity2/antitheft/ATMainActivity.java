/*
 * Walks the user through setting the anti-theft password on two panels of one layout, with
 * isFirstView choosing which panel shows and what mBtn01 does. On the first panel,
 * checkUserInputKey validates the two fields and stores the password through ATCommand; on success
 * the screen switches panels and records the SIM serial. On the second panel, mBtn01 may switch
 * the service on (when started with the "newOn" extra), then opens ATTestActivity01 with the
 * password and closes. A checkbox toggles masking on both fields, and a third button shares the
 * password through a send chooser.
 */
package com.telsarix.msecurity2.antitheft;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsarix.msecurity2.main.V3MCommService;
import com.telsarix.msecurity2.main.V3MCommon;
import com.telsarix.v3mobileforalj.R;

public class ATMainActivity extends Activity {
	
	/**
	 * True while the password-entry panel is shown; cleared only after checkUserInputKey succeeds,
	 * and read by setCurrentView and the mBtn01 handler.
	 */
	private boolean isFirstView;
	/**
	 * Taken from the "newOn" extra in onCreate; only the second-panel click reads it.
	 */
	private boolean isNewOn;
	/**
	 * Stays null until checkUserInputKey accepts the input; it is then passed on as "inputpwd" and
	 * formatted into the email backup text.
	 */
	private String mPassword;
	private ATCommand mATCmd;
	
	private RelativeLayout mRlayout01;
	private RelativeLayout mRlayout02;
	private ImageView mImg01;
	private TextView mText01;
	private EditText mEdit01 = null;
	private EditText mEdit02 = null;
	private CheckBox mChk01 = null;
	private Button mBtn01;
	private Button mBtn02;
	private Button mBtn03;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.antitheftmain);
		mATCmd = new ATCommand(this);
		mRlayout01 = (RelativeLayout)findViewById(R.id.atrlayout01);
		mRlayout02 = (RelativeLayout)findViewById(R.id.atrlayout02);
		mImg01 = (ImageView)findViewById(R.id.atmainimg01);
		mImg01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ATMainActivity.this.finish();
			}
		});
		mText01 = (TextView)findViewById(R.id.atmaintext07);
		mEdit01 = (EditText)findViewById(R.id.atmainedit01);
		mEdit02 = (EditText)findViewById(R.id.atmainedit02);
		mChk01 = (CheckBox)findViewById(R.id.atmaincheck01);
		mChk01.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// The current masking state is read from mEdit01 alone: a null transformation
				// means plain text is shown, so both fields get masked; otherwise both are
				// unmasked, which keeps the two fields in step.
				if( null != mEdit01.getTransformationMethod() ) {
					mEdit01.setTransformationMethod(null);
					mEdit02.setTransformationMethod(null);
					// Changing the transformation is followed by moving each caret back to the end
					// of its text.
					setCursorPos(mEdit01);
					setCursorPos(mEdit02);
				} else {
					PasswordTransformationMethod passwdtm = new PasswordTransformationMethod();
					mEdit01.setTransformationMethod(passwdtm);
					mEdit02.setTransformationMethod(passwdtm);
					setCursorPos(mEdit01);
					setCursorPos(mEdit02);
				}	
			}
		});
		mBtn01 = (Button)findViewById(R.id.atmainbtn01);
		mBtn01.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// mBtn01 acts as "next" on the first panel and "done" on the second.
				if( true == isFirstView ) {
					if( true == checkUserInputKey() ) {
						mText01.setVisibility(View.GONE);
						isFirstView = false;
						setCurrentView();
						TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
						// The serial is read only when the SIM is ready, and is stored only when
						// it is non-null; otherwise ATCommand is not given one.
						if( TelephonyManager.SIM_STATE_READY == tm.getSimState() ) {
							String simnumber = tm.getSimSerialNumber();
							if( null != simnumber ) {
								mATCmd.setSimSerialNumber(simnumber);
							}
						}
					}
				} else {
					if( true == isNewOn ) {
						mATCmd.setATService(true);
						Intent atServiceIntent = new Intent(ATMainActivity.this, V3MCommService.class);
						atServiceIntent.putExtra(V3MCommon.V3M_SERVICE_INTENT_TYPE, V3MCommon.V3M_SERVICE_AT_ON);
						startService(atServiceIntent);
					}
					startActivity(new Intent(ATMainActivity.this, ATTestActivity01.class).putExtra("inputpwd", mPassword));
					ATMainActivity.this.finish();
				}
			}
		});
		mBtn02 = (Button)findViewById(R.id.atmainbtn02);
		mBtn02.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				ATMainActivity.this.finish();
			}
		});
		mBtn03 = (Button)findViewById(R.id.atmainbtn03);
		mBtn03.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doEmailBackup();
			}
		});
		// Initial state is set after the listeners are attached: error text hidden and the entry
		// panel shown.
		mText01.setVisibility(View.GONE);
		isFirstView = true;
		setCurrentView();
		isNewOn = getIntent().getBooleanExtra("newOn", false);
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
		// On returning to the screen, the fields are unmasked again when the checkbox is checked,
		// so their display matches the checkbox.
		if( null != mChk01 && null != mEdit01 && null != mEdit02 ) 
		if( true == mChk01.isChecked() ) {
			mEdit01.setTransformationMethod(null);
			mEdit02.setTransformationMethod(null);
			setCursorPos(mEdit01);
			setCursorPos(mEdit02);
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
	}
	
	/**
	 * Shows one panel and hides and disables the other; INVISIBLE keeps the hidden panel's space
	 * in the layout, and the second panel also hides mBtn02.
	 */
	private void setCurrentView() {
		if( true == isFirstView ) {
			mRlayout01.setVisibility(View.VISIBLE);
			mRlayout01.setEnabled(true);
			mRlayout02.setVisibility(View.INVISIBLE);
			mRlayout02.setEnabled(false);
			
		} else {
			mBtn02.setVisibility(View.INVISIBLE);
			mRlayout02.setVisibility(View.VISIBLE);
			mRlayout02.setEnabled(true);	
			mRlayout01.setVisibility(View.INVISIBLE);
			mRlayout01.setEnabled(false);	
		}
	}
	
	/**
	 * Returns true only when both fields are non-empty and equal and ATCommand.setPassword returns
	 * 1. Each failure shows its own message: setPassword failure, mismatch (for example "abc"
	 * against "abd"), both fields empty, or only one empty.
	 */
	private boolean checkUserInputKey() {
		boolean result = false;
		String input01 = mEdit01.getText().toString();
		String input02 = mEdit02.getText().toString();
		if( false == input01.equals("") && false == input02.equals("") ) {
			if( true == input02.equals(input01) ) {
				if( 1 == mATCmd.setPassword(input02) ) {
					mPassword = input02;
					result = true;
				} else {
					mText01.setVisibility(View.VISIBLE);
					mText01.setText(getResources().getString(R.string.CONF_PASS_STEP_MESG_DES01));	
				}
			} else {
				mText01.setVisibility(View.VISIBLE);
				mText01.setText(getResources().getString(R.string.CONF_PASS_STEP_MESG_DES02));	
			}
		} else {
			if( 0 == input01.length() && 0 == input02.length() ) {
				mText01.setVisibility(View.VISIBLE);
				mText01.setText(getResources().getString(R.string.CONF_PASS_STEP_MESG_DES03));
			} else {
				mText01.setVisibility(View.VISIBLE);
				mText01.setText(getResources().getString(R.string.CONF_PASS_STEP_MESG_DES04));
			}
			
		}
		return result;
	}

	/**
	 * Builds an ACTION_SEND intent of type text/csv whose body is a resource string formatted with
	 * mPassword, and lets the user pick the app from a chooser.
	 */
	private void doEmailBackup() {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.CONF_PASS_BACK_MAIL_TTL031));
		sendIntent.setType("text/csv");
		sendIntent.putExtra(Intent.EXTRA_TEXT, String.format(getResources().getString(R.string.CONF_PASS_BACK_MAIL_DES01), mPassword));
		startActivity(Intent.createChooser(sendIntent, getString(R.string.SET_PSWD_STEP_MSG02_TTL01)));
	}
	
	/**
	 * Moves the caret to the end of the text; empty fields (length 0) are left alone.
	 */
	private void setCursorPos(EditText et) {
		int len = et.length();
		if( 0 < len ) et.setSelection(len);
	}
}
