/*
 * Decides whether an incoming call or SMS should be blocked, and carries out the block.
 * checkCallBlock and checkSpam are the entry points. Both store the context in ASUtil first,
 * because queryBlockInfo and getNotiInfo read it back from there. On a match, queryBlockInfo bumps
 * the shared spam count, posts a notification and refreshes the main activity; the caller then
 * records the event with ASDBWrapper.addBlockedLog. Calls are ended through TelecomManager, with a
 * reflective fallback to the IMS telephony service.
 */
package com.telsarix.msecurity2.antispam;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.telsarix.msecurity2.main.V3MCommon;
import com.telsarix.msecurity2.main.V3MMainActivity;
import com.telsarix.v3mobileforalj.R;

import java.lang.reflect.Method;

public class ASSpamFilter {
	private static final String TAG = "ASSpamFilter";
	private static final boolean DEBUG = false;

	// spam keyword constants
	public static final int SPAMKEYWORD_MINLENGTH = 2;
	public static final int SPAMKEYWORD_MAXLENGTH = 10;
	// spam number constants
	public static final int NUMBER_MAXLENGTH = 100;
	public static final int SPAM_LOG_MAXCOUNT = 500;

	public static final int SPAM_DISPLAY_MAXCOUNT = 99;
	public static final String SPAM_DISPLAY_OVERMAX = "99+";

	public static final String PHONENUMBER_NONE = "N/A";

	public static final int BLOCKTYPE_NONE = -1;
	public static final int BLOCKPOLICY_CALL_PHONENUMBER = 0;
	public static final int BLOCKPOLICY_SMS_PHONENUMBER = 1;
	public static final int BLOCKPOLICY_SMS_TEXT = 2;

	public static final int BLOCKLISTTYPE_ALL = 0;
	public static final int BLOCKLISTTYPE_PHONENUMBER = 1;
	public static final int BLOCKLISTTYPE_KEYWORD = 2;

	public static final int PHONENUMBER_BLOCKTYPE_CALL_SMS = 1;
	public static final int PHONENUMBER_BLOCKTYPE_CALL = 2;
	public static final int PHONENUMBER_BLOCKTYPE_SMS = 3;

	/**
	 * One id for every block notification, so each new one replaces the previous one and
	 * cancelNotification removes it by the same id.
	 */
	private static final int NOTIFY_ID = 1;

	/**
	 * Returns true only when the call was actually ended. A matched number whose call could not be
	 * ended is still counted and notified by queryBlockInfo, but it is not logged.
	 */
	public static boolean checkCallBlock(Context cxt, String phoneNumber) {
		boolean bRes = false;

		ASUtil.setContext(cxt);

		if (queryBlockInfo(phoneNumber, BLOCKPOLICY_CALL_PHONENUMBER)) {
			try {
				// short delay before ending the call
				Thread.sleep(300);

				TelecomManager telecom = (TelecomManager) cxt
						.getSystemService(Context.TELECOM_SERVICE);
				bRes = telecom.endCall();
			} catch (Exception e) {
			}

			// fall back to the Samsung IMS telephony service
			if(bRes == false) {
				// Reached when endCall returned false or threw. If the stub class is absent,
				// Class.forName throws and the result stays false.
				try {
					Class<?> imsTelephonyStub = Class.forName("com.sec.android.internal.ims.IIMSTelephony" + "$Stub");
					bRes = endCallforSec(cxt, imsTelephonyStub);	
				} catch (Exception e) {
				}
			}
		}

		if(bRes)
			ASDBWrapper.addBlockedLog(cxt, BLOCKPOLICY_CALL_PHONENUMBER, phoneNumber, null);

		return bRes;
	}

	/**
	 * Fetches the "imsphone" binder through the hidden ServiceManager.checkService, wraps it with
	 * the stub's asInterface and invokes endCall by reflection. Returns true once endCall is
	 * invoked without throwing, whatever endCall returns. A null interface or any reflection
	 * failure yields false.
	 */
	private static boolean endCallforSec(Context cxt, Class<?> imsTelephonyStub) {
		boolean bRes = false;
		
		try {
			ClassLoader classLoader = cxt.getClassLoader();
			Class<?> serviceManager = classLoader.loadClass("android.os.ServiceManager");
			Class<?>[] checkServiceParams = new Class<?>[]{String.class};
			Method checkService = serviceManager.getMethod("checkService", checkServiceParams);
			Object[] checkServiceArgs = new Object[]{"imsphone"};
			Object serviceObj = checkService.invoke(serviceManager, checkServiceArgs);

			Object[] asInterfaceArgs = new Object[]{serviceObj};
			Method asInterface = imsTelephonyStub.getMethod("asInterface", new Class[] {IBinder.class});
			Object asInterfaceObj = asInterface.invoke(null, asInterfaceArgs);

			if(asInterfaceObj != null) {
				Class<?> imsTelephony = asInterfaceObj.getClass();
				Method endCall = imsTelephony.getMethod("endCall");
				endCall.invoke(asInterfaceObj);
				bRes = true;
			}

		} catch (Exception e) {
		}
		
		return bRes;
	}

