/*
 * Activity that asks the user what to do about a Wi-Fi access point, given by the SSID, MAC and
 * saved-id intent extras. The choices are to disable Wi-Fi through netManagerWifi, to record the
 * access point under the white or black policy, or to dismiss; every choice finishes the activity.
 * The dialog is rebuilt from the current intent each time the window gains focus, and also on the
 * first resume after onNewIntent. A launch from recent history instead starts V3MCommService with
 * a start-main request and finishes.
 */
package com.telsarix.msecurity2.netmgr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.telsarix.msecurity2.main.V3MCommService;
import com.telsarix.msecurity2.main.V3MCommon;
import com.telsarix.v3mobileforalj.R;

public class netManagerDialog extends Activity 
{
	private AlertDialog mAlert;
	/**
	 * False only between onNewIntent and the next onResume, so a new intent re-shows the dialog
	 * with its own extras.
	 */
	private boolean isCreate = true;
	private netManagerWifi mMgr;
	
	private String mSsid;
	private String mMacAddress;
	private int mId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = getIntent();  
		// Bitwise test for the from-history flag. finish() does not end onCreate, so mMgr is still
		// created below.
		if(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY == (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY))
		{
			Intent commonService = new Intent(netManagerDialog.this, V3MCommService.class);
			commonService.putExtra(V3MCommon.V3M_SERVICE_INTENT_TYPE, V3MCommon.V3M_SERVICE_STARTMAIN);
			startService(commonService);
			finish();
		}
		
		mMgr = new netManagerWifi(netManagerDialog.this);
		isCreate = true;
		
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// Runs on every focus gain, so returning to the window rebuilds the dialog from the
		// current intent.
		if(true == hasFocus)
		{
			getDataAndShowDialog();
		}
		super.onWindowFocusChanged(hasFocus);	
	}
	

	@Override
    protected void onNewIntent(Intent intent) 
	{
        super.onNewIntent(intent);
        // Replaces the stored intent so that getDataAndShowDialog reads the new extras.
        setIntent(intent);      
		isCreate = false;
    }
    
	@Override
	public void onRestart() 
	{
		super.onRestart();
	}

	@Override
	public void onStart() 
	{
		super.onStart();
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		if(!isCreate) 
		{
			isCreate = true;
			getDataAndShowDialog();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onDestroy() 
	{	
		super.onDestroy();
		// Dismisses the dialog so its window does not outlive the activity.
		if(mAlert != null)
		{
		    mAlert.dismiss();
		}
	}
	
	private void getDataAndShowDialog()
	{
		Intent intent = getIntent();
		mSsid = intent.getStringExtra("nmssid");
		mMacAddress = intent.getStringExtra("nmmacid");
		// -1 means there is no saved network id, and the white and black choices then store
		// nothing.
		mId = intent.getIntExtra("nmsavedid", -1);
				
		// Every branch ends in showSelectDialog; a dialog already on screen is dismissed first so
		// only one is shown.
		if (mAlert == null)
		{
			showSelectDialog(mSsid, mMacAddress, mId);
		}
		else
		{
			if(true == mAlert.isShowing())
			{
				mAlert.dismiss();
				showSelectDialog(mSsid, mMacAddress, mId);
			}
			else
			{
				showSelectDialog(mSsid, mMacAddress, mId);
			}
		}
	}
	
	private void showSelectDialog(String ssid, String mac, int id)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);		
		View wifiADialogView =  LayoutInflater.from(this).inflate(R.xml.dialog_wifi_select, null);
		
		TextView tv01 = (TextView)wifiADialogView.findViewById(R.id.dialogwifitext01);
		tv01.setText(String.format(getString(R.string.NETW_WIFI_MANA_POPU_DES01), ssid));
			
		TextView tv02 = (TextView)wifiADialogView.findViewById(R.id.dialogwifitext02);
		// Disables Wi-Fi whatever the saved id is.
		tv02.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				mMgr.disableWifi();
				Toast.makeText(netManagerDialog.this, String.format(getString(R.string.NETW_WIFI_MANA_POPU_DES02), ssid), Toast.LENGTH_SHORT).show();
				finish();
			}});
						
		TextView tv03 = (TextView)wifiADialogView.findViewById(R.id.dialogwifitext03);		
		tv03.setOnClickListener( new OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				// Stores this access point as allowed; the toast uses the same text as the
				// button and cancel paths.
				if(-1 != id)
				{
					mMgr.insertApList(ssid, mac, id, V3MCommon.NETMONITOR_POLICY_WHITE);
					Toast.makeText(netManagerDialog.this, String.format(getString(R.string.NETW_WIFI_MANA_POPU_DES03), ssid), Toast.LENGTH_SHORT).show();
				}
				finish();
			}});
				
		TextView tv04 = (TextView)wifiADialogView.findViewById(R.id.dialogwifitext04);
		tv04.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				if(-1 != id)
				{
					// Stores this access point as blocked and shows the same text as the
					// disable-Wi-Fi choice.
					mMgr.insertApList(ssid, mac, id, V3MCommon.NETMONITOR_POLICY_BLACK);
					Toast.makeText(netManagerDialog.this, String.format(getString(R.string.NETW_WIFI_MANA_POPU_DES02), ssid), Toast.LENGTH_SHORT).show();
				}
				finish();
			}});
				
		// Stores nothing; it only shows the allowed text and closes.
		Button btn01 = (Button)wifiADialogView.findViewById(R.id.dialogwifibtn01);
		btn01.setOnClickListener(new OnClickListener(){

		@Override
		public void onClick(View v) 
		{
			Toast.makeText(netManagerDialog.this, String.format(getString(R.string.NETW_WIFI_MANA_POPU_DES03), ssid), Toast.LENGTH_SHORT).show();
			finish();
		}});
		
		// Back-key cancel acts like btn01, because touches outside the dialog are set not to
		// cancel it.
		builder.setOnCancelListener(new	DialogInterface.OnCancelListener() {
		
		 @Override
		 public void onCancel(DialogInterface dialog)       
		{
		   	 Toast.makeText(netManagerDialog.this, String.format(getString(R.string.NETW_WIFI_MANA_POPU_DES03), ssid), Toast.LENGTH_SHORT).show();
			 finish();    
		}});
			
		builder.setTitle(getString(R.string.NETW_WIFI_MANA_POPU_TTL01));
		builder.setIcon(R.drawable.v3_mobile_icon_48);
		builder.setView(wifiADialogView);
		
		mAlert = builder.create();	
		mAlert.setCanceledOnTouchOutside(false);		
		mAlert.show();	
	}
}
