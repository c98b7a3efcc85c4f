/*
 * Robolectric tests drive the main screen's market tab with a CarBoxStandIn box and a
 * MarketStandIn shop serving a fresh copy of "stubs/market", whose port goes to Phone.besideCar.
 * Helpers open the tab, wait for lists to reach a given size, drag or fling with synthetic touch
 * events, and read the sorted model and audio lists. Some tests change the copied catalogue on
 * disk mid-test so the next request returns more or different apps. The tests cover paging,
 * refresh, search, pinyin sorting, downloads, the detail page with its screenshot viewer, and the
 * detail page when the market is gone.
 */
package com.zenvarex.carbox.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvarex.carbox.Phone;
import com.zenvarex.carbox.adapter.PackageMarketListAdapter;
import com.zenvarex.carbox.utils.Constant;
import com.zenvarex.carbox.utils.Utils;
import com.zenvarex.carbox.vo.CarModel;
import com.zenvarex.carbox.vo.PackageVO;
import com.zenvarex.carboxlink.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.CarBoxStandIn;
import stubs.MarketStandIn;

@RunWith(RobolectricTestRunner.class)
public class ZenvaRexMarketActivityTest {
	private CarBoxStandIn box;
	/**
	 * The directory the shop serves; copyApp and the search test write into it while the app is
	 * running.
	 */
	private File catalogue;
	/**
	 * Teardown stops it again even if a test already stopped it; one test sets its slow field
	 * before a download.
	 */
	private MarketStandIn shop;

	@Before
	public void besideTheCarWithTheMarket() throws Exception {
		box = new CarBoxStandIn(Phone.copy("stubs/car")).start();
		catalogue = Phone.copy("stubs/market");
		shop = MarketStandIn.start(catalogue, 0);
		Phone.besideCar(shop.getPort());
	}

	@After
	public void leave() throws Exception {
		Phone.leave();
		box.stop();
		shop.stop();
	}

	/** The main screen on its market tab. */
	private static Activity market() throws Exception {
		Activity main = Phone.start().get();
		main.findViewById(R.id.tab2).performClick();
		Phone.idle(0);
		return main;
	}

	/** Idles until the app list is shown with n apps. */
	private static ListView apps(Activity main, int n) {
		ListView list = (ListView) main.findViewById(R.id.marketlist);
		// Footers are subtracted, so a page of 10 apps under a loading footer counts as 10, not
		// 11.
		Phone.idleUntil(() -> list.isShown() && list.getCount() - list.getFooterViewsCount() == n, 10000);
		// One more idle lets layout and pending posts settle before the caller reads rows.
		Phone.idle(0);
		return list;
	}

