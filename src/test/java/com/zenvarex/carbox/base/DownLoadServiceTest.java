/*
 * Runs real downloads from MarketStandIn through the app's screens, then checks the file on disk,
 * the progress shown, the toasts, and what StroeProvider records. Setup starts CarBoxStandIn and
 * the market on a copied catalogue, points the phone at the market's port, and empties the app,
 * model, audio, system and icon folders, so each test starts without those files. Files are grown
 * to 128 KB and shop.slow is set, so a download can be caught part-way. The stop, resume and
 * cut-off cases then check the Range requests the market logged in files. After each test the
 * phone is left before both servers stop.
 */
package com.zenvarex.carbox.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvarex.carbox.Phone;
import com.zenvarex.carbox.adapter.MarketAudioListAdapter;
import com.zenvarex.carbox.adapter.PackageCarboxListAdapter;
import com.zenvarex.carbox.adapter.PackageMarketListAdapter;
import com.zenvarex.carbox.sortlist.SortAdapter;
import com.zenvarex.carbox.utils.Constant;
import com.zenvarex.carbox.utils.StroeProvider;
import com.zenvarex.carbox.vo.AppSoft;
import com.zenvarex.carbox.vo.CarModel;
import com.zenvarex.carboxlink.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.CarBoxStandIn;
import stubs.MarketStandIn;

