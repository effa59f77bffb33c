/*
 * Robolectric tests that drive the app's registration and update screens against StubServer, which
 * listens on loopback, or against nothing for the server-down cases. The licence endpoints of
 * StubServer always refuse, so these tests check how each screen reports a refusal or a failed
 * connection. Helpers start the server, run a screen's background work by idling the main looper,
 * and read the latest dialog's message. The engine file tests write two signature files into the
 * folder the server serves, then list, download and load them through UpdateManager and
 * SmartUpdateMgr. Each test that needs the server starts it before building activities, and the
 * server is stopped after every test.
 */
package com.telsarix.msecurity2.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.telsarix.mobilecommon.AntiVirus.AVEngInterface;
import com.telsarix.mobilecommon.AntiVirus.AVScanInfoData3;
import com.telsarix.mobilecommon.UpdateMgmt.EngineUpdate.UpdateFileInfo;
import com.telsarix.mobilecommon.UpdateMgmt.EngineUpdate.UpdateManager;
import com.telsarix.mobilecommon.Util.PreferenceMgr.PreferenceMgr;
import com.telsarix.msecurity2.TestApp;
import com.telsarix.msecurity2.dbmgr.DbWorker;
import com.telsarix.msecurity2.main.V3MCommon;
import com.telsarix.msecurity2.main.V3MMainActivity;
import com.telsarix.msecurity2.regmgr.V3MRegistActivity;
import com.telsarix.v3mobileforalj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RegistrationUpdateTest {
	/**
	 * TemporaryFolder gives each test fresh folders and deletes them afterwards, so files served
	 * in one test never reach another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private StubServer server;
	/**
	 * Taken once per test instance and shared by the preference, string and broadcast calls below.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void reset() throws Exception {
		// Runs before each test, ahead of any activity being built.
		TestApp.resetSingletons();
	}

	@After
	public void stopServer() {
		// Only some tests start a server; the server-down tests leave this null.
		if (server != null) {
			server.stop();
		}
	}

	private void startServer() throws Exception {
		// The folder is new and empty, so these tests only use the licence endpoints, and each of
		// those answers with a refusal.
		server = new StubServer(18617, tmp.newFolder("update"));
	}

	/** Runs the screen's background task until it finishes or shows a dialog. */
	private void runUntil(ActivityController<? extends Activity> screen) throws InterruptedException {
		// Sleeps at most 200 times 25 ms, about five seconds. It stops once the activity is
		// finishing or an alert dialog other than a ProgressDialog is showing. ProgressDialog is
		// itself an AlertDialog, so a progress dialog alone does not end the wait.
		for (int i = 0; i < 200 && !screen.get().isFinishing()
				&& (ShadowAlertDialog.getLatestAlertDialog() == null || ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
	}

	private String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A missing dialog fails the test here, not with a null message.
		assertNotNull(dialog);
		return shadowOf(dialog).getMessage().toString();
	}

	private Intent firstRunToRegistration() throws Exception {
		// The app starts with the "License" preference set to 1; the main screen must then launch
		// the update screen with patchupdate 4.
		new PreferenceMgr(app).setIntValue("License", 1);
		ActivityController<V3MMainActivity> main = Robolectric.buildActivity(V3MMainActivity.class).setup();
		Intent auth = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(4, auth.getIntExtra("patchupdate", -1));
		ActivityController<V3MSUpdateActivity> firstAuth = Robolectric.buildActivity(V3MSUpdateActivity.class, auth).setup();
		runUntil(firstAuth);
		// Feeds the update screen's own result back to the main screen, which must then open
		// registration in view mode 0.
		shadowOf(main.get()).receiveResult(auth, Activity.RESULT_OK, shadowOf(firstAuth.get()).getResultIntent());
		Intent regist = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(V3MRegistActivity.class.getName(), regist.getComponent().getClassName());
		assertEquals(0, regist.getIntExtra("v3mRegistViewMode", -1));
		return regist;
	}

	@Test
	public void firstRunTrialRegistrationIsRefused() throws Exception {
		startServer();
		Intent regist = firstRunToRegistration();
		ActivityController<V3MRegistActivity> screen = Robolectric.buildActivity(V3MRegistActivity.class, regist).setup();
		screen.get().findViewById(R.id.trialTopButton).performClick();
		runUntil(screen);
		assertEquals(app.getString(R.string.KEY_MESG_DES03), dialogMessage());
		assertEquals(0, new PreferenceMgr(app).getIntValue("Registration", 0));
	}

	@Test
	public void registrationWithTheServerDownEndsInItsError() throws Exception {
		// No server is started, so nothing answers and the screen shows its error with code -1.
		Intent regist = firstRunToRegistration();
		ActivityController<V3MRegistActivity> screen = Robolectric.buildActivity(V3MRegistActivity.class, regist).setup();
		screen.get().findViewById(R.id.trialTopButton).performClick();
		runUntil(screen);
		assertEquals(String.format(app.getString(R.string.REGI_ERRO_MESG_DES01), -1), dialogMessage());
	}

	private static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	@Test
	public void serialFormShowsItsTextsAndNamesTheWrongField() {
		// Built straight from an intent, without the main screen or a server, because only local
		// form checks run.
		V3MRegistActivity screen = Robolectric.buildActivity(V3MRegistActivity.class, new Intent().putExtra("v3mRegistViewMode", 0)).setup().get();
		assertEquals(app.getString(R.string.TRIAL_REGI_DES02), ((TextView) screen.findViewById(R.id.trialMiddleTitleText2)).getText().toString());
		screen.findViewById(R.id.trialBottomRightButton).performClick();
		TextView register = (TextView) screen.findViewById(R.id.userinfoButton);
		assertEquals("Register", register.getText().toString());
		type(screen, R.id.userinfoUserMailEdit, "taro@example.com");
		type(screen, R.id.userinfoUserConfEdit, "jiro@example.com");
		register.performClick();
		// Mismatched addresses are caught first; only after they match does the name check produce
		// its own toast.
		assertEquals("The e-mail addresses do not match.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		type(screen, R.id.userinfoUserConfEdit, "taro@example.com");
		type(screen, R.id.userinfoUserNameEditLeft, "Ta#ro");
		register.performClick();
		assertEquals("The name may not contain special characters.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void updateIsRefusedByTheLicenceSide() throws Exception {
		startServer();
		TestApp.registered();
		V3MMainActivity main = Robolectric.buildActivity(V3MMainActivity.class).setup().get();
		// Discards whatever the main screen started during setup, so the next read gets the
		// activity started by the update button.
		shadowOf(main).getNextStartedActivity();
		main.findViewById(R.id.updateBtnBg).performClick();
		Intent update = shadowOf(main).getNextStartedActivity();
		ActivityController<V3MSUpdateActivity> screen = Robolectric.buildActivity(V3MSUpdateActivity.class, update).setup();
		// on a mobile network the user allows the update once
		screen.get().findViewById(R.id.one3gBtn).performClick();
		runUntil(screen);
		Intent result = shadowOf(screen.get()).getResultIntent();
		// The update screen's result carries -9 under "licensecheck" when the licence side
		// refuses.
		assertEquals(-9, result.getIntExtra("licensecheck", 0));
		shadowOf(main).receiveResult(update, Activity.RESULT_OK, result);
		// the refusal sends the user to registration, and leaving it leaves the app
		Intent regist = shadowOf(main).getNextStartedActivity();
		assertEquals(V3MRegistActivity.class.getName(), regist.getComponent().getClassName());
		// Cancelling registration, with no data, must make the main screen finish.
		shadowOf(main).receiveResult(regist, Activity.RESULT_CANCELED, null);
		assertEquals(true, main.isFinishing());
	}

	@Test
	public void updateWithTheServerDownEndsInItsError() throws Exception {
		TestApp.registered();
		Robolectric.buildActivity(V3MMainActivity.class).setup();
		ActivityController<V3MSUpdateActivity> screen = Robolectric.buildActivity(V3MSUpdateActivity.class,
				new Intent().putExtra("patchupdate", 1)).setup();
		screen.get().findViewById(R.id.one3gBtn).performClick();
		runUntil(screen);
		// no answer from the licence side: the auth request fails (-1)
		assertEquals(String.format(app.getString(R.string.UPDT_ERRO_MESG_DES01), -1), dialogMessage());
	}

	private File signatures(File folder, String version, String pattern) throws Exception {
		// Writes a name list with three id|number|name lines; the data file's pattern line uses id
		// 3, which matches the name the scan expects.
		Files.write(new File(folder, "v3mobilen.v3d").toPath(), "1|1|Test-File.EICAR\n2|4|Test-PUA.Marker\n3|1|Test-New.Signature\n".getBytes());
		File data = new File(folder, "v3mobiled.v3d");
		// The pattern's bytes are written as hex of an unsigned number, so "AB" becomes 4142.
		Files.write(data.toPath(), ("VERSION=" + version + "\n3|" + String.format("%x", new java.math.BigInteger(1, pattern.getBytes())) + "\n").getBytes());
		return data;
	}

	@Test
	public void newEngineFilesAreDownloadedCheckedAndRefreshedIntoTheEngine() throws Exception {
		File folder = tmp.newFolder("files");
		// The server serves this folder, so both signature files appear in its index.
		server = new StubServer(18617, folder);
		signatures(folder, "2026.12.20.01", "SECURITY-TEST-NEW-SIGNATURE");
		Robolectric.buildActivity(V3MMainActivity.class).setup();
		UpdateManager files = new UpdateManager(app);
		files.initUpdateManager(UpdateValue.AHNUI_SECTION_ST, UpdateValue.PRVIATE_UPDATE_DIR);
		ArrayList<UpdateFileInfo> list = new ArrayList<UpdateFileInfo>();
		// Both files are new to the app, so the list holds exactly these two.
		assertEquals(0, files.getUpdateFileList("http://127.0.0.1:18617/update/", list));
		assertEquals(2, list.size());
		SmartUpdateMgr update = SmartUpdateMgr.getInstance(app);
		for (UpdateFileInfo file : list) {
			assertEquals(0, update.downloadUpdateFile(file));
		}
		// After the refresh, the engine must report the version from the data file's VERSION line.
		assertEquals(0, update.reflashAVEngineFile(10));
		assertEquals("2026.12.20.01", new AVEngInterface().getSignatureVersion());
		File probe = tmp.newFile("probe.bin");
		Files.write(probe.toPath(), "xx SECURITY-TEST-NEW-SIGNATURE xx".getBytes());
		// The probe contains the pattern text, so the scan must find the name listed under id 3.
		assertEquals("Test-New.Signature", new AVScanInfoData3(app).scanMalwareBySmartEngine(probe.getPath(), null, 1, 1, null).mMalwareName);

		// nothing new on the server
		list.clear();
		// The second listing runs after the download, so both files already count as current.
		assertEquals(0, files.getUpdateFileList("http://127.0.0.1:18617/update/", list));
		assertEquals(0, list.size());
	}

	@Test
	public void aFileThatDoesNotMatchItsCrcIsCaught() throws Exception {
		File folder = tmp.newFolder("files");
		server = new StubServer(18617, folder);
		File data = signatures(folder, "2026.12.20.01", "SECURITY-TEST-NEW-SIGNATURE");
		Robolectric.buildActivity(V3MMainActivity.class).setup();
		UpdateManager files = new UpdateManager(app);
		files.initUpdateManager(UpdateValue.AHNUI_SECTION_ST, UpdateValue.PRVIATE_UPDATE_DIR);
		ArrayList<UpdateFileInfo> list = new ArrayList<UpdateFileInfo>();
		files.getUpdateFileList("http://127.0.0.1:18617/update/", list);
		// the file changes on the server after the list was read, keeping its size
		signatures(folder, "2026.12.20.02", "SECURITY-TEST-NEW-SIGNATURX");
		// Picks the data file's entry by name, since the test does not rely on the list's order.
		UpdateFileInfo changed = list.get(0).getFileName().equals(data.getName()) ? list.get(0) : list.get(1);
		assertEquals(UpdateError.V3M_HTTP_CRC_CHECK_ERR, SmartUpdateMgr.getInstance(app).downloadUpdateFile(changed));
	}

	@Test
	public void scheduledUpdateIsRefusedAndLogged() throws Exception {
		startServer();
		TestApp.registered();
		Robolectric.buildActivity(V3MMainActivity.class).setup();
		PreferenceMgr prefs = new PreferenceMgr(app);
		// Schedule preferences are set, with the date as the current time in milliseconds, before
		// the broadcast goes straight to V3MSUpdateReceiver.
		prefs.setIntValue("scheduleupdate", 1);
		prefs.setStringValue("scheduleupdatedate", String.valueOf(System.currentTimeMillis()));
		prefs.setIntValue("setnetsupdate", 1);
		app.sendBroadcast(new Intent(app, V3MSUpdateReceiver.class));
		// Idling the main looper delivers the broadcast.
		shadowOf(Looper.getMainLooper()).idle();
		DbWorker db = new DbWorker();
		// With | both sides run, so the query runs on every pass before its table is checked;
		// polling stops when the query succeeds with a table or after 200 tries.
		for (int i = 0; i < 200 && !db.DbProcess(app, V3MCommon.SQLID_AV_SELECT_EVENTLOG, null) | db.getResultTable() == null; i++) {
			Thread.sleep(25);
		}
		String[] event = db.getResultTable()[0];
		assertEquals("6", event[2]);
		// The logged event keeps the same -9 that the manual update's result carries as
		// "licensecheck".
		assertEquals("-9", event[7]);
	}
}
