package com.telsarix.msecurity2.antitheft;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.Browser;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import com.telsarix.msecurity2.main.V3MCommService;
import com.telsarix.msecurity2.main.V3MCommon;
import com.telsarix.msecurity2.main.V3MSmsInfo;
import com.telsarix.v3mobileforalj.R;

import java.io.File;
import java.util.List;

/**
 * Runs remote commands and the SIM check. Anything that sends SMS runs on an AsyncTask.
 */
public class ATCommandExecution {
	private Context mCtx;
	private ATCommand mATCommand;
	private ATSMSSender mATSender;

	private String mCurrentSimNumber;
	private String mPhoneNumber;
	
	public ATCommandExecution(Context ctx) {
		mCtx = ctx;
		mCurrentSimNumber = null;
		mPhoneNumber = null;
		/* 리모콘 설정에 관련된 클래스 */
		mATCommand = new ATCommand(ctx);
		/* command 결과 전송 제어에 관련된 클래스 */
		mATSender = new ATSMSSender(mCtx);
	}
	
	/*
	 * brief 문자 수신 결과 녹취
	 */
	public int readSmsAndIsCommand(Intent intent) {
		// Only the first message part is read. The list must not be empty.
		List<V3MSmsInfo> result = V3MSmsInfo.getSmsInfo(intent);
		
		// #lock password\0x0d\0x0a입력일때
		return isCommand(result.get(0).mBody, result.get(0).mAddress);
	}
	
	/*
	 * brief lock 체크
	 */
	public int isCommand(String msg, String phonenumber) {
		// On the right password this returns the command index and stores the sender as the reply
		// number. Otherwise it returns the failure code.
		int iRes = mATCommand.checkCommand(msg);
		if(V3MCommon.ANTITHEFT_RIGHT_PASSWORD == iRes) {
			// Must be set before executeCommand, because the background job replies to
			// mPhoneNumber.
			mPhoneNumber = modifyPhoneNumber(phonenumber);
			mATCommand.setReceivedPhoneNumber(mPhoneNumber);
			iRes = mATCommand.getCurrentCommandIndex();
		}
		
		return iRes;
	}
	
	/* 
	 * brief command 실행
	 */
	public void executeCommand(int index) {
		// Index values: 0 lock, 1 lock type 1, 2 locate, 3 kill reply, 4 SIM-change lock, 5
		// relock, 6 wipe, 7 locate to the stored number.
		new doBackgroundJob().execute(index);
	}
	
	/*
	 * brief sim이 변경되었는지 체크하고 변경되었다면 락화면 실행
	 * 두가지 방향으로 나뉜다 lock상태가 아닌 경우는 sim이 바뀌었을때 lock되고
	 * lock상태 일때는 sim 변경을 감지한 경우와 다시 켜지는 경우로 나뉜다.
	 */
	public int checkBootComplete() {
		// Returns 1 when unlocked and the SIM changed or is not ready, and 0 when unlocked and
		// unchanged. Returns 3 when locked and the SIM changed, 2 when locked and unchanged, and
		// -1 on error.
		int iRet = V3MCommon.ANTITHEFT_BOOTCHECK_FAILED;
		if(mATCommand.getLockStatus() == V3MCommon.ANTITHEFT_LOCK_STATE_OFF) {	// Unlock상태 일때
			/* check sim info */ 
			int code = checkUSIMInfo();
			if(V3MCommon.ANTITHEFT_BOOTCHECK_USIM_CHG == code || V3MCommon.ANTITHEFT_BOOTCHECK_USIM_OUT == code) { // sim 변경 또는 sim 준비 안됨
				iRet = V3MCommon.ANTITHEFT_BOOTCHECK_NO_CHANGED;
			} else if(V3MCommon.ANTITHEFT_BOOTCHECK_FAILED != code) {	// lock 아닐때
				iRet = V3MCommon.ANTITHEFT_BOOTCHECK_NO_NO;
			}	// error
		} else {	// Lock상태일때
			int code = checkUSIMInfo();	// sim이 바뀌었는지 확인
			if(V3MCommon.ANTITHEFT_BOOTCHECK_USIM_CHG == code) { // sim이 바뀌었음
				iRet = V3MCommon.ANTITHEFT_BOOTCHECK_YES_CHANGED;
			} else {	// sim 바뀌지 않음			
				// When locked, the lock screen is always shown again, even when the check failed.
				new doBackgroundJob().execute(5);	// 잠금 화면 다시 띄우기
				if(V3MCommon.ANTITHEFT_BOOTCHECK_FAILED != code) {	// 그런데 정상.
					iRet = V3MCommon.ANTITHEFT_BOOTCHECK_YES_NO;
				}	// error
			}
		}
		return iRet;
	}
	
