/*
 * Loads spam test data from a text file at a fixed external-storage path into the antispam
 * database. Each line is a tag, a '|' and a payload: C and S lines hold numbers to block for calls
 * and SMS, K lines hold keywords, and L lines hold blocked-log entries. getListFromFile fills the
 * four lists, then addSpamPolicy turns them into ASDBWrapper policy and log rows. saveItem appends
 * lines in the same format.
 */
package com.telsarix.msecurity2.antispam;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ASTestSpamPolicy {
	private static final String TAG = "ASTestSpamPolicy";
	private static final boolean DEBUG = false;

	private static final String FILENAME_SPAMPOLICY = "/sdcard/testspampolicy.txt";
	private final String TAG_CALLBLOCK = "C";
	private final String TAG_SMSBLOCK = "S";
	private final String TAG_KEYWORDBLOCK = "K";
	private final String TAG_LOG = "L";
	private final String DELIM = "|";

	/**
	 * Filled in file order by getListFromFile; the getters return these same lists, so removals
	 * made through them land here.
	 */
	List<String> m_listCallBlock = null;
	List<String> m_listSmsBlock = null;
	List<String> m_listKeywordBlock = null;
	List<ASDBWrapper.SpamLogItem> m_listSpamLog = null;

	ASTestSpamPolicy() {
		m_listCallBlock = new ArrayList<String>();
		m_listSmsBlock = new ArrayList<String>();
		m_listKeywordBlock = new ArrayList<String>();
		m_listSpamLog = new ArrayList<ASDBWrapper.SpamLogItem>();
	}

	/**
	 * The ASUtil context is set first because makeSpamLogItem drops L lines when no context is
	 * stored. A number under both C and S becomes one call-and-SMS policy and is removed from the
	 * SMS list. For example, C|111, S|111, S|222 give 111 as CALL_SMS and 222 as SMS. A second
	 * C|111 would then find no S match and be added as CALL.
	 */
	public static void addSpamPolicy(Context cxt) {
		ASUtil.setContext(cxt);
		ASTestSpamPolicy testSpamPolicy = new ASTestSpamPolicy();
		testSpamPolicy.getListFromFile();
		List<String> listCallBlock = testSpamPolicy.getCallBlockList();
		List<String> listSmsBlock = testSpamPolicy.getSmsBlockList();

		// add call block, sms block
		for (Iterator<String> iter = listCallBlock.iterator();
				iter.hasNext();) {
			boolean bCallSmsBlock = false;
			String call_item = iter.next();
			for (Iterator<String> iterSMS = listSmsBlock.iterator();
					iterSMS.hasNext();) {
				String sms_item = iterSMS.next();
				if (sms_item.equals(call_item)) {
					// add call, sms policy
					ASDBWrapper.addPhoneNumberPolicy(cxt,
							ASSpamFilter.PHONENUMBER_BLOCKTYPE_CALL_SMS, sms_item);
					// Removing through the iterator keeps this number out of the SMS-only loop
					// below and avoids ConcurrentModificationException.
					iterSMS.remove();
					bCallSmsBlock = true;
				}
			}
			if (bCallSmsBlock == false) {
				ASDBWrapper.addPhoneNumberPolicy(cxt,
						ASSpamFilter.PHONENUMBER_BLOCKTYPE_CALL, call_item);
			}
		}

		// add sms block
		for (Iterator<String> iterSMS = listSmsBlock.iterator();
				iterSMS.hasNext();) {
			String sms_item = iterSMS.next();
			ASDBWrapper.addPhoneNumberPolicy(cxt,
					ASSpamFilter.PHONENUMBER_BLOCKTYPE_SMS, sms_item);
		}

		// add keyword policy
		List<String> listKeywordBlock = testSpamPolicy.getBlockedKeywordList();

		for (Iterator<String> iter = listKeywordBlock.iterator();
				iter.hasNext();) {
			String kw_item = iter.next();
			ASDBWrapper.addKeywordPolicy(cxt, kw_item);
		}

		// add spam log item
		List<ASDBWrapper.SpamLogItem> listSpamLog = testSpamPolicy.getSpamLogList();

		for (Iterator<ASDBWrapper.SpamLogItem> iter = listSpamLog.iterator();
				iter.hasNext();) {
			ASDBWrapper.SpamLogItem logItem = iter.next();
			ASDBWrapper.addBlockedLog(cxt, logItem.getBlockType(), logItem.getPhoneNumber(),
					logItem.getMessage());
		}
	}

	public List<String> getSmsBlockList() {
		return m_listSmsBlock;
	}

	public List<String> getCallBlockList() {
		return m_listCallBlock;
	}

	public List<String> getBlockedKeywordList() {
		return m_listKeywordBlock;
	}

	public List<ASDBWrapper.SpamLogItem> getSpamLogList() {
		return m_listSpamLog;
	}

	/**
	 * A missing file leaves every list empty. Lines are split at the first '|', so "L|S|123|hi"
	 * gives type "L" and payload "S|123|hi". Lines without '|' and unknown tags are skipped. An
	 * I/O error is logged and ends reading, keeping what was read so far.
	 */
	public void getListFromFile() {
		try {
			File polFile = new File(FILENAME_SPAMPOLICY);
			if (!polFile.exists()) {
				return;
			}

			BufferedReader in;
			String item;
			in = new BufferedReader(new FileReader(polFile));
			try {
				while ((item = in.readLine()) != null) {
					Log.i(TAG, "testpolicy line "+item);
					String type = "";
					String msg = "";
					ASDBWrapper.SpamLogItem spamLogItem = null;
					int idxDelim = item.indexOf(DELIM, 0);
					if (idxDelim >= 0) {
						type = item.substring(0, idxDelim);
						msg = item.substring(idxDelim + 1);
					} else {
						continue;
					}

					if (type.equals(TAG_CALLBLOCK)) {
						Log.i(TAG, "callblock added");
						m_listCallBlock.add(msg);
					} else if (type.equals(TAG_SMSBLOCK)) {
						Log.i(TAG, "smsblock added");
						m_listSmsBlock.add(msg);
					} else if (type.equals(TAG_KEYWORDBLOCK)) {
						Log.i(TAG, "keywordblock added");
						m_listKeywordBlock.add(msg);
					} else if (type.equals(TAG_LOG)) {
						Log.i(TAG, "spamlog added");
						spamLogItem = makeSpamLogItem(msg);
						if (spamLogItem != null)
							m_listSpamLog.add(spamLogItem);
					}
				}
				in.close();
			} catch (FileNotFoundException e) {
				Log.e(TAG, "get log :" + e.getMessage());
				e.printStackTrace();
			} catch (IOException e) {
				Log.e(TAG, "get log :" + e.getMessage());
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			Log.e(TAG, "get log :" + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.e(TAG, "get log :" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Maps a block type to its tag; for example, BLOCKPOLICY_SMS_TEXT with "loan" writes "K|loan".
	 * Any other type writes nothing, and L lines are never written here.
	 */
	public void saveItem(int type, String message) {
		String resStr = "";
		String smsTag = null;

		if (type == ASSpamFilter.BLOCKPOLICY_CALL_PHONENUMBER) {
			smsTag = TAG_CALLBLOCK;
		} else if (type == ASSpamFilter.BLOCKPOLICY_SMS_PHONENUMBER) {
			smsTag = TAG_SMSBLOCK;
		} else if (type == ASSpamFilter.BLOCKPOLICY_SMS_TEXT) {
			smsTag = TAG_KEYWORDBLOCK;
		}

		if (smsTag != null) {
			resStr = new StringBuilder("").append(smsTag).append(DELIM).append(message).toString();
			ASUtil.appendPath(FILENAME_SPAMPOLICY);
			ASUtil.saveLineToFile(FILENAME_SPAMPOLICY, resStr);
		}
	}

	/**
	 * The payload must split into exactly three fields: type tag, number and text. The brackets
	 * make '|' literal in the regex. Since split drops trailing empty strings, "S|123|" yields two
	 * fields and is rejected, as is text containing '|'. The date is the current time, and an
	 * unknown tag or missing context returns null.
	 */
	private ASDBWrapper.SpamLogItem makeSpamLogItem(String msg) {
		ASDBWrapper.SpamLogItem resItem = null;

		String[] arStr = msg.split("[" + DELIM + "]");
		if (arStr.length != 3) {

			return resItem;
		}

		int type = -1;
		String typeTxt = arStr[0];
		if (typeTxt.equals(TAG_CALLBLOCK)) {
			type = ASSpamFilter.BLOCKPOLICY_CALL_PHONENUMBER;
		} else if (typeTxt.equals(TAG_SMSBLOCK)) {
			type = ASSpamFilter.BLOCKPOLICY_SMS_PHONENUMBER;
		} else if (typeTxt.equals(TAG_KEYWORDBLOCK)) {
			type = ASSpamFilter.BLOCKPOLICY_SMS_TEXT;
		}

		Context cxt = ASUtil.getContext();
		if (type != -1 && cxt != null) {
			String number = arStr[1];
			String text = arStr[2];
			String date = ASUtil.getCurrentTime();
			resItem = ASDBWrapper.SpamLogItem.makeItem(cxt, 0, date, number, type, text);
		}

		return resItem;
	}
}
