/*
 * Tests the antivirus paths: manual scans started from the main screen, folder scans through
 * AVScanInfoData3, the result screen's delete button, real-time scans of new packages by
 * AVRTSService, the scheduled scan alarm, behaviour checks of requested permissions, and
 * AVEngine3StateMgr's rules for overlapping scans. Packages are faked by writing their bytes to a
 * temporary file and registering a PackageInfo whose sourceDir points at it, so the engine scans
 * that content. Results are read back from started intents, the notification, and the event log
 * through DbWorker; background scans are awaited by polling with sleeps and main-looper idles.
 */
package com.telsarix.msecurity2.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;

import com.telsarix.mobilecommon.AntiVirus.AVBehaviorEngine;
import com.telsarix.mobilecommon.AntiVirus.AVDetectedItem;
import com.telsarix.mobilecommon.AntiVirus.AVEngine3StateMgr;
import com.telsarix.mobilecommon.AntiVirus.AVScanInfoData3;
import com.telsarix.mobilecommon.AntiVirus.AVScanListResult;
import com.telsarix.msecurity2.dbmgr.DbWorker;
import com.telsarix.msecurity2.main.V3MCommService;
import com.telsarix.msecurity2.main.V3MCommon;
import com.telsarix.msecurity2.main.V3MMainUtils;
import com.telsarix.msecurity2.update.InitializingData;
import com.telsarix.mobilecommon.Util.Internal.InternalManager;
import com.telsarix.mobilecommon.Util.PreferenceMgr.PreferenceMgr;
import com.telsarix.msecurity2.main.V3MMainActivity;
import com.telsarix.msecurity2.main.V3MSetScanUpdate;
import com.telsarix.msecurity2.main.V3MSettingActivity;
import com.telsarix.msecurity2.TestApp;
import com.telsarix.v3mobileforalj.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class VirusScanTest {
	/**
	 * The EICAR test string, used as content the engine reports as malware.
	 */
	static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

	/**
	 * Files and folders made here are deleted after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The file holds only the given text, not a real APK; the engine finds it through
	 * applicationInfo.sourceDir, and the permissions feed the behaviour check.
	 */
	private void install(String pkg, String content, String... permissions) throws Exception {
		File apk = tmp.newFile(pkg + ".apk");
		Files.write(apk.toPath(), content.getBytes());
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.requestedPermissions = permissions;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.sourceDir = apk.getPath();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/**
	 * Waits up to 300 × 50 ms (about 15 s) for the activity to start another, removing that
	 * intent; null on timeout.
	 */
	private Intent waitForStart(android.app.Activity activity) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(50);
		}
		return null;
	}

	@Test
	public void scanFromMainScreenListsTheInfectedApps() throws Exception {
		PreferenceMgr prefs = new PreferenceMgr(RuntimeEnvironment.getApplication());
		prefs.setIntValue("License", 1);
		prefs.setIntValue("Registration", 1);
		install("com.example.clean", "a clean app");
		// The string is wrapped in other bytes, so a find must not depend on it being the whole
		// file.
		install("com.example.bad", "header " + EICAR + " trailer");
		install("com.example.pua", "SECURITY-TEST-PUA-MARKER");
		V3MMainActivity main = Robolectric.buildActivity(V3MMainActivity.class).setup().get();
		// Discards the activity the main screen starts on setup, so the next start read is the
		// scan screen.
		shadowOf(main).getNextStartedActivity();
		main.findViewById(R.id.scanBtnBg).performClick();
		Intent scan = shadowOf(main).getNextStartedActivity();

		AVScanDialgActivity dialog = Robolectric.buildActivity(AVScanDialgActivity.class, scan).setup().get();
		Intent result = waitForStart(dialog);
		assertNotNull(result);
		assertEquals(AVScanResultActivity.class.getName(), result.getComponent().getClassName());
		// Two of the three packages are found; the clean one is not.
		ArrayList<AVDetectedItem> found = result.getParcelableArrayListExtra("scanresult");
		assertEquals(2, found.size());
		// the event log records the fast scan (type 0) with its two finds
		String[] log = lastEvent();
		// Column 2 is the scan type (0 for the fast scan), column 4 the number of finds, column 7
		// the result code: 1 here, -8 for a cancelled scan.
		assertEquals("0", log[2]);
		assertEquals("2", log[4]);
		assertEquals("1", log[7]);
	}

	/**
	 * Runs the event-log select and returns the first row of the result, or null while no event is
	 * stored, which lets callers poll for it.
	 */
	private String[] lastEvent() {
		DbWorker db = new DbWorker();
		db.DbProcess(RuntimeEnvironment.getApplication(), V3MCommon.SQLID_AV_SELECT_EVENTLOG, null);
		return db.getResultTable() == null ? null : db.getResultTable()[0];
	}

	/**
	 * startInitData runs first so the engine has its files. The first loadAVEngine result -114
	 * passes as it is; any other result leads to a second call, which must return 0.
	 */
	private AVScanInfoData3 engine() {
		AVScanInfoData3 scanInfo = new AVScanInfoData3(RuntimeEnvironment.getApplication());
		InitializingData.getInstance(RuntimeEnvironment.getApplication()).startInitData();
		assertEquals(0, scanInfo.loadAVEngine() == -114 ? 0 : scanInfo.loadAVEngine());
		return scanInfo;
	}

	@Test
	public void folderScanFindsTwoAndADeletedFindIsGone() throws Exception {
		File folder = tmp.newFolder("sdcard");
		Files.write(new File(folder, "clean.txt").toPath(), "hello".getBytes());
		Files.write(new File(folder, "eicar.com").toPath(), EICAR.getBytes());
		new File(folder, "sub").mkdir();
		Files.write(new File(folder, "sub/marker.bin").toPath(), "xx SECURITY-TEST-PUA-MARKER xx".getBytes());
		AVScanInfoData3 scanInfo = engine();
		// the potentially unwanted marker is found only while "invalid apps" is on in settings
		android.widget.CheckBox invalidApps = Robolectric.buildActivity(V3MSettingActivity.class).setup().get().findViewById(R.id.invalidappOnOff);
		// First pass with invalid apps off expects 1 find, second with it on expects 2; the box is
		// clicked only when its state differs.
		for (int expected : new int[] { 1, 2 }) {
			if (invalidApps.isChecked() != (expected == 2)) {
				invalidApps.performClick();
			}
			// A file found again is not listed twice, so the find list is cleared before each pass
			// or the second pass would miss the EICAR file.
			scanInfo.initMalwareArray();
			// the SD card folder scan of AVScanDialgActivity (mode 7): files only
			AVScanListResult result = scanInfo.scanMalwareBySmartEngine(0, folder.getPath(), scanInfo.getScanScope(),
					RuntimeEnvironment.getApplication(), 7, AVEngine3StateMgr.SDCARD);
			// Three files counted, including the one in sub, so subfolders are scanned.
			assertEquals(3, result.total_cnt);
			assertEquals(expected, scanInfo.getInfectCount());
		}

		// The result screen for mode 7 reads its finds from scanresult_manual.lst, so the finds
		// are saved there first.
		new V3MMainUtils(RuntimeEnvironment.getApplication()).saveArrayToFile(RuntimeEnvironment.getApplication(),
				scanInfo.getMalwareArray(), "scanresult_manual.lst");
		AVScanResultActivity screen = Robolectric.buildActivity(AVScanResultActivity.class,
				new Intent().putExtra("scanmode", 7).putExtra("scancount", 3)).setup().visible().get();
		AVScanResultAdapter adapter = (AVScanResultAdapter) ((ExpandableListView) screen.findViewById(R.id.scanResultList)).getExpandableListAdapter();
		assertEquals(2, adapter.getTotalItemSize());
		String path = adapter.getChild(0, 0).mFilePath;
		View row = adapter.getChildView(0, 0, false, null, null);
		// The row's delete button removes the file from disk and the row from the list; the clean
		// file is untouched.
		row.findViewById(R.id.ImgButtion).performClick();
		assertFalse(new File(path).exists());
		assertEquals(1, adapter.getTotalItemSize());
		assertTrue(new File(folder, "clean.txt").exists());
	}

	@Test
	public void emptyFolderAndUnloadedEngine() throws Exception {
		AVScanInfoData3 scanInfo = engine();
		scanInfo.initMalwareArray();
		// An empty folder gives zero files and zero finds rather than an error.
		AVScanListResult result = scanInfo.scanMalwareBySmartEngine(0, tmp.newFolder("empty").getPath(), 1,
				RuntimeEnvironment.getApplication(), 7, AVEngine3StateMgr.SDCARD);
		assertEquals(0, result.total_cnt);
		assertEquals(0, scanInfo.getInfectCount());
		File eicar = tmp.newFile("eicar.com");
		Files.write(eicar.toPath(), EICAR.getBytes());
		// Scanning one file returns a result the first time and null when the same file is found
		// again.
		assertNotNull(scanInfo.scanMalwareBySmartEngine(eicar.getPath(), null, 1, 1, null));
		assertNull("a file found again is listed once", scanInfo.scanMalwareBySmartEngine(eicar.getPath(), null, 1, 1, null));

		scanInfo.unloadAVEngine();
		// With the engine unloaded a folder scan returns null.
		assertNull(scanInfo.scanMalwareBySmartEngine(0, tmp.getRoot().getPath(), 1, RuntimeEnvironment.getApplication(), 7, AVEngine3StateMgr.SDCARD));
	}

	@Test
	public void cancelledScanIsLoggedAsCancelled() throws Exception {
		PreferenceMgr prefs = new PreferenceMgr(RuntimeEnvironment.getApplication());
		prefs.setIntValue("License", 1);
		prefs.setIntValue("Registration", 1);
		install("com.example.bad", EICAR);
		Robolectric.buildActivity(V3MMainActivity.class).setup();
		// Mode 0 is the fast scan; cancelling must still start the next screen.
		AVScanDialgActivity dialog = Robolectric.buildActivity(AVScanDialgActivity.class, new Intent().putExtra("scanmode", 0)).setup().get();
		dialog.findViewById(R.id.cancelBtn).performClick();
		assertNotNull(waitForStart(dialog));
		// The event is written after the screen starts, so the test polls for it.
		for (int i = 0; i < 100 && lastEvent() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("-8", lastEvent()[7]);
	}

	@Test
	public void installedMalwareIsScannedAndNotified() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		PreferenceMgr prefs = new PreferenceMgr(app);
		prefs.setIntValue("rtsscan", 1);
		InitializingData.getInstance(app).startInitData();
		// Starting the service with V3M_SERVICE_AV_INVALIDAPP_ON with real-time scan on makes it
		// react to package installs.
		V3MCommService service = Robolectric.buildService(V3MCommService.class,
				new Intent().putExtra("serviceType", V3MCommon.V3M_SERVICE_AV_INVALIDAPP_ON)).create().startCommand(0, 1).get();
		install("com.example.bad", EICAR);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:com.example.bad")));
		Intent rts = null;
		for (int i = 0; i < 100 && rts == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			rts = shadowOf(app).getNextStartedService();
			Thread.sleep(50);
		}
		// The install broadcast starts AVRTSService with realtimescan 13.
		assertEquals(13, rts.getIntExtra("realtimescan", -1));
		Robolectric.buildService(AVRTSService.class, rts).create().startCommand(0, 1);
		android.app.Notification notice = shadowOf((android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE))
				.getNotification(V3MCommon.V3M_STATUS_BAR_ID);
		Intent open = shadowOf(notice.contentIntent).getSavedIntent();
		assertEquals(AVRTSResultActivity.class.getName(), open.getComponent().getClassName());
		// The notification's intent carries the finds for the result screen, naming the new
		// package.
		ArrayList<AVDetectedItem> found = open.getParcelableArrayListExtra("scanresult");
		assertEquals("com.example.bad", found.get(0).mPackageName);
		service.onDestroy();
	}
	@Test
	public void scheduledScanSetInSettingsRunsWhenItsAlarmFires() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		TestApp.registered();
		install("com.example.bad", EICAR);
		InitializingData.getInstance(app).startInitData();
		V3MSettingActivity settings = Robolectric.buildActivity(V3MSettingActivity.class).setup().get();
		settings.findViewById(R.id.sscanBtn).performClick();
		V3MSetScanUpdate schedule = Robolectric.buildActivity(V3MSetScanUpdate.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		schedule.findViewById(R.id.scheduleOnOff).performClick();
		schedule.findViewById(R.id.ok_btn).performClick();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(V3MCommon.V3M_SERVICE_AV_SCHEDULE_SCAN_ON, start.getIntExtra("serviceType", -1));
		Robolectric.buildService(V3MCommService.class, start).create().startCommand(0, 1);

		PreferenceMgr prefs = new PreferenceMgr(app);
		// The next run time is stored as a millisecond count in a string.
		long at = Long.parseLong(prefs.getStringValue("schedulescandate", null));
		// a weekly time is placed by the weekday of the date it reads
		java.util.Calendar christmas = new V3MMainUtils(app).getTimeCalendarTime("2026-12-25 14:30");
		assertEquals(java.util.Calendar.FRIDAY, christmas.get(java.util.Calendar.DAY_OF_WEEK));
		assertEquals(2026, christmas.get(java.util.Calendar.YEAR));
		assertEquals(14, christmas.get(java.util.Calendar.HOUR_OF_DAY));
		// The alarm is set for the stored time and repeats every 86,400,000 ms, one day.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		assertEquals(at, alarm.getTriggerAtMs());
		assertEquals(24 * 60 * 60 * 1000L, alarm.getIntervalMs());
		// Firing the alarm runs the scan in the background; the result screen may take up to about
		// 10 s.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent result = null;
		for (int i = 0; i < 200 && result == null; i++) {
			Thread.sleep(50);
			result = shadowOf(app).getNextStartedActivity();
		}
		assertEquals(AVScanResultActivity.class.getName(), result.getComponent().getClassName());
		// the scan ends by logging the event and then storing the last scan time
		for (int i = 0; i < 100 && prefs.getStringValue(V3MCommon.AHN_AV_LAST_SCAN_TIME, null) == null; i++) {
			Thread.sleep(50);
		}
		// Type 3 marks a scheduled scan, and the stored next run moves on by exactly one day.
		assertEquals("3", lastEvent()[2]);
		assertEquals("the next run is a day later", at + 24 * 60 * 60 * 1000L, Long.parseLong(prefs.getStringValue("schedulescandate", null)));
	}

	@Test
	public void behaviourScanTurnedOnInSettingsWarnsOfARiskyNewAppOnly() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		// The singletons would otherwise keep an earlier test's context and loaded signatures.
		TestApp.resetSingletons();
		TestApp.registered();
		InitializingData.getInstance(app).startInitData();
		// the real-time scan service runs from the app's start; the setting turns behaviour scan on in it
		AVRTSService service = Robolectric.buildService(AVRTSService.class).create().get();
		V3MSettingActivity settings = Robolectric.buildActivity(V3MSettingActivity.class).setup().get();
		settings.findViewById(R.id.addRTSBtn).performClick();
		android.app.AlertDialog choices = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// Item 0 of the choices is behaviour scan; the positive button sends realtimescan 4 to the
		// service.
		choices.getListView().performItemClick(null, 0, 0);
		choices.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent on = shadowOf(app).getNextStartedService();
		assertEquals(4, on.getIntExtra("realtimescan", -1));
		// Delivered twice, yet the install below must still raise a single warning.
		service.onStartCommand(on, 0, 1);
		service.onStartCommand(on, 0, 1);

		// Sending and reading SMS plus reading contacts is judged risky, so AVHeuScanView opens,
		// naming the package in heupackage.
		install("com.example.spy", "spy", "android.permission.SEND_SMS", "android.permission.READ_SMS",
				"android.permission.RECEIVE_SMS", "android.permission.READ_CONTACTS");
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:com.example.spy")));
		shadowOf(Looper.getMainLooper()).idle();
		Intent warning = shadowOf(app).getNextStartedActivity();
		assertEquals(AVHeuScanView.class.getName(), warning.getComponent().getClassName());
		assertEquals("com.example.spy", warning.getStringExtra("heupackage"));
		assertNull("turned on twice, it still warns once", shadowOf(app).getNextStartedActivity());

		// An app asking only for INTERNET raises no warning.
		install("com.example.web", "web", "android.permission.INTERNET");
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:com.example.web")));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void behaviourTableLoadsAgainAndATruncatedOneUnloads() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		TestApp.resetSingletons();
		InitializingData.getInstance(app).startInitData();
		AVBehaviorEngine heu = new AVBehaviorEngine(app);
		// Loading gives -800 with a complete table, and a second load reads the same records with
		// the same result.
		assertEquals(-800, heu.loadEngine());
		assertEquals("a second load reads the same records", -800, heu.loadEngine());
		File table = new File(InternalManager.getInternalFilesPath(app, "/files/") + "v3hengine.dat");
		// Cutting the table to its first 40 bytes makes the load return -803.
		Files.write(table.toPath(), java.util.Arrays.copyOf(Files.readAllBytes(table.toPath()), 40));
		assertEquals(-803, heu.loadEngine());
		heu.unloadEngine();
	}

	@Test
	public void scanStatesDecideWhichScanRunsAndWhichIsCancelled() {
		final boolean[] cancelled = new boolean[1];
		// Records whether prepareScan asked the running scan to stop, without a real scan.
		AVScanInfoData3 next = new AVScanInfoData3(RuntimeEnvironment.getApplication()) {
			@Override
			public int cancelScan() {
				cancelled[0] = true;
				return 0;
			}
		};
		// The state manager is static, so each state set here is cleared again before the next
		// step and before later tests.
		AVEngine3StateMgr.setState(AVEngine3StateMgr.FAST);
		// During a fast scan a detail scan is refused, while an app scan may run beside it.
		assertEquals(AVEngine3StateMgr.SCAN_UNAVAILABLE, AVEngine3StateMgr.prepareScan(next, AVEngine3StateMgr.DETAIL));
		assertEquals(AVEngine3StateMgr.SCAN_AVAILABLE, AVEngine3StateMgr.prepareScan(next, AVEngine3StateMgr.APP));
		assertFalse("an app scan runs beside the fast scan", cancelled[0]);
		AVEngine3StateMgr.clearState(AVEngine3StateMgr.FAST);
		AVEngine3StateMgr.setState(AVEngine3StateMgr.RTS);
		// A fast scan takes over from the real-time scan by cancelling it.
		assertEquals(AVEngine3StateMgr.SCAN_AVAILABLE, AVEngine3StateMgr.prepareScan(next, AVEngine3StateMgr.FAST));
		assertTrue("a fast scan takes over from the real-time scan", cancelled[0]);
		AVEngine3StateMgr.clearState(AVEngine3StateMgr.RTS);
		AVEngine3StateMgr.setState(AVEngine3StateMgr.REMOTE_FAST);
		// A remote fast scan blocks a local one.
		assertEquals(AVEngine3StateMgr.SCAN_UNAVAILABLE, AVEngine3StateMgr.prepareScan(next, AVEngine3StateMgr.FAST));
		AVEngine3StateMgr.clearState(AVEngine3StateMgr.REMOTE_FAST);
	}

	@Test
	public void processScanThatCannotLoadTheEngineIsSetAgain() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		TestApp.resetSingletons();
		PreferenceMgr prefs = new PreferenceMgr(app);
		// Real-time scan on at level 0, so creating the service schedules its alarm.
		prefs.setIntValue("rtsscan", 1);
		prefs.setIntValue("rtsscanlevel", 0);
		AVRTSService service = Robolectric.buildService(AVRTSService.class).create().get();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
		// getNextScheduledAlarm also removes that alarm, so the alarm found later must be a new
		// one.
		assertNotNull(alarms.getNextScheduledAlarm());
		// no engine files: the process scan can't load the engine
		service.onStartCommand(new Intent().putExtra("realtimescan", 2), 0, 1);
		// peekNextScheduledAlarm leaves the alarm in place; the loop waits up to about 5 s for the
		// alarm to be set again.
		for (int i = 0; i < 100 && alarms.peekNextScheduledAlarm() == null; i++) {
			Thread.sleep(50);
		}
		assertNotNull(alarms.peekNextScheduledAlarm());
	}
}