	/** Drags the list up as a finger does, until its end shows. */
	private static void scrollToEnd(ListView list) {
		// Drags at most ten times and stops once the last index, footer included, is visible.
		for (int n = 0; n < 10 && list.getLastVisiblePosition() < list.getCount() - 1; n++) {
			long t = SystemClock.uptimeMillis();
			// Each drag runs from 10 px above the bottom to y = 10 in ten moves 50 ms apart; for a
			// 500 px list that is 490 down to 10, 48 px per move.
			float x = list.getWidth() / 2f, y = list.getHeight() - 10;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			for (int i = 1; i <= 10; i++) {
				list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y - i * (y - 10) / 10, 0));
			}
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, 10, 0));
			Phone.idle(0);
		}
	}

	/** Idles until the shown model or audio list holds n entries; their names, each followed by the letter its row heads with. */
	private static List<String> sorted(Activity main, int n) {
		ViewGroup content = (ViewGroup) main.findViewById(R.id.market_content);
		// A one-element array so the lambda can store the list it finds.
		ListView[] list = new ListView[1];
		Phone.idleUntil(() -> {
			// Takes a shown child of market_content that holds a country_lvcountry list; if more
			// than one matches, the last wins.
			for (int i = 0; i < content.getChildCount(); i++) {
				View tab = content.getChildAt(i);
				if (tab.isShown() && tab.findViewById(R.id.country_lvcountry) != null) {
					list[0] = (ListView) tab.findViewById(R.id.country_lvcountry);
				}
			}
			return list[0] != null && list[0].getCount() == n;
		}, 10000);
		Phone.idle(0);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			names.add(((CarModel) list[0].getItemAtPosition(i)).getName());
			// Builds a fresh row with no recycled view, so the letter's visibility comes only from
			// the adapter for that position.
			View row = list[0].getAdapter().getView(i, null, list[0]);
			TextView letter = (TextView) row.findViewById(R.id.catalog);
			// The letter shows only on the first row of its group, so "大众-高尔夫", "D", "大众-帕萨特"
			// means both rows share D and only the first carries it.
			if (letter.getVisibility() == View.VISIBLE) {
				names.add(letter.getText().toString());
			}
		}
		return names;
	}

	/** Copies an app of the catalogue under a new id; returns the one copied. */
	private File copyApp(int from, int to) throws Exception {
		// Returns the source directory, not the new one, so later edits to the returned directory
		// change the app copied from.
		File app = new File(catalogue, "apps/" + from), copy = new File(catalogue, "apps/" + to);
		copy.mkdir();
		for (File f : app.listFiles()) {
			// Files.copy throws if the target file already exists, so each target id must be new
			// to the catalogue.
			Files.copy(f.toPath(), new File(copy, f.getName()).toPath());
		}
		return app;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void appsTenAPageWithIconsTheNextOnScrollAndRefresh() throws Exception {
		Activity main = market();
		ListView list = apps(main, 10);
		assertEquals("导航助手", text(list.getChildAt(0), R.id.packageName1));
		assertEquals("1.3.0", text(list.getChildAt(0), R.id.mVersion));
		assertEquals(1, list.getFooterViewsCount());
		ImageView icon = (ImageView) list.getChildAt(0).findViewById(R.id.packageAvatar1);
		// The icon counts as loaded once its drawable no longer shares the loading drawable's
		// constant state.
		Object loading = main.getResources().getDrawable(R.drawable.loading).getConstantState();
		Phone.idleUntil(() -> icon.getDrawable().getConstantState() != loading, 5000);

		scrollToEnd(list);
		// The second page adds the last 2 apps and the footer goes away, since no page is left.
		apps(main, 12);
		assertEquals("有声读物", ((PackageVO) list.getItemAtPosition(11)).getNickName());
		assertEquals(0, list.getFooterViewsCount());

		// a refresh starts again from the first page, and the next page follows it
		main.findViewById(R.id.btn_refresh_store).performClick();
		apps(main, 10);
		scrollToEnd(list);
		apps(main, 12);

		// with pages left after the second, a refresh shows its first page at the top
		for (int id = 113; id <= 121; id++) {
			copyApp(112, id);
		}
		main.findViewById(R.id.btn_refresh_store).performClick();
		scrollToEnd(apps(main, 10));
		apps(main, 20);
		main.findViewById(R.id.btn_refresh_store).performClick();
		apps(main, 10);
		// After a refresh the list is back at its top, not at the scrolled position.
		assertEquals(0, list.getFirstVisiblePosition());
	}

	@Test
	public void aRowOfARefreshedListOpensItsDetail() throws Exception {
		Activity main = market();
		apps(main, 10);
		main.findViewById(R.id.btn_refresh_store).performClick();
		ListView list = apps(main, 10);
		// After a refresh the footer is back for the second page.
		assertEquals(1, list.getFooterViewsCount());
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(AppDetailActivity.class, Phone.follow(main).get().getClass());
	}

	@Test
	public void searchFromTheHeaderBox() throws Exception {
		Activity main = market();
		apps(main, 10);
		TextView search = (TextView) main.findViewById(R.id.search);
		// Setting the text alone starts the search; no button is pressed.
		search.setText("音乐");
		ListView list = apps(main, 1);
		assertEquals("车载音乐", text(list.getChildAt(0), R.id.packageName1));

		// the next page of a search stays in it: of 13 apps, 12 match
		File book = copyApp(112, 113);
		Path props = new File(book, "app.properties").toPath();
		Files.write(props, new String(Files.readAllBytes(props), "UTF-8").replace("com.example", "org.sample").getBytes("UTF-8"));
		search.setText("example");
		scrollToEnd(apps(main, 10));
		apps(main, 12);

		search.setText("没有这个");
		// A search with no match gives the not_find_app toast and leaves the adapter empty.
		Phone.idleUntil(() -> main.getString(R.string.not_find_app).equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void carModelsSortedByPinyinAndFilteredAsTyped() throws Exception {
		Activity main = market();
		main.findViewById(R.id.model_store_tab).performClick();
		// Six models sorted by the pinyin initial of their names, each group headed once by its
		// letter: A, B, D, F.
		assertEquals(Arrays.asList("奥迪-A4L", "A", "本田-雅阁", "B", "别克-英朗", "大众-高尔夫", "D", "大众-帕萨特",
				"丰田-卡罗拉", "F"), sorted(main, 6));
		((TextView) main.findViewById(R.id.search)).setText("大众");
		assertEquals(Arrays.asList("大众-高尔夫", "D", "大众-帕萨特"), sorted(main, 2));
	}

	@Test
	public void audioPackagesAndTheEmptyFmTab() throws Exception {
		Activity main = market();
		main.findViewById(R.id.audio_store_tab).performClick();
		assertEquals(Arrays.asList("本田-雅阁-古典", "B", "大众-高尔夫-摇滚", "D", "丰田-卡罗拉-流行", "F"), sorted(main, 3));
		TextView search = (TextView) main.findViewById(R.id.search);
		search.setText("没有这个");
		// Waits until the filtered audio list is empty.
		sorted(main, 0);

		main.findViewById(R.id.fm_store_tab).performClick();
		Phone.idle(0);
		// The FM tab changes the search hint and hides every child of market_content.
		assertEquals(main.getString(R.string.search_fm), search.getHint().toString());
		ViewGroup content = (ViewGroup) main.findViewById(R.id.market_content);
		for (int i = 0; i < content.getChildCount(); i++) {
			assertEquals(View.GONE, content.getChildAt(i).getVisibility());
		}
	}

	@Test
	public void aRowsDownloadButtonHandsTheAppToTheDownloads() throws Exception {
		File apk = new File(Constant.FILE_APP_PATH, "com.example.nav.apk");
		// Removes a file left by an earlier run, so the length compared at the end comes from this
		// download.
		apk.delete();
		Activity main = market();
		ListView list = apps(main, 10);
		Button download = ((PackageMarketListAdapter.RowCachView) list.getChildAt(0).getTag()).getBtnDownload();
		// Slows the shop's responses, so the button still shows download_stop right after the
		// click.
		shop.slow = 500;
		download.performClick();
		assertEquals(main.getString(R.string.download_stop), download.getText().toString());
		// the screen busy till it ends: its last report waits behind an earlier one
		Thread.sleep(1500);
		String done = main.getString(R.string.subtitle_text_app) + "导航助手" + main.getString(R.string.download_complete);
		Phone.idleUntil(() -> done.equals(ShadowToast.getTextOfLatestToast()), 10000);
		// The file saved under Constant.FILE_APP_PATH must be as long as the catalogue's apk.
		assertEquals(new File(catalogue, "apps/101/com.example.nav.apk").length(), apk.length());
	}

	/** A quick horizontal swipe over the view, from x0 to x1. */
	private static void fling(View v, float x0, float x1) {
		// Down, one move halfway, and up within 60 ms at a fixed y of 100, quick enough to count
		// as a fling.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x1, 100, 0));
	}

	/** Idles until the viewer shows the screenshot as wide as the given one. */
	private void shows(ImageView viewer, String shot) throws Exception {
		// The screenshot is told apart by its decoded width alone, so the test relies on the
		// catalogue's shots having different widths.
		int width = BitmapFactory.decodeFile(new File(catalogue, "apps/101/" + shot).getPath()).getWidth();
		Phone.idleUntil(() -> viewer.getDrawable() != null && viewer.getDrawable().getIntrinsicWidth() == width, 10000);
	}

	@Test
	public void appDetailAndItsScreenshotsFlungInTheViewer() throws Exception {
		Activity main = market();
		ListView list = apps(main, 10);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity detail = Phone.follow(main).get();
		// The title is filled only once the detail has loaded, so later reads of the page wait on
		// it.
		Phone.idleUntil(() -> text(detail.getWindow().getDecorView(), R.id.soft_title).length() > 0, 10000);
		View page = detail.getWindow().getDecorView();
		assertEquals("导航助手", text(page, R.id.soft_title));
		assertEquals("1.3.0", text(page, R.id.soft_version));
		assertEquals(Utils.getFileSizeString(new File(catalogue, "apps/101/com.example.nav.apk").length()), text(page, R.id.size_value));
		assertEquals("  实时导航，语音播报路口。", text(page, R.id.appContent));
		ImageView icon = (ImageView) detail.findViewById(R.id.soft_icon);
		Object loading = detail.getResources().getDrawable(R.drawable.loading).getConstantState();
		Phone.idleUntil(() -> icon.getDrawable().getConstantState() != loading, 5000);
		// not downloaded: it may be downloaded, then installed
		View download = detail.findViewById(R.id.detail_download);
		assertTrue(download.isShown());
		download.performClick();
		// After the download finishes, the install button takes its place.
		Phone.idleUntil(detail.findViewById(R.id.detail_install)::isShown, 10000);

		Gallery gallery = (Gallery) detail.findViewById(R.id.gallery);
		assertEquals(3, gallery.getCount());
		// Gallery children are indexed from the first visible position, so this is the child for
		// position 1, the second screenshot.
		gallery.performItemClick(gallery.getChildAt(1 - gallery.getFirstVisiblePosition()), 1, 0);
		ImageView viewer = (ImageView) Phone.follow(detail).get().findViewById(R.id.imageview3);
		shows(viewer, "shot2.png");
		// Dragging from 300 to 50 moves on to the next shot; dragging from 50 to 300 goes back
		// one.
		fling(viewer, 300, 50);
		shows(viewer, "shot3.png");
		fling(viewer, 50, 300);
		shows(viewer, "shot2.png");
		fling(viewer, 50, 300);
		shows(viewer, "shot1.png");
	}

	@Test
	public void theDetailWithoutTheMarketShowsNetworkError() throws Exception {
		Activity main = market();
		ListView list = apps(main, 10);
		// The shop stops after the list has loaded, so the detail's own request fails and the
		// title stays empty.
		shop.stop();
		list.performItemClick(list.getChildAt(1), 1, 0);
		Activity detail = Phone.follow(main).get();
		Phone.idleUntil(() -> detail.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertEquals("", text(detail.getWindow().getDecorView(), R.id.soft_title));
	}
}
