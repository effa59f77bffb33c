/*
 * Stand-in for the servers of the app (the maker's servers can't be had). One small HTTP server:
 * - /licence/register and /licence/auth: the licence side. It always refuses, with the INI answer
 *   that the app reads as a refusal (registration: ResultCode 30, authentication: ResultCode 51,
 *   licence not found), and never hands out an update address.
 * - /update/: the update file side. /update/ahn.ui lists the files of a folder with their size,
 *   time and CRC-32, computed from the files, and ends with the CRC trailer that the app checks;
 *   /update/files/<name> serves a file of the folder.
 * Start alone: java stubs/server/stubserver/StubServer.java <port> <update folder>
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.zip.CRC32;

public class StubServer {
	private final HttpServer mServer;
	private final File mFolder;

	public StubServer(int aPort, File aFolder) throws IOException {
		mFolder = aFolder;
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", aPort), 0);
		mServer.createContext("/licence/register", ex -> send(ex, 200, refusal("30")));
		mServer.createContext("/licence/auth", ex -> send(ex, 200, refusal("51")));
		mServer.createContext("/update/", this::update);
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	private static byte[] refusal(String aCode) {
		return ("[Telsarix]\nResultCode=" + aCode + "\nServerDate=" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "\n")
				.getBytes(StandardCharsets.UTF_8);
	}

	private void update(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/update/".length());
		if (name.equals("ahn.ui")) {
			send(ex, 200, index());
			return;
		}
		File file = new File(mFolder, name.startsWith("files/") ? name.substring(6) : "");
		if (!file.isFile() || !file.getParentFile().getCanonicalFile().equals(mFolder.getCanonicalFile())) {
			send(ex, 404, new byte[0]);
			return;
		}
		send(ex, 200, Files.readAllBytes(file.toPath()));
	}

	/** The update index of the folder: build date of the newest file, one line per file, CRC trailer. */
	private byte[] index() throws IOException {
		File[] files = mFolder.listFiles(File::isFile);
		Arrays.sort(files);
		long newest = 0;
		StringBuilder list = new StringBuilder("[FILES]\n.BASE=files\n");
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		for (File f : files) {
			newest = Math.max(newest, f.lastModified());
			list.append(f.getName()).append('=').append(f.length()).append(',').append(time.format(new Date(f.lastModified())))
					.append(",files,").append(f.getName()).append(",1,").append(String.format("%08X", crc(Files.readAllBytes(f.toPath())))).append('\n');
		}
		String body = "[UPDATE]\nBuildDate=" + new SimpleDateFormat("yyyy.MM.dd.HHmm").format(new Date(newest)) + "\n"
				+ "[V3M_ST_ANDROID]\n.SUBSET_WARP=FILES\n" + list;
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		// the CRC trailer is a comment line of the INI text
		return (body + String.format(";AHNEND=%08X\n", crc(bytes))).getBytes(StandardCharsets.UTF_8);
	}

	private static long crc(byte[] aData) {
		CRC32 crc = new CRC32();
		crc.update(aData);
		return crc.getValue();
	}

	private static void send(HttpExchange ex, int aStatus, byte[] aBody) throws IOException {
		ex.sendResponseHeaders(aStatus, aBody.length == 0 ? -1 : aBody.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(aBody);
		}
	}

	public static void main(String[] args) throws IOException {
		new StubServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("stub server on 127.0.0.1:" + args[0]);
	}
}
