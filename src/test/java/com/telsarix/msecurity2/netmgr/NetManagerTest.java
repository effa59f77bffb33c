/*
 * Tests the network manager's traffic monitor and Wi-Fi access check. Each test starts registered
 * with a settings screen open; its switches start V3MCommService with a serviceType extra, and the
 * test starts that service by hand because Robolectric only records the intent. Traffic comes from
 * ShadowTrafficStats, and a Wi-Fi connection is simulated by a network-state broadcast, which
 * should open netManagerDialog, where a choice is tapped by its label. Results are read from the
 * netManagerActivity tabs and from a DbWorker query.
 */
package com.telsarix.msecurity2.netmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.telsarix.mobilecommon.Util.PreferenceMgr.PreferenceMgr;
import com.telsarix.msecurity2.TestApp;
import com.telsarix.msecurity2.main.V3MCommService;
import com.telsarix.msecurity2.main.V3MSettingActivity;
import com.telsarix.v3mobileforalj.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class NetManagerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private V3MSettingActivity settings;

	@Before
	public void setUp() {
		TestApp.registered();
		settings = Robolectric.buildActivity(V3MSettingActivity.class).setup().get();
	}

	/**
	 * Polls up to 100 times, 50 ms apart, running main-looper tasks each time; unlike an assertion
	 * it just returns on timeout, so callers check the result themselves.
	 */
	private void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * The shadow has only mobile and total counters, so Wi-Fi bytes are set as the part of the
	 * total beyond mobile; traffic(1000, 500, 7000, 3000) sets total rx 8000 and tx 3500.
	 */
	private static void traffic(int mobileRx, int mobileTx, int wifiRx, int wifiTx) {
		ShadowTrafficStats.setMobileRxBytes(mobileRx);
		ShadowTrafficStats.setMobileTxBytes(mobileTx);
		ShadowTrafficStats.setTotalRxBytes(mobileRx + wifiRx);
		ShadowTrafficStats.setTotalTxBytes(mobileTx + wifiTx);
	}

	/**
	 * Also delivers window focus, which setup alone does not send.
	 */
	private netManagerActivity openScreen() {
		ActivityController<netManagerActivity> screen = Robolectric.buildActivity(netManagerActivity.class).setup();
		screen.windowFocusChanged(true);
		return screen.get();
	}

	@Test
	public void monitorTabWhileMonitoringIsOffSaysSoUnderItsSelector() {
		netManagerActivity screen = openScreen();
		// Tapping nmmaintext03 opens the monitor tab.
		screen.findViewById(R.id.nmmaintext03).performClick();
		TextView off = (TextView) screen.findViewById(R.id.nmstatstext29);
		assertTrue(off.isShown() && screen.findViewById(R.id.nmstatsdropbtn01).isShown());
		assertEquals(app.getString(R.string.NETW_WIFI_MONI_DES02), off.getText().toString());
		assertFalse(screen.findViewById(R.id.nmmainrlayout01).isShown());
	}

	@Test
	public void monitoringTurnedOnInSettingsShowsTodaysMobileUsage() throws Exception {
		// Baseline counters, set before monitoring is turned on.
		traffic(1000, 500, 7000, 3000);
		settings.findViewById(R.id.npmonitorOnOff).performClick();
		Intent monitor = shadowOf(app).getNextStartedService();
		// The switch is expected to start the service with serviceType 9.
		assertEquals(9, monitor.getIntExtra("serviceType", -1));
		Robolectric.buildService(V3MCommService.class, monitor).create().startCommand(0, 1);
		final PreferenceMgr prefs = new PreferenceMgr(app);
		// Waits until the started service has stored nmNormalData.
		idleUntil(() -> prefs.getStringValue("nmNormalData", null) != null);
		// Mobile rx grows by 2048 and tx by 1024, while Wi-Fi rx grows by 2000; only the mobile
		// growth should appear in today's figures.
		traffic(1000 + 2048, 500 + 1024, 9000, 3000);
		// Records the new counters directly instead of waiting for the service to do so.
		new netManagerMain(app).updateData(false);

		netManagerActivity screen = openScreen();
		screen.findViewById(R.id.nmmaintext03).performClick();
		final TextView todayDown = (TextView) screen.findViewById(R.id.nmstatstext08);
		// Labels fill in later; 2048 bytes shows as " 2.00 KB", 1024 as " 1.00 KB", and their sum
		// 3072 as " 3.00 KB".
		idleUntil(() -> todayDown.getText().toString().contains("2.00"));
		assertEquals(" 2.00 KB", todayDown.getText().toString());
		assertEquals(" 1.00 KB", ((TextView) screen.findViewById(R.id.nmstatstext06)).getText().toString());
		assertEquals(" 3.00 KB", ((TextView) screen.findViewById(R.id.nmstatstext04)).getText().toString());
	}

	/** The phone joins a network: the Wi-Fi access check asks about it, and the user taps the choice labelled so. */
	private void connect(String ssid, String bssid, int id, String choice) throws InterruptedException {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setBSSID(bssid);
		shadowOf(info).setNetworkId(id);
		shadowOf((WifiManager) app.getSystemService(WifiManager.class)).setConnectionInfo(info);
		// Type 1 is ConnectivityManager.TYPE_WIFI, so the broadcast reports a connected Wi-Fi
		// network.
		NetworkInfo state = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, true, NetworkInfo.State.CONNECTED);
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, state));
		// A one-element array lets the lambda keep the intent it took.
		Intent[] ask = new Intent[1];
		idleUntil(() -> (ask[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertNotNull(ask[0]);
		ActivityController<netManagerDialog> dialog = Robolectric.buildActivity(netManagerDialog.class, ask[0]).setup();
		dialog.windowFocusChanged(true);
		android.app.AlertDialog shown = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// Clicks whichever of the three choice views has the wanted label; if none matches,
		// nothing is clicked.
		for (int view : new int[] { R.id.dialogwifitext02, R.id.dialogwifitext03, R.id.dialogwifitext04 }) {
			if (choice.equals(((TextView) shown.findViewById(view)).getText().toString())) {
				shown.findViewById(view).performClick();
			}
		}
	}

	/**
	 * Runs query 29 with one argument and counts the rows, taking a null table as 0.
	 */
	private static int accessPoints(String allowed) {
		com.telsarix.msecurity2.dbmgr.DbWorker db = new com.telsarix.msecurity2.dbmgr.DbWorker();
		db.DbProcess(RuntimeEnvironment.getApplication(), 29, new String[] { allowed });
		return db.getResultTable() == null ? 0 : db.getResultTable().length;
	}

	@Test
	public void wifiAccessTurnedOnInSettingsListsTheNetworksTheUserAllowed() throws Exception {
		settings.findViewById(R.id.wifiOnOff).performClick();
		Intent access = shadowOf(app).getNextStartedService();
		// The Wi-Fi access switch is expected to start the service with serviceType 11.
		assertEquals(11, access.getIntExtra("serviceType", -1));
		Robolectric.buildService(V3MCommService.class, access).create().startCommand(0, 1);
		connect("\"home\"", "aa:bb:cc:dd:ee:01", 1, "Allow");
		connect("\"office\"", "aa:bb:cc:dd:ee:02", 2, "Allow");
		connect("\"bar\"", "aa:bb:cc:dd:ee:04", 4, "Block");
		// After two Allow choices and one Block, the "-1" argument yields one row.
		assertEquals(1, accessPoints("-1"));
		connect("\"street\"", "aa:bb:cc:dd:ee:05", 5, "Turn off Wi-Fi");
		assertFalse(((WifiManager) app.getSystemService(WifiManager.class)).isWifiEnabled());
		// Turning Wi-Fi off disables it, and the "1" argument still yields only the two allowed
		// networks.
		assertEquals(2, accessPoints("1"));

		netManagerActivity screen = openScreen();
		// Tapping nmmaintext02 opens the access list, expected to hold two entries with the count
		// 2 in its summary text.
		screen.findViewById(R.id.nmmaintext02).performClick();
		ListView list = screen.getListView();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(String.format(app.getString(R.string.NETW_WIFI_MANA_ALLO_TXT011), 2),
				((TextView) screen.findViewById(R.id.nmaplisttext04)).getText().toString());
	}
	@Test
	public void wifiAccessLeftOnComesBackAfterARestart() throws Exception {
		// With the nmwifiaccess preference left at 1, the boot broadcast should start the service
		// again, which the test then starts by hand.
		new PreferenceMgr(app).setIntValue("nmwifiaccess", 1);
		new V3MCommService.Receiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		Robolectric.buildService(V3MCommService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		connect("\"cafe\"", "aa:bb:cc:dd:ee:03", 3, "Allow");
		assertEquals(1, accessPoints("1"));
	}
}
