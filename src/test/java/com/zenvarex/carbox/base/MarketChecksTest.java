/*
 * Starts the main screen beside a CarBoxStandIn and a MarketStandIn that serves the copied
 * stubs/market catalogue, whose port is passed to Phone.besideCar. It checks two results of asking
 * the market: the status of each car app's row, and the dialog offering the app's own update. The
 * update test restarts the app several times. The preferences written by the dialog's negative
 * button must stop the same version from being offered again. Rewriting self.properties in the
 * catalogue must bring a newer version back.
 */
package com.zenvarex.carbox.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvarex.carbox.Phone;
import com.zenvarex.carbox.adapter.PackageCarboxListAdapter;
import com.zenvarex.carbox.vo.PackageVO;
import com.zenvarex.carboxlink.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.CarBoxStandIn;
import stubs.MarketStandIn;

/** What the main screen asks the market at start: the car's apps against it, and the app's own update. */
@RunWith(RobolectricTestRunner.class)
public class MarketChecksTest {
	private CarBoxStandIn box;
	/**
	 * Kept so that a test can rewrite the market's files between starts, as the update test does
	 * with self.properties.
	 */
	private File catalogue;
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

	private static String status(ListView apps, int row) {
		return ((TextView) apps.getChildAt(row).findViewById(R.id.mStatus)).getText().toString();
	}

	@Test
	public void carAppsWithANewerBuildInTheMarketAreUpgradable() throws Exception {
		Activity main = Phone.start().get();
		ListView apps = (ListView) main.findViewById(R.id.applistview);
		// The list fills in the background, so the test waits up to 10 s for more than one row and
		// for row 0 to show the upgradable status.
		Phone.idleUntil(() -> apps.getChildCount() > 1 && status(apps, 0).equals("可升级"), 10000);
		PackageCarboxListAdapter.RowCachView nav = (PackageCarboxListAdapter.RowCachView) apps.getChildAt(0).getTag();
		assertEquals(View.VISIBLE, nav.getDownloadButton().getVisibility());
		assertEquals("已最新", status(apps, 1));
		// Row 2 is checked through its PackageVO item from the adapter rather than through a child
		// view.
		assertEquals("已最新", ((PackageVO) apps.getItemAtPosition(2)).getStatus());
	}

	/** Idles until an update dialog other than the last one shows. */
	private static AlertDialog offer(AlertDialog last) {
		// The comparison is by reference: passing the dialog seen before makes the wait end only
		// on a new one, and passing null waits for the first.
		Phone.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != last, 10000);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Closes the main screen and its heartbeat, and starts the app again. */
	private static ActivityController<Activity> restart(ActivityController<Activity> main) throws Exception {
		main.pause().stop().destroy();
		((CarBoxApplication) main.get().getApplication()).stopSendAlive();
		return Phone.start();
	}

	@Test
	public void theAppsOwnUpdateIsOfferedUntilPutOffForThatVersion() throws Exception {
		ActivityController<Activity> main = Phone.start();
		AlertDialog offer = offer(null);
		assertEquals(main.get().getString(R.string.new_version), shadowOf(offer).getTitle());
		assertEquals(String.format(main.get().getString(R.string.is_update), "1.1"), shadowOf(offer).getMessage());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.idle(0);
		// The positive button launches a VIEW intent for the update page rather than showing
		// anything in the app.
		Intent page = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://www.vendor.example/special/Carbox", page.getDataString());
		main = restart(main);
		offer = offer(offer);
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Phone.idle(0);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main.get());
		// Declining stores version_is_alert as false together with the version declined, here 1.1.
		assertFalse(prefs.getBoolean("version_is_alert", true));
		assertEquals("1.1", prefs.getString("version_last_alert_version", ""));
		main = restart(main);
		Phone.idle(2000);
		// Two seconds after the restart, the latest dialog is still the declined one, so 1.1 was
		// not offered again.
		assertSame(offer, ShadowAlertDialog.getLatestAlertDialog());

		// A higher versioncode and version in the catalogue make the next start offer 1.2, even
		// though 1.1 was declined.
		Files.write(new File(catalogue, "self.properties").toPath(), "versioncode=3\nversion=1.2\n".getBytes("UTF-8"));
		main = restart(main);
		offer = offer(offer);
		assertEquals(String.format(main.get().getString(R.string.is_update), "1.2"), shadowOf(offer).getMessage());
	}
}