	/* 
	 * brief sim 정보 체크
	 */
	private int checkUSIMInfo() {
		// Codes: 0 no change or the check is off, 1 SIM changed, 2 SIM not ready, -1 serial
		// unreadable.
		int iRet = V3MCommon.ANTITHEFT_BOOTCHECK_USIM_CHG;
		// Waits up to three tries, 3 s apart, so a boot-time call can block for about 6 s before
		// giving up.
		int retry = 1;	// 반복 횟수
		boolean retryFlag = false;
		// #1. Sim change On off state
		if(1 == this.mATCommand.getSimChangeCheckOnOff()) {
			// #2. Sim exist
			TelephonyManager telMgr = (TelephonyManager)mCtx.getSystemService(Context.TELEPHONY_SERVICE);
			while(!retryFlag) {
				if(TelephonyManager.SIM_STATE_READY == telMgr.getSimState()) {
					// #3. 
					String simSerial = telMgr.getSimSerialNumber();
					// The serial can be null even when the SIM is ready, so it is retried like a
					// not-ready SIM.
					if(null != simSerial) { // 가끔 null임 처리 요함
						retryFlag = true;
						// #4. 저장된 번호
						String savedNumber = this.mATCommand.getSimSerialNumber();
						// With no saved serial the loop exits and 0 is returned, so the first SIM
						// never triggers a lock.
						if(null != savedNumber) { // 저장된 번호 있음
							// #5. compare saved number and current number
							if(false == savedNumber.equals(simSerial)) { // lock 하자.
								// Clearing the received number makes the type-7 reply fall back to
								// the saved number.
								this.mATCommand.setReceivedPhoneNumber(""); // 요 코드 없으면 앞으로 설정값에서 접수된 번화를 본다.
								// Stored for the SIM-change SMS and location service, which report
								// the new serial.
								this.mCurrentSimNumber = simSerial;
								/* Lock을 건다. */
								new doBackgroundJob().execute(V3MCommon.ANTITHEFT_SIM_CHANGED);
								return iRet;
							}
						}
					} else {
						if(retry >= 3) {
							return V3MCommon.ANTITHEFT_BOOTCHECK_FAILED; // error
						}
						retry++;
						// wait for 3 sec.
						try {
							Thread.sleep(3000);
						} catch(Exception e) {
						}
					}
				} else {
					if(retry >= 3) { // lock으로 가자.
						// A SIM still not ready after the retries is handled as a lock case.
						new doBackgroundJob().execute(5);
						return V3MCommon.ANTITHEFT_BOOTCHECK_USIM_OUT;
					}
					retry++;
					// wait for 3 sec.
					try {
						Thread.sleep(3000);
					} catch(Exception e) {
					}
				}
			}

		} 
		
		return V3MCommon.ANTITHEFT_BOOTCHECK_NORMAL;
	}

	/* 
	 * brief phone 번호 변경
	 */
	private String modifyPhoneNumber(String str) {
		// Drops anything after the first ";", so "0101234;x" becomes "0101234".
		if(true == str.contains(";")) {
			int index = str.indexOf(";");
			str = str.substring(0, index);
		}
		
		return str;
	}
	
	/*
	 * brief lock 제어
	 */
	private int lockDevice(int type, String number) {
		// Starts the lock screen for every type, then sends the reply for that type. Returns the
		// send result, or -1 for types with no reply (5 relock).
		int iRet = 0;
		
		String msg = mATCommand.getMessage();
		/* lock화면을 띄운다. */ 
		Intent lockIntent = new Intent(mCtx, ATHomeLockService2.class);
		lockIntent.putExtra("attype", type);
		mCtx.startService(lockIntent);
		if(V3MCommon.ANTITHEFT_LOCK_COMMAND == type) {
			// The lock reply differs depending on whether the SMS carried a message.
			if(null != msg) {
				/* 잠금응답전송 */
				iRet = mATSender.sendSms(number, mCtx.getResources().getString(R.string.REMO_SMS_DES02), V3MCommon.ANTITHEFT_LOCK_COMMAND);
			} else {
				/* 잠금응답전송 */
				iRet = mATSender.sendSms(number, mCtx.getResources().getString(R.string.REMO_SMS_DES01), V3MCommon.ANTITHEFT_LOCK_COMMAND);
			}
		} else if(V3MCommon.ANTITHEFT_REMOVE_COMMAND == type) {
			iRet = mATSender.sendSms(number, mCtx.getResources().getString(R.string.REMO_SMS_DES05), V3MCommon.ANTITHEFT_REMOVE_COMMAND);
		} else if(V3MCommon.ANTITHEFT_SIM_CHANGED == type) {
			iRet = locateMyPhone(V3MCommon.ANTITHEFT_SIM_CHANGED, number);
		} else {
			iRet = -1;
		}
		
		return iRet;
	}

