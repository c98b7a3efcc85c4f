/*
 * Runs the app once from start to finish under Robolectric and saves a PNG of the first screen and
 * one of the main screen. Both CarBoxStandIn and MarketStandIn start before besideCar, so the
 * app's first requests find them running. Phone.leave and the two stop calls close everything
 * afterwards.
 */
package com.zenvarex.carbox;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.CarBoxStandIn;
import stubs.MarketStandIn;

/**
 * The start command, mvn -B test -Dtest=Start: the app started as Android starts it, beside the
 * car box stand-in on a copy of stubs/car and the market stand-in on a copy of stubs/market
 * (as the HTTP proxy), with a screenshot of each screen in target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		CarBoxStandIn box = new CarBoxStandIn(Phone.copy("stubs/car")).start();
		MarketStandIn shop = MarketStandIn.start(Phone.copy("stubs/market"), 0);
		int market = shop.getPort();
		Phone.besideCar(market);
		Activity init = Phone.launch().get();
		screenshot(init);
		Activity main = Phone.loaded(Phone.follow(init)).get();
		// One more second of looper time before the second screenshot, so that work posted after
		// loading finishes first.
		Phone.idle(1000);
		screenshot(main);
		Phone.leave();
		box.stop();
		shop.stop();
	}

	private static void screenshot(Activity screen) throws Exception {
		View v = screen.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, and the NATIVE graphics mode makes draw
		// paint real pixels into it. The file is named after the activity class, so a second
		// screen of the same class would overwrite it.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, screen.getClass().getSimpleName() + ".png"))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
