/*
 * Drives the main screen's drawer under Robolectric: each test opens it with tap, follows the
 * screen the tapped row opens and checks that screen or the intent it started. Setup starts the
 * car-box server on a copy of stubs/car and a MarketStandIn on a copied market folder.
 * Phone.besideCar is given the market's port, so the market must be running first. leave stops
 * both servers after Phone.leave. The feedback test checks for feedback.txt in the market's folder
 * to see whether the text arrived.
 */
package com.zenvarex.carbox.fragment;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvarex.carbox.Phone;
import com.zenvarex.carbox.base.AboutActivity;
import com.zenvarex.carbox.base.FeedbackActivity;
import com.zenvarex.carbox.base.HelpActivtity;
import com.zenvarex.carbox.base.LogActivity;
import com.zenvarex.carbox.utils.MeLog;
import com.zenvarex.carboxlink.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.CarBoxStandIn;
import stubs.MarketStandIn;

/** The drawer of the main screen and the screens its rows open. */
@RunWith(RobolectricTestRunner.class)
public class DrawerFragmentTest {
	private CarBoxStandIn box;
	/**
	 * The market's folder. The feedback test looks for feedback.txt here and starts a second
	 * market on the same folder.
	 */
	private File catalogue;
	/**
	 * The feedback test reassigns this after stopping the first market, so leave stops whichever
	 * market is current.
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

	/** The main screen as the app starts, its drawer opened and the drawer's row tapped. */
	private static Activity tap(int row) throws Exception {
		Activity main = Phone.start().get();
		main.findViewById(R.id.btn_setting).performClick();
		// Row ids are looked up in the view of the fragment at id_left_menu, after btn_setting has
		// been clicked.
		main.getFragmentManager().findFragmentById(R.id.id_left_menu).getView().findViewById(row).performClick();
		return main;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int background(Activity a, int id) {
		// getCreatedFromResId gives the drawable resource the background was built from, so tab
		// states can be compared as R.drawable ids.
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** The ACTION_SEND a chooser the activity started offers. */
	private static Intent chosen(Activity a, String title) {
		// getNextStartedActivity removes the intent it returns, so each call checks the next
		// activity started after it.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(title, chooser.getStringExtra(Intent.EXTRA_TITLE));
		// The chooser wraps the ACTION_SEND intent as EXTRA_INTENT. That inner intent is returned
		// so callers can check its extras.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		return send;
	}

	@Test
	public void helpSwitchesItsTwoTabs() throws Exception {
		Activity help = Phone.follow(tap(R.id.tab1)).get();
		assertTrue(help instanceof HelpActivtity);
		// Clicking introduce hides method_view and swaps both tab backgrounds. Clicking methods
		// afterwards must undo all four changes.
		help.findViewById(R.id.introduce).performClick();
		assertEquals(View.GONE, help.findViewById(R.id.method_view).getVisibility());
		assertEquals(View.VISIBLE, help.findViewById(R.id.introduce_view).getVisibility());
		assertEquals(R.drawable.tab_left_off, background(help, R.id.methods));
		assertEquals(R.drawable.tab_right_on, background(help, R.id.introduce));
		help.findViewById(R.id.methods).performClick();
		assertEquals(View.VISIBLE, help.findViewById(R.id.method_view).getVisibility());
		assertEquals(View.GONE, help.findViewById(R.id.introduce_view).getVisibility());
		assertEquals(R.drawable.tab_left_on, background(help, R.id.methods));
		assertEquals(R.drawable.tab_right_off, background(help, R.id.introduce));
		help.findViewById(R.id.btnReturn).performClick();
		assertTrue(help.isFinishing());
	}

	@Test
	public void theLogListsMeLogsFilesAndSharesOne() throws Exception {
		Activity log = Phone.follow(tap(R.id.tab2)).get();
		assertTrue(log instanceof LogActivity);
		// The names in MeLog's folder are sorted, so files[0] is the name the list's first row
		// must show.
		String[] files = new File(MeLog.MELOG_PATH_SDCARD_DIR).list();
		Arrays.sort(files);
		ListView list = (ListView) log.findViewById(R.id.log_lv);
		assertTrue(files.length > 0);
		assertEquals(files.length, list.getCount());
		View row = list.getChildAt(0);
		assertEquals(files[0], ((TextView) row.findViewById(R.id.log_name)).getText().toString());
		row.findViewById(R.id.log_share).performClick();
		Intent send = chosen(log, log.getString(R.string.share));
		assertEquals(Uri.fromFile(new File(MeLog.MELOG_PATH_SDCARD_DIR, files[0])), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void shareOffersTheLinkThroughAChooser() throws Exception {
		// Share opens no screen of its own: the chooser is started by the main activity, so no
		// follow is needed.
		Activity main = tap(R.id.tab3);
		Intent send = chosen(main, main.getString(R.string.share));
		assertEquals("http://www.vendor.example/share", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aboutShowsTheNameAndThePackagesVersion() throws Exception {
		Activity about = Phone.follow(tap(R.id.tab4)).get();
		assertTrue(about instanceof AboutActivity);
		assertEquals("CarBox", text(about, R.id.app_name));
		String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
		// The shown version is R.string.version followed directly by the package's versionName,
		// with nothing between them.
		assertEquals(about.getString(R.string.version) + version, text(about, R.id.versions));
	}

	@Test
	public void feedbackGoesToTheMarketWithTheCarsIdButNeitherEmptyNorWhenItFails() throws Exception {
		Activity feedback = Phone.follow(tap(R.id.tab5)).get();
		assertTrue(feedback instanceof FeedbackActivity);
		EditText content = (EditText) feedback.findViewById(R.id.content);
		View submit = feedback.findViewById(R.id.submit);
		File kept = new File(catalogue, "feedback.txt");
		((EditText) feedback.findViewById(R.id.number)).setText("13800000000");

		// an empty text is refused before anything is sent
		content.setText(" ");
		submit.performClick();
		assertEquals(feedback.getString(R.string.suggest), ShadowToast.getTextOfLatestToast());
		// idle(500) gives any send time to happen, so a missing feedback.txt means nothing was
		// sent.
		Phone.idle(500);
		assertFalse(kept.exists());

		// the market cannot be reached: send_fail, and the text can be sent again
		shop.stop();
		// Non-ASCII text containing & and + checks that the text arrives unchanged.
		content.setText("音量 & 低音+1");
		submit.performClick();
		// submit is disabled while a send runs and enabled again when it ends; idleUntil waits up
		// to 20000 ms for that.
		assertFalse(submit.isEnabled());
		Phone.idleUntil(submit::isEnabled, 20000);
		assertEquals(feedback.getString(R.string.send_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());

		// A new market on the same folder. http.proxyPort is set to its port so the app's next
		// request reaches it.
		shop = MarketStandIn.start(catalogue, 0);
		System.setProperty("http.proxyPort", String.valueOf(shop.getPort()));
		submit.performClick();
		Phone.idleUntil(feedback::isFinishing, 20000);
		// The file holds exactly one tab-separated line: the car's id, the number typed above and
		// the text. So the failed attempt left nothing behind.
		assertEquals(Collections.singletonList("CARBOX-0001\t13800000000\t音量 & 低音+1"),
				Files.readAllLines(kept.toPath(), UTF_8));
	}
}
