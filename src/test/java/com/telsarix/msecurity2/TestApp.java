package com.telsarix.msecurity2;

import com.telsarix.mobilecommon.AntiVirus.AVEngInterface;
import com.telsarix.mobilecommon.Util.PreferenceMgr.PreferenceMgr;
import com.telsarix.msecurity2.update.InitializingData;
import com.telsarix.msecurity2.update.SmartUpdateMgr;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Test set-up: the app's singletons keep the context of the test that made them, so each test starts without them. */
public final class TestApp {
	public static void resetSingletons() throws Exception {
		for (Class<?> c : new Class<?>[] { SmartUpdateMgr.class, InitializingData.class }) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		// the engine stand-in keeps its signatures for the whole JVM
		new AVEngInterface().unloadAVEngine();
	}

	/** A user who agreed to the licence and registered: tests of the features begin behind the licence check. */
	public static void registered() {
		PreferenceMgr prefs = new PreferenceMgr(RuntimeEnvironment.getApplication());
		prefs.setIntValue("License", 1);
		prefs.setIntValue("Registration", 1);
	}
}
