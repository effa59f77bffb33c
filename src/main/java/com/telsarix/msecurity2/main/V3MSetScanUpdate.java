/*
 * Edits one schedule, either a scan or an update schedule picked by the "schedulemode" intent
 * extra, and stores it through PreferenceMgr. onCreate loads the layout, reads the stored on/off
 * flag, period, time and (for updates) network choice into fields, and wires up the buttons. The
 * first onResume rebuilds the time picker from the stored time, labels the weekday button, and
 * then shows or hides the schedule rows. The checkbox and dialog listeners change only fields and
 * labels. Nothing is written until OK, when setScheduleSetting works out the next run time, saves
 * the values and sends V3MCommService an on or off command.
 */
package com.telsarix.msecurity2.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.telsarix.mobilecommon.Util.PreferenceMgr.PreferenceMgr;
import com.telsarix.v3mobileforalj.R;

import java.lang.reflect.Field;
import java.util.Calendar;

/**
 * 스케쥴 제어 설정화면
 */
public class V3MSetScanUpdate extends Activity
{
	private final static String KEY_CHECKED = "checked";
	/**
	 * STATE_NONE is what getInt returns when no state was saved, so getCurrentSetValue then uses
	 * the stored preference. The other two record whether the on/off box was checked.
	 */
	private static int          STATE_NONE = 0;
	private static int          STATE_CHECKED = 1;
	private static int          STATE_UNCHECKED = 2;
	
