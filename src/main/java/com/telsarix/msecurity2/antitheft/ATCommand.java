package com.telsarix.msecurity2.antitheft;

import android.content.Context;

import com.telsarix.mobilecommon.Util.PreferenceMgr.PreferenceMgr;
import com.telsarix.msecurity2.main.V3MCommon;
import com.telsarix.msecurity2.pwdmgr.V3MPasswordManager;

/**
 * Parses SMS remote commands and checks their password. Settings are kept in preferences under
 * keys starting with "at".
 */
public class ATCommand {
	private PreferenceMgr mSetManager;
	private V3MPasswordManager mPWManager;
	private String mMessage = null;
	private String mPassword = null;
	/**
	 * Stays ANTITHEFT_WRONG_INDEX until a command word matches. Afterwards it holds the index of
	 * the last matched command.
	 */
	int mCurrentCommandIndex = V3MCommon.ANTITHEFT_WRONG_INDEX;
	
	public ATCommand(Context context) {
		mSetManager = new PreferenceMgr(context);
		mPWManager = new V3MPasswordManager();
	}
	
	/* 
	 * brief 리모콘 패스워드 저장 method
	 */ 
	public int setPassword(String oPassword) {
		// Returns 1 on success, -1 if storing the hash fails, and -3 if no hash could be made.
		int ret = 1;
		boolean bRet;
		String password;
		
		// Only the hash is stored under "atpasswd", and checkPassword compares against it.
		password = mPWManager.changePwdHash(oPassword);
		if (password != null) {
			bRet = mSetManager.setStringValue("atpasswd", password);
			if (true != bRet) {
				ret = -1;
			}
		} else {
			ret = -3;
		}
		
		return ret;
	}
	
	/*
	 * brief 수신된 SMS 인증
	 */
	public int checkCommand(String msg) {
		// Returns -1 for a bad format, an unknown command or no stored password. Returns -2 for a
		// wrong password and 2 when it matches.
		int iRet = V3MCommon.ANTITHEFT_WRONG_COMMAND;
		String command;
		// Trimming first drops a trailing CR/LF, so "#lock pw\r\n" still parses with "pw" as the
		// password.
		String string = msg.trim();
		
		/* 입력된 문자열이 명령어 형식에 맞는지 확인한다. */
		if(true == string.startsWith("#") && true == string.contains(" ")) {
			/* 입력된 텍스트에서 명령어를 분리한다. */
			int index = string.indexOf(" ");
			// The command word keeps its "#" and is lower-cased, so "#LOCK" matches as long as the
			// table entries are lower-case with "#".
			command = string.substring(0, index).toLowerCase();
			string = string.substring(index+1);
			// "#cmd pw some text" splits into password "pw" and message "some text". Only the
			// first space after the password splits it, so the message may hold spaces.
			if(true == string.contains(" ")) {
				index = string.indexOf(" ");
				mPassword = string.substring(0, index);
				mMessage = string.substring(index+1);
			} else {
				/* 기본값으로 설정 */
				mMessage = null;
				// Without a message, the rest is the password, and a message from an earlier SMS
				// is cleared.
				mPassword = string;
			}
			
			/* lock 명령어 체크 */
			if(true == command.equals(toString(V3MCommon.ANTITHEFT_LOCK_COMMAND))) {
				// The index is set before the password check, so it changes even when the password
				// is wrong.
				mCurrentCommandIndex = V3MCommon.ANTITHEFT_LOCK_COMMAND;
				/* get password */
				iRet = this.checkPassword(mPassword);

				/* message parsing: only a command with the right password sets the lock message */
				if (V3MCommon.ANTITHEFT_RIGHT_PASSWORD == iRet) {
					if (mMessage != null)
						setUserMessage(mMessage);
					else
						setUserMessage("");
				}
			}
			/* 1번 명령어 체크 */
			else if (true == command.equals(toString(V3MCommon.ANTITHEFT_REMOVE_COMMAND))) { 
				mCurrentCommandIndex = V3MCommon.ANTITHEFT_REMOVE_COMMAND;
				iRet = this.checkPassword(mPassword);
			}
			/* locate 명령어 체크 */
			else if (true == command.equals(toString(V3MCommon.ANTITHEFT_LOCATE_COMMAND))) {
				mCurrentCommandIndex = V3MCommon.ANTITHEFT_LOCATE_COMMAND;
				iRet = this.checkPassword(mPassword);
			}
			/* kill 명령어 체크 */
			else if (true == command.equals(toString(V3MCommon.ANTITHEFT_KILL_COMMAND))) {
				mCurrentCommandIndex = V3MCommon.ANTITHEFT_KILL_COMMAND;
				iRet = this.checkPassword(mPassword);
			} 
		}

		return iRet;
	}
	