	/**
	 * The number policy is checked first and wins. The keyword policy is tried only when the
	 * sender is not among the mobile contacts. Because && short-circuits, queryBlockInfo and its
	 * counter and notification side effects never run on text from a contact.
	 */
	public static boolean checkSpam(Context cxt, String phoneNumber, String smsText) {
		boolean bRes = false;

		ASUtil.setContext(cxt);

		if (queryBlockInfo(phoneNumber, BLOCKPOLICY_SMS_PHONENUMBER)) {
			ASDBWrapper.addBlockedLog(cxt, BLOCKPOLICY_SMS_PHONENUMBER, phoneNumber, smsText);
			bRes = true;
		} else if (!queryContacts(cxt, phoneNumber) && queryBlockInfo(smsText, BLOCKPOLICY_SMS_TEXT)) {
			ASDBWrapper.addBlockedLog(cxt, BLOCKPOLICY_SMS_TEXT, phoneNumber, smsText);
			bRes = true;
		}

		return bRes;
	}

	/**
	 * Builds the same notification for every block type: the product name as title, a fixed alert
	 * string as ticker and text, and a tap that opens ASPolicyTabActivity with ACTION_LOGLIST.
	 * Throws NullPointerException when ASUtil holds no context.
	 */
	private static Notification getNotiInfo(String jNumber, int blockType) {
		Context cxt;
		if( (cxt = ASUtil.getContext()) == null)
			throw new NullPointerException("getNotiInfo FAILED : NULL Context");

		Notification noti = new Notification();
		switch (blockType) {
		case ASSpamFilter.BLOCKPOLICY_CALL_PHONENUMBER:
		case ASSpamFilter.BLOCKPOLICY_SMS_PHONENUMBER:
		case ASSpamFilter.BLOCKPOLICY_SMS_TEXT:
		default:
			noti.icon = R.drawable.v3_mobile_icon_48;
			noti.tickerText = cxt.getString(R.string.STAT_ALER_DES02);
			noti.when = System.currentTimeMillis();
			Intent intent = new Intent(cxt, ASPolicyTabActivity.class);
			intent.setAction(V3MCommon.ACTION_LOGLIST);
			PendingIntent pint = PendingIntent.getActivity(cxt, 0, intent, 0);
			noti.setLatestEventInfo(cxt, cxt.getString(R.string.COMMON_PRODUCT_NAME),
					cxt.getString(R.string.STAT_ALER_DES02), pint);
			break;
		}

		return noti;
	}

	/**
	 * Removes the block notification and resets the spam count kept by ASUtil, so both start over
	 * together.
	 */
	static void cancelNotification(Context cxt) {
		NotificationManager mNM = (NotificationManager)cxt.getSystemService(Context.NOTIFICATION_SERVICE);
		mNM.cancel(NOTIFY_ID);

		ASUtil.setContext(cxt);
		ASUtil.clearSpamCount();
	}

	/**
	 * Not a pure query. On a match it increments the spam count and posts the notification if that
	 * setting is on. When the app's activity is on top, it also relaunches V3MMainActivity as
	 * single top with the spam-count update action. Needs the ASUtil context set by the caller.
	 */
	static boolean queryBlockInfo(String jInfo, int nBlock) {
		boolean bBlock = false;
		if (BLOCKPOLICY_CALL_PHONENUMBER == nBlock
				|| BLOCKPOLICY_SMS_PHONENUMBER == nBlock) {
			// For number policies, an empty or null number is blocked outright when vacant-number
			// blocking is on, without consulting the policy list. Keyword checks skip this rule.
			if (ASUtil.getBlockVacantNumber() &&  TextUtils.isEmpty(jInfo)) {
				bBlock = true;
			} else {
				bBlock = false;
			}
		}

		ASPolicyManager polm = ASPolicyManager.getInst(ASUtil.getContext());
		if (bBlock || polm.matchPolicy(jInfo, nBlock)) {
			ASUtil.incSpamCount();
			if(ASUtil.getNotificationSetting()) {
				NotificationManager mNM = (NotificationManager) ASUtil.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
				mNM.notify(NOTIFY_ID, getNotiInfo(jInfo, nBlock));
			}
			Context cxt = ASUtil.getContext();
			if(cxt != null && ASUtil.isV3MActivityTop(cxt)) {
				Intent intent = new Intent(cxt, V3MMainActivity.class);
				intent.setAction("com.telsarix.msecurity2.ACTION_UPDATE_SPAMCOUNT");
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				cxt.startActivity(intent);
			}

			return true;
		}

		return false;
	}

	/**
	 * Returns true when phoneNumber equals a mobile-type contact number after separators are
	 * stripped from the contact side only. For example, a stored "010-1234-5678" becomes
	 * "01012345678" and matches only that exact string. Any query failure yields false.
	 */
	static boolean queryContacts(Context cxt, String phoneNumber) {
		Uri phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String phonePrj[] = new String[] {
				ContactsContract.CommonDataKinds.Phone.NUMBER
		};
		boolean bRes = false;
		Cursor cursor = null;

		try {
			ContentResolver cr = cxt.getContentResolver();
			cursor = cr.query(phoneUri, phonePrj,
					"data2=2", // data2 is phone type. 2 is mobile
					null,
					null);

			if (cursor.moveToFirst()) {
				do {
					String contactNumber = cursor.getString(0);
					contactNumber = PhoneNumberUtils.stripSeparators(contactNumber);
					if (contactNumber.equals(phoneNumber)) {
						bRes = true;
					}
				} while (cursor.moveToNext());
			}

			cursor.close();
		} catch (Exception e) {
			if (null != cursor) cursor.close();
			e.printStackTrace();
		}

		return bRes;
	}
}
