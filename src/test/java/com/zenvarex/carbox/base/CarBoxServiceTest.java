/*
 * Starts the app beside CarBoxStandIn and checks that CarBoxService comes up with it and answers
 * system broadcasts with toasts: a connectivity change, and a mounted medium. After the service is
 * destroyed, the same connectivity broadcast shows no new toast, so its receiving has stopped.
 * Each test starts its own box, and leave stops the phone before the box.
 */
package com.zenvarex.carbox.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.zenvarex.carbox.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.CarBoxStandIn;

@RunWith(RobolectricTestRunner.class)
public class CarBoxServiceTest {
	private CarBoxStandIn box;

	@After
	public void leave() throws Exception {
		Phone.leave();
		box.stop();
	}

	@Test
	public void startsWithTheAppAndListensUntilDestroyed() throws Exception {
		box = new CarBoxStandIn(Phone.copy("stubs/car")).start();
		Phone.besideCar(0);
		Phone.start();
		// Exactly one service came up with the app, and it is CarBoxService.
		assertEquals(1, Phone.services.size());
		assertTrue(Phone.services.get(0).get() instanceof CarBoxService);

		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Phone.idle(0);
		assertEquals("wif avaliable", ShadowToast.getTextOfLatestToast());

		Phone.services.get(0).destroy();
		// The toast count is compared rather than the latest text, which would still be the
		// earlier toast.
		int shown = ShadowToast.shownToastCount();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Phone.idle(0);
		assertEquals(shown, ShadowToast.shownToastCount());
	}

	@Test
	public void aMountedMediumReachesTheUsbConnectCase() throws Exception {
		box = new CarBoxStandIn(Phone.copy("stubs/car")).start();
		Phone.besideCar(0);
		Phone.start();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///mnt/usb")));
		Phone.idle(0);
		assertEquals("usb connect", ShadowToast.getTextOfLatestToast());
	}
}
