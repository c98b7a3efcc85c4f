/*
 * Starts the app with no car reachable and checks both buttons of the first-run PromptDialog. It
 * then starts the car-box server and checks that the next start shows no dialog at all. firstRun
 * resets ShadowDialog before each start, so getLatestDialog can only return a dialog made by that
 * start.
 */
package com.zenvarex.carbox.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.provider.Settings;

import com.zenvarex.carbox.Phone;
import com.zenvarex.carbox.base.HelpActivtity;
import com.zenvarex.carbox.customWidget.PromptDialog;
import com.zenvarex.carboxlink.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.CarBoxStandIn;

/** The My car tab's first-run dialog, shown until the phone has once linked to the car. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
	private CarBoxStandIn box;

	@After
	public void leave() throws Exception {
		Phone.leave();
		// box is still null if the test ended before starting it.
		if (box != null) {
			box.stop();
		}
	}

	/** The app started without the car, its first-run dialog's button tapped; the main screen. */
	private static Activity firstRun(int button) throws Exception {
		ShadowDialog.reset();
		Activity main = Phone.start().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof PromptDialog);
		assertTrue(dialog.isShowing());
		dialog.findViewById(button).performClick();
		assertFalse(dialog.isShowing());
		return main;
	}

	@Test
	public void untilTheFirstLinkItOffersTheWifiSettingsOrHelp() throws Exception {
		Phone.besideCar(0);
		Activity main = firstRun(R.id.dialog_setting);
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
		main = firstRun(R.id.dialog_help);
		assertEquals(HelpActivtity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// The box starts only after both dialog checks, so those two starts ran without a car.
		box = new CarBoxStandIn(Phone.copy("stubs/car")).start();
		ShadowDialog.reset();
		Phone.start();
		assertNull(ShadowDialog.getLatestDialog());
	}
}
