/*
 * Tests the file encryption manager on its own and through the file screen. The run helper drives
 * a manager: setEnDeType takes the type and a password hash, setFile returns a step count, and
 * doJobs is called with each step index while the result stays positive. Type 1 turns a file into
 * the same path with ".aed" appended and removes the plain file, and type 2 turns the ".aed" file
 * back. The screen test clicks through the main and file screens and their password dialogs, and
 * polls the main looper until the background job's file changes appear.
 */
package com.telsarix.msecurity2.fileende;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telsarix.msecurity2.TestApp;
import com.telsarix.msecurity2.main.V3MMainActivity;
import com.telsarix.msecurity2.pwdmgr.V3MPasswordManager;
import com.telsarix.v3mobileforalj.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/** Runs fileEnDeManager as fileEnDeActivity's background job does: setEnDeType, setFile, doJobs. */
@RunWith(RobolectricTestRunner.class)
public class FileEnDeTest {
	/**
	 * Each test gets a fresh directory, so names such as "doc.txt" never clash between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Built once per test instance from "secret12", the same password the screen test types into
	 * its dialogs.
	 */
	private final String hash = new V3MPasswordManager().changePwdHash("secret12");

	/**
	 * Returns the last doJobs result. If setFile returns zero or less, the loop never runs and
	 * that count comes back, and a negative step result such as -5 stops the loop and is returned
	 * as is.
	 */
	private int run(int type, String password, File file) {
		fileEnDeManager mng = new fileEnDeManager();
		mng.setEnDeType(type, password);
		int steps = mng.setFile(file.getPath());
		int result = steps;
		for (int j = 0; j < steps && result > 0; j++) {
			result = mng.doJobs(j);
		}
		return result;
	}

	/**
	 * The generator is seeded with the size, so a given size always yields the same bytes.
	 */
	private File file(String name, int size) throws Exception {
		byte[] data = new byte[size];
		new Random(size).nextBytes(data);
		File f = tmp.newFile(name);
		Files.write(f.toPath(), data);
		return f;
	}

	@Test
	public void filesOfDifferentSizesComeBackByteForByte() throws Exception {
		for (int size : new int[] { 100, 2048 }) {
			File plain = file("f" + size + ".bin", size);
			byte[] original = Files.readAllBytes(plain.toPath());
			// The test expects 2 from both encrypting and decrypting, for each of the two sizes.
			assertEquals(2, run(1, hash, plain));
			File encrypted = new File(plain.getPath() + ".aed");
			assertFalse(plain.exists());
			assertTrue(encrypted.exists());

			// Decryption takes the ".aed" path and must bring back the file under its first name
			// with the same bytes.
			assertEquals(2, run(2, hash, encrypted));
			assertArrayEquals(original, Files.readAllBytes(plain.toPath()));
			assertFalse(encrypted.exists());
		}
	}

	@Test
	public void wrongPasswordFailsAndKeepsTheEncryptedFile() throws Exception {
		File plain = file("doc.txt", 3000);
		run(1, hash, plain);
		File encrypted = new File(plain.getPath() + ".aed");
		// A hash of another password gives -5, and the encrypted file stays in place; the plain
		// file is still gone from the earlier encryption.
		assertEquals(-5, run(2, new V3MPasswordManager().changePwdHash("wrong123"), encrypted));
		assertTrue(encrypted.exists());
		assertFalse(plain.exists());
	}

