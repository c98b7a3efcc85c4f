/*
 * Opens MyCarboxActivity with the intent saved in the notification that the download of an update
 * package posts, then checks its app and model lists and its side drawer. The download manager is
 * idled until it has available updates, so that downloadSysUpdate has a package to fetch. The
 * content intent of notification 30 is taken while that notification is still posted. The test
 * then waits for the notification to be removed before it builds the activity from the intent.
 */
package com.zenvarex.carbox.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvarex.carbox.Phone;
import com.zenvarex.carbox.audio.AdjustAudioActivity;
import com.zenvarex.carboxlink.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.CarBoxStandIn;
import stubs.MarketStandIn;

/** MyCarboxActivity, as the notification of an update package's download opens it. */
@RunWith(RobolectricTestRunner.class)
public class MyCarboxActivityTest {
	private CarBoxStandIn box;
	private MarketStandIn shop;

	@Before
	public void besideTheCarWithTheMarket() throws Exception {
		box = new CarBoxStandIn(Phone.copy("stubs/car")).start();
		shop = MarketStandIn.start(Phone.copy("stubs/market"), 0);
		Phone.besideCar(shop.getPort());
	}

	@After
	public void leave() throws Exception {
		Phone.leave();
		box.stop();
		shop.stop();
	}

	private static String next(Activity a) {
		// Robolectric's getNextStartedActivity removes the intent it returns, so each call reads
		// one launch and two calls in a row read two different launches.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void showsTheCarsAppsAndItsDrawerOpensHelpAboutAndTheAudio() throws Exception {
		Activity main = Phone.start().get();
		MyDownloadManager manager = ((CarBoxApplication) main.getApplication()).getDownloadManager();
		Phone.idleUntil(() -> manager.getAvailableUpdates() != null, 10000);
		NotificationManager notes = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.downloadSysUpdate(new Handler(Looper.getMainLooper()), "CarSys");
		// The intent is read while notification 30 exists; the next line waits until it is gone,
		// which means the download has finished.
		Intent tap = shadowOf(shadowOf(notes).getNotification(30).contentIntent).getSavedIntent();
		Phone.idleUntil(() -> shadowOf(notes).getNotification(30) == null, 10000);
		Activity mycar = Robolectric.buildActivity(MyCarboxActivity.class, tap).setup().get();

		// the car's apps, and the page's buttons switch to its models and back
		View page = mycar.findViewById(R.id.layoutMycarbox);
		ListView apps = (ListView) page.findViewById(R.id.applistview);
		ListView models = (ListView) page.findViewById(R.id.modellistview);
		// Both lists load in the background; the test needs exactly three apps and at least one
		// model before it tests the switch buttons.
		Phone.idleUntil(() -> apps.getCount() == 3 && models.getCount() > 0, 10000);
		page.findViewById(R.id.btn_install_model).performClick();
		assertEquals(View.GONE, apps.getVisibility());
		assertEquals(View.VISIBLE, models.getVisibility());
		page.findViewById(R.id.btn_install_app).performClick();
		assertEquals(View.VISIBLE, apps.getVisibility());
		assertEquals(View.GONE, models.getVisibility());

		// the drawer: a header and five rows; help and about open their screens, the others only close it
		ListView drawer = (ListView) mycar.findViewById(R.id.left_drawer);
		assertEquals(6, drawer.getCount());
		assertEquals("CarBox", ((TextView) drawer.getChildAt(0).findViewById(R.id.drawer_app_name)).getText().toString());
		assertEquals("帮助", ((TextView) drawer.getChildAt(1).findViewById(R.id.drawer_item_name)).getText().toString());
		// Drawer positions 1 and 4 start the help and about screens; position 2 starts nothing, so
		// the following check finds no intent left.
		drawer.performItemClick(drawer.getChildAt(1), 1, 0);
		assertEquals(HelpActivtity.class.getName(), next(mycar));
		drawer.performItemClick(drawer.getChildAt(4), 4, 0);
		assertEquals(AboutActivity.class.getName(), next(mycar));
		drawer.performItemClick(drawer.getChildAt(2), 2, 0);
		assertNull(shadowOf(mycar).getNextStartedActivity());

		// a long press on its logo opens the audio settings, with no code asked
		drawer.getChildAt(0).findViewById(R.id.drawer_logo).performLongClick();
		assertEquals(AdjustAudioActivity.class.getName(), next(mycar));
	}
}
