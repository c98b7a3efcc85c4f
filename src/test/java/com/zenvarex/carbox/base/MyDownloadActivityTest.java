/*
 * Drives the My downloads tab and the system update screen against a CarBoxStandIn, whose folder
 * receives pushed files, and a MarketStandIn serving a copy of the catalogue. Each test seeds
 * packages with downloaded(), which writes the file under a Constant path and the StroeProvider
 * record, then starts the main screen and opens the tab through tab(). A push is confirmed in two
 * ways: pushed() waits until the box's pushed/<cmdId>/<name> file reaches the expected length and
 * its bytes are compared, and the box's Action requests are counted. Setup clears the four
 * download folders and DownLoadService's static instance, so every test starts from nothing.
 */
package com.zenvarex.carbox.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvarex.carbox.Phone;
import com.zenvarex.carbox.fragment.FragmentPageCarbox;
import com.zenvarex.carbox.utils.BaseClientSocket;
import com.zenvarex.carbox.utils.Constant;
import com.zenvarex.carbox.utils.StroeProvider;
import com.zenvarex.carbox.utils.Utils;
import com.zenvarex.carbox.vo.AppSoft;
import com.zenvarex.carbox.vo.CarInfo;
import com.zenvarex.carbox.vo.CarModel;
import com.zenvarex.carboxlink.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.CarBoxStandIn;
import stubs.MarketStandIn;

