package com.telsarix.mobilecommon.Util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.SpannableString;

import com.telsarix.mobilecommon.Util.Application.ApplicationInfoManager;
import com.telsarix.mobilecommon.Util.Scheduler.ITaskDelayed;
import com.telsarix.mobilecommon.Util.Scheduler.RegisterTaskDelayed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	private final Application app = RuntimeEnvironment.getApplication();
	static final List<String> ran = new ArrayList<String>();

	static class Task implements ITaskDelayed {
		public void doTaskDelayed(Context aContext, String aData) {
			ran.add(aData);
		}
	}

	@Test
	public void anObserverMayLeaveFromItsCallbackAndDestroyReleasesTheReceivers() {
		final V3MEventReceiver events = V3MEventReceiver.getInstance(app);
		final List<String> seen = new ArrayList<String>();
		V3MEventObserver once = new V3MEventObserver() {
			public void onV3Event(int event, String message) {
				seen.add("once " + message);
				events.unregisterObserverV3MEvent(this, event);
			}
		};
		V3MEventObserver stays = new V3MEventObserver() {
			public void onV3Event(int event, String message) {
				seen.add("stays " + message);
			}
		};
		events.registerObserverV3MEvent(once, V3MEventObserver.EVENT_APP_INSTALLED);
		events.registerObserverV3MEvent(stays, V3MEventObserver.EVENT_APP_INSTALLED);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.a")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("once com.example.a", "stays com.example.a"), seen);

		events.registerObserverV3MEvent(stays, V3MEventObserver.EVENT_STORAGE_MOUNT);
		events.destroy();
		assertEquals(0, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard"))).size());
	}

	@Test
	public void aSecondDelayedTaskRunsWithItsOwnData() throws Exception {
		RegisterTaskDelayed.registerAlarm(app, 1000, new Task(), "first");
		RegisterTaskDelayed.registerAlarm(app, 1000, new Task(), "second");
		shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("second"), ran);
	}

	@Test(timeout = 20000)
	public void aCommandWithLongOutputIsReadWhole() throws Exception {
		InputStream out = DevicesInfo.processOpen(new String[] { "sh", "-c", "head -c 300000 /dev/zero" });
		assertEquals(300000, out.readAllBytes().length);
	}

	@Test
	public void appsWithStyledLabelsAreListed() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.styled";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		info.applicationInfo.sourceDir = "/data/app/styled.apk";
		info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
		info.applicationInfo.nonLocalizedLabel = new SpannableString("Styled");
		shadowOf(app.getPackageManager()).installPackage(info);
		assertEquals("Styled", ApplicationInfoManager.getPackageNameApplicationName(app, "com.example.styled"));
		ArrayList<String> names = new ArrayList<String>();
		ApplicationInfoManager.getInstallApplication(app, new ArrayList<String>(), new ArrayList<String>(), names);
		assertEquals(true, names.contains("Styled"));
	}
}
