/*
 * Shows the security settings screen: each check box and description row is filled from
 * PreferenceMgr keys, and each tap writes the new value back at once. Most toggles also start
 * AVRTSService or V3MCommService with an extra code so the running service can react. onCreate
 * wires every listener before getCurrentSetValue fills the rows, and onResume refills them after
 * sub-screens or system settings pages may have changed the stored values. Text-entry and confirm
 * dialogs are tracked in mAlertDlg and list dialogs in mAlerty, so onDestroy can dismiss whichever
 * is still open.
 */
package com.telsarix.msecurity2.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telsarix.mobilecommon.AntiVirus.AVCommonValue;
import com.telsarix.mobilecommon.Util.DevicesInfo;
import com.telsarix.mobilecommon.Util.PreferenceMgr.PreferenceMgr;
import com.telsarix.msecurity2.antitheft.ATAdminReceiver;
import com.telsarix.msecurity2.antitheft.ATCommand;
import com.telsarix.msecurity2.antitheft.ATMainActivity;
import com.telsarix.msecurity2.antitheft.ATOptionDialog;
import com.telsarix.msecurity2.antivirus.AVRTSPSReceiver;
import com.telsarix.msecurity2.antivirus.AVRTSService;
import com.telsarix.v3mobileforalj.R;

public class V3MSettingActivity extends Activity
{
    /**
     * Inclusive upper limit for the network usage alert threshold, applied by
     * checkIfNumberWithRange only when it is not checking a SIM number: 10000 is accepted and
     * 10001 is rejected with -1.
     */
    private static int MAXIUM_USAGE_VALUE = 10000;

    /**
     * Every setting on this screen is read and written through this store. It is created in
     * onCreate before any row is filled or any listener can fire.
     */
    private PreferenceMgr mSMMgr = null;
    private V3MMainUtils mMainUtils = null;
    
    /**
     * Read once in onCreate from the "devicetype" key with default 0. It decides which listeners
     * are attached and which rows are greyed, so a change to the stored type only takes effect
     * when the activity is created again.
     */
    private int mDeviceType;
    /**
     * Compared with KITKAT (API 19) to decide whether the spam rows exist at all. Below 19 the
     * four spam check box fields are assigned; from 19 on they stay null and every use of them
     * sits behind the same check.
     */
    private int mOsVersion;

    /**
     * Assigned in createCheckboxAndListener and dereferenced by getCurrentSetValue, which is why
     * the two calls in onCreate must keep their order.
     */
    private CheckBox mRTSCheckBox = null;
    private CheckBox mSDCardCheckBox = null;
    private CheckBox mInvalidAppCheckBox = null;
    private CheckBox mAntiTeftCheckBox = null;
    private CheckBox mAntiSpamCheckBox = null;
    private CheckBox mAntiSpamNoNumberCheckBox = null;
    private CheckBox mAntiSpamSCCheckBox = null;
    private CheckBox mASAlertCheckBox = null;
    private CheckBox mWiFiCheckBox = null;
    private CheckBox mNetMCheckBox = null;
    

    /**
     * Set only on API 19 and above, where the whole spam section is hidden.
     */
    private LinearLayout mSpamLayout = null;
    private LinearLayout mSDCardLayout = null;
    private LinearLayout mSDCardLayoutLine = null;
    
    /**
     * Holds the list dialogs (network mode, real-time scan level, extra scan items). Each opener
     * dismisses the previous one first, so only one of them is shown at a time.
     */
    private AlertDialog mAlerty = null;

    /*
     * 더블클릭방지
     */
    private boolean mDoubleCheck = false;
    
    /**
     * Holds the current text-entry or confirm dialog. Button and cancel handlers set it to null
     * when they close it, and onDestroy dismisses whatever is still referenced.
     */
    private AlertDialog mAlertDlg = null;
    
    /**
     * Checked states handed to the multi-choice list in setInstallScanAddItem. Index 0 maps to
     * "behaviorscan" and index 1 to "rtsinvalidappscan"; both are reloaded from preferences each
     * time the dialog opens.
     */
    private boolean[] mExtScanValues = {false, false, false};
    