	/**
	 * One manager is reused for two files: setFile is called again after cancelJobs without a new
	 * setEnDeType.
	 */
	@Test
	public void cancelBetweenFilesKeepsTheFinishedFile() throws Exception {
		File first = file("a.bin", 1500);
		fileEnDeManager mng = new fileEnDeManager();
		mng.setEnDeType(1, hash);
		int steps = mng.setFile(first.getPath());
		for (int j = 0; j < steps; j++) {
			mng.doJobs(j);
		}
		// Cancelling after every step has run must not undo the finished output.
		mng.cancelJobs();
		assertTrue(new File(first.getPath() + ".aed").exists());

		File second = file("b.bin", 3000);
		mng.setFile(second.getPath());
		// Only step 0 runs before the cancel, so no ".aed" file may remain and the source file
		// must be kept.
		mng.doJobs(0);
		mng.cancelJobs();
		assertFalse(new File(second.getPath() + ".aed").exists());
		assertTrue(second.exists());
	}
	/**
	 * Polls up to 200 times, 50 ms apart (about 10 seconds), running queued main-looper tasks each
	 * time so results posted from the job get handled, then fails if the condition still does not
	 * hold.
	 */
	private static void idle(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Builds each row's view with no view to reuse and compares its filecelltext02 label; returns
	 * -1 when no row has that name.
	 */
	private static int row(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView label = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.filecelltext02);
			if (name.equals(label.getText().toString())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Arguments come in pairs of view id and flag: flag 0 clears the field and any other value
	 * types "secret12". Returns the latest dialog after OK, which may be a new one opened in
	 * answer.
	 */
	private static AlertDialog password(int... edits) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		for (int i = 0; i < edits.length; i += 2) {
			((EditText) dialog.findViewById(edits[i])).setText(edits[i + 1] == 0 ? "" : "secret12");
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void theScreenEncryptsAChosenFileAndDecryptsItBack() throws Exception {
		TestApp.registered();
		File plain = new File(Environment.getExternalStorageDirectory(), "notes.txt");
		byte[] original = "meeting at nine, room 4".getBytes();
		Files.write(plain.toPath(), original);
		// StatFs for external storage reports 1000 blocks total, free and available, so the screen
		// finds space there.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		V3MMainActivity main = Robolectric.buildActivity(V3MMainActivity.class).setup().get();
		main.findViewById(R.id.fileEnDeBtnBg).performClick();
		fileEnDeActivity screen = Robolectric.buildActivity(fileEnDeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// The screen opens on the encryption tab.
		assertTrue(screen.findViewById(R.id.filemainrlayout03).isShown() && screen.findViewById(R.id.filemaintext03).isShown());
		assertFalse(screen.findViewById(R.id.filemainrlayout04).isShown());

		ListView encList = (ListView) screen.findViewById(R.id.filemainlist01);
		encList.performItemClick(null, row(encList, "notes.txt"), 0);
		screen.findViewById(R.id.filemainbtn01).performClick();
		// Both fields left empty should bring up the dialog again with the FILE_ENCR_CODE_DES04
		// message.
		AlertDialog again = password(R.id.dialogencpwdedit01, 0, R.id.dialogencpwdedit02, 0);
		assertEquals(screen.getString(R.string.FILE_ENCR_CODE_DES04), ((TextView) again.findViewById(R.id.dialogencpwdtext02)).getText().toString());
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) confirm.findViewById(R.id.dialogencpwdedit01)).setText("secret12");
		((EditText) confirm.findViewById(R.id.dialogencpwdedit02)).setText("secret12");
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the OK click starts the job; the button is tapped again before anything else runs
		shadowOf(Looper.getMainLooper()).runOneTask();
		screen.findViewById(R.id.filemainbtn01).performClick();
		// The latest dialog is still the confirmed one, so the tap opened none.
		assertEquals("a second tap while the job starts opens no dialog", confirm, ShadowDialog.getLatestDialog());
		File encrypted = new File(plain.getPath() + ".aed");
		idle(() -> encrypted.exists() && !plain.exists());

		// Tapping filemaintext03 switches to the decryption tab.
		screen.findViewById(R.id.filemaintext03).performClick();
		assertTrue(screen.findViewById(R.id.filemainrlayout04).isShown() && screen.findViewById(R.id.filemaintext02).isShown());
		assertFalse(screen.findViewById(R.id.filemainrlayout03).isShown());
		ListView decList = (ListView) screen.findViewById(R.id.filemainlist02);
		// The decryption list fills in later, so the test waits for the row.
		idle(() -> row(decList, "notes.txt.aed") >= 0);
		decList.performItemClick(null, row(decList, "notes.txt.aed"), 0);
		screen.findViewById(R.id.filemainbtn02).performClick();
		// The decryption dialog has one field, filled with "secret12".
		password(R.id.dialogdecpwdedit01, 1);
		idle(() -> plain.exists() && !encrypted.exists());
		assertArrayEquals(original, Files.readAllBytes(plain.toPath()));
	}

	@Test
	public void backWithNoStorageMountedClosesTheScreen() {
		TestApp.registered();
		// Deleting the external storage directory makes the storage look absent to the screen.
		Environment.getExternalStorageDirectory().delete();
		fileEnDeActivity screen = Robolectric.buildActivity(fileEnDeActivity.class).setup().get();
		screen.onKeyUp(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
	}
}