	/*
	 * brief locate 제어
	 */
	private int locateMyPhone(int type, String number) {
		// Without GPS or network location, an SMS saying so is sent right away. Otherwise the
		// location service does the lookup and reply, and 0 is returned.
		int iRet = 0;
		if(false == isProviderEnabled()) {
			String locationOff = mCtx.getResources().getString(R.string.REMO_SMS_COMM_DES05);
			if(V3MCommon.ANTITHEFT_SIM_CHANGED == type) {
				iRet = mATSender.sendSms(number, mCtx.getResources().getString(R.string.REMO_SMS_COMM_DES07) + "\n"
						+ String.format(mCtx.getResources().getString(R.string.REMO_SMS_COMM_DES03), mCurrentSimNumber)
						+ "\n" + locationOff, V3MCommon.ANTITHEFT_SIM_CHANGED);
			} else if(V3MCommon.ANTITHEFT_LOCATE_COMMAND == type) {
				iRet = mATSender.sendSms(number, locationOff, V3MCommon.ANTITHEFT_LOCATE_COMMAND);
			} else if(7 == type) {
				iRet = mATSender.sendSms(number, mCtx.getResources().getString(R.string.REMO_SMS_COMM_DES04) + "\n" + locationOff, 
						7);
			} else {
				iRet = -1;
			}
		} else {
			Intent intent = new Intent(mCtx, V3MCommService.class);
			intent.putExtra(V3MCommon.V3M_SERVICE_INTENT_TYPE, V3MCommon.V3M_SERVICE_GET_LOCATION);
			intent.putExtra("type", type);
			intent.putExtra("phoneNumber", number);
			intent.putExtra("simNumber", mCurrentSimNumber);
			
			mCtx.startService(intent);
		}
		return iRet;
	}
	
