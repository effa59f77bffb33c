package com.telsarix.msecurity2.fileende;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telsarix.msecurity2.pwdmgr.V3MPasswordManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/** Runs fileEnDeManager as fileEnDeActivity's background job does: setEnDeType, setFile, doJobs. */
@RunWith(RobolectricTestRunner.class)
public class FileEnDeTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final String hash = new V3MPasswordManager().changePwdHash("secret12");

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

	private File file(String name, int size) throws Exception {
		byte[] data = new byte[size];
		new Random(size).nextBytes(data);
		File f = tmp.newFile(name);
		Files.write(f.toPath(), data);
		return f;
	}

	@Test
	public void filesOfDifferentSizesComeBackByteForByte() throws Exception {
		for (int size : new int[] { 100, 5000, 2048 }) {
			File plain = file("f" + size + ".bin", size);
			byte[] original = Files.readAllBytes(plain.toPath());
			assertEquals(2, run(1, hash, plain));
			File encrypted = new File(plain.getPath() + ".aed");
			assertFalse(plain.exists());
			assertTrue(encrypted.exists());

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
		assertEquals(-5, run(2, new V3MPasswordManager().changePwdHash("wrong123"), encrypted));
		assertTrue(encrypted.exists());
		assertFalse(plain.exists());
	}

	@Test
	public void cancelBetweenFilesKeepsTheFinishedFile() throws Exception {
		File first = file("a.bin", 1500);
		fileEnDeManager mng = new fileEnDeManager();
		mng.setEnDeType(1, hash);
		int steps = mng.setFile(first.getPath());
		for (int j = 0; j < steps; j++) {
			mng.doJobs(j);
		}
		mng.cancelJobs();
		assertTrue(new File(first.getPath() + ".aed").exists());

		File second = file("b.bin", 3000);
		mng.setFile(second.getPath());
		mng.doJobs(0);
		mng.cancelJobs();
		assertFalse(new File(second.getPath() + ".aed").exists());
		assertTrue(second.exists());
	}
}
