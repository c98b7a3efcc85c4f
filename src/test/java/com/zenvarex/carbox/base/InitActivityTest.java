/*
 * Runs the launch screen under Robolectric, once with a CarBoxStandIn serving the copied stubs/car
 * tree and once without one, and expects both runs to end on TableBaseActivity. With the box, the
 * splash is followed to the main screen, and the box's request log must show the Connect call and,
 * later, a KeepAlive. Without a box, or with one whose tree lacks box.json, the connect error
 * toast must show and the car must not count as connected. The @After method calls Phone.leave()
 * first and then stops any box the test started.
 */
package com.zenvarex.carbox.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvarex.carbox.Phone;
import com.zenvarex.carboxlink.R;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.CarBoxStandIn;

@RunWith(RobolectricTestRunner.class)
public class InitActivityTest {
	/**
	 * Stays null until a test starts a box, and the second test starts one only halfway through,
	 * so leave() checks for null before stopping it.
	 */
	private CarBoxStandIn box;

	@After
	public void leave() throws Exception {
		Phone.leave();
		if (box != null) {
			box.stop();
		}
	}

	@Test
	public void linksToTheBoxThenOpensTheMainScreen() throws Exception {
		box = new CarBoxStandIn(Phone.copy("stubs/car")).start();
		Phone.besideCar(0);
		Activity init = Phone.launch().get();
		CarBoxApplication app = (CarBoxApplication) RuntimeEnvironment.getApplication();
		ViewGroup splash = (ViewGroup) ((ViewGroup) init.findViewById(android.R.id.content)).getChildAt(0);
		// The title is read as the splash layout's second child, so this index depends on the
		// order of the views in that layout.
		assertEquals(init.getString(R.string.app_name), ((TextView) splash.getChildAt(1)).getText().toString());

		assertTrue(Phone.loaded(Phone.follow(init)).get() instanceof TableBaseActivity);
		assertTrue(box.requests.contains("Connect?connected=true:dname=robolectric"));
		assertTrue(app.getMyCarbox().bConnectedCar());
		assertEquals("CARBOX-0001", app.getCarDeviceID());
		// The heartbeat starts only after the link, so the test idles for up to 5000 ms for the
		// KeepAlive request; a null latest toast then shows no connect error was raised.
		Phone.idleUntil(() -> box.requests.contains("KeepAlive?live=1"), 5000);
		assertNull(ShadowToast.getTextOfLatestToast());

		// the car's maps, asked twice, are listed once; the build it holds is no update
		app.getMyCarbox().GetMapVersionInfo();
		app.getMyCarbox().GetMapVersionInfo();
		assertEquals(3, app.getMyCarbox().getMapList().size());
		assertEquals(0, app.getMyCarbox().compareMapsVer(0x30, "14.1.1-01"));
	}

	@Test
	public void withNoBoxOrARefusalTheMainScreenOpensAfterAnError() throws Exception {
		Phone.besideCar(0);
		CarBoxApplication app = (CarBoxApplication) RuntimeEnvironment.getApplication();
		assertTrue(Phone.start().get() instanceof TableBaseActivity);
		assertEquals(app.getString(R.string.connect_car_err), ShadowToast.getTextOfLatestToast());
		assertFalse(app.getMyCarbox().bConnectedCar());

		// a box that has no identity (no box.json) answers Connect without success "true"
		File car = Phone.copy("stubs/car");
		new File(car, "box.json").delete();
		box = new CarBoxStandIn(car).start();
		// The first start showed this same error text, so the reset makes the toast checked below
		// come from the second start alone.
		ShadowToast.reset();
		assertTrue(Phone.start().get() instanceof TableBaseActivity);
		assertTrue(box.requests.contains("Connect?connected=true:dname=robolectric"));
		assertEquals(app.getString(R.string.connect_car_err), ShadowToast.getTextOfLatestToast());
		assertFalse(app.getMyCarbox().bConnectedCar());
	}
}
