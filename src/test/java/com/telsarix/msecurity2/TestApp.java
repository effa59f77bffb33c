package com.telsarix.msecurity2;

import android.content.Intent;
import android.provider.Telephony;

import com.telsarix.mobilecommon.AntiVirus.AVEngInterface;
import com.telsarix.mobilecommon.Util.PreferenceMgr.PreferenceMgr;
import com.telsarix.msecurity2.update.InitializingData;
import com.telsarix.msecurity2.update.SmartUpdateMgr;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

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

	/** An SMS-DELIVER PDU in UCS-2, as the radio hands it to the SMS_RECEIVED broadcast. */
	public static Intent sms(String from, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0);
		pdu.write(0x04);
		pdu.write(from.length());
		pdu.write(0x81);
		for (int i = 0; i < from.length(); i += 2) {
			int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
			pdu.write(high << 4 | (from.charAt(i) - '0'));
		}
		pdu.write(0);
		pdu.write(0x08);
		pdu.writeBytes(new byte[] { 0x62, 0x21, (byte) 0x91, 0x21, 0x43, 0x65, 0 });
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(body.length);
		pdu.writeBytes(body);
		return new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION).putExtra("pdus", new Object[] { pdu.toByteArray() });
	}
}
