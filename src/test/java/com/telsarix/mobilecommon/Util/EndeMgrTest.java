package com.telsarix.mobilecommon.Util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.telsarix.mobilecommon.UpdateMgmt.EngineUpdate.CheckFILECRC;
import com.telsarix.mobilecommon.Util.EndeMgr.V3MEnDeManager;
import com.telsarix.mobilecommon.Util.Internal.ProductInfo;
import com.telsarix.msecurity2.pwdmgr.V3MPasswordManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.CRC32;

public class EndeMgrTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void encryptedSettingsFileIsReadBySectionAndCountry() throws Exception {
		byte[] ini = "[AuthServer]\nJP=http://127.0.0.1:8080/auth\n".getBytes("UTF-8");
		File dsr = tmp.newFile("ams.dsr");
		Files.write(dsr.toPath(), new V3MEnDeManager(V3MEnDeManager.ENDEMGR_SEED, null).getAhnSeedEncryptFromByte(ini));

		assertEquals("http://127.0.0.1:8080/auth", ProductInfo.getAuthServerURL(dsr.getPath(), "AuthServer", "JP"));
		assertNull(ProductInfo.getAuthServerURL(dsr.getPath(), "UpdateServer", "JP"));
		assertNull(ProductInfo.getAuthServerURL(dsr.getPath(), "AuthServer", "KR"));
		assertNull(ProductInfo.getAuthServerURL(new File(tmp.getRoot(), "none.dsr").getPath(), "AuthServer", "JP"));
		// another key does not read it
		assertNull(ProductInfo.getAuthServerURL(dsr.getPath(), "AuthServer", "JP", "0123456789abcdef"));
	}

	@Test
	public void aesKeyedByPasswordHash() {
		V3MEnDeManager aes = new V3MEnDeManager(V3MEnDeManager.ENDEMGR_AESHASH, "pass1234");
		byte[] block = new byte[1024];
		byte[] encrypted = aes.getAhnAesEncryptFromByteAndStringKey(block);
		assertEquals(1040, encrypted.length);
		assertArrayEquals(block, aes.getAhnAesDecryptFromByteAndStringKey(encrypted));
		assertNull(new V3MEnDeManager(V3MEnDeManager.ENDEMGR_AESHASH, "other").getAhnAesDecryptFromByteAndStringKey(encrypted));
		// AES-256 takes only a 32-character key
		assertNull(new V3MEnDeManager(V3MEnDeManager.ENDEMGR_AES256, "tooshort").getAhnAesEncryptFromByteAndStringKey(block));
	}

	@Test
	public void passwordRulesAndHash() {
		V3MPasswordManager pwd = new V3MPasswordManager();
		String hash = pwd.changePwdHash("Abc9XYZ");
		assertEquals(32, hash.length());
		assertEquals(true, pwd.comparePwd(hash, "Abc9XYZ"));
		assertEquals(false, pwd.comparePwd(hash, "Abc9XYz"));
		assertNull(pwd.changePwdHash("abc"));
		assertNull(pwd.changePwdHash("abc-1234"));
	}

	@Test
	public void downloadedFileCrcIsChecked() throws Exception {
		File file = tmp.newFile("v3mobiled.v3d");
		Files.write(file.toPath(), "signature data".getBytes());
		CRC32 crc = new CRC32();
		crc.update("signature data".getBytes());
		String hex = String.format("%08X", crc.getValue());

		assertEquals(0, CheckFILECRC.compareFileCRC(file.getPath(), hex));
		assertEquals(-1, CheckFILECRC.compareFileCRC(file.getPath(), "0BADC0DE"));
		assertEquals(-1, CheckFILECRC.compareFileCRC(new File(tmp.getRoot(), "missing").getPath(), hex));
	}

	@Test
	public void indexFileCarriesItsOwnCrc() throws Exception {
		byte[] body = "[UPDATE]\nBuildDate=2026.12.1.1\n".getBytes();
		CRC32 crc = new CRC32();
		crc.update(body);
		File ui = tmp.newFile("ahn.ui");
		Files.write(ui.toPath(), (new String(body) + ";AHNEND=" + String.format("%08X", crc.getValue()) + "\n").getBytes());
		assertEquals(0, CheckFILECRC.checkAhnuiCRC(ui.getPath()));

		Files.write(ui.toPath(), ("[UPDATE]\nBuildDate=2026.12.1.2\n" + ";AHNEND=" + String.format("%08X", crc.getValue()) + "\n").getBytes());
		assertEquals(-1, CheckFILECRC.checkAhnuiCRC(ui.getPath()));
	}
}