/** The My downloads tab (MyDownloadActivity, FragmentPageDownload) and the update screen (FragmentSystemDetail). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class MyDownloadActivityTest {
	/**
	 * The box's data folder; tests edit its json files and read the pushed files from it.
	 */
	private File car;
	private CarBoxStandIn box;
	/**
	 * The catalogue copy the market serves; tests overwrite or add packages in it before they are
	 * downloaded.
	 */
	private File catalogue;
	private MarketStandIn shop;
	private Context ctx;

	@Before
	public void besideTheCarWithTheMarket() throws Exception {
		// a new app process holds no DownLoadService yet
		ReflectionHelpers.setStaticField(DownLoadService.class, "dservice", null);
		car = Phone.copy("stubs/car");
		box = new CarBoxStandIn(car).start();
		catalogue = Phone.copy("stubs/market");
		shop = MarketStandIn.start(catalogue, 0);
		Phone.besideCar(shop.getPort());
		// Each folder is created if it is missing and then emptied, so files left by an earlier
		// test cannot appear in this test's lists or counts.
		for (String dir : new String[] { Constant.FILE_APP_PATH, Constant.FILE_MODEL_PATH, Constant.FILE_AUDIO_PATH,
				Constant.FILE_SYSTEM_PATH }) {
			new File(dir).mkdirs();
			for (File old : new File(dir).listFiles()) {
				old.delete();
			}
		}
		ctx = RuntimeEnvironment.getApplication();
	}

	@After
	public void leave() throws Exception {
		Phone.leave();
		box.stop();
		shop.stop();
	}

	/** n bytes no two pushes or downloads would have by chance. */
	private static byte[] bytes(int n, long seed) {
		// A seeded Random gives the same bytes for the same seed, so a test can rebuild what it
		// expects; seeds 1, 2 and 3 keep the payload, the weather apk and the cut-short apk
		// different from each other.
		byte[] b = new byte[n];
		new Random(seed).nextBytes(b);
		return b;
	}

	/** An update package: its version.inf and a 128 KB payload, so its download can be stopped. */
	private static byte[] zip(File to, String inf) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ZipOutputStream z = new ZipOutputStream(b);
		z.putNextEntry(new ZipEntry("version.inf"));
		z.write(inf.getBytes("UTF-8"));
		z.putNextEntry(new ZipEntry("payload.bin"));
		// Random bytes barely compress, so the zip stays near 128 KB, which is large enough for a
		// slowed download to be stopped partway.
		z.write(bytes(128 * 1024, 1));
		z.close();
		// The same bytes are written to the file and returned, so the caller can compare them with
		// what the car finally holds.
		Files.write(to.toPath(), b.toByteArray());
		return b.toByteArray();
	}

	/**
	 * What a market download of the catalogue's package dir ("apps/104", "models/1", "audio/1")
	 * leaves: its file under CarBox/ and the record the market tab writes; the file's bytes.
	 */
	private byte[] downloaded(String dir) throws Exception {
		Properties p = new Properties();
		// A package folder holds a .properties file of fields, possibly a .png, and the package
		// file itself; if there are several other files, the last one listed is used.
		File[] files = new File(catalogue, dir).listFiles();
		File file = null;
		for (File f : files) {
			if (f.getName().endsWith(".properties")) {
				p.load(new InputStreamReader(new FileInputStream(f), "UTF-8"));
			} else if (!f.getName().endsWith(".png")) {
				file = f;
			}
		}
		// The id is the text after the slash: "apps/104" gives 104, which becomes the app's id or
		// the model's carid.
		int id = Integer.parseInt(dir.substring(dir.indexOf('/') + 1));
		byte[] body = Files.readAllBytes(file.toPath());
		if (dir.startsWith("apps/")) {
			AppSoft app = new AppSoft();
			app.id = id;
			app.name = p.getProperty("name");
			app.pname = p.getProperty("packagename");
			app.version = p.getProperty("version");
			app.status = 1;
			app.size = String.valueOf(body.length);
			app.apkPath = Constant.FILE_APP_PATH + file.getName();
			StroeProvider.insertOrUpdateAppStore(ctx, app);
			Files.write(new File(Constant.FILE_APP_PATH, file.getName()).toPath(), body);
			return body;
		}
		// Models and audio both use CarModel; they differ only in the store, the folder, and the
		// name and soundName that the audio also gets.
		CarModel m = new CarModel();
		m.carid = id;
		m.brand = Integer.parseInt(p.getProperty("brand"));
		m.brandStringChinese = p.getProperty("brandStringChinese");
		m.brandStringEnglish = p.getProperty("brandStringEnglish");
		m.nameStringChinese = p.getProperty("nameStringChinese");
		m.nameStringEnglish = p.getProperty("nameStringEnglish");
		m.filename = file.getName();
		m.fileurl = dir + "/" + file.getName();
		m.filesize = body.length;
		m.downloadStatus = 1;
		if (dir.startsWith("models/")) {
			StroeProvider.insertOrUpdateModelStore(ctx, m);
			Files.write(new File(Constant.FILE_MODEL_PATH, file.getName()).toPath(), body);
		} else {
			// The audio row is later found by this name: brand, model name and sound, joined with
			// hyphens.
			m.setName(m.brandStringChinese + "-" + m.nameStringChinese + "-" + p.getProperty("soundName"));
			m.soundName = p.getProperty("soundName");
			StroeProvider.insertOrUpdateAudioStore(ctx, m);
			Files.write(new File(Constant.FILE_AUDIO_PATH, file.getName()).toPath(), body);
		}
		return body;
	}

	/** The list of the main screen's My downloads tab, once the tab's worker has reloaded it. */
	private static ExpandableListView downloads(Activity main) {
		return (ExpandableListView) tab(main).findViewById(R.id.explistview);
	}

	/** The main screen's My downloads tab, shown, once its worker has reloaded the list. */
	private static View tab(Activity main) {
		// The idle between the click and the fragment lookup lets the tab switch that the click
		// queued run first.
		main.findViewById(R.id.tab3).performClick();
		Phone.idle(0);
		MyDownloadActivity tab = (MyDownloadActivity) main.getFragmentManager().findFragmentById(R.id.mycar_content);
		// The reload is done once the manager fragment exists and its private mPackagelist, read
		// by reflection, holds the three groups.
		Phone.idleUntil(() -> tab.mManagerFragment != null
				&& ((List<?>) ReflectionHelpers.getField(tab.mManagerFragment, "mPackagelist")).size() == 3, 10000);
		return tab.getView();
	}

	/** Taps group g's row: it opens, or closes if open. */
	private static void tapGroup(ExpandableListView list, int g) {
		// With groups above it open, a group's flat position differs from its group index, so the
		// flat position is computed and then made relative to the first visible row to pick the
		// child view.
		int at = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g));
		list.performItemClick(list.getChildAt(at - list.getFirstVisiblePosition()), at, list.getItemIdAtPosition(at));
		Phone.idle(0);
	}

	/** The shown row of the package named name, or null. */
	private static View row(ExpandableListView list, String name) {
		// Only laid-out children are searched, so a row in a closed group, or one scrolled out of
		// view, also gives null.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.packageName1);
			if (t != null && t.getText().toString().equals(name)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void longPress(ExpandableListView list, View row) {
		int at = list.getPositionForView(row);
		// The listener is called directly, with the row's flat position and id, as a long press
		// would call it.
		list.getOnItemLongClickListener().onItemLongClick(list, row, at, list.getItemIdAtPosition(at));
	}

	private static void toast(String text) {
		Phone.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	/** The file the car box holds, once a push with cmdId has brought all of it. */
	private byte[] pushed(String cmdId, String name, int length) {
		// The one-element array carries the last read out of the lambda so that it can be returned
		// after the wait.
		File f = new File(car, "pushed/" + cmdId + "/" + name);
		byte[][] held = new byte[1][];
		Phone.idleUntil(() -> {
			try {
				held[0] = Files.readAllBytes(f.toPath());
			} catch (IOException e) {
				// not there yet, or a push has made it a part again
				return false;
			}
			// The wait is on the full length, not on the file merely existing, because a file
			// still being written can be read partway.
			return held[0].length == length;
		}, 10000);
		return held[0];
	}

	@Test
	public void theListShowsTheDownloadsAndWhatTheCarHolds() throws Exception {
		// The car's audio list names the Golf_Rock sound, which the audio row must show as
		// installed below.
		Files.write(new File(car, "audio.json").toPath(),
				"{\"carId\":21930,\"audioinfo\":[{\"NameEnglish\":\"Golf_Rock\"}]}".getBytes("UTF-8"));
		downloaded("models/1");
		downloaded("models/4");
		downloaded("apps/102");
		downloaded("apps/104");
		downloaded("apps/105");
		// The app's file is deleted while its record stays, so the tab has to notice the missing
		// file.
		new File(Constant.FILE_APP_PATH, "com.example.news.apk").delete();
		downloaded("audio/1");
		Activity main = Phone.start().get();
		ExpandableListView list = downloads(main);

		ExpandableListAdapter a = list.getExpandableListAdapter();
		assertEquals(3, a.getGroupCount());
		assertEquals(main.getString(R.string.download_model), text(list.getChildAt(0), R.id.groupto));
		assertEquals(main.getString(R.string.download_app), text(list.getChildAt(1), R.id.groupto));
		assertEquals(main.getString(R.string.download_audio), text(list.getChildAt(2), R.id.groupto));
		// Two models, two apps (the third app lost its file) and one audio.
		assertEquals(Arrays.asList(2, 2, 1), Arrays.asList(a.getChildrenCount(0), a.getChildrenCount(1), a.getChildrenCount(2)));
		// the record of the app whose file is gone goes with it
		assertEquals(2, StroeProvider.getAllList(ctx).size());

		// All three groups are opened so that row() can find their child views.
		tapGroup(list, 0);
		tapGroup(list, 1);
		tapGroup(list, 2);
		String push = main.getString(R.string.push_start);
		String installed = main.getString(R.string.status_installed);
		View golf = row(list, "高尔夫");
		assertEquals("大众", text(golf, R.id.mVersion));
		// The size shown is checked against the same Utils formatting of the catalogue file's
		// length.
		assertEquals(Utils.getFileSizeString(new File(catalogue, "models/1/golf.car").length()), text(golf, R.id.mTotleSize));
		assertEquals(push, text(golf, R.id.btpush));
		assertEquals(installed, text(row(list, "卡罗拉"), R.id.btpush));
		View music = row(list, "车载音乐");
		assertEquals(main.getString(R.string.version) + "2.0.1", text(music, R.id.mVersion));
		assertEquals(installed, text(music, R.id.btpush));
		assertEquals(push, text(row(list, "天气预报"), R.id.btpush));
		assertEquals(installed, text(row(list, "大众-高尔夫-摇滚"), R.id.btpush));
		assertNull(row(list, "新闻快讯"));
	}

	@Test
	public void aRowPushesItsFilePausesAndResumesAndTheCarHoldsIt() throws Exception {
		// big enough that the pause tapped right after the start lands before the push ends
		byte[] weather = bytes(8 * 1024 * 1024, 2);
		Files.write(new File(catalogue, "apps/104/com.example.weather.apk").toPath(), weather);
		downloaded("apps/104");
		byte[] golf = downloaded("models/1");
		downloaded("models/4");
		byte[] rock = downloaded("audio/1");
		Activity main = Phone.start().get();
		ExpandableListView list = downloads(main);
		tapGroup(list, 0);
		tapGroup(list, 1);

		Button app = (Button) row(list, "天气预报").findViewById(R.id.btpush);
		// The tag holds the AppSoft whose pushStatus the test polls; it returns to 0 both after
		// the pause and after the finished push.
		AppSoft soft = (AppSoft) app.getTag();
		app.performClick();
		assertEquals(main.getString(R.string.push_stop), app.getText().toString());
		app.performClick();
		assertEquals(main.getString(R.string.push_resume), app.getText().toString());
		Phone.idleUntil(() -> soft.pushStatus == 0, 10000);
		// The paused push leaves no complete file under pushed/10; only the resumed push produces
		// it.
		assertFalse(new File(car, "pushed/10/com.example.weather.apk").exists());
		app.performClick();
		Phone.idleUntil(() -> soft.pushStatus == 0, 10000);
		assertArrayEquals(weather, pushed("10", "com.example.weather.apk", weather.length));
		// Two Action requests for cmdId 10, one for the first start and one for the resume, with
		// the file size unchanged.
		assertEquals(2, box.count("Action?cmdId=10:dataKind=0:fname=com.example.weather.apk:fsize=" + weather.length));
		assertEquals(main.getString(R.string.push_start), app.getText().toString());

		Button model = (Button) row(list, "高尔夫").findViewById(R.id.btpush);
		model.performClick();
		assertArrayEquals(golf, pushed("30", "golf.car", golf.length));
		Phone.idleUntil(() -> model.getText().toString().equals(main.getString(R.string.status_installed)), 10000);
		// The model push ran without a pause, so exactly one request was made.
		assertEquals(1, box.count("Action?cmdId=30:dataKind=0:fname=golf.car:fsize=" + golf.length));

		// the audio row comes after two models, at the top of a short list scrolled past the
		// headers: its progress and its end land on it
		tapGroup(list, 1);
		tapGroup(list, 2);
		// A 100 px height and selecting flat position 5 scroll the list until the group headers
		// are above the top.
		list.setLayoutParams(new LinearLayout.LayoutParams(-1, 100));
		list.setSelection(5);
		Phone.idle(0);
		View audio = row(list, "大众-高尔夫-摇滚");
		audio.findViewById(R.id.btpush).performClick();
		assertArrayEquals(rock, pushed("53", "golf_rock.aud", rock.length));
		Phone.idleUntil(() -> text(audio, R.id.btpush).equals(main.getString(R.string.status_installed)), 10000);
		assertEquals(1, box.count("Action?cmdId=53:dataKind=0:fname=golf_rock.aud:fsize=" + rock.length));
		assertEquals(View.GONE, audio.findViewById(R.id.app_list_download).getVisibility());
		// The bar is hidden but keeps its last progress, which equals the audio file's length.
		assertEquals(rock.length, ((ProgressBar) audio.findViewById(R.id.app_list_download)).getProgress());
	}

	@Test
	public void aResumedPushSendsOnlyWhatTheCarLacks() throws Exception {
		byte[] weather = bytes(100 * 1024, 2);
		Files.write(new File(catalogue, "apps/104/com.example.weather.apk").toPath(), weather);
		downloaded("apps/104");
		// the car kept 30000 bytes of an earlier push, bytes the app would not send
		byte[] held = new byte[30000];
		// The 0x55 filler cannot match the random weather bytes, so if the first 30000 bytes are
		// still filler, the car's part was kept rather than overwritten.
		Arrays.fill(held, (byte) 0x55);
		new File(car, "pushed/10").mkdirs();
		Files.write(new File(car, "pushed/10/com.example.weather.apk.part").toPath(), held);
		Activity main = Phone.start().get();
		ExpandableListView list = downloads(main);
		tapGroup(list, 1);
		View row = row(list, "天气预报");
		row.findViewById(R.id.btpush).performClick();
		byte[] got = pushed("10", "com.example.weather.apk", weather.length);
		// For example, 102400 bytes in all: the first 30000 are the car's own, and the other 72400
		// must equal weather from offset 30000 onward.
		assertArrayEquals(held, Arrays.copyOf(got, held.length));
		assertArrayEquals(Arrays.copyOfRange(weather, held.length, weather.length), Arrays.copyOfRange(got, held.length, got.length));
	}

	@Test
	public void aPushCutShortIsNoSuccess() throws Exception {
		File apk = new File(Constant.FILE_APP_PATH, "a.apk");
		Files.write(apk.toPath(), bytes(1000, 3));
		BaseClientSocket.sendResponse link = new BaseClientSocket.sendResponse();
		try (ServerSocket peer = new ServerSocket(0)) {
			// A ServerSocket accepts the connection without anyone reading from it, so only
			// transportAppToCar's return value is checked.
			link.sock = new Socket("127.0.0.1", peer.getLocalPort());
			// stopped before its first chunk
			AppUpdater stopped = new AppUpdater(ctx);
			stopped.stopDownloadThread();
			// Calling stopDownloadThread before the transfer makes it return -1, here with null
			// for both of the last two arguments.
			assertEquals(-1, stopped.transportAppToCar(apk.getPath(), 0, link, null, null));
		}
		// the link the stopped push closed
		assertEquals(-1, new AppUpdater(ctx).transportAppToCar(apk.getPath(), 0, link, null, null));
	}

	@Test
	public void aLongPressAsksBeforeDeletingFileAndRecord() throws Exception {
		downloaded("models/1");
		downloaded("apps/104");
		downloaded("audio/1");
		Activity main = Phone.start().get();
		ExpandableListView list = downloads(main);
		tapGroup(list, 0);
		tapGroup(list, 1);
		tapGroup(list, 2);
		File apk = new File(Constant.FILE_APP_PATH, "com.example.weather.apk");

		longPress(list, row(list, "天气预报"));
		Dialog ask = ShadowDialog.getLatestDialog();
		// The prompt fills del_msg's format with the app subtitle followed by the row's name.
		assertEquals(String.format(main.getString(R.string.del_msg), main.getString(R.string.subtitle_text_app) + "天气预报"),
				((TextView) ask.findViewById(R.id.del_msg)).getText().toString());
		ask.findViewById(R.id.cancel).performClick();
		assertFalse(ask.isShowing());
		assertTrue(apk.isFile());
		assertEquals(1, StroeProvider.getAllList(ctx).size());

		String[] names = { "天气预报", "高尔夫", "大众-高尔夫-摇滚" };
		File[] files = { apk, new File(Constant.FILE_MODEL_PATH, "golf.car"), new File(Constant.FILE_AUDIO_PATH, "golf_rock.aud") };
		// Each name is passed as the assertion message, so a failure shows which kind of package
		// was not deleted.
		for (int i = 0; i < names.length; i++) {
			longPress(list, row(list, names[i]));
			ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
			Phone.idle(0);
			assertNull(names[i], row(list, names[i]));
			assertFalse(names[i], files[i].exists());
		}
		assertTrue(StroeProvider.getAllList(ctx).isEmpty());
		assertTrue(StroeProvider.getAllModelList(ctx).isEmpty());
		assertTrue(StroeProvider.getAllAudioList(ctx).isEmpty());
	}

	@Test
	public void aCarAtTheNewestVersionsIsOfferedNoUpdate() throws Exception {
		File system = new File(car, "system.json");
		// The car's system is raised to 1.0.4 and its info to 2.0.1, the versions the other tests'
		// update packages carry, so no update button should appear.
		Files.writeString(system.toPath(), Files.readString(system.toPath()).replace("1.0.3", "1.0.4").replace("\"2.0\"", "\"2.0.1\""));
		Activity main = Phone.start().get();
		// Three seconds give the update check time to finish, so the checks below see its outcome
		// rather than a state partway through.
		Phone.idle(3000);
		assertFalse(main.findViewById(R.id.btn_update_sys).isShown());
		assertFalse(main.findViewById(R.id.btn_update_car).isShown());
	}

	@Test
	public void theSystemUpdateIsFoundDownloadedWithAStopAndPushedFromItsScreen() throws Exception {
		// The version.inf text gives the type, name and version that the update screen is checked
		// against below.
		byte[] sys = zip(new File(catalogue, "updates/CarSys_CarSys_1.0.4.zip"), "ver_type:1;sys_name:CarSys;sys_ver:1.0.4;sys_no:104");
		Activity main = Phone.start().get();
		View update = main.findViewById(R.id.btn_update_sys);
		Phone.idleUntil(update::isShown, 10000);
		assertEquals(main.getString(R.string.update_start), ((TextView) update).getText().toString());

		main.findViewById(R.id.layout_system_item).performClick();
		Activity detail = Phone.follow(main).get();
		Phone.idleUntil(() -> text(detail.getWindow().getDecorView(), R.id.system_version).equals("1.0.4"), 10000);
		assertEquals("CarSys", text(detail.getWindow().getDecorView(), R.id.system_name));
		Button download = (Button) detail.findViewById(R.id.btn_system_download);
		Button push = (Button) detail.findViewById(R.id.btn_system_update);
		ProgressBar bar = (ProgressBar) detail.findViewById(R.id.download_proBar);
		assertFalse(push.isShown());

		// shop.slow is raised while the download is started and stopped, so that the stop comes
		// before the file is complete, and set back to 0 before the resume.
		shop.slow = 50;
		download.performClick();
		Phone.idleUntil(() -> bar.getProgress() > 0, 10000);
		// The bar's maximum is the package length, so its progress counts bytes.
		assertEquals(sys.length, bar.getMax());
		download.performClick();
		assertEquals(detail.getString(R.string.download_resume), download.getText().toString());
		Phone.idle(1000);
		shop.slow = 0;
		download.performClick();
		Phone.idleUntil(() -> push.isShown() && push.isEnabled(), 10000);
		assertEquals(detail.getString(R.string.status_downloaded), text(detail.getWindow().getDecorView(), R.id.download_statu));
		File zip = new File(Constant.FILE_SYSTEM_PATH, "CarSys_CarSys_1.0.4.zip");
		assertArrayEquals(sys, Files.readAllBytes(zip.toPath()));
		// The market saw two file requests; the second, the resume, asks for a bytes= range.
		assertEquals(2, shop.files.size());
		assertTrue(shop.files.get(1).startsWith("/updates/CarSys_CarSys_1.0.4.zip bytes="));

		push.performClick();
		assertEquals(detail.getString(R.string.push_stop), push.getText().toString());
		push.performClick();
		assertEquals(detail.getString(R.string.push_resume), push.getText().toString());
		Phone.idle(500);
		push.performClick();
		assertArrayEquals(sys, pushed("20", "CarSys_CarSys_1.0.4.zip", sys.length));
		Phone.idleUntil(() -> push.getText().toString().equals(detail.getString(R.string.push_start)), 10000);
		// A system push uses cmdId 20 and sends an fcount field, unlike the dataKind form of the
		// tab's pushes.
		assertTrue(box.requests.contains("Action?cmdId=20:fname=CarSys_CarSys_1.0.4.zip:fsize=" + sys.length + ":fcount=1"));

		// pushed, the package may be deleted from the My downloads tab
		detail.finish();
		View tab = tab(main);
		// With the update screen finished, the tab's system row shows the pushed package's version
		// and its delete button.
		assertEquals("1.0.4", text(tab, R.id.tv_system_version));
		tab.findViewById(R.id.tv_system_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		assertFalse(zip.exists());
	}

	/** The update screen for the car's system, opened from the My car tab once it offers the update. */
	private static Activity updateScreen(Activity main) throws Exception {
		// The method reference fixes the view once, so it is not looked up again on each poll.
		Phone.idleUntil(main.findViewById(R.id.btn_update_sys)::isShown, 10000);
		main.findViewById(R.id.layout_system_item).performClick();
		Activity detail = Phone.follow(main).get();
		// The screen is returned only once its download button is enabled, so callers can click it
		// straight away.
		Phone.idleUntil(detail.findViewById(R.id.btn_system_download)::isEnabled, 10000);
		return detail;
	}

	@Test
	public void anUpdateWithNoRoomForItSaysSo() throws Exception {
		Activity detail = updateScreen(Phone.start().get());
		File storage = Environment.getExternalStorageDirectory();
		// External storage points at a missing folder only around the click, so the space check
		// fails for this one download.
		ShadowEnvironment.setExternalStorageDirectory(new File(storage, "absent").toPath());
		detail.findViewById(R.id.btn_system_download).performClick();
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
		toast("磁盘空间不足！");
	}

	@Test
	public void theUpdateScreenShowsThePushProgressAndARefusedPush() throws Exception {
		byte[] sys = zip(new File(catalogue, "updates/CarSys_CarSys_1.0.4.zip"), "ver_type:1;sys_name:CarSys;sys_ver:1.0.4;sys_no:104");
		Activity detail = updateScreen(Phone.start().get());
		Button push = (Button) detail.findViewById(R.id.btn_system_update);
		ProgressBar bar = (ProgressBar) detail.findViewById(R.id.download_proBar);
		detail.findViewById(R.id.btn_system_download).performClick();
		Phone.idleUntil(() -> push.isShown() && push.isEnabled(), 10000);
		// Before the push the bar is hidden; after it, the bar shows full, with both max and
		// progress equal to the package length.
		assertFalse(bar.isShown());
		push.performClick();
		pushed("20", "CarSys_CarSys_1.0.4.zip", sys.length);
		Phone.idleUntil(() -> push.getText().toString().equals(detail.getString(R.string.push_start)), 10000);
		assertTrue(bar.isShown());
		assertEquals(sys.length, bar.getMax());
		assertEquals(sys.length, bar.getProgress());

		// its file gone, the package is refused with the My downloads tab's words
		new File(Constant.FILE_SYSTEM_PATH, "CarSys_CarSys_1.0.4.zip").delete();
		push.performClick();
		toast("升级包文件出错，请删除已下载升级包并重新下载升级！");
		assertEquals(detail.getString(R.string.push_start), push.getText().toString());
	}

	@Test
	public void theCarTabPushesTheSystemAgainAndTheCarInfoBesideIt() throws Exception {
		byte[] sys = zip(new File(catalogue, "updates/CarSys_CarSys_1.0.4.zip"), "ver_type:1;sys_name:CarSys;sys_ver:1.0.4;sys_no:104");
		byte[] info = zip(new File(catalogue, "updates/CarInfo_CarInfo_2.0.1.zip"), "ver_type:2;car_name:CarInfo;car_ver:2.0.1;ver_no:3");
		// Both packages are placed straight in the system folder, so they can be pushed without
		// being downloaded.
		Files.write(new File(Constant.FILE_SYSTEM_PATH, "CarSys_CarSys_1.0.4.zip").toPath(), sys);
		Files.write(new File(Constant.FILE_SYSTEM_PATH, "CarInfo_CarInfo_2.0.1.zip").toPath(), info);
		Activity main = Phone.start().get();
		Phone.idleUntil(main.findViewById(R.id.btn_update_car)::isShown, 10000);
		// mfragmentCarbox is private in the main activity, so it is read by reflection in order to
		// call btnPushPro.
		FragmentPageCarbox tab = ReflectionHelpers.getField(main, "mfragmentCarbox");
		TextView sysPush = (TextView) main.findViewById(R.id.btn_install_sys);
		// As the checks after each call show, btnPushPro(30) pushes the system package and
		// btnPushPro(31) pushes the car-info package.
		tab.btnPushPro(30);
		pushed("20", "CarSys_CarSys_1.0.4.zip", sys.length);
		Phone.idleUntil(() -> sysPush.getText().toString().equals(main.getString(R.string.push_start)), 10000);
		// pushed, the My car tab starts the system push again, and the car-info push beside it
		tab.btnPushPro(30);
		assertEquals(main.getString(R.string.push_stop), sysPush.getText().toString());
		tab.btnPushPro(31);
		// Both packages go with cmdId 20, so the car-info file also lands in pushed/20.
		assertArrayEquals(info, pushed("20", "CarInfo_CarInfo_2.0.1.zip", info.length));
	}

	@Test
	public void theCarInfoUpdateIsPushedAndDeletedFromTheTabAndOldPackagesGo() throws Exception {
		// The 2.0.0 package is older than the 2.0.1 one the market offers; after the start it must
		// be gone, which the wait below includes.
		File old = new File(Constant.FILE_SYSTEM_PATH, "CarInfo_CarInfo_2.0.0.zip");
		zip(old, "ver_type:2;car_name:CarInfo;car_ver:2.0.0;ver_no:2");
		File kept = new File(Constant.FILE_SYSTEM_PATH, "CarSys_CarSys_1.0.4.zip");
		Files.copy(new File(catalogue, "updates/" + kept.getName()).toPath(), kept.toPath());
		byte[] info = zip(new File(catalogue, "updates/CarInfo_CarInfo_2.0.1.zip"), "ver_type:2;car_name:CarInfo;car_ver:2.0.1;ver_no:3");
		Activity main = Phone.start().get();
		Phone.idleUntil(() -> main.findViewById(R.id.btn_update_car).isShown() && !old.exists(), 10000);

		main.findViewById(R.id.layout_car_item).performClick();
		ActivityController<Activity> detail = Phone.follow(main);
		Button download = (Button) detail.get().findViewById(R.id.btn_system_download);
		Phone.idleUntil(download::isEnabled, 10000);
		download.performClick();
		Phone.idleUntil(() -> detail.get().findViewById(R.id.btn_system_update).isEnabled(), 10000);
		detail.get().findViewById(R.id.btnReturn).performClick();
		assertTrue(detail.get().isFinishing());

		View tab = tab(main);
		TextView version = (TextView) tab.findViewById(R.id.tv_carinfo_version);
		Button push = (Button) tab.findViewById(R.id.tv_carinfo_push);
		assertEquals("2.0.1", version.getText().toString());
		// The system row shows no_update_zip even though a CarSys package is in the folder.
		assertEquals(main.getString(R.string.no_update_zip), text(tab, R.id.tv_system_version));
		push.performClick();
		toast(main.getString(R.string.push_finish_2));
		assertArrayEquals(info, pushed("20", "CarInfo_CarInfo_2.0.1.zip", info.length));
		assertTrue(box.requests.contains("Action?cmdId=20:fname=CarInfo_CarInfo_2.0.1.zip:fsize=" + info.length + ":fcount=1"));
		assertEquals(main.getString(R.string.push_start), push.getText().toString());
		assertFalse(tab.findViewById(R.id.car_push_progress).isShown());

		// a box that refuses: its word is shown, and the row is ready again
		new File(car, "system.json").delete();
		push.performClick();
		toast("the car box holds no such data");
		assertEquals(main.getString(R.string.push_start), push.getText().toString());

		tab.findViewById(R.id.tv_carinfo_delete).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		// The delete prompt for the car-info row fills del_msg with the mycar string.
		assertEquals(String.format(main.getString(R.string.del_msg), main.getString(R.string.mycar)),
				((TextView) ask.findViewById(R.id.del_msg)).getText().toString());
		ask.findViewById(R.id.confirm).performClick();
		assertFalse(new File(Constant.FILE_SYSTEM_PATH, "CarInfo_CarInfo_2.0.1.zip").exists());
		assertEquals(main.getString(R.string.no_update_zip), version.getText().toString());
		assertFalse(push.isShown());
		// the clean-up took the package no update names, not the one the market offers
		assertTrue(kept.isFile());
	}

	@Test
	public void theFirstShowAfterTheMarketTabLoadsTheGroupsOnce() throws Exception {
		downloaded("models/1");
		downloaded("models/4");
		downloaded("apps/104");
		downloaded("audio/1");
		Activity main = Phone.start().get();
		main.findViewById(R.id.tab2).performClick();
		Phone.idle(0);
		main.findViewById(R.id.tab3).performClick();
		Phone.idle(0);
		MyDownloadActivity tab = (MyDownloadActivity) main.getFragmentManager().findFragmentById(R.id.mycar_content);
		// The wait is for at least 3 groups, not exactly 3, so a doubled load still ends it and is
		// then caught by the count after the pause.
		Phone.idleUntil(() -> ((List<?>) ReflectionHelpers.getField(tab.mManagerFragment, "mPackagelist")).size() >= 3, 10000);
		// a second load would fill the same groups again
		Phone.idle(500);
		assertEquals(3, ((List<?>) ReflectionHelpers.getField(tab.mManagerFragment, "mPackagelist")).size());
		ExpandableListAdapter a = ((ExpandableListView) tab.getView().findViewById(R.id.explistview)).getExpandableListAdapter();
		assertEquals(Arrays.asList(2, 1, 1), Arrays.asList(a.getChildrenCount(0), a.getChildrenCount(1), a.getChildrenCount(2)));

		// shown again and again, its loads run at once; the list shown stays whole
		for (int i = 0; i < 8; i++) {
			// Eight show events queue loads that run into each other; checking the counts after
			// each of 25 idles catches any step where a group holds other than 2, 1 and 1.
			tab.onHiddenChanged(false);
		}
		for (int i = 0; i < 25; i++) {
			Phone.idle(0);
			assertEquals(Arrays.asList(2, 1, 1), Arrays.asList(a.getChildrenCount(0), a.getChildrenCount(1), a.getChildrenCount(2)));
		}
	}

	@Test
	public void withoutTheMarketADownloadedCarInfoUpdateIsOfferedOnce() throws Exception {
		// This preference records a car-info update that has already been downloaded, which the
		// manager offers with the market stopped.
		ctx.getSharedPreferences("local_update", Context.MODE_PRIVATE).edit().putBoolean("have_local_update", true)
				.putString("car_vername", "CarInfo").putString("car_vernum", "2.0.1").commit();
		shop.stop();
		MyDownloadManager m = ((CarBoxApplication) Phone.start().get().getApplication()).getDownloadManager();
		Phone.idleUntil(() -> m.getAvailableUpdates() != null, 10000);
		// looked up again, as on each link to the car
		m.getUpdateVer(null);
		Phone.idle(500);
		m.getUpdateVer(null);
		Phone.idle(500);
		// After two more lookups there is still one update, so repeated lookups add no duplicates.
		assertEquals(1, m.getAvailableUpdates().size());

		// no update screen has been opened to lend the manager its views
		m.updateDownloadStatus(31, 3);
		m.setPushStatus(1);
		m.updateDownloadProgress(31, 1, 2);
		m.updatePushProgress(1, 2);
		m.setDataSource(new CarInfo());
		m.displayCarInfo();
	}

	@Test
	public void offlineTheTabStillListsAndAPushAsksForTheCar() throws Exception {
		downloaded("apps/104");
		downloaded("models/4");
		ActivityController<Activity> online = Phone.start();
		// The first start is online; with that activity destroyed and the box stopped, the second
		// start has no car to reach, yet it still lists the rows and one model still shows as
		// installed.
		online.pause().stop().destroy();
		Phone.leave();
		box.stop();

		Activity main = Phone.start().get();
		ExpandableListView list = downloads(main);
		tapGroup(list, 0);
		tapGroup(list, 1);
		assertEquals(main.getString(R.string.status_installed), text(row(list, "卡罗拉"), R.id.btpush));
		row(list, "天气预报").findViewById(R.id.btpush).performClick();
		assertEquals("请连接车机", ShadowToast.getTextOfLatestToast());
		assertEquals(main.getString(R.string.push_start), text(row(list, "天气预报"), R.id.btpush));
	}
}
