/*
 * Robolectric tests drive the main screen against a box started by CarBoxStandIn, which serves a
 * fresh copy of "stubs/car". They cover the header tabs and drawer, the heartbeat holding the
 * link, showing its loss and reconnecting through the car's Wi-Fi, a Wi-Fi-only phone, closing,
 * and rotation. Setup copies the car, starts the box, calls Phone.besideCar and then reads
 * MyCarbox from the application. Teardown calls Phone.leave before stopping the box. Tests that
 * restart the box reassign the field, so teardown always stops the latest one.
 */
package com.zenvarex.carbox.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.zenvarex.carbox.Phone;
import com.zenvarex.carbox.fragment.DrawerFragment;
import com.zenvarex.carbox.fragment.FragmentPageCarbox;
import com.zenvarex.carbox.utils.BaseClientSocket;
import com.zenvarex.carboxlink.R;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.CarBoxStandIn;

@RunWith(RobolectricTestRunner.class)
public class TableBaseActivityTest {
	/**
	 * Kept after setup so a test can start a new box on the same copied directory once the first
	 * is stopped.
	 */
	private File car;
	private CarBoxStandIn box;
	/**
	 * The application's MyCarbox, read once per test; its bConnectedCar() is the app-side view of
	 * the link that each test checks.
	 */
	private MyCarbox mycar;

	@Before
	public void besideTheCar() throws Exception {
		car = Phone.copy("stubs/car");
		box = new CarBoxStandIn(car).start();
		// Passed 0 here; the market tests pass the market's port in this place.
		Phone.besideCar(0);
		mycar = ((CarBoxApplication) RuntimeEnvironment.getApplication()).getMyCarbox();
	}

	@After
	public void leave() throws Exception {
		Phone.leave();
		box.stop();
	}

