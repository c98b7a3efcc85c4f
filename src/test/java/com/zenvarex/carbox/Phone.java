package com.zenvarex.carbox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.zenvarex.carbox.base.CarBoxApplication;
import com.zenvarex.carboxlink.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The Robolectric phone as it is beside the car, and the app started on it as Android starts it.
 */
public final class Phone {
	/** The services the app started, created by launch(). */
	public static final List<ServiceController<Service>> services = new ArrayList<ServiceController<Service>>();

	private Phone() {
	}

	/**
	 * On the car's Wi-Fi, whose DHCP server (the car box) is 127.0.0.1, with external storage
	 * mounted and an empty Wi-Fi scan (a phone gives a list, Robolectric null); with
	 * marketPort > 0, HTTP goes through 127.0.0.1:marketPort (the market stand-in).
	 */
	public static void besideCar(int marketPort) {
		Application app = RuntimeEnvironment.getApplication();
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.serverAddress = 0x0100007F;
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wm).setDhcpInfo(dhcp);
		shadowOf(wm).setScanResults(new ArrayList<ScanResult>());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		if (marketPort > 0) {
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(marketPort));
		} else {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		services.clear();
	}

	/** Stops the app's heartbeat and the HTTP proxy: for the end of a test. */
	public static void leave() {
		((CarBoxApplication) RuntimeEnvironment.getApplication()).stopSendAlive();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** A copy of a sample folder (e.g. "stubs/car") in a new temp dir, for a stand-in to write into. */
	public static File copy(String folder) throws IOException {
		Path from = Paths.get(folder);
		Path to = Files.createTempDirectory("stand-in");
		try (Stream<Path> all = Files.walk(from)) {
			for (Iterator<Path> i = all.iterator(); i.hasNext();) {
				Path p = i.next();
				Path q = to.resolve(from.relativize(p).toString());
				if (!Files.exists(q)) {
					Files.copy(p, q);
				}
			}
		}
		return to.toFile();
	}

	/** Idles the main looper (as the app's threads post to it) for about ms milliseconds. */
	public static void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		} while (System.currentTimeMillis() < end);
	}

	/** Idles the main looper until done holds; fails after timeoutMs. */
	public static void idleUntil(BooleanSupplier done, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			idle(0);
		}
	}

	/**
	 * Starts the app as Android does: creates the services the application started, then the
	 * manifest's launcher activity (InitActivity), created, started and resumed.
	 */
	@SuppressWarnings("unchecked")
	public static ActivityController<Activity> launch() throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
			Class<Service> c = (Class<Service>) Class.forName(i.getComponent().getClassName());
			services.add(Robolectric.buildService(c, i).create().startCommand(0, 1));
		}
		return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Idles until the activity starts another, then opens that one. */
	public static ActivityController<Activity> follow(Activity from) throws ClassNotFoundException {
		final Intent[] next = new Intent[1];
		idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, 20000);
		return open(next[0]);
	}

	/** Idles until the main screen has loaded the car's data (its progress is hidden). */
	public static ActivityController<Activity> loaded(ActivityController<Activity> main) {
		View progress = main.get().findViewById(R.id.layoutProgress);
		idleUntil(() -> progress.getVisibility() == View.GONE, 20000);
		return main;
	}

	/** launch(), follow() to the main screen, loaded(). */
	public static ActivityController<Activity> start() throws ClassNotFoundException {
		return loaded(follow(launch().get()));
	}

	@SuppressWarnings("unchecked")
	private static ActivityController<Activity> open(Intent i) throws ClassNotFoundException {
		Class<Activity> c = (Class<Activity>) Class.forName(i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup();
	}
}