	/* 
	 * brief gps provider 동작상태 확인
	 */
	private boolean isProviderEnabled() {
		boolean bRet = false;
		LocationManager lm = (LocationManager)mCtx.getSystemService(Context.LOCATION_SERVICE);
		// Either provider counts, so network-only location is enough.
		if(lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {	// gps 동작중
			bRet = true;
		}
		
		return bRet;
	}
	
	/*
	 * brief kill 명령 응답 전송
	 */
	private int killDevice(String number) {
		int iRet;
		
		// Device admin needs Froyo and up. Older devices always get the non-admin reply.
		if(Build.VERSION_CODES.FROYO > Build.VERSION.SDK_INT) {
			iRet = mATSender.sendSms(number, mCtx.getResources().getString(R.string.REMO_SMS_DES07), V3MCommon.ANTITHEFT_KILL_COMMAND);
		} else {
			DevicePolicyManager DPM = (DevicePolicyManager)mCtx.getSystemService(Context.DEVICE_POLICY_SERVICE);
			try {
				if(true == DPM.isAdminActive(new ComponentName(mCtx, ATAdminReceiver.class))) {
					iRet = mATSender.sendSms(number, mCtx.getResources().getString(R.string.REMO_SMS_DES06), V3MCommon.ANTITHEFT_KILL_COMMAND_OK);
				} else {
					iRet = mATSender.sendSms(number, mCtx.getResources().getString(R.string.REMO_SMS_DES10), V3MCommon.ANTITHEFT_KILL_COMMAND);
				}	
			} catch (SecurityException ex) {
				iRet = mATSender.sendSms(number, mCtx.getResources().getString(R.string.REMO_SMS_DES10), V3MCommon.ANTITHEFT_KILL_COMMAND);
			}
		}
		
		return iRet;
	}

	/*
	 * brief 단말 삭제 처리 동기화 호출 함수
	 */
	public int syncRemoveData() {
		// Public synchronous entry. Runs removeData on the caller's thread.
		return removeData();
	}
	
	/* 
	 * brief 단말 데이터 삭제 
	 */
	private int removeData() {
		// Each store is deleted separately so one failure does not stop the rest. Returns -1 if
		// any step failed, otherwise 1.
		int iRet = V3MCommon.ANTITHEFT_REMOVE_SUCCESS;
		/* SMS 삭제 */
		try {
			mCtx.getContentResolver().delete(Uri.parse("content://sms"), null, null);
		} catch(Exception e) {
			iRet = V3MCommon.ANTITHEFT_REMOVE_FAILURE;
		}
		/* ICC SMS 삭제 */
		Cursor cursor = null;
		try {
			cursor = mCtx.getContentResolver().query(Uri.parse("content://sms/icc"),
					null, null, null, null);
			if(0 < cursor.getCount()) {
				cursor.moveToFirst();
				while (true) {
					// Column 12 is read by position as the SIM message id.
					int _id = cursor.getInt(12);
		    			mCtx.getContentResolver().delete(Uri.parse("content://sms/icc/"+ _id), null, null);
					// The loop is guarded by getCount, so moveToFirst always has a row.
					if(true == cursor.isLast())	break;
					cursor.moveToNext();
				}
			}
			cursor.close();
		} catch(Exception e) {
			if (null != cursor) cursor.close();
			iRet = V3MCommon.ANTITHEFT_REMOVE_FAILURE;
		}
		/* MMS 삭제 */
		try {
			mCtx.getContentResolver().delete(Uri.parse("content://mms"), null, null);
		} catch(Exception e) {
			iRet = V3MCommon.ANTITHEFT_REMOVE_FAILURE;
		}
		/* 주소록 삭제 */
		try { 
			mCtx.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
		} catch(Exception e) {
			iRet = V3MCommon.ANTITHEFT_REMOVE_FAILURE;
		}
		/* ICC 주소록 삭제. */ 
		cursor = null;
		try {
			cursor = mCtx.getContentResolver().query(Uri.parse("content://icc/adn"), null, null, 
					null, null);
			if(0 < cursor.getCount()) {
				cursor.moveToFirst();
				while (true) {
					// Column 4 is read by position as the adn_index of the SIM contact.
					int adn_index = cursor.getInt(4);
					mCtx.getContentResolver().delete(Uri.parse("content://icc/adn"), "adn_index = " + adn_index, null);
					if(true == cursor.isLast()) {
						break;
					}
					cursor.moveToNext();
				}
			}
			cursor.close();
		} catch(Exception e) {
			if (null != cursor) cursor.close();
			iRet = V3MCommon.ANTITHEFT_REMOVE_FAILURE;
		}
		/* 즐겨찾기 삭제 */
		try {
			mCtx.getContentResolver().delete(Browser.BOOKMARKS_URI, null, null);
		} catch(Exception e) {
			iRet = V3MCommon.ANTITHEFT_REMOVE_FAILURE;
		}

		/* 검색어 삭제 */
		try {
			mCtx.getContentResolver().delete(Browser.SEARCHES_URI, null, null);
		} catch(Exception e) {
			iRet = V3MCommon.ANTITHEFT_REMOVE_FAILURE;
		}
		
		/* 사진 삭제 */
		if(true == Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {	// SD카드가 있을때만
			// 외부 스토리지 사진 삭제
			try {
				mCtx.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null);
			} catch(Exception e) {
				iRet = V3MCommon.ANTITHEFT_REMOVE_FAILURE;
			}
			try {
				mCtx.getContentResolver().delete(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, null, null);
			} catch(Exception e) {
				iRet = V3MCommon.ANTITHEFT_REMOVE_FAILURE;
			}
			// 외부 스토리지 동영상 삭제
			try {
				mCtx.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null);
			} catch(Exception e) {
				iRet = V3MCommon.ANTITHEFT_REMOVE_FAILURE;
			}
			try {
				mCtx.getContentResolver().delete(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, null, null);
			} catch(Exception e) {
				iRet = V3MCommon.ANTITHEFT_REMOVE_FAILURE;
			}
		}
		
		/* 음악 삭제 */
		Cursor c = null;
		try {
			c = mCtx.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
					null, null, null, null);
			if(null != c) {
				// The provider rows are deleted while the cursor stays open, and each listed file
				// is then deleted through the path in column 1.
				mCtx.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null);
				
				c.moveToFirst();
		        while(!c.isAfterLast())
		        {
		        	String strDir = c.getString(1);
					File f = new File(strDir);
					try {
						// A failed file delete is ignored, so the loop always advances.
						if(!f.delete())
						{
						}
						c.moveToNext();
					} catch (SecurityException e) {
						c.moveToNext();
					}
		        }

		        c.close();
		        
			}
		}catch(Exception e){
			if (null != c) c.close();
			iRet = V3MCommon.ANTITHEFT_REMOVE_FAILURE;
		}
		
		/* 통화기록 삭제 */	
		try {
			mCtx.getContentResolver().delete(CallLog.Calls.CONTENT_URI, null, null);
		} catch(Exception e) {
			iRet = V3MCommon.ANTITHEFT_REMOVE_FAILURE;
		}
		
		/* 일정 삭제 */  
		try {
			// From Froyo the calendar provider has the com.android.calendar authority. Older
			// versions use "calendar".
			if(Build.VERSION_CODES.ECLAIR_MR1 < Build.VERSION.SDK_INT) {
				mCtx.getContentResolver().delete(Uri.parse("content://com.android.calendar/calendars"), null, null);
			} else {
				mCtx.getContentResolver().delete(Uri.parse("content://calendar/calendars"), null, null);
			}
		} catch(Exception e) {
			iRet = V3MCommon.ANTITHEFT_REMOVE_FAILURE;
		}
		/* 계정삭제 */
		try {
			AccountManager am = (AccountManager) mCtx.getSystemService(Context.ACCOUNT_SERVICE);
			Account[] accountList = am.getAccounts();
			for ( Account account : accountList )
			{							
				// The password is cleared first so the credential is gone even if removeAccount
				// fails.
				am.clearPassword(account); //암호만 날림
				am.removeAccount(account, null, null); 
			}
			
		} catch(Exception e) {
			iRet = V3MCommon.ANTITHEFT_REMOVE_FAILURE;
		}
		
		return iRet;
	}
	
	/*
	 * brief command 처리를 위한 백그라운드 작업
	 */ 
	protected class doBackgroundJob extends  AsyncTask<Integer, Integer, String>{
		/**
		 * Every command runs off the UI thread, so SMS sending, waiting and deleting do not block
		 * the caller.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... arrayType) {
			
			if(arrayType[0] == V3MCommon.ANTITHEFT_LOCK_COMMAND) {
				/* 잠금 화면보이기 및 응답 전송 */
				lockDevice(V3MCommon.ANTITHEFT_LOCK_COMMAND, mPhoneNumber);
			} else if(V3MCommon.ANTITHEFT_REMOVE_COMMAND == arrayType[0]) {
				/* 잠금 화면보이기 및 응답 전송 */
				lockDevice(V3MCommon.ANTITHEFT_REMOVE_COMMAND, mPhoneNumber);
			} else if(V3MCommon.ANTITHEFT_LOCATE_COMMAND == arrayType[0]) {
				/* get gps information and send */
				locateMyPhone(V3MCommon.ANTITHEFT_LOCATE_COMMAND, mPhoneNumber);
			} else if(V3MCommon.ANTITHEFT_KILL_COMMAND == arrayType[0]) {
				killDevice(mPhoneNumber);
			} else if(V3MCommon.ANTITHEFT_SIM_CHANGED == arrayType[0]) {
				/* 유심 변경 감지시 저장된 번호로 응답 */
				lockDevice(V3MCommon.ANTITHEFT_SIM_CHANGED, mATCommand.getSavedPhonenumber());
			} else if(5 == arrayType[0]) {
				// 다시 켜졌을때의 lock 요청
				lockDevice(5, null);
			} else if(V3MCommon.ANTITHEFT_REMOVE_START == arrayType[0]) {
				removeData();
			} else if(7 == arrayType[0]) {
				// Prefers the number of the last sender and falls back to the saved number when it
				// is null or empty.
				String phoneNumber = mATCommand.getReceivedPhoneNumber();
				if(null == phoneNumber || phoneNumber.equals("")) {	// 설정값 가져오자.
					phoneNumber = mATCommand.getSavedPhonenumber();
				}
				locateMyPhone(7, phoneNumber);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
}
