/*
 * Exercises the utils' file helpers on real files in a TemporaryFolder and on real loopback
 * sockets. Tests that touch storage first mark external storage mounted through ShadowEnvironment.
 * The push and image tests open a ServerSocket and play the car's side themselves.
 */
package com.zenvarex.carbox.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenvarex.carbox.vo.PackageVO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Names, downloads, uploads, pushes and images of the utils' file helpers. */
@RunWith(RobolectricTestRunner.class)
public class UtilsFilesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void namesOfUrlsZipEntriesAndUploads() throws Exception {
		assertEquals("download", FileUtil.getFileName("http://market.example/files/download"));
		assertEquals(new File(tmp.getRoot(), "a.txt"), FileUtil.getRealFileName(tmp.getRoot().getPath(), "a.txt"));
		FormFile amr = new FormFile(tmp.getRoot() + "/voice.amr", "file");
		assertEquals("audio/amr", amr.contentType);
		assertEquals(0, amr.getSendScale());
	}

	@Test
	public void aDownloadIsKeptOnceAndACutOneFails() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String dir = tmp.getRoot() + "/";
		Files.write(Paths.get(dir, "a.bin"), new byte[] { 1 });
		// a.bin already exists, and the result is 1 even though the URL points at port 1 on
		// loopback.
		assertEquals(1, new FileUtil().downLoadFile("http://127.0.0.1:1/a.bin", dir, "a.bin", false));
		// Yields 100 bytes and then fails, as a link that drops partway through would.
		InputStream cut = new InputStream() {
			int n;

			@Override
			public int read() throws IOException {
				if (n++ < 100) {
					return 1;
				}
				throw new IOException("reset");
			}
		};
		assertNull(FileUtil.writeToSDFromInputWithStatus(new PackageVO(), new Handler(Looper.getMainLooper()), dir, "b.bin", cut));
	}

	@Test
	public void aPushedFileReportsItsProgressAndGoesWholeWithoutAHandler() throws Exception {
		File f = tmp.newFile("f.bin");
		Files.write(f.toPath(), new byte[25000]);
		List<Integer> sizes = new ArrayList<Integer>();
		// The peer counts every byte sendFileEx wrote: the 25000 of the file plus 13 more.
		assertEquals(13 + 25000, push(f, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// A message with any what other than 140 is recorded as -1, so a stray message
				// shows up in the list.
				sizes.add(msg.what == 140 ? msg.getData().getInt("size") : -1);
			}
		}));
		// The handler's messages run only when the main looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(20480, 25000), sizes);
		// A null handler gets no reports, yet the same bytes are sent.
		assertEquals(13 + 25000, push(f, null));
	}

	private static int push(File f, Handler handler) throws Exception {
		try (ServerSocket car = new ServerSocket(0)) {
			BaseClientSocket.sendResponse session = new BaseClientSocket.sendResponse();
			session.sock = new Socket("127.0.0.1", car.getLocalPort());
			try (Socket peer = car.accept()) {
				FileHelper.sendFileEx(f.getPath(), 0, session, handler);
				// readAllBytes returns only at end of stream, so this also needs sendFileEx to end
				// its side of the link.
				return peer.getInputStream().readAllBytes().length;
			}
		}
	}

	@Test
	public void imagesComeFromTheirFolderAndTheCarsConnectionIsClosed() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Files.copy(Paths.get("stubs/car/icons/com.example.nav.png"), tmp.getRoot().toPath().resolve("nav.png"));
		LazyImageLoader loader = new LazyImageLoader(true, tmp.getRoot() + "/");
		// The image comes from nav.png in the loader's folder, the file named by the URL's last
		// segment.
		assertNotNull(((BitmapDrawable) loader.loadImageFromUrl("http://market.example/nav.png")).getBitmap());
		assertNull(new ImageViewer().returnBitMap(""));

		try (ServerSocket car = new ServerSocket()) {
			car.setReuseAddress(true);
			car.bind(new InetSocketAddress("127.0.0.1", 3358));
			BaseClientSocket.mIp = "127.0.0.1";
			// loadImageFromSock blocks on the link, so it runs on another thread while the test
			// answers as the car.
			new Thread(() -> loader.loadImageFromSock("nav.png")).start();
			try (Socket peer = car.accept()) {
				// A loader that never writes makes the read fail after 5000 ms instead of hanging
				// the test.
				peer.setSoTimeout(5000);
				// The request is exactly 26 bytes and arrives without a terminator.
				assertArrayEquals("Get?cmdId=11:fname=nav.png".getBytes(), peer.getInputStream().readNBytes(26));
				peer.getOutputStream().write(0);
				// -1 shows the loader closed the link after the single 0 byte.
				assertEquals(-1, peer.getInputStream().read());
			}
		}
	}
}
