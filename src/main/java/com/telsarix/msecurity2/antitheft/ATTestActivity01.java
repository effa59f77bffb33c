/*
 * Screen shown after the password is set. It fills its texts with the password and offers a
 * checkbox that turns anti-theft on or off. The on/off choice is stored in the "atonoff"
 * preference and sent to V3MCommService. Switching on checks whether location and device
 * administration are enabled and, if either is missing, opens ATOptionDialog. Switching off offers
 * to open the device-admin settings while the app is still an active admin. A button leads to
 * ATTestActivity02.
 */
package com.telsarix.msecurity2.antitheft;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telsarix.mobilecommon.Util.PreferenceMgr.PreferenceMgr;
import com.telsarix.msecurity2.main.V3MCommService;
import com.telsarix.msecurity2.main.V3MCommon;
import com.telsarix.v3mobileforalj.R;

public class ATTestActivity01 extends Activity {
	
	private ScrollView mScrollView;
	private ImageView mImg01;
	private TextView mText01;
	private TextView mText02;
	private TextView mText03;
	private TextView mText05;
	private TextView mText06;
	private CheckBox mChk01;
	private Button mBtn01;
	private PreferenceMgr mSetting;
	private String mPwd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.antithefttest01);
		mSetting = new PreferenceMgr(this);
		mScrollView = (ScrollView)findViewById(R.id.attestscr01);
		mScrollView.setVerticalFadingEdgeEnabled(true);
		// The fading edge is 6 pixels long.
		mScrollView.setFadingEdgeLength(6);
		mScrollView.setBackgroundColor(Color.GRAY);
		mImg01 = (ImageView)findViewById(R.id.attestimg01);
		mImg01.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				ATTestActivity01.this.finish();
			}
		});
		mText01 = (TextView)findViewById(R.id.attesttext05);
		mText02 = (TextView)findViewById(R.id.attesttext07);
		mText03 = (TextView)findViewById(R.id.attesttext08);
		mText05 = (TextView)findViewById(R.id.attesttext10);
		mText06 = (TextView)findViewById(R.id.attesttext12);
		mChk01 = (CheckBox)findViewById(R.id.attestcheck02);
		mChk01.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// The CheckBox has already toggled itself before this listener runs, so
				// isChecked() gives the new state.
				if( true == mChk01.isChecked() ) {
					setATOnOff(true);
					checkOptionDialog();
				} else {
					mChk01.setChecked(false);
					setATOnOff(false);
					checkDeviceAdminOn();
				}
			}
		});
		mBtn01 = (Button)findViewById(R.id.attestbtn01);
		mBtn01.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ATTestActivity01.this, ATTestActivity02.class);
				startActivity(i);
			}
		});
		// Each of these texts uses its own layout string as the format, so "inputpwd" fills
		// whatever placeholder that string holds.
		mPwd = getIntent().getStringExtra("inputpwd");
		mText01.setText(String.format(mText01.getText().toString(), mPwd));
		mText02.setText(String.format(mText02.getText().toString(), mPwd));
		mText05.setText(String.format(mText05.getText().toString(), mPwd));
		mText06.setText(String.format(mText06.getText().toString(), mPwd));
		// The stored value defaults to 0, which leaves the box unchecked; setATOnOff writes 1 and
		// 0.
		if( V3MCommon.ANTITHEFT_COMMAND_ON == mSetting.getIntValue("atonoff", 0) ) mChk01.setChecked(true);
		else mChk01.setChecked(false);
		checkSdkVersionAndSetView();
	}
	
	private void checkDeviceAdminOn() {
		// Runs only above ECLAIR_MR1 (API 7), because DevicePolicyManager is used here. The prompt
		// appears only when ATAdminReceiver is still an active admin after the feature is switched
		// off.
		if( Build.VERSION_CODES.ECLAIR_MR1 < Build.VERSION.SDK_INT ) {
			DevicePolicyManager DPM = (DevicePolicyManager)getSystemService(Context.DEVICE_POLICY_SERVICE);
			ComponentName cn = new ComponentName(this, ATAdminReceiver.class);
			if( true == DPM.isAdminActive(cn) ) {
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle(getString(R.string.COMMON_TTL_ALERT));
				alert.setIcon(R.drawable.alert_icon);
				alert.setMessage(getString(R.string.PRUD_REMO_MANA_MESG_DES01));
				alert.setPositiveButton(getString(R.string.COMMON_BTN_YES), 
					new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Above HONEYCOMB (API 11), it tries the device-admin settings screen by
						// explicit class name. If starting it throws, it falls back to the general
						// security settings, which is also the only path on older versions.
						if( Build.VERSION_CODES.HONEYCOMB < Build.VERSION.SDK_INT ) {
							try {
				            	Intent intent = new Intent();
				            	intent.setClassName("com.android.settings",	"com.android.settings.DeviceAdminSettings");
				            	startActivity(intent);
				    		 } catch( Exception e ) {
				    			 Intent adminOptionIntent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
				 	             startActivity(adminOptionIntent);
				    		 }
						} else {
							Intent adminOptionIntent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
			 	            startActivity(adminOptionIntent);
						}
					}
				});
			
				alert.setNegativeButton(getString(R.string.COMMON_BTN_NO), null);
		
				AlertDialog dialog = alert.create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		}
	}
	
	private void checkSdkVersionAndSetView() {
		// Below FROYO (API 8), two of the texts are hidden.
		if( Build.VERSION_CODES.FROYO > Build.VERSION.SDK_INT ) {
			mText03.setVisibility(View.GONE);
			mText05.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Writes the preference before starting the service, so the stored state and the service
	 * request always agree: 1 with AT_ON, 0 with AT_OFF.
	 */
	private void setATOnOff(boolean isSet) {
		Intent i = new Intent(this, V3MCommService.class);
		if( true == isSet ) {
			mSetting.setIntValue("atonoff", 1);
			i.putExtra(V3MCommon.V3M_SERVICE_INTENT_TYPE, V3MCommon.V3M_SERVICE_AT_ON);
		} else {
			mSetting.setIntValue("atonoff", 0);
			i.putExtra(V3MCommon.V3M_SERVICE_INTENT_TYPE, V3MCommon.V3M_SERVICE_AT_OFF);
		}
		startService(i);
	}
	
	private void checkOptionDialog() {
		// result adds one flag for each missing prerequisite: GPS_OFF when the network provider is
		// absent from the allowed-providers setting, and ADMIN_OFF when the receiver is not an
		// active admin (checked only above API 7). ATOptionDialog matches the sum against its GPS,
		// admin and all-off cases.
		int result = 0;
		if( !Settings.Secure.getString(getContentResolver(),Settings.Secure.LOCATION_PROVIDERS_ALLOWED).contains(LocationManager.NETWORK_PROVIDER) ) {
			result += V3MCommon.ANTITHEFT_GPS_OFF;
		}
		if( Build.VERSION_CODES.ECLAIR_MR1 < Build.VERSION.SDK_INT ) {
			DevicePolicyManager DPM = (DevicePolicyManager)getSystemService(Context.DEVICE_POLICY_SERVICE);
			ComponentName cn = new ComponentName(this, ATAdminReceiver.class);
			if( false == DPM.isAdminActive(cn) ) {
				result += V3MCommon.ANTITHEFT_ADMIN_OFF;
			}
		}
		// When neither flag is added, no dialog is started.
		if( 0 < result ) {
			Intent in = new Intent(this, ATOptionDialog.class);
			in.putExtra(V3MCommon.ANTITHEFT_INTENT_OPTION, result);
			in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		startActivity(in);
		}
	}
	
}
