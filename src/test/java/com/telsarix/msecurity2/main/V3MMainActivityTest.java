/*
 * Checks the main screen for a user whose preferences show License and Registration set to 1. On
 * start it opens V3MSUpdateActivity, the scan button reads "Virus scan", tapping it opens
 * AVScanDialgActivity, and the bottom button layout is not visible.
 */
package com.telsarix.msecurity2.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.telsarix.mobilecommon.Util.PreferenceMgr.PreferenceMgr;
import com.telsarix.msecurity2.antivirus.AVScanDialgActivity;
import com.telsarix.msecurity2.update.V3MSUpdateActivity;
import com.telsarix.v3mobileforalj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class V3MMainActivityTest {
	@Test
	public void registeredUserSeesMainScreenAndOpensScan() {
		// The values are written before the activity is built so that its startup reads them.
		PreferenceMgr prefs = new PreferenceMgr(RuntimeEnvironment.getApplication());
		prefs.setIntValue("License", 1);
		prefs.setIntValue("Registration", 1);
		V3MMainActivity main = Robolectric.buildActivity(V3MMainActivity.class).setup().get();

		assertEquals("Virus scan", ((TextView) main.findViewById(R.id.scanBtnBg)).getText().toString());
		// the start checks for a patch and a new engine
		Intent check = shadowOf(main).getNextStartedActivity();
		assertEquals(V3MSUpdateActivity.class.getName(), check.getComponent().getClassName());
		main.findViewById(R.id.scanBtnBg).performClick();
		// Started intents are taken in order, so the update check must be taken first for this to
		// be the scan intent.
		Intent scan = shadowOf(main).getNextStartedActivity();
		assertEquals(AVScanDialgActivity.class.getName(), scan.getComponent().getClassName());
		assertTrue(main.findViewById(R.id.v3mmainBottomButtonLayout).getVisibility() != android.view.View.VISIBLE);
	}
}
