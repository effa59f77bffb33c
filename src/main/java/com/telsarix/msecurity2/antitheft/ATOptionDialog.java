/*
 * Activity that shows only alert dialogs, asking the user to enable location and/or device
 * administration according to the status int it receives. onResume picks the dialog from mStatus.
 * For the all-off case, the location dialog comes first and the admin dialog follows. Answering
 * "yes" to location opens the location settings and turns mStatus into the admin-only case, so the
 * next onResume, after the user returns, shows the admin dialog. Any other status, or a language
 * change, finishes the activity.
 */
package com.telsarix.msecurity2.antitheft;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;

import com.telsarix.msecurity2.main.V3MCommon;
import com.telsarix.v3mobileforalj.R;

public class ATOptionDialog extends Activity {

	/**
	 * Set to -1 when the extra is missing; onResume then matches no case and finishes.
	 */
	private int mStatus;
	private AlertDialog mAlertDlg = null;
	private static final String KEY_LANG = "lang";
	/**
	 * Language recorded in the saved state; onConfigurationChanged compares the new language
	 * against it.
	 */
	private String mLang = null;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mStatus = getIntent().getIntExtra(V3MCommon.ANTITHEFT_INTENT_OPTION, -1);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// onResume runs again each time the activity returns to the front, for example from the
		// location settings, so any previous dialog is dismissed before a new one is shown.
		if( null != mAlertDlg ) {
			mAlertDlg.dismiss();
			mAlertDlg = null;
		}
		
		if( V3MCommon.ANTITHEFT_GPS_OFF == mStatus ) {
			viewGPSDialog();		// gps dialog
		} else if( V3MCommon.ANTITHEFT_ADMIN_OFF == mStatus ) {
			viewAdminDialog();		// admin dialog
		} else if( V3MCommon.ANTITHEFT_ALL_OFF == mStatus ) {
			viewGPSDialog();		// gps dialog
		} else {
			finish();
		}	
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if( null != mAlertDlg ) {
			mAlertDlg.dismiss();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);	
		// Finishes when no language was recorded or the new language differs; other configuration
		// changes leave the dialog up.
		if( null == mLang || false == mLang.equals(newConfig.locale.getLanguage()) ) {
			finish();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if( null != savedInstanceState ) {
			mLang = savedInstanceState.getString(KEY_LANG);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		String lang = getResources().getConfiguration().locale.getLanguage();
		outState.putString(KEY_LANG, lang);
		mLang = lang;
	}
	
	private void viewGPSDialog() {
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setMessage(getResources().getString(R.string.CONF_REMO_MESG_DES01))
    	.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				// Cancelling in the all-off case goes straight to the admin dialog and leaves
				// mStatus unchanged.
				if( V3MCommon.ANTITHEFT_ALL_OFF == mStatus ) {
					viewAdminDialog();
				} else {
					finish();
				}
			}		
		})
    	.setPositiveButton(getResources().getString(R.string.COMMON_BTN_YES), new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int id) {
    	    	dialog.dismiss();
    	    	// The activity stays open after launching the location settings; with mStatus now
    	    	// admin-only, the admin dialog appears when the user comes back.
    	    	setGpsSetting();
    	    	if( V3MCommon.ANTITHEFT_ALL_OFF == mStatus ) {
    	    		mStatus = V3MCommon.ANTITHEFT_ADMIN_OFF;
    	    	} else {
    	    		finish();
    	    	}
    	    }
    	})
    	.setNegativeButton(getResources().getString(R.string.COMMON_BTN_NO), new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int id) {
    	        dialog.dismiss();
    	        // "No" in the all-off case moves to the admin step at once instead of waiting for
    	        // a resume.
    	        if( V3MCommon.ANTITHEFT_ALL_OFF == mStatus ) {
    	        	mStatus = V3MCommon.ANTITHEFT_ADMIN_OFF;
    	        	viewAdminDialog();
    	        } else {
    	        	finish();
    	        }
    	    }
    	});
		AlertDialog alert = alt_bld.create();
		alert.setTitle(getResources().getString(R.string.CONF_REMO_MESG_TTL01));
		alert.setIcon(R.drawable.alert_icon);
		// With outside touches ignored, only the buttons or the back key close the dialog.
		alert.setCanceledOnTouchOutside(false);
		alert.show();
		// Kept so onResume and onDestroy can dismiss it.
		mAlertDlg = alert;
	}
	
	/**
	 * Every way out of this dialog finishes the activity; "yes" first asks the system to add
	 * ATAdminReceiver as a device admin.
	 */
	private void viewAdminDialog() {
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setMessage(getResources().getString(R.string.CONF_REMO_MESG_DES03))
    	.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				finish();
			}		
		})
    	.setPositiveButton(getResources().getString(R.string.COMMON_BTN_YES), new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int id) {
    	    	dialog.dismiss();
    	    	setDeviceAdmin();
    	    	finish();
    	    }
    	})
    	.setNegativeButton(getResources().getString(R.string.COMMON_BTN_NO), new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int id) {
    	        dialog.dismiss();
    	        finish();
    	    }
    	});
		AlertDialog alert = alt_bld.create();
		alert.setTitle(getResources().getString(R.string.CONF_REMO_MESG_TTL02));
		alert.setIcon(R.drawable.alert_icon);
		alert.setCanceledOnTouchOutside(false);
		alert.show();
		mAlertDlg = alert;
	}
	
	private void setGpsSetting() {
		Intent gpsOptionsIntent = new Intent( android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(gpsOptionsIntent);
	}
	
	private void setDeviceAdmin() {
		ComponentName cn = new ComponentName(this, ATAdminReceiver.class);
		Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, cn);
		intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getResources().getString(R.string.CONF_REMO_MANA_DES02));
		startActivity(intent);
	}

}