    /**
     * Shared Cancel button handler for the SIM number, password and network alert dialogs.
     * Clearing mDoubleCheck here lets the SIM number button open its dialog again.
     */
    private DialogInterface.OnClickListener aDialogNagativelListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface dialog, int which)
        {
            mDoubleCheck = false;
            if (null != mAlertDlg)
            {
                mAlertDlg = null;
            }
        }
    };
    
    /**
     * Same reset as the Cancel button, for dialogs closed with the back key, since outside touches
     * are disabled on each of them.
     */
    private DialogInterface.OnCancelListener aDialogCancelListener = new DialogInterface.OnCancelListener() 
    {
        public void onCancel(DialogInterface dialog) 
        {
            mDoubleCheck = false;
            if (null != mAlertDlg)
            {
                mAlertDlg = null;
            }
        }
    };
    
    /**
     * Boolean extra a caller sets to true so the screen opens straight into the anti-theft
     * password step; when it is absent the screen opens normally.
     */
    public static final String EXTRA_ANTITHEFT_PWD = "antitheftpwd";

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v3msetting);

        // The scroll view gets a short fading edge and a grey background behind the setting rows.
        ScrollView scrollView = (ScrollView)findViewById(R.id.ScrollView);
        scrollView.setVerticalFadingEdgeEnabled(true);
        scrollView.setFadingEdgeLength(6);
        scrollView.setBackgroundColor(Color.GRAY);
        
        mSMMgr = new PreferenceMgr(this);
        mMainUtils = new V3MMainUtils(this);
        // Same key that getCurrentSetValue reads again as phoneType; here the default is 0, which
        // equals TelephonyManager.PHONE_TYPE_NONE.
        mDeviceType = mSMMgr.getIntValue("devicetype", 0);
        
        mOsVersion = DevicesInfo.getIntegerAndroidOSVersion();

        // Must run before getCurrentSetValue, because that method calls methods on the check box
        // and layout fields assigned here and would throw on a null field.
        createCheckboxAndListener();
        createButtonAndListener();
        getCurrentSetValue();
        // Opened by the main screen's anti-theft button: the password page, behind the same check.
        if (getIntent().getBooleanExtra(EXTRA_ANTITHEFT_PWD, false))
        {
            // Error code 0 means no error line. If no password is stored yet this goes straight to
            // ATMainActivity instead of showing the dialog.
            startAntiTheftSetPwd(0);
        }
    }
    
    /**
     * Only forwards to super; EXTRA_ANTITHEFT_PWD is read from the starting intent in onCreate and
     * not from a new intent delivered here.
     */
    @Override
    protected void onNewIntent(Intent intent) 
    {
        super.onNewIntent(intent);
    }
    
    @Override
    public void onStart() 
    {
        super.onStart();
    }
    
    @Override
    public void onRestart() 
    {
        super.onRestart();
    }
    
    @Override
    public void onResume() 
    {
        super.onResume();
        // Refilling on every resume picks up values changed by V3MSetScanUpdate, ATMainActivity,
        // ATOptionDialog and the system location or admin pages. On first launch this runs again
        // right after onCreate already filled the rows.
        getCurrentSetValue();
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
        
        // The tracked dialogs are dismissed here to avoid leaking their windows.
        if (null != mAlertDlg)
        {
            mAlertDlg.dismiss();
        }
        if (null != mAlerty)
        {
            mAlerty.dismiss();
        }
    }
    
    /**
     * Copies every stored setting into the screen: check states, visibility of dependent rows and
     * the description texts. It only reads preferences and never writes them, so calling it
     * repeatedly is harmless.
     */
    private void getCurrentSetValue()
    {
        /******************** 실시간 검사 ********************/
        int setValue = mSMMgr.getIntValue("rtsscan", 0);
        if (1 == setValue)
        {   
            // With real-time scan on, the level row and the extra-items row are shown under it;
            // otherwise both rows and their separators are hidden.
            rtsLevelsetVisibility(View.VISIBLE);
            mRTSCheckBox.setChecked(true);
        }
        else
        {
            rtsLevelsetVisibility(View.GONE);
            mRTSCheckBox.setChecked(false);
        }
        
        // Default 1. Only a stored 1 shows CONF_TXT011_01 and any other value shows
        // CONF_TXT011_03, the same mapping setRTSLevel uses when it saves the chosen list index.
        setValue = mSMMgr.getIntValue("rtsscanlevel", 1);
        TextView rtsLevelDes = (TextView)findViewById(R.id.rtslevelDesTxt);
        if(setValue == 1)
            rtsLevelDes.setText(getResources().getString(R.string.CONF_TXT011_01));
        else
            rtsLevelDes.setText(getResources().getString(R.string.CONF_TXT011_03));
        
        /******************** SD 카드 ********************/
        if (Build.VERSION_CODES.GINGERBREAD_MR1 < DevicesInfo.getIntegerAndroidOSVersion())
        {
            // The SD card row exists only up to GINGERBREAD_MR1 (API 10). On API 11 and up it is
            // hidden and its check box is left unset; on API 9, for example, it is shown and
            // checked when "sdcardscan" is 1.
            mSDCardLayout.setVisibility(View.GONE);
            mSDCardLayoutLine.setVisibility(View.GONE);
        }
        else
        {
            mSDCardLayout.setVisibility(View.VISIBLE);
            mSDCardLayoutLine.setVisibility(View.VISIBLE);
            setValue = mSMMgr.getIntValue("sdcardscan", 0);
            if (1 == setValue)
            {
                mSDCardCheckBox.setChecked(true);
            }
            else
            {
                mSDCardCheckBox.setChecked(false);
            }
        }
        
        /******************** 유해앱 실시간 차단 ********************/
        boolean setBooleanValue = mSMMgr.getBooleanValue("invalidappscan", false);
        // Unlike most keys here, "invalidappscan" is stored as a boolean, matching the
        // setBooleanValue calls in its listener.
        if (true == setBooleanValue)
        {
            mInvalidAppCheckBox.setChecked(true);
        }
        else
        {
            mInvalidAppCheckBox.setChecked(false);
        }
        
        /******************** 예약검사 ********************/
        setValue = mSMMgr.getIntValue("schedulescan", 0);
        TextView scanScheduleDes = (TextView)findViewById(R.id.sscanDesTxt);
        if (1 == setValue)
        {
            String res = getResources().getString(R.string.CONF_DES012);
            // The date is kept as a string of epoch milliseconds. If it is missing, the current
            // time is used, so the text shows the moment of the refresh; a non-numeric string
            // would make Long.parseLong throw NumberFormatException.
            String time = mSMMgr.getStringValue("schedulescandate", String.valueOf(System.currentTimeMillis()));
            long scheduleTime = Long.parseLong(time); 
            
            scanScheduleDes.setText(String.format(res, mMainUtils.getDateAndTimeLocaleString(scheduleTime)));
        }
        else
        {
            scanScheduleDes.setText(getResources().getString(R.string.CONF_DES011));
        }
        
        // Re-read on every refresh from the same "devicetype" key as mDeviceType, with
        // PHONE_TYPE_NONE as the default.
        int phoneType = mSMMgr.getIntValue("devicetype", TelephonyManager.PHONE_TYPE_NONE);
        /******************** 안티 도난 ********************/
        setValue = mSMMgr.getIntValue("atonoff", 0);
        // The box shows on, and the location and admin rows appear, only when "atonoff" is 1 and
        // the stored device type equals PHONE_TYPE_NONE; any other combination shows it off with
        // the rows hidden.
        if ((1 == setValue) && (TelephonyManager.PHONE_TYPE_NONE == phoneType))
        {
            mAntiTeftCheckBox.setChecked(true);
            atLevelsetVisibility(View.VISIBLE);
        }
        else
        {
            mAntiTeftCheckBox.setChecked(false);
            atLevelsetVisibility(View.GONE);
        }
        
        // With true, checkOptionDialog only returns the sum of ANTITHEFT_GPS_OFF and
        // ANTITHEFT_ADMIN_OFF for each unmet condition and opens nothing. The four checks below
        // compare that sum with each status constant to choose the description.
        int checkATStatus = checkOptionDialog(true);
        
        if (V3MCommon.ANTITHEFT_GPS_OFF == checkATStatus)
        {
            TextView atText01 = (TextView)findViewById(R.id.atCommandDesTxt);
            // ECLAIR_MR1 is API 7. From API 8 on, the admin state is part of the result and the
            // _01 to _04 texts are used; on API 7 and lower the admin check is skipped and the _05
            // or _06 texts are used.
            if (Build.VERSION_CODES.ECLAIR_MR1 < Build.VERSION.SDK_INT)
            {
                atText01.setText(getResources().getString(R.string.CONF_TXT023_03));
            }
            else
            {
                atText01.setText(getResources().getString(R.string.CONF_TXT023_05));
            }
        }
        if (V3MCommon.ANTITHEFT_ADMIN_OFF == checkATStatus)
        {
            TextView atText01 = (TextView)findViewById(R.id.atCommandDesTxt);
            if (Build.VERSION_CODES.ECLAIR_MR1 < Build.VERSION.SDK_INT)
            {
                atText01.setText(getResources().getString(R.string.CONF_TXT023_04));
            }
            else
            {
                atText01.setText(getResources().getString(R.string.CONF_TXT023_06));
            }
        }
        if (V3MCommon.ANTITHEFT_ALL_OFF == checkATStatus)
        {
            TextView atText01 = (TextView)findViewById(R.id.atCommandDesTxt);
            if (Build.VERSION_CODES.ECLAIR_MR1 < Build.VERSION.SDK_INT)
            {
                atText01.setText(getResources().getString(R.string.CONF_TXT023_01));
            }
            else
            {
                atText01.setText(getResources().getString(R.string.CONF_TXT023_05));
            }
        }
        if (0 == checkATStatus)
        {
            TextView atText01 = (TextView)findViewById(R.id.atCommandDesTxt);
            if (Build.VERSION_CODES.ECLAIR_MR1 < Build.VERSION.SDK_INT)
            {
                atText01.setText(getResources().getString(R.string.CONF_TXT023_02));
            }
            else
            {
                atText01.setText(getResources().getString(R.string.CONF_TXT023_06));
            }
        }
        
        // Only whether a password is stored matters here; its value is never shown.
        String pwd = mSMMgr.getStringValue("atpasswd", null);
        if (null == pwd)
        {
            TextView atText01 = (TextView)findViewById(R.id.pwdDesTxt);
            atText01.setText(getResources().getString(R.string.CONF_TXT021_01));
        }
        else
        {
            TextView atText01 = (TextView)findViewById(R.id.pwdDesTxt);
            atText01.setText(getResources().getString(R.string.CONF_TXT021_02));
        }
        
        // With the SIM-change number feature off, or on but with no saved number, the generic text
        // is shown. Otherwise the saved digits are formatted for display with
        // PhoneNumberUtils.formatNumber and put into CONF_TXT022_02.
        int simonoff = mSMMgr.getIntValue("atsimonoff", 0);
        if (0 == simonoff)
        {
            TextView atText01 = (TextView)findViewById(R.id.gpsDesTxt);
            atText01.setText(getResources().getString(R.string.CONF_TXT022_01));
        }
        else
        {
            String gpsDesTxt = null;
            gpsDesTxt = mSMMgr.getStringValue("atsavednumber", null);
            TextView atText01 = (TextView)findViewById(R.id.gpsDesTxt);
            if (null != gpsDesTxt)
            {
                atText01.setText(String.format(getResources().getString(R.string.CONF_TXT022_02), PhoneNumberUtils.formatNumber(gpsDesTxt)));
            }
            else 
            {
                atText01.setText(getResources().getString(R.string.CONF_TXT022_01));
            }
        }
        
        /******************** 스팸 차단 (API 19 미만에서만) ********************/
        if (Build.VERSION_CODES.KITKAT > mOsVersion)
        {
            // Spam blocking uses the same rule as anti-theft: it shows on only when the stored
            // flag is 1 and the device type equals PHONE_TYPE_NONE, and its sub-option rows follow
            // that state.
            setValue = mSMMgr.getIntValue("antispamblock", 0);
            if ((1 == setValue) && (TelephonyManager.PHONE_TYPE_NONE == phoneType))
            {
                antispamSetVisibility(View.VISIBLE);
                mAntiSpamCheckBox.setChecked(true);
            }
            else
            {
                antispamSetVisibility(View.GONE);
                mAntiSpamCheckBox.setChecked(false);
            }
            
            setValue = mSMMgr.getIntValue("antispamblockvacantnumber", 0);
            if (1 == setValue)
            {
                mAntiSpamNoNumberCheckBox.setChecked(true);
            }
            else
            {
                mAntiSpamNoNumberCheckBox.setChecked(false);
            }
            
            setValue = mSMMgr.getIntValue("antispamspecial", 0);
            if (1 == setValue)
            {
                mAntiSpamSCCheckBox.setChecked(true);
            }
            else
            {
                mAntiSpamSCCheckBox.setChecked(false);
            }
            
            setValue = mSMMgr.getIntValue("antispamalert", 0);
            if (1 == setValue)
            {
                mASAlertCheckBox.setChecked(true);
            }
            else
            {
                mASAlertCheckBox.setChecked(false);
            }
        }
        
        /******************** 무선 인터넷 접근 ********************/
        setValue = mSMMgr.getIntValue("nmwifiaccess", 0);
        // Wireless access is stored as 0 or 1; only 1 checks the box.
        if (1 == setValue)
        {
            mWiFiCheckBox.setChecked(true);
        }
        else
        {
            mWiFiCheckBox.setChecked(false);
        }
        
        /******************** 네트워크 사용량 모니터링 ********************/
        
        setValue = mSMMgr.getIntValue("nmmonitoring", 0);
        // The alert threshold and connection mode rows under monitoring are shown only while
        // monitoring is on.
        if (1 == setValue) 
        {
            netNotisetVisibility(View.VISIBLE);
            mNetMCheckBox.setChecked(true);
        }
        else
        {
            netNotisetVisibility(View.GONE);
            mNetMCheckBox.setChecked(false);
        }
        
        /* 네트워크 알람 설정 상태 가져오기 */
        int notiOnOff = mSMMgr.getIntValue("nm3gnoti", 0);
        // When the alert is on, "nm3gnotidata" holds the typed threshold as a string. For example
        // "500" shows CONF_TXT041_02 formatted with 500. A stored 0 leaves the text as it was, and
        // a non-numeric string would make Integer.parseInt throw.
        if (1 == notiOnOff)
        {
            int userSetData = Integer.parseInt(mSMMgr.getStringValue("nm3gnotidata", "0"));
            if (0 != userSetData)
            {
                TextView atText01 = (TextView)findViewById(R.id.npalertDesTxt);
                atText01.setText(String.format(getResources().getString(R.string.CONF_TXT041_02), userSetData));
            }
        }
        else
        {
            TextView atText01 = (TextView)findViewById(R.id.npalertDesTxt);
            atText01.setText(getResources().getString(R.string.CONF_TXT041_01));
        }
        
        /* 네트워크 연결 환경 설정 */
        setValue = mSMMgr.getIntValue("NetworkSetting", 0);
        // Stored value 0 picks CONF_TXT052_02; any other value picks CONF_TXT052_01.
        changeNetworkConnectionDesTxt(setValue);
        
        /******************** 예약 업데이트 ********************/
        setValue = mSMMgr.getIntValue("scheduleupdate", 0);
        TextView ScheduleUpdateDes = (TextView)findViewById(R.id.supdateDesTxt);
        if (1 == setValue)
        {
            String res = getResources().getString(R.string.CONF_DES052);
            // Same pattern as the scheduled scan: epoch milliseconds kept as a string, defaulting
            // to the current time when missing.
            String time = mSMMgr.getStringValue("scheduleupdatedate", String.valueOf(System.currentTimeMillis()));
            long scheduleTime = Long.parseLong(time); 
            
            ScheduleUpdateDes.setText(String.format(res, mMainUtils.getDateAndTimeLocaleString(scheduleTime)));
        }
        else
        {
            ScheduleUpdateDes.setText(getResources().getString(R.string.CONF_DES051));
        }
        
        // Any device type but the normal phone greys out the anti-theft and spam rows. A Wi-Fi-only
        // device also greys the network monitoring rows. This styling only matches the listeners in
        // createCheckboxAndListener and createButtonAndListener, which skip the same types.
        if(V3MCommon.AHN_DEVICE_TYPE_NORMAL != mDeviceType)
        {
            // Alpha 100 out of 255 makes the expander arrow faint. The same Drawable object is set
            // on each greyed button below.
            Drawable d = getResources().getDrawable(R.drawable.expander_ic_minimized);
            d.setAlpha(100);

            /******************** 1. 안티 도난 ********************/
            LinearLayout layout = (LinearLayout)findViewById(R.id.antiTheftLayout);
            // Opaque light grey background, so the rows look disabled.
            layout.setBackgroundColor(0xffdddddd);

            TextView txt = (TextView)findViewById(R.id.atCommandTxt);
            txt.setTextColor(Color.LTGRAY);
            
            TextView txt1 = (TextView)findViewById(R.id.atCommandDesTxt);
            txt1.setTextColor(Color.LTGRAY);

            layout = (LinearLayout)findViewById(R.id.passwordLayout);
            layout.setBackgroundColor(0xffdddddd);
            
            txt = (TextView)findViewById(R.id.pwdTxt);
            txt.setTextColor(Color.LTGRAY);
            
            txt = (TextView)findViewById(R.id.pwdDesTxt);
            txt.setTextColor(Color.LTGRAY);

            Button btn = (Button)findViewById(R.id.pwdBtn);
            btn.setBackgroundDrawable(d);

            layout = (LinearLayout)findViewById(R.id.simChangeLayout);
            layout.setBackgroundColor(0xffdddddd);

            txt = (TextView)findViewById(R.id.gpsTxt);
            txt.setTextColor(Color.LTGRAY);
            
            txt = (TextView)findViewById(R.id.gpsDesTxt);
            txt.setTextColor(Color.LTGRAY);

            btn = (Button)findViewById(R.id.gpsBtn);
            btn.setBackgroundDrawable(d);
            
            /******************** 2. 스팸 차단 ********************/
            layout = (LinearLayout)findViewById(R.id.antiSpamLayout);
            layout.setBackgroundColor(0xffdddddd);
            
            txt = (TextView)findViewById(R.id.antispamTxt);
            txt.setTextColor(Color.LTGRAY);

            // Only a Wi-Fi-only device greys the network rows, because the npalert and networkSet
            // listeners are attached whenever the type is not Wi-Fi-only.
            if (V3MCommon.AHN_DEVICE_TYPE_WIFI == mDeviceType)
            {
                /******************** 3. 네트워크 사용량 모니터링 ********************/
                layout = (LinearLayout)findViewById(R.id.netNotiLayout);
                layout.setBackgroundColor(0xffdddddd);
                
                txt = (TextView)findViewById(R.id.npalertTxt);
                txt.setTextColor(Color.LTGRAY);
                
                txt = (TextView)findViewById(R.id.npalertDesTxt);
                txt.setTextColor(Color.LTGRAY);
                
                btn = (Button)findViewById(R.id.npalertBtn);    // 알림임계치 설정
                btn.setBackgroundDrawable(d);

                btn = (Button)findViewById(R.id.networkSetBtn); // 네트워크 연결환경 설정
                btn.setBackgroundDrawable(d);
            }
        }
    }

    /**
     * Finds each check box and attaches a click handler. By the time onClick runs, the box has
     * already toggled, so isChecked gives the new state. Each handler writes the preference at
     * once and, for features run by a service, sends it an intent.
     */
    private void createCheckboxAndListener()
    {
        /******************** 실시간 검사 ********************/
        mRTSCheckBox = (CheckBox)findViewById(R.id.rtsOnOff);
        mRTSCheckBox.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
                Intent rtsService;
                // Turning on stores 1 and starts AVRTSService with AV_RTS_SCAN_INIT. Turning off
                // stores 0, removes the AVRTSPSReceiver alarm through V3MMainUtils and then stops
                // the service.
                if (mRTSCheckBox.isChecked())
                {
                    rtsLevelsetVisibility(View.VISIBLE);
                    mSMMgr.setIntValue("rtsscan", 1);
                    rtsService = new Intent(V3MSettingActivity.this, AVRTSService.class);
                    rtsService.putExtra("realtimescan", AVCommonValue.AV_RTS_SCAN_INIT);
                    startService(rtsService);     
                }
                else
                {
                    rtsLevelsetVisibility(View.GONE);
                    mSMMgr.setIntValue("rtsscan", 0);
                    mMainUtils.removeAlarmReceiver(AVRTSPSReceiver.class);
                    rtsService = new Intent(V3MSettingActivity.this, AVRTSService.class);
                    stopService(rtsService);
                }
            }
        });
        
        /******************** SD 카드 ********************/
        mSDCardLayout = (LinearLayout)findViewById(R.id.SDCardLayout);
        mSDCardLayoutLine = (LinearLayout)findViewById(R.id.SDCardLayoutLine);
        
        // The SD card state goes both to the preference and to V3MCommService as an SDCARD_ON or
        // SDCARD_OFF code under V3M_SERVICE_INTENT_TYPE. The same extra key carries the
        // invalid-app, Wi-Fi and monitoring codes below.
        mSDCardCheckBox = (CheckBox)findViewById(R.id.externalOnOff);
        mSDCardCheckBox.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
                int setValue = 0;
                if (mSDCardCheckBox.isChecked())
                {
                    mSMMgr.setIntValue("sdcardscan", 1);
                    setValue = V3MCommon.V3M_SERVICE_AV_SDCARD_ON;
                }
                else
                {
                    mSMMgr.setIntValue("sdcardscan", 0);
                    setValue = V3MCommon.V3M_SERVICE_AV_SDCARD_OFF;
                }
                // 서비스 재기동 요청
                Intent commonService = new Intent(V3MSettingActivity.this, V3MCommService.class);
                commonService.putExtra(V3MCommon.V3M_SERVICE_INTENT_TYPE, setValue);
                startService(commonService);
            }
        });
        
        /******************** 유해앱 실시간 차단 ********************/
        mInvalidAppCheckBox = (CheckBox)findViewById(R.id.invalidappOnOff);
        mInvalidAppCheckBox.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
                int setValue = 0;
                // Kept as a boolean preference; getCurrentSetValue reads it with getBooleanValue,
                // so the stored type must stay boolean.
                if (mInvalidAppCheckBox.isChecked())
                {
                    mSMMgr.setBooleanValue("invalidappscan", true);
                    setValue = V3MCommon.V3M_SERVICE_AV_INVALIDAPP_ON;
                }
                else
                {
                    mSMMgr.setBooleanValue("invalidappscan", false);
                    setValue = V3MCommon.V3M_SERVICE_AV_INVALIDAPP_OFF;
                }
                // 서비스 재기동 요청
                Intent commonService = new Intent(V3MSettingActivity.this, V3MCommService.class);
                commonService.putExtra(V3MCommon.V3M_SERVICE_INTENT_TYPE, setValue);
                startService(commonService);
            }
        });
        
        /******************** 안티 도난 ********************/
        mAntiTeftCheckBox = (CheckBox)findViewById(R.id.atCommandOnOff);
        // Listeners are attached only for the normal phone type. Other types get a disabled-looking
        // drawable and a box that toggles freely without saving anything.
        if (V3MCommon.AHN_DEVICE_TYPE_NORMAL == mDeviceType)
        {
            mAntiTeftCheckBox.setOnClickListener(new View.OnClickListener() 
            {
                public void onClick(View v) 
                {
                    // Turning on without a stored password opens checkNewSetPassword, whose
                    // buttons all uncheck the box again. With a password, "atonoff" becomes 1 and
                    // checkOptionDialog(false) opens ATOptionDialog if location or admin is still
                    // missing.
                    if(mAntiTeftCheckBox.isChecked())
                    {
                        if (null == mSMMgr.getStringValue("atpasswd", null))
                        {
                            checkNewSetPassword();
                        }
                        else
                        {
                            mSMMgr.setIntValue("atonoff", 1);
                            atLevelsetVisibility(View.VISIBLE);
                            // 안티 도난 '초기 설정시에만 동작'
                            checkOptionDialog(false);
                        }
                    }
                    else
                    {
                        // Turning off is not allowed directly: the box is forced back on, and only
                        // a correct password in checkUserPasswordDialog unchecks it and stores
                        // "atonoff" as 0. Cancelling that dialog leaves the feature on.
                        mAntiTeftCheckBox.setChecked(true);
                        checkUserPasswordDialog(0);
                    }
                }
            });
        }
        else 
        {
            // On other device types the box gets a faded "off, disabled" drawable at alpha 150 and
            // no click handler, so a tap changes nothing that is stored.
            Drawable d = getResources().getDrawable(R.drawable.btn_check_off_disable);
            d.setAlpha(150);
            mAntiTeftCheckBox.setButtonDrawable(d);
        }
        
        /******************** 스팸 차단 (API 19 미만에서만) ********************/
        if (Build.VERSION_CODES.KITKAT > mOsVersion)
        {
            mAntiSpamCheckBox = (CheckBox)findViewById(R.id.spamOnOff);
            // Only the main spam switch depends on the device type; the three sub-option boxes
            // below get handlers on every type.
            if (V3MCommon.AHN_DEVICE_TYPE_NORMAL == mDeviceType)
            {
                mAntiSpamCheckBox.setOnClickListener(new View.OnClickListener() 
                {
                    public void onClick(View v) 
                    {
                        int setValue;
                        if(mAntiSpamCheckBox.isChecked())
                        {
                            antispamSetVisibility(View.VISIBLE);
                            setValue = 1;
                        }
                        else
                        {
                            antispamSetVisibility(View.GONE);
                            setValue = 0;
                        }
                        // Written once after either branch, so the stored value always matches the
                        // box state.
                        mSMMgr.setIntValue("antispamblock", setValue);
                        
                    }
                });
            }
            else
            {
                Drawable d = getResources().getDrawable(R.drawable.btn_check_off_disable);
                d.setAlpha(150);
                mAntiSpamCheckBox.setButtonDrawable(R.drawable.btn_check_off_disable);
            }
            
            mAntiSpamNoNumberCheckBox = (CheckBox)findViewById(R.id.noNumberCheckOnOff);
            // The spam sub-options only store 0 or 1; no service is notified here.
            mAntiSpamNoNumberCheckBox.setOnClickListener(new View.OnClickListener() 
            {
                public void onClick(View v) 
                {
                    if(mAntiSpamNoNumberCheckBox.isChecked())
                    {
                        mSMMgr.setIntValue("antispamblockvacantnumber", 1);
                    }
                    else
                    {
                        mSMMgr.setIntValue("antispamblockvacantnumber", 0);
                    }
                }
            });
            
            mAntiSpamSCCheckBox = (CheckBox)findViewById(R.id.specialCharOnOff);
            mAntiSpamSCCheckBox.setOnClickListener(new View.OnClickListener() 
            {
                public void onClick(View v) 
                {
                    if(mAntiSpamSCCheckBox.isChecked())
                    {
                        mSMMgr.setIntValue("antispamspecial", 1);
                    }
                    else
                    {
                        mSMMgr.setIntValue("antispamspecial", 0);
                    }
                }
            });
            
            mASAlertCheckBox = (CheckBox)findViewById(R.id.spalertOnOff);
            mASAlertCheckBox.setOnClickListener(new View.OnClickListener() 
            {
                public void onClick(View v) 
                {
                    if(mASAlertCheckBox.isChecked())
                    {
                        mSMMgr.setIntValue("antispamalert", 1);
                    }
                    else
                    {
                        mSMMgr.setIntValue("antispamalert", 0);
                    }
                }
            });
        }
        else 
        {
            /* API 19 이상이면 레이아웃 숨김 */
            mSpamLayout = (LinearLayout)findViewById(R.id.setting_spam_layout);
            mSpamLayout.setVisibility(View.GONE);
        } 
        
        /******************** 무선 인터넷 접근 ********************/
        mWiFiCheckBox = (CheckBox)findViewById(R.id.wifiOnOff);
        // The Wi-Fi access state is both stored and sent to V3MCommService as WIFI_ON or WIFI_OFF,
        // so the service can resume or stop.
        mWiFiCheckBox.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
                Intent wifiServiceIntent;
                wifiServiceIntent = new Intent(V3MSettingActivity.this, V3MCommService.class);
                if (mWiFiCheckBox.isChecked())
                {
                    mSMMgr.setIntValue("nmwifiaccess", 1);
                    wifiServiceIntent.putExtra(V3MCommon.V3M_SERVICE_INTENT_TYPE, V3MCommon.V3M_SERVICE_NM_WIFI_ON); // WiFi 재동작
                    
                }
                else
                {
                    mSMMgr.setIntValue("nmwifiaccess", 0);
                    wifiServiceIntent.putExtra(V3MCommon.V3M_SERVICE_INTENT_TYPE, V3MCommon.V3M_SERVICE_NM_WIFI_OFF); // WiFi 멈춤
                }
                
                startService(wifiServiceIntent); // 서비스 실행 (재동작 or 멈춤)
            }
        });
        
        /******************** 네트워크 사용량 모니터링 ********************/
        mNetMCheckBox = (CheckBox)findViewById(R.id.npmonitorOnOff);
        mNetMCheckBox.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
                Intent monServiceIntent;
                monServiceIntent = new Intent(V3MSettingActivity.this, V3MCommService.class);
                
                if(mNetMCheckBox.isChecked())
                {                           
                    netNotisetVisibility(View.VISIBLE);
                    mSMMgr.setIntValue("nmmonitoring", 1);
                    monServiceIntent.putExtra(V3MCommon.V3M_SERVICE_INTENT_TYPE, V3MCommon.V3M_SERVICE_NM_MON_ON); // 모니터링 재동작
                }
                else
                {                    
                    netNotisetVisibility(View.GONE);
                    mSMMgr.setIntValue("nmmonitoring", 0);
                    // Turning monitoring off also sets "nmonoffhistory" to 1; nothing on this
                    // screen clears it.
                    mSMMgr.setIntValue("nmonoffhistory", 1);
                    monServiceIntent.putExtra(V3MCommon.V3M_SERVICE_INTENT_TYPE, V3MCommon.V3M_SERVICE_NM_MON_OFF); // 모니터링 멈춤
                }
                startService(monServiceIntent);
            }
        });
    }
    
    /**
     * Wires the back arrow and the row buttons. Anti-theft password and SIM-number buttons get
     * handlers only on the normal device type, and the two network buttons on every type except
     * Wi-Fi-only, matching the rows getCurrentSetValue greys.
     */
    private void createButtonAndListener()
    {
        ImageView settingBackBtn = (ImageView)findViewById(R.id.settingBackBtn);
        settingBackBtn.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
                finish();
            }
        });
        
        /******************** 실시간 검사 ********************/
        Button rtsLevel = (Button)findViewById(R.id.rtslevelBtn);
        rtsLevel.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
                setRTSLevel();
            }
        });
        
        Button addRTSBtn = (Button)findViewById(R.id.addRTSBtn);
        addRTSBtn.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
                setInstallScanAddItem();
            }
        });
        
        /******************** 예약검사 ********************/
        Button scheduleScanBtn = (Button)findViewById(R.id.sscanBtn);
        scheduleScanBtn.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
                startScheduleSetting("schedulescan");
            }
        });
        
        /******************** 안티 도난 ********************/
        Button atGpsBtn = (Button)findViewById(R.id.atlevelBtn);
        atGpsBtn.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
                // Opens the system location source settings, where network location can be turned
                // on to satisfy the check in checkOptionDialog.
                Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(gpsOptionsIntent);
            }
        });
        
        Button atAdminBtn = (Button)findViewById(R.id.atlevelBtn2);
        atAdminBtn.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
            	// Above HONEYCOMB (API 11) the device admin list in the system settings app is
            	// opened directly. If startActivity throws, for example because no activity has
            	// that class name, the general security settings page opens instead; API 11 and
            	// lower go there directly.
            	if (Build.VERSION_CODES.HONEYCOMB < Build.VERSION.SDK_INT)
            	{
                    try
                    {
	            		Intent intent = new Intent();  
	            		intent.setClassName("com.android.settings", "com.android.settings.DeviceAdminSettings");
	                    startActivity(intent);
                    } catch(Exception e){
                		Intent adminOptionIntent = new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS);
                		startActivity(adminOptionIntent);
                    }
            	} else {
            		Intent adminOptionIntent = new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS);
            		startActivity(adminOptionIntent);
            	}
            }
        });
        
        Button atPwdBtn = (Button)findViewById(R.id.pwdBtn);
        if (V3MCommon.AHN_DEVICE_TYPE_NORMAL == mDeviceType)
        {
            atPwdBtn.setOnClickListener(new View.OnClickListener() 
            {
                public void onClick(View v) 
                {
                    startAntiTheftSetPwd(0);
                }
            });
        }
        
        Button gpsAlertBtn = (Button)findViewById(R.id.gpsBtn);
        if (V3MCommon.AHN_DEVICE_TYPE_NORMAL == mDeviceType)
        {
            gpsAlertBtn.setOnClickListener(new View.OnClickListener() 
            {
                public void onClick(View v) 
                {
                    // Guards against a double tap opening two number dialogs. The flag is set
                    // before the dialog opens and cleared by its OK handler and by the shared
                    // Cancel and cancel handlers.
                    if (!mDoubleCheck)
                    {
                        mDoubleCheck = true;
                        startAntiTheftSetNumber(0, false);
                    }
                }
            });
        }
        
        
        /******************** 네트워크 모니터링 ********************/
        Button npAlertBtn = (Button)findViewById(R.id.npalertBtn);
        // Any device type other than Wi-Fi-only, including the greyed types, keeps this listener,
        // which matches the styling block that greys these rows only for Wi-Fi-only devices.
        if (V3MCommon.AHN_DEVICE_TYPE_WIFI != mDeviceType)
        {
            npAlertBtn.setOnClickListener(new View.OnClickListener() 
            {
                public void onClick(View v) 
                {
                    checkNetMonitorAlert(0, 0, false);
                }
            });
        }

        /* 네트워크 연결 모드 */
        Button networkSetBtn = (Button)findViewById(R.id.networkSetBtn);
        if (V3MCommon.AHN_DEVICE_TYPE_WIFI != mDeviceType)
        {
            networkSetBtn.setOnClickListener(new View.OnClickListener() 
            {
                public void onClick(View v) 
                {
                    setNetworkConnectionDialog();
                }
            });
        }
        
        /******************** 예약 업데이트 ********************/
        Button scheduleUpdateBtn = (Button)findViewById(R.id.supdateBtn);
        scheduleUpdateBtn.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
                startScheduleSetting("scheduleupdate");
            }
        });
    }
    
    /******************************************************************
     * 예약검사 및 업데이트 세팅 호출
     * @param aSetMode 예약 모드
     * @return none 
     ******************************************************************/
    private void startScheduleSetting(String aSetMode)
    {
        // The mode string is the preference key itself: "schedulescan" or "scheduleupdate", the
        // same keys getCurrentSetValue reads when this screen resumes.
        Intent i = new Intent(V3MSettingActivity.this, V3MSetScanUpdate.class);
        i.putExtra("schedulemode", aSetMode);
        startActivity(i);
    }
    
    /********** 네트워크 연결모드 설정 (check list) *************/
    private void setNetworkConnectionDialog()
    {
        // The stored value is used as the checked list index. Picking index 0 stores 0 and any
        // other index stores 1, so this dialog saves only 0 or 1. Picking an item saves and closes
        // at once; the positive button, labelled Cancel, only closes.
        int currentValue = mSMMgr.getIntValue("NetworkSetting", 0);
        if (null != mAlerty)
        {
            mAlerty.dismiss();
            mAlerty = null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.alert_icon)
               .setCancelable(true)
               .setTitle(R.string.CONF_TXT052)
               .setSingleChoiceItems(R.array.select_network_connection, currentValue, 
                                               new DialogInterface.OnClickListener() {
                                                   public void onClick(DialogInterface dialog, int whichButton) {
                                                       if (0 == whichButton)
                                                       {
                                                           mSMMgr.setIntValue("NetworkSetting", 0);
                                                       }
                                                       else
                                                       {
                                                           mSMMgr.setIntValue("NetworkSetting", 1);
                                                       }
                                                       // Receives the list index rather than the stored
                                                       // value; any index other than 0 gives the same text
                                                       // as 1.
                                                       changeNetworkConnectionDesTxt(whichButton);
                                                       dialog.cancel(); 
                                                   }
                                               })
               .setPositiveButton(R.string.COMMON_BTN_CANCEL, 
                                               new DialogInterface.OnClickListener() {
                                                   public void onClick(DialogInterface dialog, int whichButton) {
                                                       dialog.cancel();
                                                   }
                                               });
        mAlerty = builder.create();
        // Outside touches do not close the list, so only a choice, the Cancel button or the back
        // key ends it.
        mAlerty.setCanceledOnTouchOutside(false);
        mAlerty.show();
    }
    
    /********** [1] - 안티 도난 *************/
    /************************************************************************
     * 안티 도난 연락처 설정
     * errorType  occured Error Type value
     *             0 : No Error
     *             -1 : empty telephone number
     *             -2 : invalid telephone number
     * 
     * isRetry boolean 재시도 Flag
     ************************************************************************/
    private void startAntiTheftSetNumber(int errorType, boolean isRetry)
    {
        // Builds the SIM-change contact number dialog. When isRetry is false the check box and
        // field reflect the stored state; on a retry after bad input the box is forced on so the
        // error line is visible next to the field.
        View dialogCheckPwd = LayoutInflater.from(this).inflate(R.xml.dialog_set_number, null);
        final CheckBox check = (CheckBox)dialogCheckPwd.findViewById(R.id.dialogsetnumberchk01);
        TextView infotext = (TextView)dialogCheckPwd.findViewById(R.id.dialogsetnumbertext01);
        TextView text = (TextView)dialogCheckPwd.findViewById(R.id.dialogsetnumbertext02);
        
        final EditText edit = (EditText)dialogCheckPwd.findViewById(R.id.dialogsetnumberedit01);
        // The watcher inserts separators while the user types; the OK handler strips them again
        // with stripSeparators before the number is checked.
        edit.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        
        if (!isRetry)
        {
            if (1 == mSMMgr.getIntValue("atsimonoff", 0))
            {
                check.setChecked(true);
                String savedNumber = mSMMgr.getStringValue("atsavednumber", null);
                if (null != savedNumber)
                {
                    edit.setText(savedNumber);
                }
                edit.setVisibility(View.VISIBLE);
                infotext.setVisibility(View.VISIBLE);
            }
            else
            {
                check.setChecked(false);
                edit.setVisibility(View.GONE);
                text.setVisibility(View.GONE);
                infotext.setVisibility(View.GONE);
            }
        }
        else
        {
            check.setChecked(true);
            edit.setVisibility(View.VISIBLE);
            infotext.setVisibility(View.VISIBLE);
        }
        
        // -1 means the field was empty and -2 means it did not parse as a number; 0 hides the
        // error line.
        if (-1 == errorType)
        {
            text.setVisibility(View.VISIBLE);
            text.setText(getResources().getString(R.string.CONF_REMO_LOCA_SMS_DES02));
        }
        else if (-2 == errorType)
        {
            text.setVisibility(View.VISIBLE);
            text.setText(getResources().getString(R.string.COMM_MESG_DES06));
        }
        else
        {
            text.setVisibility(View.GONE);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.alert_icon)
        .setTitle(getResources().getString(R.string.CONF_REMO_LOCA_SMS_TTL01))
        .setView(dialogCheckPwd)
        .setPositiveButton(getResources().getString(R.string.COMMON_BTN_OK), 
                new DialogInterface.OnClickListener() 
        { 
            public void onClick(DialogInterface dialog, int whichButton) 
            { 
                // Cleared on every OK path, so the button works again even when a retry dialog
                // replaces this one.
                mDoubleCheck = false;
                if (true == check.isChecked())
                {
                    // For example, "123-4567" typed with separators becomes "1234567" before it is
                    // saved.
                    String input = PhoneNumberUtils.stripSeparators(edit.getText().toString());
                    if (true != input.equals(""))
                    {
                        // In SIM mode checkIfNumberWithRange returns 1 for anything Long.parseLong
                        // accepts and -2 otherwise, with no range check. Letters, or more digits
                        // than a long holds, lead to the -2 retry.
                        if (1 == checkIfNumberWithRange(input, true))
                        {
                            mSMMgr.setStringValue("atsavednumber", input);
                            mSMMgr.setIntValue("atsimonoff", 1);
                            TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
                            // The SIM serial is recorded only when the SIM is ready; otherwise
                            // "atsiminfo" keeps whatever it held before.
                            if (TelephonyManager.SIM_STATE_READY == tm.getSimState())
                            {
                                mSMMgr.setStringValue("atsiminfo", tm.getSimSerialNumber());
                            }
                            TextView atText01 = (TextView)findViewById(R.id.gpsDesTxt);
                            atText01.setText(String.format(getResources().getString(R.string.CONF_TXT022_02), PhoneNumberUtils.formatNumber(input)));
                            
                            dialog.dismiss();
                            mAlertDlg = null;
                        }
                        else
                        {
                            dialog.dismiss();
                            mAlertDlg = null;
                            startAntiTheftSetNumber(-2, true);
                        }
                    }
                    else
                    {
                        dialog.dismiss();
                        mAlertDlg = null;
                        startAntiTheftSetNumber(-1, true);
                    }
                }
                else
                {
                    // Unchecking turns the feature off but keeps "atsavednumber", so the number is
                    // filled in again when the box is re-checked.
                    TextView atText01 = (TextView)findViewById(R.id.gpsDesTxt);
                    atText01.setText(getResources().getString(R.string.CONF_TXT022_01));
                    mSMMgr.setIntValue("atsimonoff", 0);
                    
                    dialog.dismiss();
                    mAlertDlg = null;
                }
            }
        })
        .setNegativeButton(getResources().getString(R.string.COMMON_BTN_CANCEL), aDialogNagativelListener)
        .setOnCancelListener(aDialogCancelListener);        
        // Assigned before the focus handler below runs, because that handler reaches the dialog
        // window through this field.
        mAlertDlg = builder.create();
        mAlertDlg.setCanceledOnTouchOutside(false);
        
        edit.setOnFocusChangeListener(new View.OnFocusChangeListener() 
        {
            public void onFocusChange(View v, boolean hasFocus) 
            {
                if (hasFocus)
                {
                    // Forces the soft keyboard to stay visible while the number field has focus
                    // inside the dialog.
                    mAlertDlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        
        // Re-checking fills in the saved number, shows the field and asks for the keyboard;
        // unchecking hides the field, the error line and the keyboard.
        check.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
                if (true == check.isChecked())
                {
                    String savedNumber = mSMMgr.getStringValue("atsavednumber", null);
                    if (null != savedNumber)
                    {
                        edit.setText(savedNumber);
                    }
                    edit.setVisibility(View.VISIBLE);
                    edit.requestFocus();
                    
                    infotext.setVisibility(View.VISIBLE);
                    InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT); 
                }
                else
                {                    
                    edit.setVisibility(View.GONE);
                    text.setVisibility(View.GONE);
                    infotext.setVisibility(View.GONE);
                    InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.hideSoftInputFromWindow(edit.getWindowToken(), 0); 
                }
            }
        });
        mAlertDlg.show();
    }
    
    /**
     * With no stored password, goes straight to ATMainActivity. Otherwise asks for the password
     * first: a match opens ATMainActivity, a wrong entry reopens with -1 and an empty one with -2.
     */
    private void startAntiTheftSetPwd(int errorType)
    {
        if (null == mSMMgr.getStringValue("atpasswd", null))
        {
            Intent i = new Intent(this, ATMainActivity.class);
            startActivity(i);            
        }
        else
        {
            View dialogCheckPwd = LayoutInflater.from(this).inflate(R.xml.dialog_check_pwd, null);     
            TextView text = (TextView)dialogCheckPwd.findViewById(R.id.dialogcheckpwdtext01);
            final EditText edit = (EditText)dialogCheckPwd.findViewById(R.id.dialogcheckpwdedit01);
            final CheckBox chk01 = (CheckBox)dialogCheckPwd.findViewById(R.id.dialogcheckpwdchk01);
            // The show-password box swaps between plain text (a null transformation) and masked
            // text, and moves the cursor to the end after each swap.
            chk01.setOnClickListener(new View.OnClickListener() 
            {
                public void onClick(View v) 
                {
                    if (true == chk01.isChecked())
                    {
                        edit.setTransformationMethod(null);
                        setCursorPos(edit);
                    }
                    else
                    {
                        PasswordTransformationMethod passwdtm = new PasswordTransformationMethod();
                        edit.setTransformationMethod(passwdtm);
                        setCursorPos(edit);
                    }
                }
            });
            if (-1 == errorType)
            {
                text.setVisibility(View.VISIBLE);
                text.setText(getResources().getString(R.string.REMO_LOCK_DES04));
            }
            else if (-2 == errorType)
            {
                text.setVisibility(View.VISIBLE);
                text.setText(getResources().getString(R.string.REMO_LOCK_DES05));
            }
            else
            {
                text.setVisibility(View.GONE);
            }
            
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.lock_icon)
            .setTitle(getResources().getString(R.string.PASS_TTL01))
            .setView(dialogCheckPwd)
            .setPositiveButton(getResources().getString(R.string.COMMON_BTN_OK), 
                    new DialogInterface.OnClickListener() 
            { 
                public void onClick(DialogInterface dialog, int whichButton) 
                { 
                    if (0 != edit.getText().toString().length())
                    {
                        ATCommand atcmd = new ATCommand(V3MSettingActivity.this);
                        // A new ATCommand checks the typed text, and only a result equal to
                        // ANTITHEFT_RIGHT_PASSWORD counts as a match.
                        if (V3MCommon.ANTITHEFT_RIGHT_PASSWORD == atcmd.checkPassword(edit.getText().toString()))
                        {
                            dialog.dismiss();
                            mAlertDlg = null;
                            Intent i = new Intent(V3MSettingActivity.this, ATMainActivity.class);
                            startActivity(i);
                        }
                        else
                        {
                            dialog.dismiss();
                            mAlertDlg = null;
                            startAntiTheftSetPwd(-1);
                        }
                    }
                    else
                    {
                        dialog.dismiss();
                        mAlertDlg = null;
                        startAntiTheftSetPwd(-2);
                    }
                }
            })
            .setNegativeButton(getResources().getString(R.string.COMMON_BTN_CANCEL), aDialogNagativelListener)
            .setOnCancelListener(aDialogCancelListener);        
            mAlertDlg = builder.create();
            mAlertDlg.setCanceledOnTouchOutside(false);
            
            edit.setOnFocusChangeListener(new View.OnFocusChangeListener() 
            {
                public void onFocusChange(View v, boolean hasFocus) 
                {
                    if (hasFocus)
                    {
                        mAlertDlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            });
            mAlertDlg.show();
        }
    }
    
    /**
     * Returns 1 for valid, -1 for out of range and -2 for not a number. Outside SIM mode the range
     * is 1 to MAXIUM_USAGE_VALUE: "0" and "-5" give -1, "10000" gives 1, "10001" gives -1 and
     * "12a" gives -2. In SIM mode any parseable value gives 1, "0" included.
     */
    private int checkIfNumberWithRange(String data, boolean isSimDialog)
    {
        int result = 0;
        
        try
        {
            long longData = Long.parseLong(data);
            
            if (false == isSimDialog)
            {
                if (0 < longData) 
                {
                    if (MAXIUM_USAGE_VALUE >= longData)
                    {
                        result = 1;
                    }
                    else
                    {
                        result = -1;
                    }
                }
                else
                {
                    result = -1;
                }
            }
            else
            {
                result = 1;
            }
        }
        catch (NumberFormatException e)
        {
            result = -2;
        }
        return result;
    }
    
    /**
     * Builds the network usage alert dialog. errorType -1 (out of range) puts the rejected value
     * back in the field, -2 reports a non-number and -3 an empty field. isRetry forces the box on
     * so the error line is visible.
     */
    private void checkNetMonitorAlert(int errorType, long userInput, boolean isRetry)
    {
        View dialogCheckNetMon = LayoutInflater.from(this).inflate(R.xml.dialog_net_noti, null);    
        final CheckBox chk = (CheckBox)dialogCheckNetMon.findViewById(R.id.dialognetnotichk01);
        final EditText edit = (EditText)dialogCheckNetMon.findViewById(R.id.dialognetnotiedit01);
        final TextView text = (TextView)dialogCheckNetMon.findViewById(R.id.dialognetnotitext02);
        TextView text03 = (TextView)dialogCheckNetMon.findViewById(R.id.dialognetnotitext03);
        
        if (!isRetry)
        {
            if (1 == mSMMgr.getIntValue("nm3gnoti", 0))
            {
                chk.setChecked(true);
                edit.setVisibility(View.VISIBLE);
                text.setVisibility(View.VISIBLE);
            }
            else 
            {
                chk.setChecked(false);
                edit.setVisibility(View.GONE);
                text.setVisibility(View.GONE);
                text03.setVisibility(View.GONE);
            }
        }
        else            // 재시도라면
        {
            chk.setChecked(true);
            edit.setVisibility(View.VISIBLE);
            text.setVisibility(View.VISIBLE);
        }
        
        if (-1 == errorType)
        {
            // For example, a rejected 20000 is shown again as "20000" beside the range message.
            edit.setText(""+userInput);
            text03.setVisibility(View.VISIBLE);
            text03.setText(getResources().getString(R.string.CONF_NETW_DES01));
        }
        else if (-2 == errorType)
        {
            text03.setVisibility(View.VISIBLE);
            text03.setText(getResources().getString(R.string.COMM_MESG_DES06));
            
        }
        else if (-3 == errorType)
        {
            text03.setVisibility(View.VISIBLE);
            text03.setText(getResources().getString(R.string.CONF_NETW_DES02));
        }
        else
        {
            text03.setVisibility(View.GONE);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.alert_icon);
        builder.setTitle(getResources().getString(R.string.CONF_NETW_TTL01));
        builder.setView(dialogCheckNetMon);
        builder.setPositiveButton(getResources().getString(R.string.COMMON_BTN_OK), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                if (true == chk.isChecked())
                {
                    String input = edit.getText().toString();
                    if (input.length() != 0)
                    {
                        // The empty case is handled below, so here a value such as "0" gives -1
                        // while "abc" gives -2.
                        int check = checkIfNumberWithRange(input, false);
                        if (1 == check)
                        {
                            TextView atText01 = (TextView)findViewById(R.id.npalertDesTxt);
                            // Parsing again is safe here because a result of 1 means
                            // Long.parseLong already accepted the input.
                            atText01.setText(String.format(getResources().getString(R.string.CONF_TXT041_02), Long.parseLong(input)));
                            // The threshold is stored as the typed string; getCurrentSetValue
                            // parses it back with Integer.parseInt, which fits any value up to
                            // 10000.
                            mSMMgr.setStringValue("nm3gnotidata", input);
                            mSMMgr.setIntValue("nm3gnoti", 1);
                            // Setting a new threshold also resets "nm3gnotidisp" to 0.
                            mSMMgr.setIntValue("nm3gnotidisp", 0);
                            
                            dialog.dismiss();
                            mAlertDlg = null;
                        }
                        else if (-1 == check)
                        {
                            dialog.dismiss();
                            mAlertDlg = null;
                            // A -1 result only comes after a successful parse, so the input can be
                            // parsed again to show it in the retry dialog.
                            checkNetMonitorAlert(-1, Long.parseLong(input), true);
                        }
                        else if (-2 == check)
                        {
                            dialog.dismiss();
                            mAlertDlg = null;
                            checkNetMonitorAlert(-2, 0, true);
                        }
                    }
                    else
                    {
                        dialog.dismiss();
                        mAlertDlg = null;
                        checkNetMonitorAlert(-3, 0, true);
                    }
                }
                else
                {
                    // Unchecking and pressing OK turns the alert off but leaves the old
                    // "nm3gnotidata" value in place.
                    TextView atText01 = (TextView)findViewById(R.id.npalertDesTxt);
                    atText01.setText(getResources().getString(R.string.CONF_TXT041_01));
                    mSMMgr.setIntValue("nm3gnoti", 0);
                    
                    dialog.dismiss();
                    mAlertDlg = null;
                }
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.COMMON_BTN_CANCEL), aDialogNagativelListener);
        builder.setOnCancelListener(aDialogCancelListener);
        mAlertDlg = builder.create();
        mAlertDlg.setCanceledOnTouchOutside(false);
        
        edit.setOnFocusChangeListener(new View.OnFocusChangeListener() 
        {
            public void onFocusChange(View v, boolean hasFocus) 
            {
                if (hasFocus)
                {
                    mAlertDlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        
        chk.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
                if (true == chk.isChecked())
                {
                    edit.setVisibility(View.VISIBLE);
                    edit.requestFocus();
                    text.setVisibility(View.VISIBLE);
                    InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT); 
                }
                else
                {                    
                    edit.setVisibility(View.GONE);
                    text.setVisibility(View.GONE);
                    text03.setVisibility(View.GONE);
                    InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.hideSoftInputFromWindow(edit.getWindowToken(), 0); 
                }
            }
        });
        mAlertDlg.show();
    }

    /**
     * Puts the cursor at the end of the text; an empty field is skipped.
     */
    private void setCursorPos(EditText et) 
    {
        int len = et.length();
        if (len > 0) 
        {
            et.setSelection(len);
        }
    }
    
    /**
     * Shown when anti-theft is switched on with no password stored. Yes, No and cancel each
     * uncheck the box first, and only Yes goes on to ATMainActivity with "newOn" true. "atonoff"
     * is not written here, so the next resume decides the box state.
     */
    private void checkNewSetPassword()
    {        
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(this.getResources().getString(R.string.REMO_MESG_TTL01));
        alert.setIcon(R.drawable.alert_icon);
        alert.setMessage(this.getResources().getString(R.string.REMO_MESG_DES01));
        alert.setPositiveButton(this.getResources().getString(R.string.COMMON_BTN_YES), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                mAntiTeftCheckBox.setChecked(false);
                dialog.dismiss();
                mAlertDlg = null;
                Intent i = new Intent(V3MSettingActivity.this, ATMainActivity.class);
                i.putExtra("newOn", true);
                startActivity(i);
            }
        });
        alert.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            public void onCancel(DialogInterface dialog)
            {
                mAntiTeftCheckBox.setChecked(false);
                dialog.dismiss();
                mAlertDlg = null;
            }
        });
        alert.setNegativeButton(this.getResources().getString(R.string.COMMON_BTN_NO), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                mAntiTeftCheckBox.setChecked(false);
                dialog.dismiss();
                mAlertDlg = null;
                return;
            }
        });
        
        mAlertDlg = alert.create();
        mAlertDlg.setCanceledOnTouchOutside(false);
        mAlertDlg.show();
    }
    
    /**
     * After anti-theft is turned off on API 8 or later, asks whether to open the admin settings if
     * this app is still an active device admin. No has a null listener, so it just closes the
     * dialog.
     */
    private void checkDeviceAdminOn()
    {
        if (Build.VERSION_CODES.ECLAIR_MR1 < Build.VERSION.SDK_INT)
        {
            DevicePolicyManager DPM = (DevicePolicyManager)getSystemService(Context.DEVICE_POLICY_SERVICE);
            ComponentName cn = new ComponentName(this, ATAdminReceiver.class);
            if (true == DPM.isAdminActive(cn))        // Admin 권한 확인
            {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle(this.getResources().getString(R.string.COMMON_TTL_ALERT));
                alert.setIcon(R.drawable.alert_icon);
                alert.setMessage(this.getResources().getString(R.string.PRUD_REMO_MANA_MESG_DES01));
                alert.setPositiveButton(this.getResources().getString(R.string.COMMON_BTN_YES), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                    	// Same order as the admin row button: the device admin list first above
                    	// API 11, the security settings page if that launch throws, or on older
                    	// versions.
                    	if (Build.VERSION_CODES.HONEYCOMB < Build.VERSION.SDK_INT)
                    	{                		                		
                                Intent intent = new Intent();  
                                intent.setClassName("com.android.settings", "com.android.settings.DeviceAdminSettings");                 
                                try
                                {
                                    startActivity(intent);
                                    return;
                                } catch(Exception e){
                            		Intent adminOptionIntent = new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS);
                            		startActivity(adminOptionIntent);
                            		return;
                                }
                    	} else {
                    		Intent adminOptionIntent = new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS);
                       		startActivity(adminOptionIntent);
                       		return;
                    	}
                    }
                });
                
                alert.setNegativeButton(this.getResources().getString(R.string.COMMON_BTN_NO), null);
                AlertDialog dialog = alert.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

                // Stored after show so that onDestroy can dismiss it.
                mAlertDlg = dialog;
            }
        }
    }
    
    /**
     * Confirms the password before anti-theft is turned off. On a match the box is unchecked, the
     * keyboard hidden, the admin prompt may appear, "atonoff" becomes 0 and the dependent rows are
     * hidden. A wrong entry opens a new dialog with -1 and an empty one with -2; Cancel changes
     * nothing, so the feature stays on.
     */
    private void checkUserPasswordDialog(int errorType)
    {
        View dialogCheckPwd = LayoutInflater.from(this).inflate(R.xml.dialog_check_pwd, null);     
        TextView text = (TextView)dialogCheckPwd.findViewById(R.id.dialogcheckpwdtext01);
        final EditText edit = (EditText)dialogCheckPwd.findViewById(R.id.dialogcheckpwdedit01);
        final CheckBox chk01 = (CheckBox)dialogCheckPwd.findViewById(R.id.dialogcheckpwdchk01);
        chk01.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
                if (true == chk01.isChecked())
                {
                    edit.setTransformationMethod(null);
                    
                    setCursorPos(edit);
                }
                else
                {
                    PasswordTransformationMethod passwdtm = null;
                    passwdtm = new PasswordTransformationMethod();
                    edit.setTransformationMethod(passwdtm);
                    setCursorPos(edit);
                }
            }
        });
        
        if (-1 == errorType)
        {
            text.setVisibility(View.VISIBLE);
            text.setText(getResources().getString(R.string.REMO_LOCK_DES04));
        }
        else if (-2 == errorType)
        {
            text.setVisibility(View.VISIBLE);
            text.setText(getResources().getString(R.string.REMO_LOCK_DES05));
        }
        else
        {
            text.setVisibility(View.GONE);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.lock_icon)
        .setTitle(getResources().getString(R.string.PASS_TTL01))
        .setView(dialogCheckPwd)
        .setPositiveButton(getResources().getString(R.string.COMMON_BTN_OK), 
                new DialogInterface.OnClickListener() 
        { 
            public void onClick(DialogInterface dialog, int whichButton) 
            { 
                if (0 != edit.getText().toString().length())
                {
                    ATCommand atcmd = new ATCommand(V3MSettingActivity.this);
                    // 2: 비밀번호 일치
                    if (V3MCommon.ANTITHEFT_RIGHT_PASSWORD == atcmd.checkPassword(edit.getText().toString()))
                    {
                        mAntiTeftCheckBox.setChecked(false);
                        InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        mgr.hideSoftInputFromWindow(edit.getWindowToken(), 0); 
                        dialog.dismiss();
                        // The admin prompt does not block, so the stored flag and the rows below
                        // change right away, whatever the user answers.
                        checkDeviceAdminOn();
                        mSMMgr.setIntValue("atonoff", 0);
                        atLevelsetVisibility(View.GONE);
                    }
                    else
                    {
                        checkUserPasswordDialog(-1);
                    }
                }
                else
                {
                    checkUserPasswordDialog(-2);
                }
            }
        })
        .setNegativeButton(getResources().getString(R.string.COMMON_BTN_CANCEL), 
                new DialogInterface.OnClickListener() 
        { 
            public void onClick(DialogInterface dialog, int whichButton) 
            { 
            }
        });        
        // The focus handler captures this local dialog rather than mAlertDlg, which is only
        // assigned after show.
        AlertDialog dialog = builder.create();
        edit.setOnFocusChangeListener(new View.OnFocusChangeListener() 
        {
            public void onFocusChange(View v, boolean hasFocus) 
            {
                if (hasFocus)
                {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        mAlertDlg = dialog;
    }
    
    /********** [3] - 안티 도난: 안티도난 다이얼로그 체크 *************/
    /************************************************************************
     * 안티도난 관련 선행조건 확인
     * 1. 위치정보설정 (네트워크 위치)
     * 2. 안티도난 관리자 설정 
     * 
     * @param justReture boolean true면 결과만 반환, false면 옵션다이얼로그 호출 후 0 반환
     * @return int 미충족 선행조건 값의 합 (위치정보 1, 관리자 2)
     ************************************************************************/
    private int checkOptionDialog(boolean justReture)
    {
        // Sums the missing prerequisites. Network location counts as on when the allowed-providers
        // string contains "network"; the admin check runs only above API 7, so on older devices
        // the sum is 0 or ANTITHEFT_GPS_OFF.
        int result = 0;
        /* 위치정보 설정 유무 확인 0x0001 */
        String provider = Settings.Secure.getString(
                getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        if (!provider.contains("network"))
        {
            result += V3MCommon.ANTITHEFT_GPS_OFF;
        }
        
        /* 관리자 권한 유무 확인 0x0002 */
        if (Build.VERSION_CODES.ECLAIR_MR1 < Build.VERSION.SDK_INT)
        {
            DevicePolicyManager DPM = (DevicePolicyManager)getSystemService(Context.DEVICE_POLICY_SERVICE);
            ComponentName cn = new ComponentName(this, ATAdminReceiver.class);
            if (false == DPM.isAdminActive(cn))        // Admin 권한 확인
            {
                result += V3MCommon.ANTITHEFT_ADMIN_OFF;
            }
        }
        
        // In dialog mode a non-zero sum is passed to ATOptionDialog under ANTITHEFT_INTENT_OPTION,
        // and 0 is returned whether or not anything was missing. For example, with location and
        // admin both off the dialog receives both flags added together.
        if (false == justReture)
        {
            if (0 < result)
            {
                Intent in = new Intent(V3MSettingActivity.this, ATOptionDialog.class);
                in.putExtra(V3MCommon.ANTITHEFT_INTENT_OPTION, result);
                // FLAG_ACTIVITY_NEW_TASK starts ATOptionDialog in a new task.
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in);
            }
            result = 0;
        }
        return result;
    }
    
    /********** [4] - 실시간 검사 *************/
    /************************************************************************
     * 실시간 검사 레벨 설정에 따른 값 변경 및 서비스 재실행
     ************************************************************************/
    private void setRTSLevel()
    {
        // Default 1. The stored level is used as the checked index; choosing index 1 stores 1 and
        // any other index stores 0, the same mapping getCurrentSetValue uses for the text.
        int rtsLevel = mSMMgr.getIntValue("rtsscanlevel", 1);
        
        if (null != mAlerty)
        {
            mAlerty.dismiss();
            mAlerty = null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.alert_icon)
               .setCancelable(true)
               .setTitle(R.string.CONF_SCAN_LEVE_TTL01)
               .setSingleChoiceItems(R.array.select_rts_level, rtsLevel, 
                                               new DialogInterface.OnClickListener() {
                                                   public void onClick(DialogInterface dialog, int whichButton) {
                                                   	// Cancelling first closes the list; the rest of the
                                                   	// handler still runs and updates the text, the
                                                   	// preference and the service.
                                                   	dialog.cancel();
	                                               	int setValue = 0;
	                                               	TextView rtsLevelDes = (TextView)findViewById(R.id.rtslevelDesTxt);
	                                           		if (1 == whichButton)
	                                           	    {
	                                           	    	setValue = 1;
	                                           	    	rtsLevelDes.setText(getResources().getString(R.string.CONF_TXT011_01));
	                                           	    }
	                                           	    else
	                                           	    {
	                                           	    	setValue = 0;
	                                           	    	rtsLevelDes.setText(getResources().getString(R.string.CONF_TXT011_03));
	                                           	    }
	                                           		mSMMgr.setIntValue("rtsscanlevel", setValue);
                                               
	                                           		// 서비스 재실행
	       		                                    Intent rtsService = new Intent(V3MSettingActivity.this, AVRTSService.class);
	       		                                    // AV_RTS_SCAN_LEVELCHANGE asks the service to restart
	       		                                    // with the new level. The toggle uses
	       		                                    // AV_RTS_SCAN_INIT to start it, and
	       		                                    // checkBehaviorOnOff passes the behavior codes.
	       		                                    rtsService.putExtra("realtimescan", AVCommonValue.AV_RTS_SCAN_LEVELCHANGE);
	       		                                    startService(rtsService);
                                                   }
                                               })
               .setPositiveButton(R.string.COMMON_BTN_CANCEL, 
                                               new DialogInterface.OnClickListener() {
                                                   public void onClick(DialogInterface dialog, int whichButton) {
                                                       dialog.cancel();
                                                   }
                                               });
        mAlerty = builder.create();
        mAlerty.setCanceledOnTouchOutside(false);
        mAlerty.show();
    }
    
    /****************************************************************************
     * 실시간 검사 추가검사 목록 설정
     *    기능: Behavior 검사, 유해앱 검사
     ***************************************************************************/
    private void setInstallScanAddItem()
    {
        // Reloading from preferences each time means choices made and then cancelled with the back
        // key are not kept; the list has no Cancel button of its own.
        mExtScanValues[0] = mSMMgr.getBooleanValue("behaviorscan", false);
        mExtScanValues[1] = mSMMgr.getBooleanValue("rtsinvalidappscan", false);
        
        if (null != mAlerty)
        {
            mAlerty.dismiss();
            mAlerty = null;
        }
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.alert_icon)
               .setCancelable(true)
               .setTitle(R.string.CONF_TXT013)
               .setMultiChoiceItems(R.array.select_dialog_installscan, mExtScanValues,
                                    new DialogInterface.OnMultiChoiceClickListener() {
                                          public void onClick(DialogInterface dialog, int whichButton, 
                                                                                   boolean isChecked) {
                                              // Changes stay in the array until OK is pressed.
                                              mExtScanValues[whichButton] = isChecked;
                                          }
                                      })
               .setPositiveButton(R.string.COMMON_BTN_OK, 
                                               new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        // On OK the behavior flag is saved and its on or off
                                                        // code is sent each time, even when unchanged. The
                                                        // invalid-app flag is only saved, with no service
                                                        // call.
                                                        mSMMgr.setBooleanValue("behaviorscan", mExtScanValues[0]);
                                                        
                                                        // These are AVRTSService "realtimescan" codes.
                                                        if (true == mExtScanValues[0]) 
                                                        {
                                                        	checkBehaviorOnOff(AVCommonValue.AV_RTS_BEHAVIOR_ON);
                                                        }
                                                        else
                                                        {
                                                        	checkBehaviorOnOff(AVCommonValue.AV_RTS_BEHAVIOR_OFF);
                                                        }
                                                        
                                                        mSMMgr.setBooleanValue("rtsinvalidappscan", mExtScanValues[1]);
                                                        dialog.dismiss();
                                                    }
                                               });
                                                                                                   
        mAlerty = builder.create();
        mAlerty.setCanceledOnTouchOutside(false);
        mAlerty.show();
    }
    
    /***********************************************************
     * Behavior 실시간 검사 on/off 서비스 호출
     * @param aMode 실행 모드
     * @return None
     ***********************************************************/
    private void checkBehaviorOnOff(int aMode)
    {
        // Sends the given mode to AVRTSService under the "realtimescan" extra, the key the toggle
        // and setRTSLevel also use.
        Intent commonService = new Intent(V3MSettingActivity.this, AVRTSService.class);
    	commonService.putExtra("realtimescan", aMode);
        startService(commonService);
    }
    
    /**
     * Shows or hides the monitoring sub-rows and their separator together.
     */
    private void netNotisetVisibility(int aState)
    {
        View netNoti = findViewById(R.id.netNotiLayout);
        netNoti.setVisibility(aState);
        
        View netNotiLine = findViewById(R.id.netNotiLayoutLine);
        netNotiLine.setVisibility(aState);
    }
    
    /**
     * Shows or hides the location row. The admin row follows aState only above API 7 and is always
     * hidden on older versions, where the admin check does not run.
     */
    private void atLevelsetVisibility(int aState)
    {
        View atLevel = findViewById(R.id.atlevelLayout);
        atLevel.setVisibility(aState);
        
        View atLevelLine = findViewById(R.id.atlevelLayoutLine);
        atLevelLine.setVisibility(aState);

        int sdkVersion = Build.VERSION.SDK_INT;
        if (Build.VERSION_CODES.ECLAIR_MR1 < sdkVersion)
        {
            View atAdminLayout = findViewById(R.id.atlevelLayout2);
            atAdminLayout.setVisibility(aState);
            
            View atAdminLayoutLine = findViewById(R.id.atlevelLayoutLine2);
            atAdminLayoutLine.setVisibility(aState);
        }
        else
        {
            View atAdminLayout = findViewById(R.id.atlevelLayout2);
            atAdminLayout.setVisibility(View.GONE);
            
            View atAdminLayoutLine = findViewById(R.id.atlevelLayoutLine2);
            atAdminLayoutLine.setVisibility(View.GONE);
        }
    }
    
    /**
     * Shows or hides the scan level row, the extra-items row and both separators together.
     */
    private void rtsLevelsetVisibility(int aState)
    {
        View rtsLevel = findViewById(R.id.rtslevelLayout);
        rtsLevel.setVisibility(aState);
        
        View rtsLevelLine = findViewById(R.id.rtslevelLayoutLine);
        rtsLevelLine.setVisibility(aState);    
        
        View addRTSLayout = findViewById(R.id.addRTSLayout);
        addRTSLayout.setVisibility(aState);
        
        View addRTSLayoutLine = findViewById(R.id.addRTSLayoutLine);
        addRTSLayoutLine.setVisibility(aState);  
    }

    /**
     * Shows or hides the three spam sub-option rows and their separators. The alert row has no
     * separator of its own here.
     */
    private void antispamSetVisibility(int aState)
    {
        View spamLineLayout = findViewById(R.id.spamLayoutLine);
        spamLineLayout.setVisibility(aState);
        
        View noNumberLayout = findViewById(R.id.noNumberLayout);
        noNumberLayout.setVisibility(aState);
        
        View noNumberLayoutLine = findViewById(R.id.noNumberLayoutLine);
        noNumberLayoutLine.setVisibility(aState);        

        View specialCharLayout = findViewById(R.id.specialLayout);
        specialCharLayout.setVisibility(aState);
        
        View specialCharLineLayout = findViewById(R.id.specialLayoutLine);
        specialCharLineLayout.setVisibility(aState);
        
        View spamAlertLayout = findViewById(R.id.spamAlertLayout);
        spamAlertLayout.setVisibility(aState);  
    }
    
    /**
     * Maps 0 to CONF_TXT052_02 and any other value to CONF_TXT052_01. It is used both when the
     * screen is refilled and when a choice is made in setNetworkConnectionDialog.
     */
    private void changeNetworkConnectionDesTxt(int aState) 
    {
        TextView networkDes = (TextView)findViewById(R.id.networkSetDesTxt);
        if (0 == aState)
        {
            networkDes.setText(getResources().getString(R.string.CONF_TXT052_02));
        }
        else
        {
            networkDes.setText(getResources().getString(R.string.CONF_TXT052_01));
        }
    }
}
