/*
 * Shows one alert dialog, chosen by the "nmnotidialogtype" extra, for a network-monitoring
 * warning. netManagerMain starts it through a one-shot PendingIntent with the over-usage type and
 * the user's limit in "usersetdata". The dialog is built on the first window focus; OK dismisses
 * it and finishes the activity. A launch from the recent-apps list goes to the main screen
 * instead.
 */
package com.telsarix.msecurity2.netmgr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.telsarix.msecurity2.main.V3MCommon;
import com.telsarix.msecurity2.main.V3MMainActivity;
import com.telsarix.v3mobileforalj.R;

// 네트워크 모니터링중 노티띄우는 부분은 이쪽에서 처리하자
public class netManagerNotiDialog extends Activity {
	/**
	 * Tells the first focus gain, which builds the dialog, from a later one; without it every
	 * regain of focus would stack another dialog.
	 */
	private boolean mShown = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Intent getintent = getIntent();
		
		// 최근 앱 목록에서 실행된 경우 메인 화면으로 보낸다.
		if(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY == (getintent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY))
		{
			Intent i = new Intent(this, V3MMainActivity.class);
			// NEW_TASK starts the main screen in its own task; finish() then closes this launch.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			finish();
		}
	}
	
	/**
	 * The dialog is built once the window has focus. The window has focus again only once the
	 * dialog is gone (cancelled with Back), and then the activity closes.
	 */
	public void onWindowFocusChanged(boolean hasFocus)
	{
		/* Window Focus 는 UI 관련 데이터를 화면이 뜬 이후에 처리한다.
		 */
		
		if(true == hasFocus)
		{
			if(true == mShown) finish();
			else { mShown = true; getDataAndShowDialog(); }
		}
		
		super.onWindowFocusChanged(hasFocus);
	}
	
	private void getDataAndShowDialog()
	{
		Intent intent = getIntent();
		
		// When the type matches none of the three constants, no dialog is built and nothing here
		// finishes the activity.
		int type = intent.getIntExtra("nmnotidialogtype", -1);
		
		if(V3MCommon.AHN_NM_3G_NOTIFICATION_3G == type) // 3g/wifi 데이터 사용 초과 알림
		{
			// This is the same number netManagerMain multiplies by 1024*1024 before comparing it
			// with the month's usage.
			int userSetData = intent.getIntExtra("usersetdata", 0);
			
			notiOverUsageDialog(userSetData);
		}
		
		if(V3MCommon.AHN_NM_3G_NOTIFICATION_WHITE500 == type)
		{
			notiOverWhite500();
		}
		
		if(V3MCommon.AHN_NM_3G_NOTIFICATION_BLACK500 == type)
		{
			notiOverBlack500();
		}
	}
	
	private void notiOverUsageDialog(int userSetData)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.v3_mobile_icon_48);
		builder.setTitle(getString(R.string.NETW_3G_MONI_MESG_TTL01));
		// String.format puts the user's limit into the localized message text.
		builder.setMessage(String.format(getString(R.string.NETW_3G_MONI_MESG_DES01), userSetData));
		builder.setNeutralButton(getString(R.string.COMMON_BTN_OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Finishing right after dismiss closes the activity, which exists only to host
				// this dialog.
				finish();
			}
		});
		AlertDialog dialog = builder.create();
		// Touches outside are ignored, so only OK or Back close it; after Back, the regained focus
		// finishes the activity.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	private void notiOverWhite500()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.error_icon);
		builder.setTitle(getString(R.string.COMMON_TTL_ERROR));
		// Same layout as the other warning, but with the DES02 message.
		builder.setMessage(getString(R.string.NETW_WIFI_MANA_POPU_MESG_DES02));
		builder.setNeutralButton(getString(R.string.COMMON_BTN_OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	private void notiOverBlack500()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.error_icon);
		builder.setTitle(getString(R.string.COMMON_TTL_ERROR));
		// Uses DES01 where notiOverWhite500 uses DES02.
		builder.setMessage(getString(R.string.NETW_WIFI_MANA_POPU_MESG_DES01));
		builder.setNeutralButton(getString(R.string.COMMON_BTN_OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
}
