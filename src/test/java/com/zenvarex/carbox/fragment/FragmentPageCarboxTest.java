/*
 * Runs the My car tab against the car-box server over a copy of stubs/car. The tests cover what
 * the tab requests and shows, and what it still shows from its cache once the box is gone. They
 * also cover how its download-report handler deals with queued and late messages.
 * showsTheSampleCar holds the values of that sample folder and serves both the online and the
 * offline test.
 */
package com.zenvarex.carbox.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvarex.carbox.Phone;
import com.zenvarex.carbox.base.CarBoxApplication;
import com.zenvarex.carbox.utils.Constant;
import com.zenvarex.carbox.vo.PackageVO;
import com.zenvarex.carboxlink.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stubs.CarBoxStandIn;

@RunWith(RobolectricTestRunner.class)
public class FragmentPageCarboxTest {
	/**
	 * Kept so the icon check can compare the pulled file with the folder's own icon.
	 */
	private File car;
	private CarBoxStandIn box;

	@Before
	public void besideTheCar() throws Exception {
		car = Phone.copy("stubs/car");
		box = new CarBoxStandIn(car).start();
		Phone.besideCar(0);
	}

	@After
	public void leave() throws Exception {
		Phone.leave();
		box.stop();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The car's apps, models and versions as the tab shows them. */
	private static void showsTheSampleCar(Activity main) {
		View tab = main.findViewById(R.id.mycar_content);
		ListView apps = (ListView) tab.findViewById(R.id.applistview);
		assertEquals(3, apps.getCount());
		assertEquals("Navigation", text(apps.getChildAt(0), R.id.packageName1));
		assertEquals("1.2.0", text(apps.getChildAt(0), R.id.mVersion));
		assertEquals("1.0.3", text(tab, R.id.tv_system_version));
		assertEquals("2.0", text(tab, R.id.tv_carinfo_version));
		tab.findViewById(R.id.btn_install_model).performClick();
		// idle(0) runs the work the click posted before the model list is read.
		Phone.idle(0);
		ListView models = (ListView) tab.findViewById(R.id.modellistview);
		assertEquals(View.VISIBLE, models.getVisibility());
		assertEquals("速腾", text(models.getChildAt(0), R.id.modelName));
		assertEquals("大众", text(models.getChildAt(0), R.id.mBrand));
	}

	@Test
	public void showsWhatTheCarHolds() throws Exception {
		Activity main = Phone.start().get();
		for (String cmd : new String[] { "10", "20", "30", "54" }) {
			assertTrue(cmd, box.requests.contains("Get?cmdId=" + cmd));
		}
		// The default here is 0, so this fails unless the start stored a carId.
		assertEquals(21930, PreferenceManager.getDefaultSharedPreferences(main).getInt("carId", 0));

		// the icon pulled from the car replaces the placeholder
		ImageView icon = (ImageView) ((ListView) main.findViewById(R.id.applistview)).getChildAt(0).findViewById(R.id.packageAvatar1);
		// Drawables from one resource share a ConstantState, so a different state means the
		// placeholder was replaced.
		Object loading = main.getResources().getDrawable(R.drawable.loading).getConstantState();
		Phone.idleUntil(() -> icon.getDrawable().getConstantState() != loading, 5000);
		assertTrue(box.requests.contains("Get?cmdId=11:fname=com.example.nav.png"));
		assertArrayEquals(Files.readAllBytes(new File(car, "icons/com.example.nav.png").toPath()),
				Files.readAllBytes(new File(Constant.FILE_ICON_PATH, "com.example.nav.png").toPath()));
		showsTheSampleCar(main);
	}

	@Test
	public void offlineShowsWhatTheCarHeldLastTime() throws Exception {
		File[] cache = new File(Constant.FILE_DATA_PATH).listFiles();
		// listFiles gives null when the folder does not exist yet, which the null check allows.
		for (int i = 0; cache != null && i < cache.length; i++) {
			cache[i].delete();
		}
		ActivityController<Activity> online = Phone.start();
		// The online activity is taken down before the box stops, so the next start runs without
		// the car.
		online.pause().stop().destroy();
		Phone.leave();
		box.stop();

		Activity main = Phone.start().get();
		// Confirms the second start found no car, so the tab's content can only come from what was
		// kept earlier.
		assertFalse(((CarBoxApplication) RuntimeEnvironment.getApplication()).getMyCarbox().bConnectedCar());
		showsTheSampleCar(main);
	}

	/** Download reports for row 0 of pkg: one per size, all queued before any is handled. */
	private static void report(Handler h, PackageVO pkg, int... sizes) {
		for (int size : sizes) {
			// arg1 0 names row 0 and pkg travels as obj; the size rides in the message's data
			// bundle.
			Message m = h.obtainMessage(133, 0, 0, pkg);
			m.getData().putInt("size", size);
			h.sendMessage(m);
		}
		// All messages are queued before idle(0) runs them, so the handler sees them back to back.
		Phone.idle(0);
	}

	@Test
	public void queuedDownloadReportsEndInThePushButtonAndAGoneTabDropsThem() throws Exception {
		Activity main = Phone.start().get();
		// The handler is reached by reflection, through mfragmentCarbox and then mSelfHandler.
		Handler h = ReflectionHelpers.getField(ReflectionHelpers.getField(main, "mfragmentCarbox"), "mSelfHandler");
		PackageVO pkg = new PackageVO();
		pkg.setAppID("104");
		pkg.setApkURL("http://market/nav.apk");
		pkg.setSize(300);
		// The last report's 300 equals pkg's size, after which row 0 must show btpush.
		report(h, pkg, 100, 200, 300);
		View row = ((ListView) main.findViewById(R.id.applistview)).getChildAt(0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.btpush).getVisibility());

		// the tab gone and collected, a late report is dropped
		((WeakReference<?>) ReflectionHelpers.getField(h, "mFragement")).clear();
		// The test passes as long as handling this report throws nothing while the reference is
		// cleared.
		report(h, pkg, 300);
	}
}
