/*
 * Drives the spam blocker end to end under Robolectric: the screens that add blocked numbers and
 * keywords, the ASPolicyManager cache over its database, ASSpamFilter's checks, and
 * V3MCommService.Receiver handling incoming texts and ringing calls. Every test starts with the
 * static manager cleared and the user marked as registered, so screens open past the licence check
 * and policies come fresh from the database. List adapters fill on a worker thread and dialog
 * buttons post their work, so the helpers idle the main looper by hand and poll for rows. The
 * blocked-log queries, by type, then show what the filter stored.
 */
package com.telsarix.msecurity2.antispam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.telsarix.mobilecommon.Util.PreferenceMgr.PreferenceMgr;
import com.telsarix.msecurity2.TestApp;
import com.telsarix.msecurity2.main.V3MCommService;
import com.telsarix.msecurity2.main.V3MMainActivity;
import com.telsarix.v3mobileforalj.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AntispamTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Clearing the static instance makes getInst build a new manager for this test instead of
		// reusing the one a previous test left behind.
		ASPolicyManager.inst = null;
		// Without the licence and registration flags the feature screens would not be reached.
		TestApp.registered();
	}

	/**
	 * Fills the latest dialog's antispam_edit field, presses its positive button and runs the
	 * posted main-looper work. It returns the dialog so callers can check whether it stayed open
	 * and which error it shows; the latest dialog must be an AlertDialog holding that field.
	 */
	private static AlertDialog enter(String text) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.antispam_edit)).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	/**
	 * Polls up to 100 times, 50 ms apart (about 5 s), idling the main looper each round so rows
	 * posted from the worker thread reach the adapter; the final assert reports the last count
	 * seen if it never matched.
	 */
	private static void waitForRows(ListView list, int count) throws InterruptedException {
		for (int i = 0; i < 100 && list.getAdapter().getCount() != count; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(count, list.getAdapter().getCount());
	}

	@Test
	public void numbersAndKeywordAddedByTheUserBlockTheirMessages() throws Exception {
		V3MMainActivity main = Robolectric.buildActivity(V3MMainActivity.class).setup().get();
		main.findViewById(R.id.antiSpamBtnBg).performClick();
		// getNextStartedActivity removes the intent it returns, so later checks on this activity
		// see only newer starts.
		assertEquals(ASPolicyTabActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		ASNumberListActivity numbers = Robolectric.buildActivity(ASNumberListActivity.class).setup().get();
		numbers.findViewById(R.id.antispam_add).performClick();
		// The add screen is built from the intent the list started, so it receives whatever extras
		// the list passes.
		ASNumberAddActivity add = Robolectric.buildActivity(ASNumberAddActivity.class, shadowOf(numbers).getNextStartedActivity()).setup().get();
		add.findViewById(R.id.addbtn_inperson).performClick();
		// " - " holds no digits, so it counts as an empty number: the error shows and the dialog
		// stays open.
		AlertDialog dialog = enter(" - ");
		assertTrue("an empty number is refused and the dialog stays", dialog.isShowing());
		assertEquals(app.getString(R.string.SPAM_NUMB_ADD_INPU_DES04), ((TextView) dialog.findViewById(R.id.antispam_errmsg)).getText().toString());
		// Dashes are accepted in a typed number and the dialog closes on success.
		assertFalse(enter("010-1234-5678").isShowing());
		add.findViewById(R.id.addbtn_inperson).performClick();
		enter("0105550000");
		// Both typed numbers must be rows of the add screen before btn_add saves them and finishes
		// it.
		waitForRows((ListView) add.findViewById(android.R.id.list), 2);
		add.findViewById(R.id.btn_add).performClick();
		assertTrue(add.isFinishing());

		ASKeywordListActivity keywords = Robolectric.buildActivity(ASKeywordListActivity.class).setup().get();
		keywords.findViewById(R.id.antispam_add).performClick();
		enter("lottery");
		// A new list screen reads the saved numbers back from the database, proving btn_add stored
		// both.
		numbers = Robolectric.buildActivity(ASNumberListActivity.class).setup().get();
		waitForRows(numbers.getListView(), 2);

		// Blocking and alerting are off by default; both are turned on before any message arrives.
		new PreferenceMgr(app).setIntValue("antispamblock", 1);
		new PreferenceMgr(app).setIntValue("antispamalert", 1);
		V3MCommService.Receiver receiver = new V3MCommService.Receiver();
		// The first text comes from a blocked number, the second from an unknown number but holds
		// the keyword, the third matches neither and must not be logged.
		receiver.onReceive(app, TestApp.sms("01012345678", "hello"));
		receiver.onReceive(app, TestApp.sms("01077778888", "you won the lottery"));
		receiver.onReceive(app, TestApp.sms("01077778888", "see you at noon"));

		List<ASDBWrapper.SpamLogItem> log = ASDBWrapper.queryBlockedLog(app, ASSpamFilter.BLOCKLISTTYPE_ALL);
		// Two entries, and the later message comes first: index 0 is the keyword block, index 1
		// the number block.
		assertEquals(2, log.size());
		assertEquals("you won the lottery", log.get(0).getMessage());
		assertEquals("01012345678", log.get(1).getPhoneNumber());
		assertEquals(1, ASDBWrapper.queryBlockedLog(app, ASSpamFilter.BLOCKLISTTYPE_KEYWORD).size());
		assertEquals("hello", ASDBWrapper.queryBlockedLog(app, ASSpamFilter.BLOCKLISTTYPE_PHONENUMBER).get(0).getMessage());

		NotificationManager notices = (NotificationManager) app.getSystemService(NotificationManager.class);
		// Notification id 1 is the alert for blocked messages; its PendingIntent must open the
		// policy tabs.
		assertEquals(ASPolicyTabActivity.class.getName(),
				shadowOf(shadowOf(notices).getNotification(1).contentIntent).getSavedIntent().getComponent().getClassName());
		main = Robolectric.buildActivity(V3MMainActivity.class).setup().get();
		TextView count = (TextView) main.findViewById(R.id.newSpamCountBtn);
		// The main screen's badge counts the two new blocks.
		assertEquals("2", count.getText().toString());
		ASLogListActivity logTab = Robolectric.buildActivity(ASLogListActivity.class).setup().get();
		waitForRows(logTab.getListView(), 2);

		// the menu's filter shows the keyword blocks only, and "Delete all" clears only those
		org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(logTab);
		logTab.onCreateOptionsMenu(menu);
		logTab.onOptionsItemSelected(menu.getItem(0));
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, ASSpamFilter.BLOCKLISTTYPE_KEYWORD, 0);
		waitForRows(logTab.getListView(), 1);
		ASDBWrapper.SpamLogItem shown = (ASDBWrapper.SpamLogItem) logTab.getListView().getAdapter().getItem(0);
		assertEquals("you won the lottery", shown.getMessage());
		// The time reads like "2024-01-05 PM 3:07": year-month-day, the AM/PM marker, then an hour
		// without a leading zero.
		assertTrue(shown.getTime(), shown.getTime().matches("\\d{4}-\\d\\d-\\d\\d (AM|PM) \\d+:\\d\\d"));
		// Delete all under the keyword filter removes only keyword blocks, leaving the number
		// block.
		logTab.findViewById(R.id.antispam_delete_all).performClick();
		log = ASDBWrapper.queryBlockedLog(app, ASSpamFilter.BLOCKLISTTYPE_ALL);
		assertEquals(1, log.size());
		assertEquals("hello", log.get(0).getMessage());
		// Counts live threads named ASAbstractAdapter: every list screen built above shares a
		// single worker.
		assertEquals("the lists opened share one worker thread", 1,
				Thread.getAllStackTraces().keySet().stream().filter(t -> "ASAbstractAdapter".equals(t.getName())).count());
	}
	@Test
	public void policyRulesDecideByBlockTypeSettingAndInput() throws Exception {
		ASPolicyManager pm = ASPolicyManager.getInst(app);
		// One number blocks only calls, the other only texts; the block type decides which policy
		// each matches.
		assertTrue(pm.addPhoneNumberPolicy(ASSpamFilter.PHONENUMBER_BLOCKTYPE_CALL, "0101"));
		assertTrue(pm.addPhoneNumberPolicy(ASSpamFilter.PHONENUMBER_BLOCKTYPE_SMS, "0102"));
		// Nothing added yet, so the keyword list starts empty.
		assertTrue(pm.getKeywordPolicy().isEmpty());
		assertTrue(pm.addKeywordPolicy("free"));
		assertTrue(pm.matchPolicy("0101", ASSpamFilter.BLOCKPOLICY_CALL_PHONENUMBER));
		assertFalse(pm.matchPolicy("0101", ASSpamFilter.BLOCKPOLICY_SMS_PHONENUMBER));
		assertFalse(pm.matchPolicy("0102", ASSpamFilter.BLOCKPOLICY_CALL_PHONENUMBER));
		assertTrue(pm.matchPolicy("0102", ASSpamFilter.BLOCKPOLICY_SMS_PHONENUMBER));
		// Type 0 lies outside 1 to 3, so the change is refused and 0101 stays a call block.
		assertFalse("a number's block type must be 1 to 3", pm.modifyPhoneNumberPolicy("0101", "0103", 0));
		// Renaming to 0103 with call-and-text blocking: 0103 then matches for texts, and the old
		// number no longer matches at all.
		assertTrue(pm.modifyPhoneNumberPolicy("0101", "0103", ASSpamFilter.PHONENUMBER_BLOCKTYPE_CALL_SMS));
		assertTrue(pm.matchPolicy("0103", ASSpamFilter.BLOCKPOLICY_SMS_PHONENUMBER));
		assertFalse(pm.matchPolicy("0101", ASSpamFilter.BLOCKPOLICY_CALL_PHONENUMBER));

		PreferenceMgr prefs = new PreferenceMgr(app);
		// With the special-character and vacant-number options off, "f-r-e-e" does not match
		// "free" and a text without a sender passes.
		assertFalse(ASSpamFilter.checkSpam(app, "0109", "f-r-e-e gift"));
		assertFalse(ASSpamFilter.checkSpam(app, "", "hi"));
		prefs.setIntValue("antispamspecial", 1);
		prefs.setIntValue("antispamblockvacantnumber", 1);
		assertTrue("special characters are dropped before the keyword match", ASSpamFilter.checkSpam(app, "0109", "f-r-e-e gift"));
		assertTrue("a message without a number is blocked when vacant numbers are", ASSpamFilter.checkSpam(app, "", "hi"));

		ASKeywordListActivity keywords = Robolectric.buildActivity(ASKeywordListActivity.class).setup().get();
		assertEquals("No blocked keywords.", ((TextView) keywords.findViewById(android.R.id.empty)).getText().toString());
		// The settings screen keeps spamOnOff hidden.
		assertFalse("from API 19 spam blocking has no box in settings",
				Robolectric.buildActivity(com.telsarix.msecurity2.main.V3MSettingActivity.class).setup().get().findViewById(R.id.spamOnOff).isShown());
		keywords.findViewById(R.id.antispam_add).performClick();
		// A one-letter keyword is refused with DES02, shown in the dialog's error line.
		AlertDialog dialog = enter("x");
		assertEquals(app.getString(R.string.SPAM_KEYW_ADD_DES02), ((TextView) dialog.findViewById(R.id.antispam_errmsg)).getText().toString());
		// A keyword already stored is refused with DES03, so the list still holds one.
		enter("free");
		assertEquals(app.getString(R.string.SPAM_KEYW_ADD_DES03), ((TextView) dialog.findViewById(R.id.antispam_errmsg)).getText().toString());
		assertEquals(1, pm.getKeywordPolicy().size());
	}

	/**
	 * Each call gives a new manager whose cache no read has filled yet, so every write below runs
	 * against an unloaded cache.
	 */
	private ASPolicyManager fresh() {
		ASPolicyManager.inst = null;
		return ASPolicyManager.getInst(app);
	}

	@Test
	public void writesBeforeAnyReadKeepTheCacheInStep() {
		// The "%" in the keyword must survive being stored and matched for the later edit and
		// delete.
		assertTrue(fresh().addKeywordPolicy("100%sale"));
		assertTrue(fresh().modifyKeywordPolicy("100%sale", "50%sale"));
		// Reads the database directly, bypassing any cache: only the edited keyword is left.
		assertEquals(List.of("50%sale"), ASDBWrapper.queryKeywordPolicy(app));
		assertTrue(fresh().addPhoneNumberPolicy(ASSpamFilter.PHONENUMBER_BLOCKTYPE_SMS, "0101"));
		assertTrue(fresh().modifyPhoneNumberPolicy("0101", "0103", ASSpamFilter.PHONENUMBER_BLOCKTYPE_CALL));
		ASPolicyManager pm = fresh();
		// Type 0 deletes a number policy; afterwards 0103 no longer matches for calls.
		assertTrue(pm.deletePolicy(0, "0103"));
		assertFalse(pm.matchPolicy("0103", ASSpamFilter.BLOCKPOLICY_CALL_PHONENUMBER));
		pm = fresh();
		// Type 2 deletes a keyword policy; the add after it must leave "free" as the only keyword.
		assertTrue(pm.deletePolicy(2, "50%sale"));
		assertTrue(pm.addKeywordPolicy("free"));
		assertEquals(List.of("free"), pm.getKeywordPolicy());

		// a database that can't be opened refuses the write
		app.getDatabasePath("v3m20.db").delete();
		app.getDatabasePath("v3m20.db").mkdirs();
		assertFalse(fresh().addKeywordPolicy("gift"));
	}

	@Test
	public void aRingingCallFromABlockedNumberIsMatched() {
		ASPolicyManager.getInst(app).addPhoneNumberPolicy(ASSpamFilter.PHONENUMBER_BLOCKTYPE_CALL, "0101");
		new PreferenceMgr(app).setIntValue("antispamblock", 1);
		// The same intent is reused: the second putExtra replaces the first incoming number.
		Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
		// 0102 is not blocked, so only the call from 0101 counts.
		new V3MCommService.Receiver().onReceive(app, ringing.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "0102"));
		new V3MCommService.Receiver().onReceive(app, ringing.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "0101"));
		// counted once; the host has no call in progress for TelecomManager to end, so nothing is logged
		assertEquals(1, new PreferenceMgr(app).getIntValue("antispam_count", 0));
	}
	/** The phone's call log, holding one incoming call. */
	public static class CallLogProvider extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor calls = new MatrixCursor(projection);
			calls.addRow(new Object[] { CallLog.Calls.INCOMING_TYPE, "01033334444", System.currentTimeMillis(), 30 });
			return calls;
		}

		/**
		 * Only query is used; the other operations do nothing.
		 */
		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void aNumberPickedFromTheCallLogIsAdded() throws Exception {
		// Registered under the call-log authority, so the app's call-log queries reach this
		// provider.
		Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
		ActivityController<ASNumberAddActivity> add = Robolectric.buildActivity(ASNumberAddActivity.class).setup();
		add.get().findViewById(R.id.addbtn_calllog).performClick();
		// The picker is started for a result; its intent is reused when the result is delivered
		// back.
		Intent pick = shadowOf(add.get()).getNextStartedActivityForResult().intent;
		ASNumberAddFromDBActivity fromLog = Robolectric.buildActivity(ASNumberAddFromDBActivity.class, pick).setup().get();
		ListView list = fromLog.getListView();
		waitForRows(list, 1);
		((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.antispam_check)).setChecked(true);
		fromLog.findViewById(R.id.btn_add).performClick();
		// Pausing, delivering RESULT_OK and resuming mimic the return from the picker, so the add
		// screen reloads its list.
		add.pause();
		shadowOf(add.get()).receiveResult(pick, Activity.RESULT_OK, null);
		add.resume();
		waitForRows((ListView) add.get().findViewById(android.R.id.list), 1);
		add.get().findViewById(R.id.btn_add).performClick();
		// After btn_add the picked number is stored as a blocked number.
		assertTrue(ASPolicyManager.isNumberDuplicate(app, "01033334444"));
	}
}
