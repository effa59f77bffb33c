/*
 * Each start hands the serviceType extra to handleService, which turns each paired on and off code
 * into one boolean per feature. restoreServices replays the on codes for what the preferences hold
 * and passes a null intent, which only the locate and SMS cases would read. Slow work (network
 * data, the anti-theft check, new-app scans) runs on a HandlerThread's handler made in onCreate,
 * while receivers and alarms are registered on the service itself. The monitoring task, the Wi-Fi
 * receiver and the thread live as long as the service and are stopped in onDestroy. The retry set
 * is static and so outlives any one instance.
 */
package com.telsarix.msecurity2.main;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.telsarix.mobilecommon.AntiVirus.AVCommonValue;
import com.telsarix.mobilecommon.AntiVirus.AVDetectedItem;
import com.telsarix.mobilecommon.AntiVirus.AVEngInterface;
import com.telsarix.mobilecommon.AntiVirus.AVEngine3StateMgr;
import com.telsarix.mobilecommon.AntiVirus.AVScanInfoData3;
import com.telsarix.mobilecommon.Util.PreferenceMgr.PreferenceMgr;
import com.telsarix.mobilecommon.Util.V3MEventObserver;
import com.telsarix.mobilecommon.Util.V3MEventReceiver;
import com.telsarix.msecurity2.antispam.ASSpamFilter;
import com.telsarix.msecurity2.antitheft.ATCommandExecution;
import com.telsarix.msecurity2.antitheft.ATSMSSender;
import com.telsarix.msecurity2.antitheft.ATSmsRetryReceiver;
import com.telsarix.msecurity2.antivirus.AVRTSService;
import com.telsarix.msecurity2.antivirus.AVScanDialgActivity;
import com.telsarix.msecurity2.antivirus.AVScheduleScanReceiver;
import com.telsarix.msecurity2.netmgr.netManagerMain;
import com.telsarix.msecurity2.netmgr.netManagerWifi;
import com.telsarix.msecurity2.update.V3MSUpdateReceiver;
import com.telsarix.v3mobileforalj.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The background service of the app. It acts on the "serviceType" codes of V3MCommon sent by the
 * screens and receivers, keeps network monitoring, Wi-Fi access checks, SD card and installed-app
 * watching running, sets the schedule alarms, answers locate requests and sends the SMS of
 * anti-theft. Its Receiver hands incoming SMS and calls to anti-theft and the spam filter, and
 * restores the features that the preferences say are on when the phone boots.
 */
public class V3MCommService extends Service implements V3MEventObserver {
	/**
	 * One minute passes between network data updates while monitoring is on.
	 */
	private static final long MONITOR_INTERVAL = 60 * 1000L;
	/**
	 * A day is 86,400,000 ms, and the weekly cycle is seven of these.
	 */
	private static final long ONE_DAY = 24 * 60 * 60 * 1000L;
	/**
	 * Each SMS send appends the hash of its number and text to this action, so each send has its
	 * own result broadcast.
	 */
	static final String ACTION_SMS_SENT = "com.telsarix.msecurity2.SMS_SENT";

