/*
 * Tests the remote commands sent by SMS: turning them on through settings and the password page,
 * how ATCommand parses "#command password message" texts, and the services that follow,
 * ATHomeLockService2 for the lock screen and account removal, and V3MCommService for location jobs
 * and SMS answers (serviceType 26). Setup grants SMS support and default subscription 1, so
 * answers go through that SmsManager, whose shadow records the sent parts and PendingIntents. Each
 * started service is run by hand; lastSmsResult fires the radio's result callback to reach what
 * follows a send, such as the single resend and the reset.
 */
package com.telsarix.msecurity2.antitheft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.app.Application;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telsarix.mobilecommon.Util.PreferenceMgr.PreferenceMgr;
import com.telsarix.msecurity2.TestApp;
import com.telsarix.msecurity2.main.V3MCommService;
import com.telsarix.msecurity2.main.V3MMainActivity;
import com.telsarix.msecurity2.main.V3MSettingActivity;
import com.telsarix.v3mobileforalj.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSubscriptionManager;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AntiTheftTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestApp.registered();
		// Without the messaging feature and a default SMS subscription the app would have no
		// SmsManager to send answers through.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
		ShadowSubscriptionManager.setDefaultSmsSubscriptionId(1);
	}

	/** The next service that the app started, polling while the command's background job runs. */
	private Intent nextService() throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(app).getNextStartedService();
			if (next != null) {
				return next;
			}
			Thread.sleep(50);
		}
		return null;
	}

	/**
	 * Builds and creates the service, delivers the intent with flags 0 and start id 1, and returns
	 * the instance so its fields and stop state can be checked.
	 */
	private static <T extends Service> T run(Class<T> service, Intent intent) {
		return Robolectric.buildService(service, intent).create().startCommand(0, 1).get();
	}

	/** An SMS answer that V3MCommService hands to the radio. */
	private String sentSms(Intent send) {
		assertEquals(26, send.getIntExtra("serviceType", -1));
		run(V3MCommService.class, send);
		ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getSmsManagerForSubscriptionId(1)).getLastSentMultipartTextMessageParams();
		assertEquals("01099990000", sent.getDestinationAddress());
		return String.join("", sent.getParts());
	}

	/**
	 * Types both fields and presses atmainbtn01; the same button later confirms the step shown
	 * after a valid password.
	 */
	private void setPassword(ATMainActivity at, String first, String second) {
		((EditText) at.findViewById(R.id.atmainedit01)).setText(first);
		((EditText) at.findViewById(R.id.atmainedit02)).setText(second);
		at.findViewById(R.id.atmainbtn01).performClick();
	}

	@Test
	public void smsCommandsWorkOnceTurnedOnInSettings() throws Exception {
		V3MSettingActivity settings = Robolectric.buildActivity(V3MSettingActivity.class).setup().get();
		// Turning the commands on asks first; the positive button leads on to the password page.
		settings.findViewById(R.id.atCommandOnOff).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ATMainActivity at = Robolectric.buildActivity(ATMainActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		// Empty fields give DES03, two different passwords DES02, and a matching but two-letter
		// pair DES01.
		setPassword(at, "", "");
		TextView error = (TextView) at.findViewById(R.id.atmaintext07);
		assertEquals(app.getString(R.string.CONF_PASS_STEP_MESG_DES03), error.getText().toString());
		setPassword(at, "abc1", "abc2");
		assertEquals(app.getString(R.string.CONF_PASS_STEP_MESG_DES02), error.getText().toString());
		setPassword(at, "ab", "ab");
		assertEquals(app.getString(R.string.CONF_PASS_STEP_MESG_DES01), error.getText().toString());
		setPassword(at, "abc1", "abc1");
		// A valid password reveals atrlayout02, and a second press of the same button finishes the
		// page.
		assertEquals(View.VISIBLE, at.findViewById(R.id.atrlayout02).getVisibility());
		at.findViewById(R.id.atmainbtn01).performClick();
		assertTrue(at.isFinishing());
		assertEquals(1, new PreferenceMgr(app).getIntValue("atonoff", 0));
		// Turning on starts a service with type 1.
		assertEquals(1, nextService().getIntExtra("serviceType", -1));
		ATTestActivity01 page = Robolectric.buildActivity(ATTestActivity01.class, shadowOf(at).getNextStartedActivity()).setup().get();
		page.findViewById(R.id.attestbtn01).performClick();
		ATTestActivity02 tryIt = Robolectric.buildActivity(ATTestActivity02.class, shadowOf(page).getNextStartedActivity()).setup().get();
		((EditText) tryIt.findViewById(R.id.attestedit201)).setText("#lock abc1");
		tryIt.findViewById(R.id.attestbtn201).performClick();
		assertEquals(app.getString(R.string.REMO_TEST_DES05), ((TextView) tryIt.findViewById(R.id.attesttext202)).getText().toString());

		V3MCommService.Receiver receiver = new V3MCommService.Receiver();
		receiver.onReceive(app, TestApp.sms("01099990000", "#lock abc9"));
		// A wrong password neither starts a service nor sends an answer.
		assertNull("a wrong password is ignored", nextService());

		// The text after the password becomes the lock message; the lock service starts first,
		// then the DES02 answer to the sender.
		receiver.onReceive(app, TestApp.sms("01099990000", "#lock abc1 call me"));
		Intent lock = nextService();
		assertEquals(ATHomeLockService2.class.getName(), lock.getComponent().getClassName());
		assertEquals(app.getString(R.string.REMO_SMS_DES02), sentSms(nextService()));
		ATHomeLockService2 lockService = run(ATHomeLockService2.class, lock);
		// The lock screen the service built is private, so it is read by reflection.
		Field f = ATHomeLockService2.class.getDeclaredField("mLockLayout");
		f.setAccessible(true);
		ATHomeLockLayout screen = (ATHomeLockLayout) f.get(lockService);
		assertEquals(1, new PreferenceMgr(app).getIntValue("atlockstatus", 0));
		((EditText) screen.findViewById(R.id.lockedittext01)).setText("abc2");
		screen.findViewById(R.id.lockbutton01).performClick();
		assertEquals(app.getString(R.string.REMO_LOCK_DES04), ((TextView) screen.findViewById(R.id.locktext03)).getText().toString());
		((EditText) screen.findViewById(R.id.lockedittext01)).setText("abc1");
		screen.findViewById(R.id.lockbutton01).performClick();
		// The right password clears the lock status and the service stops itself.
		assertEquals(0, new PreferenceMgr(app).getIntValue("atlockstatus", 1));
		assertTrue(shadowOf(lockService).isStoppedBySelf());

		LocationManager lm = (LocationManager) app.getSystemService(LocationManager.class);
		// A GPS fix at 37.5, 127.25 that is current, so the locate job can report it.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(37.5);
		here.setLongitude(127.25);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		receiver.onReceive(app, TestApp.sms("01099990000", "#locate abc1"));
		Intent locate = nextService();
		// The locate command starts a type 24 job; only running it produces the answer, DES01
		// filled with latitude then longitude.
		assertEquals(24, locate.getIntExtra("serviceType", -1));
		run(V3MCommService.class, locate);
		assertEquals(String.format(app.getString(R.string.REMO_SMS_COMM_DES01), 37.5, 127.25), sentSms(nextService()));

		AccountManager accounts = AccountManager.get(app);
		shadowOf(accounts).addAccount(new Account("owner@example.com", "com.example"));
		receiver.onReceive(app, TestApp.sms("01099990000", "#remove abc1"));
		Intent remove = nextService();
		// The remove command reuses the lock service, with attype 1.
		assertEquals(1, remove.getIntExtra("attype", -1));
		assertEquals(app.getString(R.string.REMO_SMS_DES05), sentSms(nextService()));
		run(ATHomeLockService2.class, remove);
		// Accounts are removed off the main thread, so the test polls for up to about 5 s.
		for (int i = 0; i < 100 && accounts.getAccounts().length > 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("the accounts are removed with the data", 0, accounts.getAccounts().length);

		DevicePolicyManager admin = (DevicePolicyManager) app.getSystemService(DevicePolicyManager.class);
		// Resetting the phone needs ATAdminReceiver as active admin.
		shadowOf(admin).setActiveAdmin(new ComponentName(app, ATAdminReceiver.class));
		receiver.onReceive(app, TestApp.sms("01099990000", "#kill abc1"));
		assertEquals(app.getString(R.string.REMO_SMS_DES06), sentSms(nextService()));
		// The reset waits for the answer's sent result: zero wipes until RESULT_OK arrives.
		assertEquals("the phone is reset only once the answer has gone", 0, shadowOf(admin).getWipeCalledTimes());
		lastSmsResult(Activity.RESULT_OK);
		assertEquals(1, shadowOf(admin).getWipeCalledTimes());
	}

	/** The radio reports the result of the last message sent: RESULT_OK once it has gone. */
	private void lastSmsResult(int aCode) throws Exception {
		List<PendingIntent> sent = shadowOf(SmsManager.getSmsManagerForSubscriptionId(1)).getLastSentMultipartTextMessageParams().getSentIntents();
		sent.get(sent.size() - 1).send(aCode);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aFailedAnswerGoesAgainOnceAndKillResetsThePhoneAnyway() throws Exception {
		Intent answer = new Intent(app, V3MCommService.class).putExtra("serviceType", 26)
				.putExtra("smsRecvNumber", "01099990000").putExtra("smsMsg", "where");
		// Built directly as a type 26 intent, without any command.
		assertEquals("where", sentSms(answer));
		// A failed send starts the same answer once more; a second failure starts nothing.
		lastSmsResult(SmsManager.RESULT_ERROR_NO_SERVICE);
		assertEquals("where", sentSms(nextService()));
		lastSmsResult(SmsManager.RESULT_ERROR_NO_SERVICE);
		assertNull("sent again only once", nextService());

		// The password and on switch are set directly, skipping the settings pages.
		new ATCommand(app).setPassword("abc1");
		new PreferenceMgr(app).setIntValue("atonoff", 1);
		DevicePolicyManager admin = (DevicePolicyManager) app.getSystemService(DevicePolicyManager.class);
		shadowOf(admin).setActiveAdmin(new ComponentName(app, ATAdminReceiver.class));
		new V3MCommService.Receiver().onReceive(app, TestApp.sms("01099990000", "#kill abc1"));
		sentSms(nextService());
		// Even when its answer fails to send, kill still resets the phone.
		lastSmsResult(SmsManager.RESULT_ERROR_NO_SERVICE);
		assertEquals(1, shadowOf(admin).getWipeCalledTimes());
	}

	@Test
	public void openingTheAppTwiceLeavesTheSimCheckToTheBoot() throws Exception {
		new PreferenceMgr(app).setIntValue("atonoff", 1);
		new PreferenceMgr(app).setIntValue("atsimonoff", 1);
		// The stored SIM serial differs from the phone's, which is what the SIM check reacts to.
		new ATCommand(app).setSimSerialNumber("8982000000000000001");
		shadowOf(app.getSystemService(android.telephony.TelephonyManager.class)).setSimSerialNumber("8982000000000000002");
		// Two launches of the main screen: every started service must be neither an answer nor the
		// lock, and V3MCommService intents are run so anything they start in turn is checked too.
		for (int i = 0; i < 2; i++) {
			Robolectric.buildActivity(V3MMainActivity.class).setup();
			for (Intent started = nextService(); started != null; started = nextService()) {
				assertTrue(started.getIntExtra("serviceType", -1) != 26 && !ATHomeLockService2.class.getName().equals(started.getComponent().getClassName()));
				if (V3MCommService.class.getName().equals(started.getComponent().getClassName())) {
					run(V3MCommService.class, started);
				}
			}
		}
		// The boot broadcast starts V3MCommService; running it finds the other SIM, starts the
		// lock, then a type 24 locate job.
		new V3MCommService.Receiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		run(V3MCommService.class, nextService());
		// a boot with another SIM locks the phone, then reports where it is
		Intent started = nextService();
		assertEquals(ATHomeLockService2.class.getName(), started.getComponent().getClassName());
		assertEquals(24, nextService().getIntExtra("serviceType", -1));
	}

	@Test
	public void mainScreenButtonAsksForTheStoredPasswordBeforeThePasswordPage() {
		new ATCommand(app).setPassword("abc1");
		V3MMainActivity main = Robolectric.buildActivity(V3MMainActivity.class).setup().get();
		// Drops the activity the main screen starts on setup, so the next start read comes from
		// the button.
		shadowOf(main).getNextStartedActivity();
		main.findViewById(R.id.antiTheftBtnBg).performClick();
		V3MSettingActivity settings = Robolectric.buildActivity(V3MSettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// Before each try nothing has been started: the wrong password opens nothing, the right
		// one opens the password page.
		for (String typed : new String[] { "abc9", "abc1" }) {
			assertNull(shadowOf(settings).getNextStartedActivity());
			AlertDialog check = (AlertDialog) ShadowDialog.getLatestDialog();
			((EditText) check.findViewById(R.id.dialogcheckpwdedit01)).setText(typed);
			check.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The error line keeps DES04 from the wrong try.
		TextView refused = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogcheckpwdtext01);
		assertEquals(app.getString(R.string.REMO_LOCK_DES04), refused.getText().toString());
		assertEquals(ATMainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void commandsAreParsedFromTheMessage() {
		ATCommand command = new ATCommand(app);
		// Every check returns -1 until a password is stored.
		assertEquals("no password is set yet", -1, command.checkCommand("#lock abc1"));
		command.setPassword("abc1");
		// -1 without the leading "#", without a password, or for an unknown command; -2 for a
		// known command with a wrong password.
		assertEquals(-1, command.checkCommand("lock abc1"));
		assertEquals(-1, command.checkCommand("#lock"));
		assertEquals(-1, command.checkCommand("#open abc1"));
		assertEquals(-2, command.checkCommand("#lock abc2"));
		// Commands match regardless of case and the trailing CR LF is trimmed; lock is index 0,
		// and the text after the password is its message.
		assertEquals(2, command.checkCommand("#LOCK abc1 call 555 now\r\n"));
		assertEquals(0, command.getCurrentCommandIndex());
		assertEquals("call 555 now", command.getMessage());
		// A failed check keeps the user message from the last accepted lock.
		assertEquals(-2, command.checkCommand("#lock abc2 pay me"));
		assertEquals("a wrong password leaves the lock message", "call 555 now", command.getUserMessage());
		// Kill is index 3 and carries no message.
		assertEquals(2, command.checkCommand("#kill abc1"));
		assertEquals(3, command.getCurrentCommandIndex());
		assertNull(command.getMessage());
	}
}