/** Downloads from the market through DownLoadService and FileDownloader, from the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class DownLoadServiceTest {
	/**
	 * The apk's path on the market: prefixed with the market host it is the key of the download
	 * records, and it begins every logged request for the file.
	 */
	private static final String NAV = "/apps/101/com.example.nav.apk";
	private CarBoxStandIn box;
	private File catalogue;
	private MarketStandIn shop;
	private Context ctx;

	@Before
	public void besideTheCarWithTheMarket() throws Exception {
		box = new CarBoxStandIn(Phone.copy("stubs/car")).start();
		catalogue = Phone.copy("stubs/market");
		shop = MarketStandIn.start(catalogue, 0);
		Phone.besideCar(shop.getPort());
		for (String dir : new String[] { Constant.FILE_APP_PATH, Constant.FILE_MODEL_PATH, Constant.FILE_AUDIO_PATH,
				Constant.FILE_SYSTEM_PATH, Constant.FILE_ICON_PATH }) {
			// listFiles gives null for a missing folder, which the loop guard covers; only the
			// folder's own entries are deleted, and File.delete leaves a non-empty subfolder in
			// place.
			File[] old = new File(dir).listFiles();
			for (int i = 0; old != null && i < old.length; i++) {
				old[i].delete();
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

	/** Makes a catalogue file 128 KB, so that its download can be watched; its bytes. */
	private byte[] grow(String file) throws Exception {
		// 128 * 1024 = 131072 bytes, in a non-constant pattern, so a resumed file joined at the
		// wrong offset would not compare equal to it.
		byte[] b = new byte[128 * 1024];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) (i * 31 % 251);
		}
		Files.write(new File(catalogue, file).toPath(), b);
		return b;
	}

	/** The main screen on its market tab, its app list shown. */
	private static ListView apps() throws Exception {
		Activity main = Phone.start().get();
		main.findViewById(R.id.tab2).performClick();
		Phone.idle(0);
		ListView list = (ListView) main.findViewById(R.id.marketlist);
		// Waits up to 10 s for the market list to be on screen with more than one laid-out row.
		Phone.idleUntil(() -> list.isShown() && list.getChildCount() > 1, 10000);
		return list;
	}

	/** The shown model or audio list's row named name, once the list holds n. */
	private static View row(Activity main, int n, String name) {
		ViewGroup content = (ViewGroup) main.findViewById(R.id.market_content);
		ListView[] list = new ListView[1];
		// The model and audio tabs each add a view holding a country_lvcountry list to
		// market_content, so the shown one is looked up again on every poll. The one-slot array
		// lets the lambda hand the list out. The wait ends once the list holds exactly n items and
		// has laid-out rows.
		Phone.idleUntil(() -> {
			for (int i = 0; i < content.getChildCount(); i++) {
				View tab = content.getChildAt(i);
				if (tab.isShown() && tab.findViewById(R.id.country_lvcountry) != null) {
					list[0] = (ListView) tab.findViewById(R.id.country_lvcountry);
				}
			}
			return list[0] != null && list[0].getCount() == n && list[0].getChildCount() > 0;
		}, 10000);
		for (int i = 0; i < n; i++) {
			if (((CarModel) list[0].getItemAtPosition(i)).getName().equals(name)) {
				// Selecting scrolls the row into view, so getChildAt, counted from the first
				// visible position, finds it; a name that is not listed ends in an AssertionError.
				list[0].setSelection(i);
				Phone.idle(0);
				return list[0].getChildAt(i - list[0].getFirstVisiblePosition());
			}
		}
		throw new AssertionError(name);
	}

	private static void toast(String text) {
		Phone.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	/** Whether the downloads' list (the store's downloaded apps) holds the app. */
	private boolean held(int appId) {
		// The tests below expect false after a stop or a server cut-off and true once the download
		// is complete.
		for (AppSoft a : StroeProvider.getAllList(ctx)) {
			if (a.id == appId) {
				return true;
			}
		}
		return false;
	}

	/** What the app's detail page makes of the download of app 101: its status. */
	private int status() {
		// A fresh AppSoft with only the id and the apk URL is filled in by getDownloadStatus. The
		// tests expect status 4 after a stop, 3 after a cut-off and 1 when complete.
		AppSoft soft = new AppSoft();
		soft.id = 101;
		soft.apk = "http://" + MarketStandIn.MARKET + NAV;
		StroeProvider.getDownloadStatus(ctx, soft);
		return soft.status;
	}

	/** The bytes app 101's download record holds. */
	private int record() {
		// Reads index 1 of the record; the record is empty once a download completes, so this is
		// only called while one is part-way.
		return StroeProvider.getData(ctx, "http://" + MarketStandIn.MARKET + NAV).get(1);
	}

	/** The requests for one catalogue file. */
	private List<String> asked(String path) {
		List<String> l = new ArrayList<String>();
		// shop.files is copied before it is read, since the market can log requests meanwhile. A
		// ranged request is logged as the path plus " bytes=from-to".
		for (String f : new ArrayList<String>(shop.files)) {
			if (f.startsWith(path)) {
				l.add(f);
			}
		}
		return l;
	}

	@Test
	public void anAppFromTheMarketListShowsProgressLandsAndReadsAsDownloaded() throws Exception {
		byte[] apk = grow("apps/101/com.example.nav.apk");
		shop.slow = 50;
		ListView list = apps();
		// The navigation app is the market list's first row; its RowCachView, kept as the row's
		// tag, gives the button and bar.
		PackageMarketListAdapter.RowCachView row = (PackageMarketListAdapter.RowCachView) list.getChildAt(0).getTag();
		Button button = row.getBtnDownload();
		ProgressBar bar = row.getProgressBar();
		button.performClick();
		// While the download runs, the size layout is hidden, and the bar's max is the whole file,
		// 131072, with progress still below it.
		Phone.idleUntil(() -> bar.isShown() && bar.getProgress() > 0, 10000);
		assertEquals(View.GONE, row.getSizeLayout().getVisibility());
		assertEquals(apk.length, bar.getMax());
		assertTrue(bar.getProgress() < apk.length);

		// The completion toast reads the app subtitle, the app's catalogue name, then
		// download_complete; toast() polls the latest toast for up to 10 s.
		toast(ctx.getString(R.string.subtitle_text_app) + "导航助手" + ctx.getString(R.string.download_complete));
		File file = new File(Constant.FILE_APP_PATH, "com.example.nav.apk");
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		assertEquals(file.getAbsolutePath(), StroeProvider.getAllList(ctx).get(0).apkPath);
		// On completion the partial-download record for the URL is removed, and the app's icon is
		// saved beside the apk.
		assertTrue(StroeProvider.getData(ctx, "http://" + MarketStandIn.MARKET + NAV).isEmpty());
		assertTrue(new File(Constant.FILE_ICON_PATH, "com.example.nav.png").isFile());
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(View.VISIBLE, row.getSizeLayout().getVisibility());
		assertEquals(ctx.getString(R.string.download_start), button.getText().toString());

		// downloaded: the next tap asks before downloading it again
		button.performClick();
		TextView ask = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.del_msg);
		assertEquals(String.format(ctx.getString(R.string.reDownload_msg), ctx.getString(R.string.subtitle_text_app) + "导航助手"),
				ask.getText().toString());
	}

	@Test
	public void stopKeepsThePartAndThePausedStateAndResumeFetchesOnlyTheRest() throws Exception {
		byte[] apk = grow("apps/101/com.example.nav.apk");
		shop.slow = 50;
		ListView list = apps();
		PackageMarketListAdapter.RowCachView row = (PackageMarketListAdapter.RowCachView) list.getChildAt(0).getTag();
		Button button = row.getBtnDownload();
		button.performClick();
		// The second tap stops the download once some bytes have arrived.
		Phone.idleUntil(() -> row.getProgressBar().getProgress() > 0, 10000);
		button.performClick();
		assertEquals(ctx.getString(R.string.download_start), button.getText().toString());
		Phone.idle(1000);
		// After the stop the partial file stays, the record keeps the byte count (between 0 and
		// 131072), the app is not listed as downloaded, and the status reads 4.
		int held = record();
		assertTrue(held > 0 && held < apk.length);
		assertTrue(new File(Constant.FILE_APP_PATH, "com.example.nav.apk").isFile());
		assertFalse(held(101));
		assertEquals(4, status());

		shop.slow = 0;
		button.performClick();
		toast(ctx.getString(R.string.subtitle_text_app) + "导航助手" + ctx.getString(R.string.download_complete));
		// The resume asks only for the rest: with held = 40000 the second request is NAV + "
		// bytes=40000-131071". Only these two requests are made.
		assertEquals(NAV + " bytes=" + held + "-" + (apk.length - 1), asked(NAV).get(1));
		assertEquals(2, asked(NAV).size());
		assertArrayEquals(apk, Files.readAllBytes(new File(Constant.FILE_APP_PATH, "com.example.nav.apk").toPath()));
		assertEquals(1, status());
	}

	/**
	 * Starts a model or audio download from its row, stops it at its first progress and resumes
	 * it; the stop marks the package, not the app downloaded earlier with the package's id 1.
	 */
	private void stopAndResume(Button button, ProgressBar bar, int size) {
		shop.slow = 50;
		button.performClick();
		Phone.idleUntil(() -> bar.isShown() && bar.getProgress() > 0, 10000);
		assertEquals(size, bar.getMax());
		button.performClick();
		Phone.idle(1000);
		assertTrue(held(1));
		shop.slow = 0;
		// The resume runs at full speed; callers wait for the completion toast.
		button.performClick();
	}

	@Test
	public void aCarModelAndAnAudioPackage() throws Exception {
		// The app record takes id 1 and status 1, the same id as the model and audio packages, so
		// their stops must leave it alone.
		AppSoft app = new AppSoft();
		app.id = 1;
		app.name = "早先的应用";
		app.status = 1;
		StroeProvider.insertOrUpdateAppStore(ctx, app);
		byte[] golf = grow("models/1/golf.car");
		byte[] rock = grow("audio/1/golf_rock.aud");
		Activity main = Phone.start().get();
		main.findViewById(R.id.tab2).performClick();
		Phone.idle(0);
		main.findViewById(R.id.model_store_tab).performClick();
		// The model tab lists six models; the row is found by its name.
		SortAdapter.ViewHolder model = (SortAdapter.ViewHolder) row(main, 6, "大众-高尔夫").getTag();
		stopAndResume(model.getBtnDownload(), model.getProgressBar(), golf.length);
		toast(ctx.getString(R.string.model) + "高尔夫" + ctx.getString(R.string.download_complete));
		assertArrayEquals(golf, Files.readAllBytes(new File(Constant.FILE_MODEL_PATH, "golf.car").toPath()));
		CarModel stored = StroeProvider.getAllModelList(ctx).get(0);
		assertEquals(1, stored.carid);
		// The stored model keeps the catalogue's relative file path and the car id.
		assertEquals("models/1/golf.car", stored.fileurl);
		assertEquals(12, stored.name);

		main.findViewById(R.id.audio_store_tab).performClick();
		MarketAudioListAdapter.ViewHolder audio = (MarketAudioListAdapter.ViewHolder) row(main, 3, "大众-高尔夫-摇滚").getTag();
		stopAndResume(audio.getBtnDownload(), audio.getProgressBar(), rock.length);
		toast(ctx.getString(R.string.audio) + "摇滚" + ctx.getString(R.string.download_complete));
		assertArrayEquals(rock, Files.readAllBytes(new File(Constant.FILE_AUDIO_PATH, "golf_rock.aud").toPath()));
		CarModel sound = StroeProvider.getAllAudioList(ctx).get(0);
		assertEquals("大众-高尔夫-摇滚", sound.getName());
		assertEquals(1, sound.downloadStatus);
	}

	@Test
	public void theCarsUpgradableAppFromTheMyCarTab() throws Exception {
		byte[] apk = grow("apps/101/com.example.nav.apk");
		Activity main = Phone.start().get();
		ListView apps = (ListView) main.findViewById(R.id.applistview);
		TextView status = (TextView) apps.getChildAt(0).findViewById(R.id.mStatus);
		// The download button is tapped only after the first row's status text reads 可升级.
		Phone.idleUntil(() -> status.getText().toString().equals("可升级"), 10000);
		PackageCarboxListAdapter.RowCachView nav = (PackageCarboxListAdapter.RowCachView) apps.getChildAt(0).getTag();
		shop.slow = 50;
		nav.getDownloadButton().performClick();
		Phone.idleUntil(() -> nav.getProgressBar().isShown() && nav.getProgressBar().getProgress() > 0, 10000);
		// When the download ends, the push button shows, and the download button and bar are
		// hidden.
		Phone.idleUntil(() -> nav.getPushButton().isShown(), 10000);
		assertEquals(View.GONE, nav.getDownloadButton().getVisibility());
		assertEquals(View.GONE, nav.getProgressBar().getVisibility());
		File file = new File(Constant.FILE_APP_PATH, "com.example.nav.apk");
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		assertEquals(file.getAbsolutePath(), StroeProvider.getAllList(ctx).get(0).apkPath);
	}

	@Test
	public void aDownloadCutOffByTheServerIsNotCountedTillResumedToTheEnd() throws Exception {
		byte[] apk = grow("apps/101/com.example.nav.apk");
		shop.slow = 50;
		ListView list = apps();
		PackageMarketListAdapter.RowCachView row = (PackageMarketListAdapter.RowCachView) list.getChildAt(0).getTag();
		Button button = row.getBtnDownload();
		button.performClick();
		Phone.idleUntil(() -> row.getProgressBar().getProgress() > 0, 10000);
		// The market stops mid-transfer.
		shop.stop();
		Phone.idle(1500);
		// the error (135) has no case in the market's handler: no word, no completion
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(ctx.getString(R.string.download_stop), button.getText().toString());
		int held = record();
		assertTrue(held > 0 && held < apk.length);
		assertFalse(held(101));
		assertEquals(3, status());

		shop = MarketStandIn.start(catalogue, 0);
		// The restarted market has a new port, so http.proxyPort is set to it for the app's
		// requests to reach it.
		System.setProperty("http.proxyPort", String.valueOf(shop.getPort()));
		// The button still reads download_stop, so the first tap stops the failed download and the
		// second starts it again.
		button.performClick();
		button.performClick();
		toast(ctx.getString(R.string.subtitle_text_app) + "导航助手" + ctx.getString(R.string.download_complete));
		// The new market's first request is the range from the bytes held to the last byte,
		// 131071.
		assertEquals(NAV + " bytes=" + held + "-" + (apk.length - 1), asked(NAV).get(0));
		assertArrayEquals(apk, Files.readAllBytes(new File(Constant.FILE_APP_PATH, "com.example.nav.apk").toPath()));
		assertTrue(held(101));
		assertEquals(1, status());
	}

	@Test
	public void anUpdatePackagesNotificationShowsProgressAndOpensMyCarbox() throws Exception {
		Activity main = Phone.start().get();
		MyDownloadManager manager = ((CarBoxApplication) main.getApplication()).getDownloadManager();
		// The manager's list of updates must be loaded before a system update can be asked for.
		Phone.idleUntil(() -> manager.getAvailableUpdates() != null, 10000);
		NotificationManager notes = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		Handler handler = new Handler(Looper.getMainLooper());
		File zip = new File(Constant.FILE_SYSTEM_PATH, "CarSys_CarSys_1.0.4.zip");

		// no room: the download does not start
		File storage = android.os.Environment.getExternalStorageDirectory();
		// With external storage pointing at a missing folder, downloadSysUpdate returns 0x0011 and
		// starts nothing: no notification, no /updates/ request and no zip. It returns 0x0010
		// below, when it does start.
		ShadowEnvironment.setExternalStorageDirectory(new File(storage, "absent").toPath());
		assertEquals(0x0011, manager.downloadSysUpdate(handler, "CarSys"));
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
		Phone.idle(500);
		assertEquals(0, shadowOf(notes).size());
		assertTrue(asked("/updates/").isEmpty());
		assertFalse(zip.exists());

		assertEquals(0x0010, manager.downloadSysUpdate(handler, "CarSys"));
		// The update's notification uses id 30 with the notify layout, and it is removed when the
		// download ends, so the wait is for it to go.
		Notification note = shadowOf(notes).getNotification(30);
		assertEquals(R.layout.notify, note.contentView.getLayoutId());
		Phone.idleUntil(() -> shadowOf(notes).getNotification(30) == null, 10000);
		assertArrayEquals(Files.readAllBytes(new File(catalogue, "updates/CarSys_CarSys_1.0.4.zip").toPath()),
				Files.readAllBytes(zip.toPath()));
		// The notification taken at the start, applied to a fresh parent, shows the title ending "
		// 100%" and a full bar. So the progress updates changed that same notification's content
		// view.
		View shown = note.contentView.apply(ctx, new FrameLayout(ctx));
		String text = ((TextView) shown.findViewById(R.id.tv)).getText().toString();
		assertTrue(text, text.startsWith(ctx.getString(R.string.notify_title)) && text.endsWith(" 100%"));
		ProgressBar bar = (ProgressBar) shown.findViewById(R.id.pb);
		assertEquals(bar.getMax(), bar.getProgress());

		// tapped, it opens My car with the car's apps
		Intent tap = shadowOf(note.contentIntent).getSavedIntent();
		Activity mycar = Robolectric.buildActivity(MyCarboxActivity.class, tap).setup().get();
		ListView apps = (ListView) mycar.findViewById(R.id.layoutMycarbox).findViewById(R.id.applistview);
		Phone.idleUntil(() -> apps.getCount() == 3, 10000);

		// stopping all downloads stops an update package's download and takes its notification away
		byte[] big = grow("updates/CarSys_CarSys_1.0.4.zip");
		shop.slow = 50;
		manager.downloadSysUpdate(handler, "CarSys");
		// Two /updates/ requests in total, the finished one and this one, mean the second download
		// is under way.
		Phone.idleUntil(() -> asked("/updates/").size() == 2, 10000);
		DownLoadService.getDservice(ctx).stopAllDownload();
		// stopAllDownload removes notification 30 at once. After 1.5 s the zip still differs from
		// the full file, so the download did not go on.
		assertNull(shadowOf(notes).getNotification(30));
		Phone.idle(1500);
		assertFalse(Arrays.equals(big, Files.readAllBytes(zip.toPath())));
	}
}