	private PreferenceMgr mSetMgr;
	private Handler mWorker;
	private netManagerMain mNetMain;
	private BroadcastReceiver mWifiReceiver;
	/**
	 * Holds the number-and-text keys of messages whose one retry is under way; it is static, so
	 * every receiver in the process shares it.
	 */
	private static final Set<String> sRetried = new HashSet<String>();
	/**
	 * The task runs on mWorker and posts itself again, so after the first post it repeats every
	 * minute until setMonitoring removes it.
	 */
	private final Runnable mMonitorTask = new Runnable() {
		public void run() {
			mNetMain.updateData(false);
			mWorker.postDelayed(this, MONITOR_INTERVAL);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mSetMgr = new PreferenceMgr(this);
		// One background thread: every task posted to mWorker runs there in order, off the main
		// thread.
		HandlerThread thread = new HandlerThread("V3MCommService");
		thread.start();
		mWorker = new Handler(thread.getLooper());
		V3MEventReceiver.getInstance(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// A missing extra gives -1, which matches no case, so such a start does nothing.
			handleService(intent.getIntExtra(V3MCommon.V3M_SERVICE_INTENT_TYPE, -1), intent);
		}
		// After being killed the service is restarted with a null intent, which dispatches
		// nothing.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Monitoring and the Wi-Fi receiver stop before the looper quits, because setMonitoring
		// removes its task from mWorker.
		setMonitoring(false);
		setWifiAccess(false);
		mWorker.getLooper().quit();
		super.onDestroy();
	}

	private void handleService(int aType, Intent aIntent) {
		switch (aType) {
		case V3MCommon.V3M_SERVICE_BOOT_COMPLETE:
		case V3MCommon.V3M_SERVICE_COMMON_RESTART:
			// Both codes restore the features; only a boot also lets anti-theft run its check.
			restoreServices(V3MCommon.V3M_SERVICE_BOOT_COMPLETE == aType);
			break;
		case V3MCommon.V3M_SERVICE_AT_ON:
			// The anti-theft boot check runs on the worker thread.
			mWorker.post(new Runnable() {
				public void run() {
					new ATCommandExecution(V3MCommService.this).checkBootComplete();
				}
			});
			break;
		case V3MCommon.V3M_SERVICE_AV_SDCARD_ON:
		case V3MCommon.V3M_SERVICE_AV_SDCARD_OFF:
			// Each on/off pair compares the code with its on value, which gives true for on and
			// false for off.
			setObserver(V3MEventObserver.EVENT_STORAGE_MOUNT, V3MCommon.V3M_SERVICE_AV_SDCARD_ON == aType);
			break;
		case V3MCommon.V3M_SERVICE_NM_MON_ON:
		case V3MCommon.V3M_SERVICE_NM_MON_OFF:
			setMonitoring(V3MCommon.V3M_SERVICE_NM_MON_ON == aType);
			break;
		case V3MCommon.V3M_SERVICE_NM_WIFI_ON:
		case V3MCommon.V3M_SERVICE_NM_WIFI_OFF:
			setWifiAccess(V3MCommon.V3M_SERVICE_NM_WIFI_ON == aType);
			break;
		case V3MCommon.V3M_SERVICE_AV_SCHEDULE_SCAN_ON:
		case V3MCommon.V3M_SERVICE_AV_SCHEDULE_SCAN_OFF:
			// The receiver class is the alarm's target; the two keys are the stored first time and
			// the day-or-week cycle.
			setScheduleAlarm(AVScheduleScanReceiver.class, V3MCommon.V3M_SERVICE_AV_SCHEDULE_SCAN_ON == aType,
					V3MCommon.AHN_AV_SCHEDULE_SCAN_DATE, V3MCommon.AHN_AV_SCHEDULE_SCAN_WEEK_AND_DAY);
			break;
		case V3MCommon.V3M_SERVICE_AV_SCHEDULE_UPDATE_ON:
		case V3MCommon.V3M_SERVICE_AV_SCHEDULE_UPDATE_OFF:
			setScheduleAlarm(V3MSUpdateReceiver.class, V3MCommon.V3M_SERVICE_AV_SCHEDULE_UPDATE_ON == aType,
					V3MCommon.AHN_AV_SCHEDULE_UPDATE_DATE, V3MCommon.AHN_AV_SCHEDULE_UPDATE_WEEK_AND_DAY);
			break;
		case V3MCommon.V3M_SERVICE_AV_INVALIDAPP_ON:
		case V3MCommon.V3M_SERVICE_AV_INVALIDAPP_OFF:
			setObserver(V3MEventObserver.EVENT_APP_INSTALLED, V3MCommon.V3M_SERVICE_AV_INVALIDAPP_ON == aType);
			break;
		case V3MCommon.V3M_SERVICE_GET_LOCATION:
			// Without a type extra the request counts as a locate command.
			sendLocation(aIntent.getIntExtra("type", V3MCommon.ANTITHEFT_LOCATE_COMMAND), aIntent.getStringExtra("phoneNumber"), aIntent.getStringExtra("simNumber"));
			break;
		case V3MCommon.V3M_SERVICE_STARTMAIN:
			// The activity is started from a service, so it needs a new task.
			startActivity(new Intent(this, V3MMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			break;
		case V3MCommon.V3M_SERVICE_SMSSEND:
			// A missing kill flag means a plain message with no wipe afterward.
			sendSms(aIntent.getStringExtra("smsRecvNumber"), aIntent.getStringExtra("smsMsg"), aIntent.getBooleanExtra("smsKillCmd", false));
			break;
		}
	}

	/** What the preferences say is on comes back after a restart; anti-theft checks the SIM only after a boot. */
	private void restoreServices(boolean aBoot) {
		// Each preference is read as 0, or false, when unset; a match replays the on code through
		// handleService with a null intent, which none of these cases read.
		if (aBoot && V3MCommon.ANTITHEFT_COMMAND_ON == mSetMgr.getIntValue(V3MCommon.ANTITHEFT_COMMAND, 0)) {
			handleService(V3MCommon.V3M_SERVICE_AT_ON, null);
		}
		if (V3MCommon.SDCARDSCAN_ON == mSetMgr.getIntValue(V3MCommon.AHN_AV_UMS_SD_SCAN, 0)) {
			handleService(V3MCommon.V3M_SERVICE_AV_SDCARD_ON, null);
		}
		if (V3MCommon.NET_MONITORING_ON == mSetMgr.getIntValue(V3MCommon.AHN_NM_MONITORING, 0)) {
			handleService(V3MCommon.V3M_SERVICE_NM_MON_ON, null);
		}
		if (V3MCommon.WIFI_ACCESS_ON == mSetMgr.getIntValue(V3MCommon.AHN_NM_WIFI_ACCESS, 0)) {
			handleService(V3MCommon.V3M_SERVICE_NM_WIFI_ON, null);
		}
		if (V3MCommon.SCHEDULE_ON == mSetMgr.getIntValue(V3MCommon.AHN_AV_SCHEDULE_SCAN, 0)) {
			handleService(V3MCommon.V3M_SERVICE_AV_SCHEDULE_SCAN_ON, null);
		}
		if (V3MCommon.SCHEDULE_ON == mSetMgr.getIntValue(V3MCommon.AHN_AV_SCHEDULE_UPDATE, 0)) {
			handleService(V3MCommon.V3M_SERVICE_AV_SCHEDULE_UPDATE_ON, null);
		}
		if (mSetMgr.getBooleanValue(AVCommonValue.AHN_AV_INVALID_APP_SCAN, false)) {
			handleService(V3MCommon.V3M_SERVICE_AV_INVALIDAPP_ON, null);
		}
		if (V3MCommon.RTS_ON == mSetMgr.getIntValue(V3MCommon.AHN_AV_RTS, 0)) {
			// The real-time scan is not a handleService code, so it is started on AVRTSService
			// directly with the level-change request.
			startService(new Intent(this, AVRTSService.class).putExtra(AVCommonValue.AV_PUTSTR_SCAN_RTS, AVCommonValue.AV_RTS_SCAN_LEVELCHANGE));
		}
	}

	private void setObserver(int aEvent, boolean aOn) {
		if (aOn) {
			// This service itself is the observer, so onV3Event receives the event.
			V3MEventReceiver.getInstance(this).registerObserverV3MEvent(this, aEvent);
		} else {
			V3MEventReceiver.getInstance(this).unregisterObserverV3MEvent(this, aEvent);
		}
	}

	/** A mounted SD card is scanned; a new app is scanned and a find goes to the real-time scan's notice. */
	public void onV3Event(int event, String message) {
		// For storage only a mounted message starts a scan; other storage messages are ignored.
		if (EVENT_STORAGE_MOUNT == event && Intent.ACTION_MEDIA_MOUNTED.equals(message)) {
			// SINGLE_TOP lets a scan dialog already on top take the new request instead of opening
			// a second copy.
			startActivity(new Intent(this, AVScanDialgActivity.class).putExtra(AVCommonValue.AV_PUTSTR_SCAN_MODE, AVCommonValue.AV_SCAN_MODE_SDCARD_INIT)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
		} else if (EVENT_APP_INSTALLED == event) {
			final String packageName = message;
			// The engine load and the scan run on the worker thread, not on the thread that
			// delivered the event.
			mWorker.post(new Runnable() {
				public void run() {
					String path = new V3MMainUtils(V3MCommService.this).getPackageNameFilePath(packageName);
					AVScanInfoData3 scanInfo = new AVScanInfoData3(V3MCommService.this);
					int loaded = scanInfo.loadAVEngine();
					// No scan runs without an APK path, or when the engine load returned anything
					// but 0 or EALREADY; both of those values count as loaded.
					AVDetectedItem found = (path == null || (0 != loaded && AVEngInterface.EALREADY != loaded)) ? null
							: scanInfo.scanMalwareBySmartEngine(path, packageName, scanInfo.getRTSScope(), AVEngine3StateMgr.APP, null);
					if (found != null) {
						// A find is sent as a one-item list under INSTALL_MALWARE, together with
						// the install-event request.
						ArrayList<AVDetectedItem> list = new ArrayList<AVDetectedItem>();
						list.add(found);
						startService(new Intent(V3MCommService.this, AVRTSService.class)
								.putExtra(AVCommonValue.AV_PUTSTR_SCAN_RTS, AVCommonValue.AV_RTS_INSTALL_APP_EVENT).putParcelableArrayListExtra(V3MCommon.INSTALL_MALWARE, list));
					}
				}
			});
		}
	}

	private void setMonitoring(boolean aOn) {
		// Any pending task is removed first, so a second on does not start two loops.
		mWorker.removeCallbacks(mMonitorTask);
		if (aOn) {
			mNetMain = new netManagerMain(this);
			// The task is posted at once, so the first update runs now and the next one a minute
			// later.
			mWorker.post(mMonitorTask);
		} else if (mNetMain != null) {
			// Turning off makes one last update with true before the manager is dropped; off with
			// nothing running does nothing.
			mNetMain.updateData(true);
			mNetMain = null;
		}
	}

	private void setWifiAccess(boolean aOn) {
		// Registering only when no receiver is held makes a repeated on harmless; a repeated off
		// likewise does nothing.
		if (aOn && mWifiReceiver == null) {
			mWifiReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Each network state change of Wi-Fi is checked with a fresh netManagerWifi.
					new netManagerWifi(context).checkApList(V3MCommon.NETMONITOR_WIFI_STATECHANGE, intent);
				}
			};
			registerReceiver(mWifiReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		} else if (!aOn && mWifiReceiver != null) {
			unregisterReceiver(mWifiReceiver);
			mWifiReceiver = null;
		}
	}

	/** The alarm fires at the stored time, then each day or each week as the setting says. */
	private void setScheduleAlarm(Class<?> aReceiver, boolean aOn, String aDateKey, String aCycleKey) {
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// The same receiver class and request code give the same PendingIntent each time, so
		// cancel clears any alarm set before.
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, new Intent(this, aReceiver), PendingIntent.FLAG_IMMUTABLE);
		// The alarm is cancelled every time: off leaves it cancelled, and on sets it again from
		// the stored values.
		am.cancel(sender);
		String date = mSetMgr.getStringValue(aDateKey, null);
		// Without a stored time nothing is set, even when the schedule is on.
		if (aOn && date != null) {
			// A cycle of SCHEDULE_DAY repeats every 86,400,000 ms; any other value, or none,
			// repeats every 604,800,000 ms, a week.
			long interval = (V3MCommon.SCHEDULE_DAY == mSetMgr.getIntValue(aCycleKey, 0)) ? ONE_DAY : 7 * ONE_DAY;
			// The stored time is epoch milliseconds as text; a time in the past makes AlarmManager
			// fire at once and then keep the interval.
			am.setRepeating(AlarmManager.RTC_WAKEUP, Long.parseLong(date), interval, sender);
		}
	}

	/** Answers a locate command with the last known position, by SMS. */
	private void sendLocation(int aType, String aNumber, String aSimNumber) {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			Location last = lm.getLastKnownLocation(provider);
			// The newer of the GPS and network fixes wins: a GPS fix at time 1000 and a network
			// fix at 2000 give the network one; with neither, location stays null.
			if (last != null && (location == null || last.getTime() > location.getTime())) {
				location = last;
			}
		}
		// No fix gives the no-position text; otherwise latitude and longitude fill the position
		// text.
		String position = (location == null) ? getString(R.string.REMO_SMS_COMM_DES05)
				: String.format(getString(R.string.REMO_SMS_COMM_DES01), location.getLatitude(), location.getLongitude());
		String message = position;
		if (V3MCommon.ANTITHEFT_SIM_CHANGED == aType) {
			// A SIM change message has three lines: the notice, the new SIM's number and the
			// position.
			message = getString(R.string.REMO_SMS_COMM_DES07) + "\n" + String.format(getString(R.string.REMO_SMS_COMM_DES03), aSimNumber) + "\n" + position;
		} else if (7 == aType) {
			// Type 7 puts its own line before the position; any other type sends the position
			// alone.
			message = getString(R.string.REMO_SMS_COMM_DES04) + "\n" + position;
		}
		new ATSMSSender(this).sendSms(aNumber, message, aType);
	}

	/**
	 * A message that fails to go is sent again once through ATSmsRetryReceiver (sRetried holds the
	 * messages being sent again); a kill command wipes the phone once its answer has gone or failed.
	 */
	private void sendSms(final String aNumber, final String aMessage, final boolean aKill) {
		// Nothing is sent without both a number and a text.
		if (aNumber == null || aMessage == null) {
			return;
		}
		// The same number and text give the same key, so a message sent again is found in sRetried
		// by its content.
		final String key = aNumber + "\n" + aMessage;
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The receiver is one-shot and unregisters itself on the first result.
				context.unregisterReceiver(this);
				// This is true only when the send being reported was the retry, and the call takes
				// the key out again.
				boolean retried = sRetried.remove(key);
				// A kill command wipes the device on any result, success or failure, and is never
				// retried.
				if (aKill) {
					((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE)).wipeData(0);
				} else if (getResultCode() != android.app.Activity.RESULT_OK && !retried) {
					// A first failure marks the key and asks ATSmsRetryReceiver to send again; if
					// that retry comes back through sendSms with the same number and text, its
					// result finds the key, so a second failure ends there.
					sRetried.add(key);
					context.sendBroadcast(new Intent("V3Mobile_SEND_SMS_RETRY").setClass(context, ATSmsRetryReceiver.class)
							.putExtra("number", aNumber).putExtra("message", aMessage));
				}
			}
		}, new IntentFilter(ACTION_SMS_SENT + key.hashCode()), Context.RECEIVER_NOT_EXPORTED);
		// The PendingIntent is built with the same action as the filter above and limited to this
		// package, so only that receiver hears it.
		PendingIntent sent = PendingIntent.getBroadcast(this, 0,
				new Intent(ACTION_SMS_SENT + key.hashCode()).setPackage(getPackageName()), PendingIntent.FLAG_IMMUTABLE);
		// The message goes out on the default SMS subscription.
		SmsManager sms = SmsManager.getSmsManagerForSubscriptionId(SubscriptionManager.getDefaultSmsSubscriptionId());
		ArrayList<String> parts = sms.divideMessage(aMessage);
		ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
		// Only the last part carries the result intent: a text split into three parts gets [null,
		// null, sent], so the outcome read is the last part's.
		for (int i = 0; i < parts.size(); i++) {
			sentIntents.add(i == parts.size() - 1 ? sent : null);
		}
		sms.sendMultipartTextMessage(aNumber, null, parts, sentIntents, null);
	}

	/**
	 * Incoming SMS go to anti-theft when it is on, then to the spam filter when blocking is on; a
	 * ringing call goes to the spam filter. Boot completed restores the services.
	 */
	public static class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			PreferenceMgr setMgr = new PreferenceMgr(context);
			// The blocking setting is read once and serves both the SMS and the call branches.
			boolean blockOn = V3MCommon.ANTISPAM_ON == setMgr.getIntValue(V3MCommon.AHN_AS_BLOCK, 0);
			String action = intent.getAction();
			if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
				context.startService(new Intent(context, V3MCommService.class)
						.putExtra(V3MCommon.V3M_SERVICE_INTENT_TYPE, V3MCommon.V3M_SERVICE_BOOT_COMPLETE));
			} else if (Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(action)) {
				List<V3MSmsInfo> messages = V3MSmsInfo.getSmsInfo(intent);
				// An intent with no readable message is dropped before either feature sees it.
				if (messages.isEmpty()) {
					return;
				}
				if (V3MCommon.ANTITHEFT_COMMAND_ON == setMgr.getIntValue(V3MCommon.ANTITHEFT_COMMAND, 0)) {
					ATCommandExecution execution = new ATCommandExecution(context);
					// A non-negative result is the command to run; the return that follows keeps
					// an anti-theft command from reaching the spam filter.
					int command = execution.readSmsAndIsCommand(intent);
					if (command >= 0) {
						execution.executeCommand(command);
						return;
					}
				}
				if (blockOn) {
					// A long SMS arrives in parts; their bodies are joined in order and checked
					// with the first part's sender.
					StringBuilder body = new StringBuilder();
					for (V3MSmsInfo message : messages) {
						body.append(message.mBody);
					}
					ASSpamFilter.checkSpam(context, messages.get(0).mAddress, body.toString());
				}
			} else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action) && blockOn
					&& TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
				// Only a ringing call is checked, and only while blocking is on.
				ASSpamFilter.checkCallBlock(context, intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
			}
		}
	}
}
