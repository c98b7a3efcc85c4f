/*
 * Tests the audio adjustment screen against CarBoxStandIn, which each test runs on its own copy of
 * stubs/car. A test edits the car's JSON files, starts the box and opens the screen through the
 * drawer logo and the code dialog. It then checks what the screen shows and which files reach
 * pushed/50 in the copy. edit also changes box.json while the box runs, which is how a test makes
 * the car busy or ready partway through. The box's request log shows how often the status
 * (cmdId=52) and the settings (cmdId=51) were asked for.
 */
package com.zenvarex.carbox.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvarex.carbox.Phone;
import com.zenvarex.carbox.utils.Constant;
import com.zenvarex.carbox.utils.FileUtil;
import com.zenvarex.carboxlink.R;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.CarBoxStandIn;

/** The audio screen against the car box stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdjustAudioActivityTest {
	/**
	 * A new copy for each test, so edits never touch stubs/car itself.
	 */
	private File car;
	/**
	 * Stays null until a test starts the box; leave stops it only when it is set.
	 */
	private CarBoxStandIn box;

	@Before
	public void besideTheCar() throws Exception {
		car = Phone.copy("stubs/car");
		Phone.besideCar(0);
		// Removes presets and 1.bat written by earlier tests, so the length and existence checks
		// start from nothing.
		FileUtil.deleteRecursively(new File(Constant.CUSTOM_AUDIO_PATH));
	}

	@After
	public void leave() throws Exception {
		Phone.leave();
		if (box != null) {
			box.stop();
		}
	}

	/** Sets fields of a JSON file of the car; in audiostate.json all but "position" are in data. */
	static void edit(File car, String name, Object... keysAndValues) throws Exception {
		File f = new File(car, name);
		JSONObject s = new JSONObject(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
		// Keys and values come in pairs, so keysAndValues must have an even length; each pair
		// replaces one field in place.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			String key = (String) keysAndValues[i];
			boolean data = name.equals("audiostate.json") && !key.equals("position");
			(data ? s.getJSONObject("data") : s).put(key, keysAndValues[i + 1]);
		}
		Files.write(f.toPath(), s.toString().getBytes("UTF-8"));
	}

	/** The app started beside the car, the drawer logo held and "2016" given: the audio screen, read. */
	static Activity open() throws Exception {
		Activity main = Phone.start().get();
		main.findViewById(R.id.drawer_logo).performLongClick();
		// The long press opens the code dialog, which is taken as the newest dialog.
		Dialog code = ShadowDialog.getLatestDialog();
		((EditText) code.findViewById(R.id.edtPWDAD)).setText("2016");
		code.findViewById(R.id.btnSureAD).performClick();
		// follow waits for the audio screen's start intent, and loaded waits for its progress view
		// to hide.
		return Phone.loaded(Phone.follow(main)).get();
	}

	/** The bytes of params.bat for this parameter and values. */
	static byte[] params(int id, double v0, double v1, double v2, double v3) {
		// The expected bytes come from FileUtil's own encoders, so a test only states the id and
		// the four values.
		return FileUtil.saveParams(FileUtil.getParams(id, v0, v1, v2, v3));
	}

	/** Idles until the car holds the file pushed with these bytes. */
	static void held(File car, String name, byte[] bytes) {
		File f = new File(car, "pushed/50/" + name);
		Phone.idleUntil(() -> {
			try {
				// A file still being written may not match yet or may fail to read; both count as
				// not held and are tried again.
				return f.isFile() && Arrays.equals(bytes, Files.readAllBytes(f.toPath()));
			} catch (Exception e) {
				return false;
			}
		}, 10000);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static boolean checked(Activity a, int id) {
		return ((CompoundButton) a.findViewById(id)).isChecked();
	}

	private static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		// A single event at (1, 1) inside the view, with its down time and event time set to now.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
	}

	/** Taps load, picks the preset in the file manager and hands its result back to the audio screen. */
	static void load(Activity a, String preset) {
		a.findViewById(R.id.load).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		// The file manager must be opened in load mode.
		assertTrue(pick.getBooleanExtra("load", false));
		ActivityController<FileManagerActivity> files = Robolectric.buildActivity(FileManagerActivity.class, pick).setup();
		ListView list = (ListView) files.get().findViewById(R.id.file_lv);
		int at = 0;
		// Walks the list items, which are File objects, until it reaches the one named preset.
		while (!((File) list.getItemAtPosition(at)).getName().equals(preset)) {
			at++;
		}
		// Clicking the item must finish the file manager with a result, which is then passed to
		// the audio screen as onActivityResult would receive it.
		list.performItemClick(list.getChildAt(at), at, at);
		assertTrue(files.get().isFinishing());
		shadowOf(a).receiveResult(pick, shadowOf(files.get()).getResultCode(), shadowOf(files.get()).getResultIntent());
	}

	@Test
	public void theDrawerLogoAsksForTheCode() throws Exception {
		box = new CarBoxStandIn(car).start();
		Activity main = Phone.start().get();
		main.findViewById(R.id.drawer_logo).performLongClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText code = (EditText) dialog.findViewById(R.id.edtPWDAD);
		// A wrong code shows the try-again toast, keeps the dialog open and starts no screen.
		code.setText("1234");
		dialog.findViewById(R.id.btnSureAD).performClick();
		assertEquals(main.getString(R.string.control_try_again), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());

		// Spaces around the right code are accepted.
		code.setText(" 2016 ");
		dialog.findViewById(R.id.btnSureAD).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(AdjustAudioActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void showsTheCarsAudioAndWithNoCarTheDefaults() throws Exception {
		// Built directly with no box running, so the screen falls back to its defaults: fc 70, q
		// 0.4 and the first mute box checked.
		Activity alone = Robolectric.buildActivity(AdjustAudioActivity.class).setup().get();
		Phone.idleUntil(() -> alone.findViewById(R.id.layoutProgress).getVisibility() == View.GONE, 10000);
		assertEquals("70", text(alone, R.id.hp_fc_seekbar));
		assertEquals("0.4", text(alone, R.id.hp_q_seekbar));
		assertTrue(checked(alone, R.id.xover_mute1));

		// fmute and swmute 0 uncheck the first and third mute boxes; rmute keeps the sample's
		// value, whose box stays checked.
		edit(car, "audiostate.json", "position", 1, "xover11fc", 80, "xover11q", 0.7, "fmute", 0, "swmute", 0, "delayFl", 1.5,
				"eqB1fc", 70, "eqB1gain", -2);
		box = new CarBoxStandIn(car).start();
		Activity a = open();
		// The first status request comes before the last settings read.
		assertTrue(box.requests.indexOf("Get?cmdId=52") < box.requests.lastIndexOf("Get?cmdId=51"));
		assertEquals(a.getResources().getStringArray(R.array.position)[1], text(a, R.id.position));
		assertEquals("80", text(a, R.id.hp_fc_seekbar));
		assertEquals("0.7", text(a, R.id.hp_q_seekbar));
		assertFalse(checked(a, R.id.xover_mute1));
		assertTrue(checked(a, R.id.xover_mute2));
		assertFalse(checked(a, R.id.xover_mute3));
		// Delay and EQ values sit on other tabs, which their buttons show.
		a.findViewById(R.id.delay_btn).performClick();
		assertEquals("1.5", text(a, R.id.delay_fl_seekbar));
		assertTrue(checked(a, R.id.delay_mute2));
		a.findViewById(R.id.eq_btn).performClick();
		assertEquals("70", text(a, R.id.eq_fc_seekbar));
		assertEquals("-2", text(a, R.id.eq_gain_seekbar));
	}

	@Test
	public void aChangeGoesToTheCarAtOnce() throws Exception {
		edit(car, "audiostate.json", "fmute", 0, "rmute", 0, "swmute", 0);
		box = new CarBoxStandIn(car).start();
		Activity a = open();
		((EditText) a.findViewById(R.id.hp_fc_seekbar)).setText("90");
		// Typing a value is enough to push params.bat; no send is needed.
		held(car, "params.bat", params(AdjustModel.XOVER_11_ID, 3, 90, 0.4, 1));
		a.findViewById(R.id.xover_mute2).performClick();
		held(car, "params.bat", params(AdjustModel.setParamsId(0, 1, 0), 1, 0, 0, 0));

		// on a phone that writes decimals with a comma
		Locale locale = Locale.getDefault();
		// Under a German default locale, the typed "2.5" must still read as 2.5; the finally block
		// restores the old locale so later tests are not affected.
		Locale.setDefault(Locale.GERMANY);
		try {
			a.findViewById(R.id.delay_btn).performClick();
			((EditText) a.findViewById(R.id.delay_rl_seekbar)).setText("2.5");
		} finally {
			Locale.setDefault(locale);
		}
		held(car, "params.bat", params(AdjustModel.DELAY_RL, 2.5, 0, 0, 0));

		// held down, plus steps the gain about every 200 ms until it is let go
		a.findViewById(R.id.eq_btn).performClick();
		View plus = a.findViewById(R.id.eq_gain_plus);
		touch(plus, MotionEvent.ACTION_DOWN);
		// Holding for 1.1 s at about one step per 200 ms gives several steps; the check only needs
		// 2, to allow for timing.
		Phone.idle(1100);
		touch(plus, MotionEvent.ACTION_UP);
		Phone.idle(300);
		int gain = Integer.parseInt(text(a, R.id.eq_gain_seekbar));
		assertTrue(String.valueOf(gain), gain >= 2);
		// The final gain is pushed, and 300 ms later the box has not moved, so the repeat stopped
		// on release.
		held(car, "params.bat", params(AdjustModel.EQ_BAND1, 63, 5, gain, 0));
		Phone.idle(300);
		assertEquals(String.valueOf(gain), text(a, R.id.eq_gain_seekbar));
	}

	@Test
	public void aPositionIsSentAndTheSettingsReadAgain() throws Exception {
		edit(car, "audiostate.json", "fmute", 0, "rmute", 0, "swmute", 0);
		box = new CarBoxStandIn(car).start();
		Activity a = open();
		a.findViewById(R.id.position).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(a.getResources().getStringArray(R.array.position)[2], text(a, R.id.position));
		// Choosing a position pushes it, then the settings are read a second time and the progress
		// view hides.
		held(car, "params.bat", params(AdjustModel.POSITION, 2, 0, 0, 0));
		Phone.idleUntil(() -> box.count("Get?cmdId=51") == 2
				&& a.findViewById(R.id.layoutProgress).getVisibility() == View.GONE, 10000);
	}

	@Test
	public void sendPushesTheWholeFileOnceTheCarIsReady() throws Exception {
		edit(car, "audiostate.json", "fmute", 0, "rmute", 0, "swmute", 0);
		box = new CarBoxStandIn(car).start();
		Activity a = open();
		File local = new File(Constant.CUSTOM_AUDIO_PATH, "1.bat");
		File pushed = new File(car, "pushed/50/1.bat");

		// a car that stays busy is asked 7 times; the file is written but not pushed
		edit(car, "box.json", "status", 1);
		int asked = box.count("Get?cmdId=52");
		a.findViewById(R.id.send).performClick();
		// The screen asks for the status 7 times and gives up, but 1.bat is already written
		// locally at 592 bytes.
		Phone.idleUntil(() -> box.count("Get?cmdId=52") == asked + 7 && local.length() == 592, 10000);
		// Extra time so that a late push would show up.
		Phone.idle(300);
		assertFalse(pushed.exists());

		edit(car, "box.json", "status", 0);
		((EditText) a.findViewById(R.id.hp_fc_seekbar)).setText("85");
		a.findViewById(R.id.send).performClick();
		// Once the car is ready, the push carries the new fc and is followed by a second settings
		// read.
		Phone.idleUntil(() -> pushed.length() == 592 && box.count("Get?cmdId=51") == 2, 10000);
		byte[] sent = Files.readAllBytes(pushed.toPath());
		assertArrayEquals(Files.readAllBytes(local.toPath()), sent);
		ByteBuffer b = ByteBuffer.wrap(sent).order(ByteOrder.LITTLE_ENDIAN);
		// The file is little-endian: a fixed int sits at offset 0 and the fc of 85 at offset 24.
		assertEquals(21930, b.getInt(0));
		assertEquals(85, b.getInt(24));
	}

	@Test
	public void presetsAreSavedByNameAndLoadedIntoTheCar() throws Exception {
		edit(car, "audiostate.json", "fmute", 0, "rmute", 0, "swmute", 0, "xover11fc", 80);
		box = new CarBoxStandIn(car).start();
		Activity a = open();
		a.findViewById(R.id.save).performClick();
		Dialog name = ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.audio_name), ((TextView) name.findViewById(R.id.msg)).getText().toString());
		((EditText) name.findViewById(R.id.file_name)).setText("hall");
		// Confirming the name writes hall.bat with the same 592-byte length as 1.bat.
		name.findViewById(R.id.confirm).performClick();
		assertFalse(name.isShowing());
		File hall = new File(Constant.CUSTOM_AUDIO_PATH, "hall.bat");
		assertEquals(592, hall.length());

		((EditText) a.findViewById(R.id.hp_fc_seekbar)).setText("95");
		held(car, "params.bat", params(AdjustModel.XOVER_11_ID, 3, 95, 0.4, 1));
		// Loading the preset puts its fc of 80 back on the screen, replacing the 95 just sent.
		load(a, "hall.bat");
		Phone.idle(0);
		assertEquals("80", text(a, R.id.hp_fc_seekbar));
		File init = new File(car, "pushed/50/InitAudio0.bat");
		// The preset reaches the car as InitAudio0.bat with the same bytes as hall.bat, and no
		// local InitAudio0.bat is left behind.
		Phone.idleUntil(() -> init.length() == 592 && !new File(Constant.CUSTOM_AUDIO_PATH, "InitAudio0.bat").exists(), 10000);
		assertArrayEquals(Files.readAllBytes(hall.toPath()), Files.readAllBytes(init.toPath()));

		// a load the busy car does not take leaves the next change going to the car
		edit(car, "box.json", "status", 1);
		int asked = box.count("Get?cmdId=52");
		load(a, "hall.bat");
		// With the car busy, the load gives up after 7 status requests.
		Phone.idleUntil(() -> box.count("Get?cmdId=52") == asked + 7, 10000);
		Phone.idle(300);
		edit(car, "box.json", "status", 0);
		((EditText) a.findViewById(R.id.hp_fc_seekbar)).setText("90");
		held(car, "params.bat", params(AdjustModel.XOVER_11_ID, 3, 90, 0.4, 1));
	}

	@Test
	public void aCarOnPlatform2TakesNoSettings() throws Exception {
		// With platform 2 in system.json, every action that would change the car must only show a
		// toast.
		edit(car, "system.json", "platform", 2);
		edit(car, "audiostate.json", "fmute", 0, "rmute", 0, "swmute", 0);
		box = new CarBoxStandIn(car).start();
		Activity a = open();
		String notSupported = a.getString(R.string.s200_not_support);
		a.findViewById(R.id.xover_mute1).performClick();
		assertEquals(notSupported, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		a.findViewById(R.id.send).performClick();
		assertEquals(notSupported, ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.btn_init).performClick();
		// InitializtionActivityTest.read waits on the init screen before its buttons are tried.
		Activity regs = InitializtionActivityTest.read(Phone.follow(a).get());
		ShadowToast.reset();
		regs.findViewById(R.id.d4_normal).performClick();
		assertEquals(notSupported, ShadowToast.getTextOfLatestToast());
		Phone.idle(500);
		// Half a second later, no request starting with Action? has reached the box.
		for (String r : box.requests) {
			assertFalse(r, r.startsWith("Action?"));
		}
	}

	@Test
	public void theCrossoverTabShowsAPresetLoadedOnAnotherTab() throws Exception {
		edit(car, "audiostate.json", "fmute", 0, "rmute", 0, "swmute", 0, "xover11fc", 123);
		box = new CarBoxStandIn(car).start();
		Activity a = open();
		a.findViewById(R.id.save).performClick();
		Dialog name = ShadowDialog.getLatestDialog();
		((EditText) name.findViewById(R.id.file_name)).setText("hall");
		name.findViewById(R.id.confirm).performClick();
		((EditText) a.findViewById(R.id.hp_fc_seekbar)).setText("456");
		held(car, "params.bat", params(AdjustModel.XOVER_11_ID, 3, 456, 0.4, 1));

		// The preset is loaded while the delay tab is shown; going back to the crossover tab must
		// show its 123, not the 456 typed before.
		a.findViewById(R.id.delay_btn).performClick();
		load(a, "hall.bat");
		Phone.idle(0);
		a.findViewById(R.id.x_over_btn).performClick();
		assertEquals("123", text(a, R.id.hp_fc_seekbar));
	}

	@Test
	public void aCarBusyAtTheOpenTakesAPositionAndASendOnceReady() throws Exception {
		edit(car, "audiostate.json", "fmute", 0, "rmute", 0, "swmute", 0, "xover11fc", 80);
		edit(car, "box.json", "status", 1);
		box = new CarBoxStandIn(car).start();
		// on a phone, a thread's uncaught exception ends the app
		Throwable[] crash = new Throwable[1];
		// Catches an exception from any app thread while the screen opens; the handler is removed
		// right after so later tests use the default.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
		Activity a = open();
		Thread.setDefaultUncaughtExceptionHandler(null);
		assertNull(crash[0]);
		// While the car is busy at the open, no settings are read.
		assertEquals(0, box.count("Get?cmdId=51"));

		edit(car, "box.json", "status", 0);
		a.findViewById(R.id.position).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Once the car is ready, choosing a position triggers the settings read that fills in the
		// fc of 80.
		Phone.idleUntil(() -> text(a, R.id.hp_fc_seekbar).equals("80"), 10000);
		a.findViewById(R.id.send).performClick();
		File pushed = new File(car, "pushed/50/1.bat");
		// A send after that pushes the full 592-byte 1.bat.
		Phone.idleUntil(() -> pushed.length() == 592, 10000);
	}
}