	/*
	 * brief password 확인
	 */
	public int checkPassword(String oPassword) {
		// Returns 2 on a match, -2 on a mismatch, and -1 when no password was ever set.
		int iResult;
		String pw = null;
		
		pw = mSetManager.getStringValue("atpasswd", null);
		if (pw != null) {
			if (true == mPWManager.comparePwd(pw, oPassword)) {
				iResult = V3MCommon.ANTITHEFT_RIGHT_PASSWORD;
			} else {
				iResult = V3MCommon.ANTITHEFT_WRONG_PASSWORD;
			}
		} else {
			iResult = -1;
		}
			
		return iResult;
	}

	/*
	 * brief get message 
	 */
	public String getMessage() {
		return mMessage;
	}
	
	/*
	 * brief 명령어 인덱스 반환 
	 */
	public int getCurrentCommandIndex() {
		return mCurrentCommandIndex;
	}
	
	/*
	 * brief 허용 명령어 갯수 반환
	 */
	public int getCommandCount() {
		return V3MCommon.ANTITHEFT_ATCOMMAND.length;
	}
	
	/*
	 * brief 명령어 요청 반환
	 */
	public String toString(int index) {
		// An index outside the table gives null, and equals(null) never matches in checkCommand.
		if(-1 < index && V3MCommon.ANTITHEFT_ATCOMMAND.length > index)
			return V3MCommon.ANTITHEFT_ATCOMMAND[index];
		
		return null;
	}
	
	/*
	 * brief 저장된 전화번호 반환
	 */
	public String getSavedPhonenumber() {
		return mSetManager.getStringValue("atsavednumber", null);
	}
	
	/*
	 * brief 유심 변경 체크 설정 반환
	 */
	public int getSimChangeCheckOnOff() {
		return mSetManager.getIntValue("atsimonoff", 0);
	}
	
	/*
	 * brief 찾기정보 반환
	 */
	public String getSimSerialNumber() {
		return mSetManager.getStringValue("atsiminfo", null);
	}
	
	/*
	 * brief Lock 설정 반환
	 */
	public int getLockStatus() {
		return mSetManager.getIntValue("atlockstatus", 0);
	}
	
	/*
	 * brief 찾기정보 설정
	 */
	public int setSimSerialNumber(String serial) {
		int iRet = 1;
		boolean bRet;
		
		bRet = mSetManager.setStringValue("atsiminfo", serial);
		if(true != bRet) {
			iRet = -1;
		}
		
		return iRet;
	}
	
	/*
	 * brief Lock 설정
	 */
	public int setLockStatus(int status) {
		int iRet = 1;
		boolean bRet;
		
		bRet = mSetManager.setIntValue("atlockstatus", status);
		if(true != bRet) {
			iRet = -1;
		}
		
		return iRet;
	}

	/*
	 * brief 전화번호 설정
	 */
	public int setReceivedPhoneNumber(String number) {
		int iRet = 1;
		boolean bRet;
		
		bRet = mSetManager.setStringValue("atphonenumber", number);
		if(true != bRet) {
			iRet = -1;
		}
		
		return iRet;
	}
	
	/*
	 * brief 전화번호 반환
	 */
	public String getReceivedPhoneNumber() {
		return mSetManager.getStringValue("atphonenumber", null);
	}
	
	/*
	 * brief 리모콘 서비스 설정
	 */
	public int setATService(boolean onoff) {
		// The flag is stored as 1 or 0. Returns 1 on success and -1 if the write fails.
		int iRet = 1;
		
		if(true == onoff) {
			if(true != mSetManager.setIntValue("atonoff", 1)) {
				iRet = -1;
			}
		} else {
			if(true != mSetManager.setIntValue("atonoff", 0)) {
				iRet = -1;
			}
		}
		
		return iRet;
	}
	
	/*
	 * brief 수신된 메시지 설정
	 */
	public void setMesasage(String newMsg) {
		mMessage = newMsg;
	}
	
	/*
	 * brief user 메시지 설정
	 */
	public void setUserMessage(String newMsg) {
		mSetManager.setStringValue("atsavedusermsg" , newMsg);
	}
	
	/*
	 * brief user 등록 메시지 반환
	 */
	public String getUserMessage() {
		return mSetManager.getStringValue("atsavedusermsg", null);
	}
}