	private V3MMainUtils    mUtils = null;          // 공통 정보 모듈 
	private PreferenceMgr   mSMMgr = null;          // 환경 설정 관리자 
	private String          mScheduleMode = null;   // 스케쥴 모드 [ 검사, 업데이트 ]
	private CheckBox        mScheduleONOFFCheckBox = null;  // 스케줄 On/Off 제어 체크 박스
	private CheckBox        mDayONOFFCheckBox = null;       // 매일 1회 라디오 버튼
	private CheckBox        mWeekDayONOFFCheckBox = null;   // 매주 1회 라디오 버튼
	/**
	 * Holds V3MCommon.SCHEDULE_ON or SCHEDULE_OFF. initScheduleLayout reads it to set the checkbox
	 * and the visibility of the schedule rows.
	 */
	private int             mScheduleCheckONOFF = 1;        // 스케줄 On/Off 제어 상태 값
	private int             mScheduleDayAndWeek = 0;       // 스케줄 주기 값 [0: day, 1: week]
	/**
	 * Zero-based weekday, found as Calendar.DAY_OF_WEEK minus 1, so Sunday is 0 and Saturday is 6.
	 * It indexes the select_weekday array and is the weekday dialog's checked item.
	 */
	private int             mDayOfWeek = 0;                 // 요일 값
	/**
	 * Epoch milliseconds, stored in preferences as a decimal string. It is overwritten on OK with
	 * the computed next run time.
	 */
	private long            mScheduleTime = 0;              // 스케쥴 시간 설정 값
	private boolean         mTimeShown = false;             // setCurrentDateTime has run
    /**
     * The network choice: the network dialog's checked index, and the value saved under
     * "setnetsupdate" when an update schedule is switched on.
     */
    private int             mNetConnState = 0;		        // 네트워크 모드 설정 값 
	private int             mDeviceType = 0;                // 단말 장치 타입 
	/**
	 * Only one chooser dialog is kept: each chooser dismisses the previous one before showing its
	 * own.
	 */
	private AlertDialog     mAlerty = null;                 // 다이얼로그 
 	private TimePicker      mTimePicker = null;
   	/**
   	 * Set by the focus listeners to record whether the hour or the minute input was focused last,
   	 * so a rebuilt picker can give focus back to the minute input.
   	 */
   	private boolean         isHourFocused = true;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
		// The extra must be present. "schedulescan" selects the scan layout and scan preference
		// keys; any other value selects the update layout and update keys.
		mScheduleMode = getIntent().getStringExtra("schedulemode");
		if (mScheduleMode.equals("schedulescan")){
	         setContentView(R.layout.v3msetscan);
		}else{
	         setContentView(R.layout.v3msetupdate);
		}
		ScrollView layout = (ScrollView)findViewById(R.id.ScrollView);
		layout.setVerticalFadingEdgeEnabled(true);
		layout.setFadingEdgeLength(6);
		mSMMgr = new PreferenceMgr(V3MSetScanUpdate.this);
		mDeviceType = mSMMgr.getIntValue("devicetype", 0);
		mUtils = new V3MMainUtils(this);
	    // The checkboxes must be found before getCurrentSetValue sets their state.
	    // createButtonAndListener labels the weekday button with mDayOfWeek, which is still 0
	    // here; setCurrentDateTime relabels it in the first onResume.
	    createCheckboxAndListener();
	    getCurrentSetValue(savedInstanceState);
	    createButtonAndListener();
	}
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
        // Runs before initScheduleLayout so the rebuilt time picker exists before its layout's
        // visibility is set; only on the first resume, so a weekday or time the user picked is
        // kept over a pause.
        if (!mTimeShown) {
            mTimeShown = true;
            setCurrentDateTime();
        }
        initScheduleLayout();
    }	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
     	// Only the on/off box is saved; on recreation the period, weekday and time are read again
     	// from preferences.
     	if(mScheduleONOFFCheckBox.isChecked() ){
    		outState.putInt(KEY_CHECKED, STATE_CHECKED);
    	} else {
    		outState.putInt(KEY_CHECKED, STATE_UNCHECKED);
    	}
		
	}
    @Override
    public void onPause() 
    {
        super.onPause();
        mUtils.showSoftInput(false, this);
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
    }
	private void createCheckboxAndListener(){
		mScheduleONOFFCheckBox = (CheckBox)findViewById(R.id.scheduleOnOff);
		// Shows or hides every schedule row at once and updates the field; nothing is stored until
		// OK.
		mScheduleONOFFCheckBox.setOnClickListener(new View.OnClickListener(){
			@Override
		    public void onClick(View v){
		        if(true == mScheduleONOFFCheckBox.isChecked()){
		        	mScheduleCheckONOFF = V3MCommon.SCHEDULE_ON;
		        	scheduleLayoutsetVisibility(View.VISIBLE);
		        } else {
		        	mScheduleCheckONOFF = V3MCommon.SCHEDULE_OFF;
		        	scheduleLayoutsetVisibility(View.GONE);
		        }
		    }
		});
		mDayONOFFCheckBox = (CheckBox)findViewById(R.id.dayOnOff);
		// The two boxes act as a radio pair: each click forces its own box on and the other off,
		// so tapping an already checked box leaves it checked.
		mDayONOFFCheckBox.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
            	mScheduleDayAndWeek = V3MCommon.SCHEDULE_DAY;
            	mDayONOFFCheckBox.setChecked(true);
                mWeekDayONOFFCheckBox.setChecked(false);
            }
        });		
		mWeekDayONOFFCheckBox = (CheckBox)findViewById(R.id.weekDayOnOff);
		mWeekDayONOFFCheckBox.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
            	mScheduleDayAndWeek = V3MCommon.SCHEDULE_WEEKDAY;
            	mDayONOFFCheckBox.setChecked(false);
            	mWeekDayONOFFCheckBox.setChecked(true);
            }
        });		
	}
	/**
	 * Looks up the internal ids of the platform TimePicker's hour, minute, AM/PM and number input
	 * views by reflection through com.android.internal.R$id. If any field or view is missing, this
	 * throws, and setCurrentDateTime ignores the exception, leaving the picker without these
	 * listeners. The listeners copy typed text into the picker.
	 */
	private void setCursorTimePicker(TimePicker tp) throws Exception {
		mTimePicker = tp;
		final Class<?> numberPickerClass = Class.forName("com.android.internal.R$id");
		final Field hourField = numberPickerClass.getField("hour");
		final int hourId = hourField.getInt(null);
		final Field minuteField = numberPickerClass.getField("minute");
		final int minuteId = minuteField.getInt(null);
		final Field amPmField = numberPickerClass.getField("amPm");
		final int ampmId = amPmField.getInt(null);
		final Field numberpickerInputField = numberPickerClass.getField("numberpicker_input");
		final int inputId = numberpickerInputField.getInt(null);
		final EditText hourInput = (EditText) mTimePicker.findViewById(hourId).findViewById(inputId);
		final EditText minuteInput = (EditText) mTimePicker.findViewById(minuteId).findViewById(inputId);
		// hasFocus is ignored, so this runs both on gaining and on losing focus. It converts the
		// typed 12-hour value using the AM/PM button text: "3" with the PM text gives 15, "12"
		// with AM gives 0, and "12" with PM stays 12. Empty text counts as 0.
		hourInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Integer hour = 0;
				String hourString = ((EditText)v).getText().toString();
				Button amPm = (Button) mTimePicker.findViewById(ampmId);
				String PMSTR = getResources().getString(R.string.COMMON_INFO_TXT092);
				if(hourString != null && hourString.length() > 0) {
					hour = Integer.parseInt(hourString);
				}
				if(amPm.getText().toString().equals(PMSTR)) {     // PM
					if(12 != hour) hour = hour + 12;
				} else {                                     // AM
					if(hour == 12) hour = 0;
				}
				mTimePicker.setCurrentHour(hour);
				isHourFocused = true;
			}
		});
		minuteInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		minuteInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Integer minute = 0;
				String minuteString = ((EditText)v).getText().toString();
				if(minuteString != null && minuteString.length() > 0) {
					minute = Integer.parseInt(minuteString);
				}
				mTimePicker.setCurrentMinute(minute);
				isHourFocused = false;
			}
		});
		// If the minute input was focused last, focus goes back to it on the rebuilt picker.
		if(!isHourFocused) {
		    minuteInput.requestFocus(); 
		}
	}	
	private void createButtonAndListener(){
		ImageView backBtn = (ImageView)findViewById(R.id.scheduleBackBtn);
		backBtn.setOnClickListener(new View.OnClickListener(){
			@Override
		    public void onClick(View v){
				finish();
		    }
		});		
        // The network button is wired only in update mode.
        if (mScheduleMode.equals("scheduleupdate")){
    		Button set_Btn = (Button)findViewById(R.id.scheduleUBtn);
    		// A Wi-Fi-only device gets a faded network button with no click listener, so the network
    		// choice cannot change there.
    		if(V3MCommon.AHN_DEVICE_TYPE_WIFI != mDeviceType) {
	    		set_Btn.setOnClickListener(new View.OnClickListener(){
	    			@Override
	    			public void onClick(View v){
	    				startScheduleUpdateConSetting();
	    			}
	    		});
    		} else {
    			// 클릭 리스너 없이 배경을 반투명하게 표시
    			Drawable alpha = set_Btn.getBackground();
    			alpha.setAlpha(100);
    			set_Btn.setBackgroundDrawable(alpha);
    		}
        }
		Button set_Btn = (Button)findViewById(R.id.setWeekScanBtn);
		String[] weekDay = getResources().getStringArray(R.array.select_weekday);
		set_Btn.setText(weekDay[mDayOfWeek]);
		set_Btn.setOnClickListener(new View.OnClickListener(){
			@Override
		    public void onClick(View v){
				startScheduleScanUpdateWeekDaySetting();
		    }
		});
		// OK saves and then closes; back and cancel close without saving.
		Button ok_btn = (Button)findViewById(R.id.ok_btn);
		ok_btn.setOnClickListener(new View.OnClickListener(){
			@Override
		    public void onClick(View v){
				setScheduleSetting();
				finish();
			}
		});
		Button cancel_btn = (Button)findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new View.OnClickListener(){
			@Override
		    public void onClick(View v){
				finish();
			}
		});
	}	
	/**
	 * Reads the mode's preference keys, with an absent time defaulting to now. A non-NONE saved
	 * state overrides the stored on/off value: for example, a saved STATE_UNCHECKED gives
	 * SCHEDULE_OFF whatever the preference says.
	 */
	private void getCurrentSetValue(Bundle savedInstanceState){
		int scheduleOnOffValue = 0;
		int scheduleDayAndWeek = 0;
		if(mScheduleMode.equals("schedulescan")){
			scheduleOnOffValue = mSMMgr.getIntValue("schedulescan", 0);
			scheduleDayAndWeek = mSMMgr.getIntValue("scanweekandday", 0);
			mScheduleTime = Long.parseLong(mSMMgr.getStringValue("schedulescandate", String.valueOf(System.currentTimeMillis())));
		} else {
			scheduleOnOffValue = mSMMgr.getIntValue("scheduleupdate", 0);
			scheduleDayAndWeek = mSMMgr.getIntValue("updateweekandday", 0);
			mScheduleTime = Long.parseLong(mSMMgr.getStringValue("scheduleupdatedate", String.valueOf(System.currentTimeMillis())));
            int updateNetworkState = mSMMgr.getIntValue("setnetsupdate", 0);
            // Also sets mNetConnState, through changeNetworkConnectionDesTxt.
            changeNetworkConnectionDesTxt(updateNetworkState);
		}
		int checked = 0;
		if(savedInstanceState != null){
			checked = savedInstanceState.getInt(KEY_CHECKED, STATE_NONE);
		}
		
		if(STATE_NONE == checked) {
			mScheduleCheckONOFF = scheduleOnOffValue;
		} else {
			mScheduleCheckONOFF = (checked==STATE_CHECKED) ? V3MCommon.SCHEDULE_ON : V3MCommon.SCHEDULE_OFF;
		}
		mScheduleDayAndWeek = scheduleDayAndWeek;
		// Any value other than SCHEDULE_DAY is treated as weekly.
		if(scheduleDayAndWeek == V3MCommon.SCHEDULE_DAY){
        	mDayONOFFCheckBox.setChecked(true);
            mWeekDayONOFFCheckBox.setChecked(false);
		} else {
        	mDayONOFFCheckBox.setChecked(false);
            mWeekDayONOFFCheckBox.setChecked(true);
		}
	}	
	/**
	 * Replaces the layout's TimePicker with a new one that has the same id and layout params and
	 * is set to the stored hour and minute, then attaches the input listeners. For example, a
	 * stored time of Wednesday 21:30 gives DAY_OF_WEEK 4, so mDayOfWeek is 3, and the picker shows
	 * 21:30.
	 */
	private void setCurrentDateTime(){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(mScheduleTime);
		mDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)-1;

		ViewGroup ll = (ViewGroup)findViewById(R.id.scheduleLayout6);
		TimePicker oldtp = (TimePicker)findViewById(R.id.timePicker);
		ViewGroup.LayoutParams lP = oldtp.getLayoutParams();
		int id = oldtp.getId();
		ll.removeView(oldtp);
		TimePicker tp = new TimePicker(this);
		// Keeping the old id lets setScheduleSetting find the new picker through R.id.timePicker.
		tp.setId(id);
		tp.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		tp.setCurrentMinute(calendar.get(Calendar.MINUTE));
		try {
			setCursorTimePicker(tp);
		} catch (Exception e) {}
		ll.addView(tp, lP);
		ll.requestLayout();

		Button set_Btn = (Button)findViewById(R.id.setWeekScanBtn);
		String[] weekDay = getResources().getStringArray(R.array.select_weekday);
		set_Btn.setText(weekDay[mDayOfWeek]);
	}	
	private void initScheduleLayout(){
		if(V3MCommon.SCHEDULE_ON == mScheduleCheckONOFF){
			mScheduleONOFFCheckBox.setChecked(true);
			scheduleLayoutsetVisibility(View.VISIBLE);
		} else {
			mScheduleONOFFCheckBox.setChecked(false);
			scheduleLayoutsetVisibility(View.GONE);
		}	
	}	
	/**
	 * Preselects the mNetConnState index. Picking an item stores it, relabels the description and
	 * closes the dialog; the positive button is labelled cancel and only closes.
	 */
	private void startScheduleUpdateConSetting(){
	    int current = mNetConnState;
	    if (null != mAlerty){
            mAlerty.dismiss();
            mAlerty = null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.alert_icon)
        .setCancelable(true)
        .setTitle(R.string.CONF_UPDA_NETW_TTL01)        
        .setSingleChoiceItems(R.array.select_network_connection, current, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton){
                // Index 0 maps to NETWORK_WIFI and any other index to NETWORK_ALL.
                // changeNetworkConnectionDesTxt then sets mNetConnState to the raw index, so the
                // raw index is the value kept.
                if(whichButton == 0)
                { 
                    mNetConnState = V3MCommon.NETWORK_WIFI;
                }
                else {
                    mNetConnState = V3MCommon.NETWORK_ALL;
                }
                changeNetworkConnectionDesTxt(whichButton);
                dialog.cancel();
            }
        })
        .setPositiveButton(R.string.COMMON_BTN_CANCEL,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton){
                dialog.cancel();
            }
        });
        mAlerty = builder.create();
        mAlerty.setCanceledOnTouchOutside(false);
        mAlerty.show();
	}	
    /**
     * Any value other than NETWORK_WIFI shows the second description.
     */
    private void changeNetworkConnectionDesTxt(int aState){
        mNetConnState = aState;
        TextView networkDes = (TextView)findViewById(R.id.scheduleUDesTxt);
        if (aState == V3MCommon.NETWORK_WIFI){
            networkDes.setText(getResources().getString(R.string.CONF_UPDA_NETW_RDO01));
        } else {
            networkDes.setText(getResources().getString(R.string.CONF_UPDA_NETW_RDO02));
        }
    }
	/**
	 * Preselects mDayOfWeek; picking a day stores its index and relabels the weekday button.
	 */
	private void startScheduleScanUpdateWeekDaySetting() {
	    if (null != mAlerty){
            mAlerty.dismiss();
            mAlerty = null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.alert_icon)
        .setCancelable(true)
        .setTitle(R.string.CONF_SCHE_WEEK_TTL01)        
        .setSingleChoiceItems(R.array.select_weekday, mDayOfWeek, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton){
                mDayOfWeek = whichButton;                                        
				Button set_Btn = (Button)findViewById(R.id.setWeekScanBtn);
				String[] weekDay = getResources().getStringArray(R.array.select_weekday);
				set_Btn.setText(weekDay[mDayOfWeek]);				
                dialog.cancel();
            }
        })
        .setPositiveButton(R.string.COMMON_BTN_CANCEL,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton){
                dialog.cancel();
            }
        });
        mAlerty = builder.create();
        mAlerty.setCanceledOnTouchOutside(false);
        mAlerty.show();
	}	
	/**
	 * Rows 1 to 7 are always toggled together; row 8 exists only in the update layout, so it is
	 * toggled only in update mode.
	 */
	private void scheduleLayoutsetVisibility(int aState){
	    View scheduleLayout1 = findViewById(R.id.scheduleLayout1);
	    scheduleLayout1.setVisibility(aState);
	    View scheduleLayout2 = findViewById(R.id.scheduleLayout2);
	    scheduleLayout2.setVisibility(aState);
	    View scheduleLayout3 = findViewById(R.id.scheduleLayout3);
	    scheduleLayout3.setVisibility(aState);
	    View scheduleLayout4 = findViewById(R.id.scheduleLayout4);
        scheduleLayout4.setVisibility(aState);
	    View scheduleLayout5 = findViewById(R.id.scheduleLayout5);
        scheduleLayout5.setVisibility(aState);
	    View scheduleLayout6 = findViewById(R.id.scheduleLayout6);
        scheduleLayout6.setVisibility(aState);
        View scheduleLayout7 = findViewById(R.id.scheduleLayout7);
        scheduleLayout7.setVisibility(aState);
        if (mScheduleMode.equals("scheduleupdate")){
            View scheduleLayout8 = findViewById(R.id.scheduleLayout8);
            scheduleLayout8.setVisibility(aState);
        }
        mUtils.showSoftInput(false, this);
	}	
	private void setScheduleSetting(){
		TimePicker tp = (TimePicker)findViewById(R.id.timePicker);
	    // Clearing focus fires the input focus listeners, so an hour or minute still being typed
	    // is copied into the picker before it is read.
	    tp.clearFocus();
	    
		// mUtils turns the current time into a string, and getTimeChange builds a time from it
		// with the picker's hour and minute.
		String oldDateString = mUtils.getDateAndTime2String(System.currentTimeMillis());
		mScheduleTime = mUtils.getTimeChange(oldDateString, tp.getCurrentHour(), tp.getCurrentMinute());

		final long ONEDAYMILLI = 86400000L;
		// Daily: if that time is now or already past, the run moves one day later. For example, at
		// 22:00 a pick of 21:30 becomes tomorrow at 21:30.
		if(mScheduleDayAndWeek == V3MCommon.SCHEDULE_DAY){	// day
			if(System.currentTimeMillis() >= mScheduleTime){
				mScheduleTime += ONEDAYMILLI;		
			}
		} else {	// week day
			String scheduleTimeString = mUtils.getDateAndTime2String(mScheduleTime);
			Calendar calendar = mUtils.getTimeCalendarTime(scheduleTimeString);
			// Weekly: moves forward by whole days to mDayOfWeek. From Friday (5) to Monday (1) the
			// difference is 4, so it adds 7 - 4 = 3 days. From Friday to Saturday (6) it adds 1
			// day. On the same day, it adds 7 days only if the time has passed.
			int nowDayWeek = calendar.get(Calendar.DAY_OF_WEEK)-1;
			if((nowDayWeek - mDayOfWeek) > 0){
				mScheduleTime += ((7-(nowDayWeek - mDayOfWeek)) * ONEDAYMILLI);
			} else if((nowDayWeek - mDayOfWeek) < 0){
				mScheduleTime += ((mDayOfWeek - nowDayWeek) * ONEDAYMILLI);
			} else {
				if(System.currentTimeMillis() >= mScheduleTime){
					mScheduleTime += ((7 * ONEDAYMILLI));
				}
			}
		}
		// Period, time and network are saved only when the schedule is on. Turning it off writes
		// only the flag and leaves the previous values stored.
		if(mScheduleMode.equals("schedulescan")){
			mSMMgr.setIntValue("schedulescan", mScheduleCheckONOFF);
			if(V3MCommon.SCHEDULE_ON == mScheduleCheckONOFF){
				mSMMgr.setIntValue("scanweekandday", mScheduleDayAndWeek);
				mSMMgr.setStringValue("schedulescandate", String.valueOf(mScheduleTime));
				startCommonService(V3MCommon.V3M_SERVICE_AV_SCHEDULE_SCAN_ON);
			} else {
				startCommonService(V3MCommon.V3M_SERVICE_AV_SCHEDULE_SCAN_OFF);
			}
		} else {
			mSMMgr.setIntValue("scheduleupdate", mScheduleCheckONOFF);
			if(V3MCommon.SCHEDULE_ON == mScheduleCheckONOFF){
				mSMMgr.setIntValue("updateweekandday", mScheduleDayAndWeek);
				mSMMgr.setStringValue("scheduleupdatedate", String.valueOf(mScheduleTime));
				startCommonService(V3MCommon.V3M_SERVICE_AV_SCHEDULE_UPDATE_ON);
                mSMMgr.setIntValue("setnetsupdate", mNetConnState);
			} else {
				startCommonService(V3MCommon.V3M_SERVICE_AV_SCHEDULE_UPDATE_OFF);
			}
		}
	}	
	private void startCommonService(int aType){
        // The command code travels to V3MCommService as the V3M_SERVICE_INTENT_TYPE extra.
        final Intent commonService = new Intent(this, V3MCommService.class);
        commonService.putExtra(V3MCommon.V3M_SERVICE_INTENT_TYPE, aType);
        startService(commonService);        
	}
}