	private static int background(View v) {
		// Returns the resource id the view's background was created from, so a test can compare it
		// with R.drawable.connect or R.drawable.disconnect.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** The class of the one fragment shown in mycar_content. */
	private static Class<?> shown(Activity main) {
		// Runs pending work first, so the fragment transaction a tab click posted has been applied
		// before the scan.
		Phone.idle(0);
		Class<?> c = null;
		for (Fragment f : main.getFragmentManager().getFragments()) {
			if (f.getId() == R.id.mycar_content && f.isVisible()) {
				// Fails if a second visible fragment sits in mycar_content, so the result is the
				// one fragment shown, or null if none is.
				assertNull(c);
				c = f.getClass();
			}
		}
		return c;
	}

	@Test
	public void headerTabsAndDrawer() throws Exception {
		Activity main = Phone.start().get();
		assertTrue(main.getFragmentManager().findFragmentById(R.id.mycar_content) instanceof FragmentPageCarbox);
		assertTrue(main.getFragmentManager().findFragmentById(R.id.id_left_menu) instanceof DrawerFragment);

		// Each tab click swaps the fragment in mycar_content; the market and download screens
		// appear there as fragments of those classes.
		main.findViewById(R.id.tab2).performClick();
		assertEquals(ZenvaRexMarketActivity.class, shown(main));
		main.findViewById(R.id.tab3).performClick();
		assertEquals(MyDownloadActivity.class, shown(main));
		main.findViewById(R.id.tab1).performClick();
		assertEquals(FragmentPageCarbox.class, shown(main));
		// Back on the first tab, the title shows and the search box is hidden.
		assertEquals(View.VISIBLE, main.findViewById(R.id.textView1).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.search).getVisibility());

		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.id_drawerLayout);
		assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
		main.findViewById(R.id.btn_setting).performClick();
		// the drawer slides as frames are drawn; Robolectric draws none, so the test scrolls it
		Phone.idleUntil(() -> {
			drawer.computeScroll();
			return drawer.isDrawerOpen(Gravity.LEFT);
		}, 5000);
	}

	@Test
	public void theHeartbeatHoldsTheLinkAndItsLossShows() throws Exception {
		Activity main = Phone.start().get();
		View link = main.findViewById(R.id.ConStatu);
		assertEquals(R.drawable.connect, background(link));
		// Seven seconds of idling gives the heartbeat time to send at least one KeepAlive while
		// the icon stays on connect.
		Phone.idle(7000);
		assertTrue(box.count("KeepAlive") > 0);
		assertEquals(R.drawable.connect, background(link));
		assertTrue(mycar.bConnectedCar());

		box.stop();
		// the heartbeat's reader ends with the link, before anything stops the heartbeat
		Thread reader = ReflectionHelpers.getField(ReflectionHelpers.getField(main.getApplication(), "mKeepalive"), "mReceiveThread");
		// The join waits at most 3 s, and the next assert fails if the reader is still running.
		reader.join(3000);
		assertFalse(reader.isAlive());
		// Allows up to 15 s for the app to notice the loss and switch the icon, after which the
		// error toast and bConnectedCar() are checked.
		Phone.idleUntil(() -> background(link) == R.drawable.disconnect, 15000);
		assertEquals(main.getString(R.string.connect_car_err), ShadowToast.getTextOfLatestToast());
		assertFalse(mycar.bConnectedCar());

		// the tap first joins the car's "CarboxAP" Wi-Fi, which the phone's Wi-Fi makes current
		box = new CarBoxStandIn(car).start();
		WifiManager wm = (WifiManager) main.getSystemService(Context.WIFI_SERVICE);
		ScanResult ap = new ScanResult();
		ap.SSID = "CarboxAP-0001";
		shadowOf(wm).setScanResults(Arrays.asList(ap));
		// Polls the configured networks until the app adds the AP, whose SSID is stored in quotes,
		// marks it CURRENT and ends. A RuntimeException from a list changed mid-loop starts
		// another pass, and it yields between passes.
		Thread wifi = new Thread(() -> {
			while (true) {
				try {
					for (WifiConfiguration c : wm.getConfiguredNetworks()) {
						if (c.SSID.equals("\"CarboxAP-0001\"")) {
							c.status = WifiConfiguration.Status.CURRENT;
							return;
						}
					}
				} catch (RuntimeException e) {
					// the list changed while the app's thread added to it
				}
				Thread.yield();
			}
		});
		wifi.start();
		link.performClick();
		// Bounded at 5 s; if the app never added the AP, the thread is still looping and the next
		// assert fails.
		wifi.join(5000);
		// The network the app enabled last must be the first configured one, the AP it added.
		assertEquals(wm.getConfiguredNetworks().get(0).networkId, (int) shadowOf(wm).getLastEnabledNetwork().first);
		// Reconnection counts as done once the box has seen exactly one cmdId=54 request and the
		// progress layout is hidden.
		Phone.idleUntil(() -> box.count("Get?cmdId=54") == 1 && main.findViewById(R.id.layoutProgress).getVisibility() == View.GONE, 10000);
		assertEquals(R.drawable.connect, background(link));
		assertTrue(mycar.bConnectedCar());
	}

	@Test
	public void aWifiOnlyPhoneLinksThoughTheCarboxApNeverJoins() throws Exception {
		// no mobile radio, and no box until the main screen is up
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Removes the mobile network info, leaving the phone with Wi-Fi only.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		// Stops the box before the screen starts, so the app comes up unlinked.
		box.stop();
		Activity main = Phone.start().get();
		box = new CarBoxStandIn(car).start();
		WifiManager wm = (WifiManager) main.getSystemService(Context.WIFI_SERVICE);
		ScanResult ap = new ScanResult();
		ap.SSID = "CarboxAP-0001";
		shadowOf(wm).setScanResults(Arrays.asList(ap));
		// should the tap wait on for the AP, the AP is made current after 15 s to let it go
		Thread letGo = new Thread(() -> {
			try {
				Thread.sleep(15000);
				wm.getConfiguredNetworks().get(0).status = WifiConfiguration.Status.CURRENT;
			} catch (InterruptedException e) {
			}
		});
		letGo.start();
		main.findViewById(R.id.ConStatu).performClick();
		// Still alive right after the tap, so the tap returned in under 15 s without the AP being
		// made current; interrupting it ends the sleep, and the empty catch lets the thread finish
		// with the AP never joined.
		assertTrue(letGo.isAlive());
		letGo.interrupt();
		Phone.idleUntil(() -> box.count("Get?cmdId=54") == 1 && main.findViewById(R.id.layoutProgress).getVisibility() == View.GONE, 10000);
		assertTrue(mycar.bConnectedCar());
	}

	@Test
	public void closingTellsTheBox() throws Exception {
		ActivityController<Activity> main = Phone.start();
		// Takes the activity through pause, stop and destroy, then waits up to 5 s for the box to
		// receive CLIENT_REQUEST_CLOSE_INN.
		main.pause().stop().destroy();
		Phone.idleUntil(() -> box.requests.contains(BaseClientSocket.CLIENT_REQUEST_CLOSE_INN), 5000);
		assertFalse(mycar.bConnectedCar());
	}

	@Test
	public void turningThePhoneKeepsTheLink() throws Exception {
		ActivityController<Activity> main = Phone.start();
		// Copies the current configuration so only the orientation differs in the change.
		Configuration turned = new Configuration(main.get().getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		main.configurationChange(turned);
		// After 500 ms, no close request may have reached the box and the link must still be up.
		Phone.idle(500);
		assertFalse(box.requests.contains(BaseClientSocket.CLIENT_REQUEST_CLOSE_INN));
		assertTrue(mycar.bConnectedCar());
	}
}
