/*
 * Static helpers for the antispam code: timestamp strings and their localized display form,
 * line-based file storage, SMS, call-log and contact queries, preference-backed settings and a
 * spam counter, plus small dialog, toast and timing utilities. getCurrentTime and
 * getTimeFromMillis build six-field "y-M-d-H:m:s" strings that TimeMaker.make later splits and
 * rewrites into the pattern from resources. sCxt, set through setContext, is shared state that
 * appendPath, every preference helper, isV3MActivityTop and the one-argument showToastMessage
 * read, so setContext must run before them. Contact display names are cached in s_CacheName, which
 * queryDisplayNameFromNumber fills lazily from queryContacts.
 */
package com.telsarix.msecurity2.antispam;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.telsarix.mobilecommon.Util.PreferenceMgr.PreferenceMgr;
import com.telsarix.msecurity2.main.V3MMainUtils;
import com.telsarix.v3mobileforalj.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class ASUtil
{
    static final boolean DEBUG = false;
    private static final String TAG = "ASUtil";
    /**
     * Shared context; the preference helpers throw IllegalStateException while it is null, and
     * appendPath leaves the name unchanged.
     */
    private static Context sCxt = null;

    /**
     * Maps stripped contact numbers to display names; a miss is stored as STRING_NA ("NA", not the
     * "N/A" of trimNumber), which also keeps the map non-empty so an empty contact list is not
     * queried again on every lookup.
     */
    static HashMap<String, String> s_CacheName = new HashMap<String, String>();
    static final String STRING_NA = "NA";
    private static final boolean DBG = false;

    /**
     * Fields are unpadded and the month is shifted from Calendar's zero-based value, so month
     * index 2 prints as "3" and minute 5 as "5"; TimeMaker.make relies on exactly these six
     * fields.
     */
    public static String getCurrentTime()
    {
	Calendar cal = Calendar.getInstance();
	String timeStr = String.format("%d-%d-%d-%d:%d:%d", cal.get(Calendar.YEAR), (cal.get(Calendar.MONTH) + 1), cal
		.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal
		.get(Calendar.SECOND));

	return timeStr;
    }

    /**
     * Same six-field format as getCurrentTime, for an epoch-millisecond value interpreted in the
     * default time zone.
     */
    public static String getTimeFromMillis(long millis)
    {
	Calendar cal = Calendar.getInstance();
	cal.setTimeInMillis(millis);
	String timeStr = String.format("%d-%d-%d-%d:%d:%d", cal.get(Calendar.YEAR), (cal.get(Calendar.MONTH) + 1), cal
		.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal
		.get(Calendar.SECOND));

	return timeStr;
    }

    /**
     * Replaces only the first run of delim in rawStr with the number from timeStr, zero-padded to
     * the run length; e.g. "MM/dd", 'M', "3" gives "03/dd", while a number longer than the run is
     * inserted whole. With no delim the input comes back unchanged; a non-numeric timeStr throws
     * NumberFormatException.
     */
    private static String replaceScheme(String rawStr, char delim, String timeStr)
    {
	int idx = rawStr.indexOf(delim);
	int charCnt = 0;
	if (idx >= 0)
	{
	    charCnt = 1;
	    for (int tmpIdx = idx + 1; tmpIdx < rawStr.length(); tmpIdx++)
	    {
		if (delim == rawStr.charAt(tmpIdx))
		    charCnt++;
		else
		    break;
	    }
	}

	String resStr = null;

	if (charCnt > 0)
	{
	    // Parsing drops any leading zeros, so padding always follows the pattern length rather
	    // than the input's width.
	    int num = Integer.valueOf(timeStr);
	    String numStr = String.valueOf(num);

	    int paddingLen = charCnt - numStr.length();
	    if (paddingLen > 0)
	    {
		char[] arChar = new char[paddingLen + numStr.length()];

		int i = 0;
		for (; i < paddingLen; i++)
		{
		    arChar[i] = '0';
		}
		for (; i < arChar.length; i++)
		{
		    arChar[i] = numStr.charAt(i - paddingLen);
		}

		numStr = new String(arChar);
	    }
	    // Skipping idx + charCnt removes the whole run, so "yyyy" is replaced once, not letter by
	    // letter.
	    resStr = rawStr.substring(0, idx) + numStr + rawStr.substring(idx + charCnt);
	}

	return (resStr != null) ? resStr : rawStr;
    }

    /**
     * Holds the date pattern and AM/PM labels read from resources and turns a six-field time
     * string into that pattern with a 12-hour clock.
     */
    public static class TimeMaker
    {
	private String mTimeFormat;
	private String mStrAm;
	private String mStrPm;

	private static TimeMaker sINST = null;

	private TimeMaker(Context cxt)
	{
	    Resources res = cxt.getResources();

	    mTimeFormat = res.getString(R.string.COMMON_INFO_DATE);
	    mStrAm = res.getString(R.string.COMMON_INFO_TXT091);
	    mStrPm = res.getString(R.string.COMMON_INFO_TXT092);
	}

	public static TimeMaker getNewInst(Context cxt)
	{
	    sINST = new TimeMaker(cxt);
	    return sINST;
	}
	
	/**
	 * Like getNewInst, this builds a new instance and re-reads the resources on every call.
	 */
	public static TimeMaker getInst(Context cxt)
	{
	    sINST = new TimeMaker(cxt);
	    return sINST;
	}

	public String make(String rawTimeStr)
	{
	    // Splitting on '-', ':' or space must give exactly six fields (year, month, day, hour,
	    // minute, second); anything else returns null.
	    String[] arStr = rawTimeStr.split("[-: ]");

	    if (arStr.length != 6)
		return null;

	    // Converts 24-hour to 12-hour: hour 0 becomes 12 AM, 12 stays 12 PM, 13 becomes 1 PM.
	    int hour = Integer.valueOf(arStr[3]);
	    boolean bAm = (hour < 12);
	    if (!bAm)
	    {
		hour -= 12;
	    }

	    if (hour == 0)
	    {
		hour = 12;
	    }

	    // Numeric fields are substituted before the AM/PM label so letters inside the label are
	    // never taken as pattern letters; seconds are not used, and 'M' (month) and 'm' (minute)
	    // differ because the match is case-sensitive.
	    String resStr = mTimeFormat;
	    resStr = ASUtil.replaceScheme(resStr, 'y', arStr[0]);
	    resStr = ASUtil.replaceScheme(resStr, 'M', arStr[1]);
	    resStr = ASUtil.replaceScheme(resStr, 'd', arStr[2]);
	    resStr = ASUtil.replaceScheme(resStr, 'h', String.valueOf(hour));
	    resStr = ASUtil.replaceScheme(resStr, 'm', arStr[4]);

	    resStr = resStr.replace("aaa", (bAm) ? mStrAm : mStrPm);

	    return resStr;
	}
    }

    public static void setContext(Context cxt)
    {
	sCxt = cxt;
    }

    public static Context getContext()
    {
	return sCxt;
    }

    /**
     * Concatenates without a separator, so fileName must start with "/" to land inside the data
     * directory.
     */
    public static String appendPath(String fileName)
    {
	if (sCxt != null)
	{
	    ApplicationInfo appInfo = sCxt.getApplicationInfo();
	    fileName = appInfo.dataDir + fileName;
	}
	return fileName;
    }

    /**
     * Appends saveStr plus a newline, creating the file if absent; I/O errors are printed, not
     * thrown.
     */
    public static void saveLineToFile(String filename, String saveStr)
    {
	BufferedWriter writer = null;
	try
	{
	    File file = new File(filename);
	    if (!file.exists())
	    {
		file.createNewFile();
	    }

	    writer = new BufferedWriter(new FileWriter(file, true));

	    writer.write(saveStr, 0, saveStr.length());
	    writer.newLine();
	    writer.close();
	}
	catch (FileNotFoundException e)
	{
	    e.printStackTrace();
	}
	catch (IOException e)
	{
	    if (writer != null) try { writer.close(); } catch (IOException ce) { }
	    e.printStackTrace();
	}
    }

    /**
     * Keeps only the characters that V3MMainUtils.isCharNormal accepts, in their original order;
     * empty text yields an empty string.
     */
    public static String trimSpamText(String text)
    {
	StringBuilder sb = new StringBuilder();
	for (int idx = 0; idx < text.length(); idx++)
	{
	    char c = text.charAt(idx);
	    if (V3MMainUtils.isCharNormal(c))
	    {
		sb.append(c);
	    }
	}

	return sb.toString();
    }

    public static void testTrimText()
    {
	List<String> testList = getListFromFile("/sdcard/testtrim.txt");
	if (testList != null)
	{
	    for (String str : testList)
	    {
	    }
	}
    }

    /**
     * Never returns null: a missing file gives an empty list, and a read error returns the lines
     * read so far.
     */
    public static ArrayList<String> getListFromFile(String fileName)
    {
	ArrayList<String> listString = new ArrayList<String>();

	File file = new File(fileName);
	if (!file.exists())
	    return listString;

	BufferedReader in = null;
	try
	{
	    in = new BufferedReader(new FileReader(file));

	    String str;
	    while ((str = in.readLine()) != null)
	    {
		listString.add(str);
	    }

	    in.close();
	}
	catch (FileNotFoundException e)
	{
	    e.printStackTrace();
	}
	catch (IOException e)
	{
	    try { in.close(); } catch (IOException ce) { }
	    e.printStackTrace();
	}

	return listString;
    }

    public static class SMSLogInfo extends ContactInfo
    {
	long date;
	String body;
    }

    public static class CallLogInfo extends ContactInfo
    {
	long type;
	long date;
	long duration;
    }

    /**
     * Reads address, date and body from the SMS provider, newest first; every row is kept, with
     * empty or "-1"/"-2"/"-3" addresses turned into "N/A" by trimNumber. Any exception, such as a
     * missing permission, returns what was collected until then.
     */
    public static List<SMSLogInfo> queryRecentSms(Context context)
    {
	final String[] SMS_PROJECTION = new String[] { "address", "date", "body" };

	List<SMSLogInfo> resList = new ArrayList<SMSLogInfo>();
	try
	{
	    Cursor c = context.getContentResolver().query(Uri.parse("content://sms"), SMS_PROJECTION, null, null,
		    "date DESC");

	    if (c.moveToFirst())
	    {
		do
		{
		    SMSLogInfo item = new SMSLogInfo();

		    item.number = ContactInfo.trimNumber(c.getString(0));
		    item.date = c.getLong(1);
		    item.body = c.getString(2);
		    resList.add(item);
		}
		while (c.moveToNext());
	    }
	    c.close();
	}
	catch (Exception e)
	{
	    e.printStackTrace();
	}

	return resList;
    }

    /**
     * Unlike queryRecentSms, rows whose number fails isNumber are skipped, so no returned item
     * carries "N/A"; type holds the provider's call-type code and the list runs newest first.
     */
    public static List<CallLogInfo> queryRecentCalls(Context context)
    {
	final String[] PROJECTION = new String[] { android.provider.CallLog.Calls.TYPE, // 0
		android.provider.CallLog.Calls.NUMBER, // 1
		android.provider.CallLog.Calls.DATE, // 2
		android.provider.CallLog.Calls.DURATION }; // 3

	List<CallLogInfo> resList = new ArrayList<CallLogInfo>();
	try
	{
	    Cursor c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, PROJECTION,
		    null, null, "date DESC");

	    if (c.moveToFirst())
	    {
		do
		{
		    if (ContactInfo.isNumber(c.getString(1)))
		    {
			CallLogInfo item = new CallLogInfo();
			item.type = c.getLong(0);
			item.number = ContactInfo.trimNumber(c.getString(1));
			item.date = c.getLong(2);
			item.duration = c.getLong(3);
			resList.add(item);
		    }
		}
		while (c.moveToNext());
	    }
	    c.close();
	}
	catch (Exception e)
	{
	    e.printStackTrace();
	}

	return resList;
    }

    /**
     * A phone entry whose identity is the number alone; toString and toInstance convert it to and
     * from "number: <n>, name: <name>", writing a null name as "n/a".
     */
    public static class ContactInfo
    {
	private static final String NUMBER_PREFIX = "number: ";
	private static final String NAME_PREFIX = ", name: ";
	private static final String NULL_STR = "n/a";
	String number;
	String name;

	public static ContactInfo toInstance(String s)
	{
	    ContactInfo info = null;
	    int number_offset = s.lastIndexOf(NUMBER_PREFIX);
	    int name_offset = s.lastIndexOf(NAME_PREFIX);
	    // Both prefixes must be present with the name prefix after the number prefix, otherwise
	    // null is returned; e.g. "number: 12345, name: n/a" gives number "12345" and a null name.
	    if (number_offset >= 0 && name_offset > number_offset)
	    {
		info = new ContactInfo();
		number_offset += NUMBER_PREFIX.length();
		info.number = s.substring(number_offset, name_offset);
		name_offset += NAME_PREFIX.length();
		info.name = s.substring(name_offset);
		// A stored name that really is "n/a" also comes back as null.
		if (NULL_STR.equals(info.name)) { // ordinary null string
		    info.name = null;
		}
	    }

	    return info;
	}

	@Override
	public String toString()
	{
	    return new StringBuilder().append("number: ").append(number).append(NAME_PREFIX)
		    .append((null != name) ? name : NULL_STR).toString();
	}

	/**
	 * Compares numbers only, so two entries with different names but the same number are equal;
	 * queryContacts depends on this for de-duplication.
	 */
	@Override
	public boolean equals(Object o)
	{
	    boolean same = false;
	    if (!(o instanceof ContactInfo))
	    {
		same = false;
	    }
	    else
	    {
		ContactInfo info = (ContactInfo) o;
		same = number.equals(info.number);
	    }

	    return same;
	}

	/**
	 * False for null, empty, or one of the values "-1", "-2", "-3" that isUnidentifiedNumber
	 * matches.
	 */
	public static boolean isNumber(String number)
	{
	    if (TextUtils.isEmpty(number))
	    {
		return false;
	    }
	    else if (isUnidentifiedNumber(number))
	    {
		return false;
	    }

	    return true;
	}

	/**
	 * Returns "N/A" for the cases isNumber rejects, otherwise removes separators with
	 * PhoneNumberUtils.stripSeparators, e.g. "555-0100" becomes "5550100".
	 */
	public static String trimNumber(String number)
	{
	    String trimmed;
	    if (TextUtils.isEmpty(number))
	    {
		trimmed = "N/A"; // empty network information
	    }
	    else if (isUnidentifiedNumber(number))
	    {
		trimmed = "N/A";
	    }
	    else
	    {
		trimmed = PhoneNumberUtils.stripSeparators(number);
	    }

	    return trimmed;
	}

	private static boolean isUnidentifiedNumber(String number)
	{
	    boolean bUnidentified = false;
	    final String NONE_NUMBER[] = { "-1", "-2", "-3" };
	    for (String n : NONE_NUMBER)
	    {
		if (n.equals(number)) bUnidentified = true;
	    }

	    return bUnidentified;
	}
    }

    /**
     * Phone rows are sorted by display name and numbers are stripped of separators; a repeated
     * number keeps only its first row, found by a linear contains check over the list built so
     * far.
     */
    public static List<ContactInfo> queryContacts(Context context)
    {
	Uri rawContactUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

	final String[] CONTACT_PROJECTION = new String[] { // 0: number, 1: name
		ContactsContract.CommonDataKinds.Phone.NUMBER,
		ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME };

	List<ContactInfo> resList = new ArrayList<ContactInfo>();
	Cursor c = null;
	try
	{
	    c = context.getContentResolver().query(rawContactUri, CONTACT_PROJECTION, null, null,
		    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");

	    if (c.moveToFirst())
	    {
		do
		{
		    ContactInfo item = new ContactInfo();

		    item.number = PhoneNumberUtils.stripSeparators(c.getString(0));
		    item.name = c.getString(1);
		    if (!resList.contains(item))
		    {
			resList.add(item);
		    }
		}
		while (c.moveToNext());
	    }
	    c.close();
	}
	catch (Exception e)
	{
	    if (null != c) c.close();
	    e.printStackTrace();
	}

	return resList;
    }

    /**
     * A null context clears the cache and returns null. Otherwise the cache is loaded from
     * queryContacts only while it is empty, so number must be in the same stripped form as the
     * cached keys.
     */
    static String queryDisplayNameFromNumber(Context cxt, String number)
    {
	String saveName = null;
	final String[] projection = new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME };
	if (cxt == null)
	{
	    s_CacheName.clear();
	    return saveName;
	}
	else if (s_CacheName.size() == 0)
	{
	    List<ContactInfo> contacts = ASUtil.queryContacts(cxt);
	    for (ContactInfo contact : contacts)
	    {
		s_CacheName.put(contact.number, contact.name);
	    }
	}

	String name = s_CacheName.get(number);
	// A cached STRING_NA marker returns null directly; a fresh miss records the marker so later
	// calls skip the cache fill.
	if (!STRING_NA.equals(name))
	{
	    if (name != null)
	    {
		saveName = name;
	    }
	    else
	    {
		s_CacheName.put(number, STRING_NA);
	    }
	}

	return saveName;
    }

    /**
     * Like the two helpers below, maps a stored int to a boolean: any non-zero value is true, and
     * a missing key defaults to 0 and so false.
     */
    static boolean getSpecialCharacterSetting()
    {
	if (sCxt == null) { throw new IllegalStateException("Invalid Context!!"); }

	boolean result = false;
	int value = new PreferenceMgr(sCxt).getIntValue("antispamspecial", 0);

	if (value == 0)
	{
	    result = false;
	}
	else
	{
	    result = true;
	}
	return result;
    }

    static boolean getNotificationSetting()
    {
	if (sCxt == null) { throw new IllegalStateException("Invalid Context!!"); }

	boolean result = false;

	int value = new PreferenceMgr(sCxt).getIntValue("antispamalert", 0);

	if (value == 0)
	{
	    result = false;
	}
	else
	{
	    result = true;
	}

	return result;
    }

    static boolean getBlockVacantNumber()
    {
	if (sCxt == null) { throw new IllegalStateException("Invalid Context!!"); }

	boolean result = false;
	int value = new PreferenceMgr(sCxt).getIntValue("antispamblockvacantnumber", 0);

	if (value == 0)
	{
	    result = false;
	}
	else
	{
	    result = true;
	}

	return result;
    }

    /**
     * Read-increment-write on "antispam_count" that returns the new value; a stored 4 becomes 5,
     * and a missing key starts from 0 and gives 1.
     */
    static int incSpamCount()
    {
	if (sCxt == null) { throw new IllegalStateException("Invalid Context!!"); }

	PreferenceMgr setting = new PreferenceMgr(sCxt);
	int value = setting.getIntValue("antispam_count", 0);

	value++;

	setting.setIntValue("antispam_count", value);

	return value;
    }

    static void clearSpamCount()
    {
	if (sCxt == null) { throw new IllegalStateException("Invalid Context!!"); }
	PreferenceMgr setting = new PreferenceMgr(sCxt);

	setting.setIntValue("antispam_count", 0);
	return;
    }

    static int getSpamCount()
    {
	if (sCxt == null) { throw new IllegalStateException("Invalid Context!!"); }

	int value = new PreferenceMgr(sCxt).getIntValue("antispam_count", 0);
	return value;
    }

    /**
     * Requires sCxt even though only cxt is used; compares the package of the top activity in the
     * most recent task with this app's package and returns false when no task is reported.
     */
    static boolean isV3MActivityTop(Context cxt)
    {
	if (sCxt == null) { throw new IllegalStateException("Invalid Context!!"); }

	ActivityManager am;
	am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
	String pkgName = cxt.getApplicationInfo().packageName;
	List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
	if (tasks.isEmpty())
	{
	    return false;
	}
	String activityName = tasks.get(0).topActivity.getPackageName();

	return pkgName.equals(activityName);
    }

    /**
     * start shows an indeterminate, non-cancelable progress dialog with an empty title; stop
     * dismisses it, ignores any dismissal exception and nulls the field, so a second stop does
     * nothing.
     */
    static final class LoadingDialog
    {
	ProgressDialog mProgDlg = null;

	private LoadingDialog(Context cxt, String msg)
	{
	    mProgDlg = ProgressDialog.show(cxt, "", msg, true, false);
	}

	void stop()
	{
	    if (mProgDlg != null)
	    {
		try
		{
		    mProgDlg.dismiss();
		}
		catch (Exception e)
		{

		}
		mProgDlg = null;
	    }

	}

	static LoadingDialog start(Context cxt, String msg)
	{
	    return new LoadingDialog(cxt, msg);
	}
    }

    public static void showToastMessage(Context cxt, String aMessage)
    {
	if (cxt == null) { throw new IllegalStateException("Invalid Context!!"); }
	Toast toast = Toast.makeText(cxt, aMessage, Toast.LENGTH_SHORT);

	toast.show();
    }

    /**
     * Uses the shared context, so it throws IllegalStateException until setContext has been
     * called.
     */
    public static void showToastMessage(String aMessage)
    {
	showToastMessage(sCxt, aMessage);
    }

    public static void setListStyle(ListView lv)
    {
	lv.setVerticalFadingEdgeEnabled(true);
	lv.setFadingEdgeLength(6);
	lv.setCacheColorHint(Color.GRAY);
    }

    /**
     * Yes/no dialog that reports the positive button as onQuery(true), the negative as
     * onQuery(false), and a back-key cancel as onCancel; touches outside do not cancel it.
     */
    static class ASQueryDialog
    {
	interface OnQueryListener
	{
	    void onCancel();

	    void onQuery(boolean yes);
	}

	private AlertDialog mDialog;
	private OnQueryListener mQueryListener = null;

	private DialogInterface.OnClickListener mListener = new DialogInterface.OnClickListener()
	{
	    @Override
	    public void onClick(DialogInterface dlg, int which)
	    {
		boolean yes = (which == AlertDialog.BUTTON_POSITIVE);

		if (mQueryListener != null)
		{
		    mQueryListener.onQuery(yes);
		}
	    }
	};

	ASQueryDialog(Context cxt, int iconResId, String title, String info)
	{

	    AlertDialog dialog = new AlertDialog.Builder(cxt).setMessage(info).setIcon(iconResId).setTitle(title)
		    .setPositiveButton(R.string.COMMON_BTN_YES, mListener).setNegativeButton(R.string.COMMON_BTN_NO,
			    mListener).setOnCancelListener(new DialogInterface.OnCancelListener()
		    {
			@Override
			public void onCancel(DialogInterface dlg)
			{
			    if (mQueryListener != null)
			    {
				mQueryListener.onCancel();
			    }
			}

		    }).create();
	    mDialog = dialog;
	    mDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * A null listener leaves the dialog unshown; the listener stays set for later button presses.
	 */
	void query(OnQueryListener l)
	{
	    if (l != null)
	    {
		mQueryListener = l;
		mDialog.show();
	    }
	}
    }

    /**
     * Passes only the first click to onOneClick; later clicks are ignored until unlock is called,
     * so subclasses must call unlock to accept another click.
     */
    static abstract class DoubleProofClickListener implements View.OnClickListener
    {
	private boolean bClicked = false;

	@Override
	public void onClick(View v)
	{
	    if (!bClicked)
	    {
		bClicked = true;
		onOneClick(v);
	    }
	}

	public void unlock()
	{
	    bClicked = false;
	}

	public abstract void onOneClick(View v);
    }

    /**
     * Stopwatch based on System.nanoTime; each completed start-stop pair appends a record to a
     * static list shared by all instances, with ids counting from 0 until clearDebugInfoList
     * resets them.
     */
    static class TimeChecker
    {
	private long startTime = 0;
	private long elapsedTime = 0;

	private boolean bStarted = false;

	private final String descStr;
	private static List<TimeDebugInfo> sTimeDebugList = new ArrayList<TimeDebugInfo>();
	private static int sLastInfoID = 0;

	TimeChecker(String description)
	{
	    descStr = description;
	}

	void start()
	{
	    startTime = System.nanoTime();
	    elapsedTime = 0;
	    bStarted = true;
	}

	void stop()
	{
	    // A stop without a preceding start, or a second stop, records nothing.
	    if (bStarted) // only stop for started
	    {
		bStarted = false;
		elapsedTime = System.nanoTime() - startTime;

		TimeDebugInfo info = new TimeDebugInfo();
		info.id = sLastInfoID++;
		info.description = descStr;
		info.elapsedTime = elapsedTime;
		sTimeDebugList.add(info);
	    }
	}

	/**
	 * Returns -1 while running, 0 if never stopped, and otherwise the last interval in
	 * nanoseconds.
	 */
	long getElaspedTime()
	{
	    return (bStarted) ? -1 : elapsedTime;
	}

	/**
	 * Returns the list object itself, so adapters built on it show records added by later stop
	 * calls.
	 */
	static List<TimeDebugInfo> getDebugInfoList()
	{
	    return sTimeDebugList;
	}

	static void clearDebugInfoList()
	{
	    sTimeDebugList.clear();
	    sLastInfoID = 0;
	}

	static ListAdapter getAdapter(Context cxt)
	{
	    ListAdapter adapter = null;

	    adapter = new ArrayAdapter<TimeDebugInfo>(cxt, R.layout.debug_timeinfo, sTimeDebugList);

	    return adapter;
	}
    }

    static class TimeDebugInfo
    {
	int id;
	String description;
	long elapsedTime;

	@Override
	public String toString()
	{
	    // e.g. id 0, description "load", 1500000 ns gives "ID: 0,DESC: load, time: 1500000".
	    return (new StringBuilder("ID: ").append(id)).append(",DESC: ").append(description).append(", time: ")
		    .append(elapsedTime).toString();
	}
    }
}
