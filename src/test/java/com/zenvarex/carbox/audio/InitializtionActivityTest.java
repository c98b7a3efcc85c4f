/*
 * Exercises the registers screen, InitializtionActivity, against CarBoxStandIn, which serves a
 * copied car directory whose JSON files the test edits to set the box's state. The screen is
 * opened from the audio screen, and each register change is checked against the car's params.bat.
 * Each expected packet is built by params from an id from AdjustModel.setParamsId and four values.
 * The box must be running and the phone beside the car before the audio screen opens. The
 * registers reach the audio screen only when the test passes the result back with receiveResult.
 */
package com.zenvarex.carbox.audio;

import static com.zenvarex.carbox.audio.AdjustAudioActivityTest.checked;
import static com.zenvarex.carbox.audio.AdjustAudioActivityTest.edit;
import static com.zenvarex.carbox.audio.AdjustAudioActivityTest.held;
import static com.zenvarex.carbox.audio.AdjustAudioActivityTest.params;
import static com.zenvarex.carbox.audio.AdjustAudioActivityTest.text;
import static com.zenvarex.carbox.audio.AdjustModel.setParamsId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.zenvarex.carbox.Phone;
import com.zenvarex.carboxlink.R;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.CarBoxStandIn;

/** The registers screen, opened from the audio screen, against the car box stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InitializtionActivityTest {
	private File car;
	private CarBoxStandIn box;

	@Before
	public void besideTheCar() throws Exception {
		car = Phone.copy("stubs/car");
		// These values are set before the box starts so the screen reads them: the equalizer tab
		// later shows rg1 as "0x1aff", and xover_mute1 starts unchecked.
		edit(car, "audiostate.json", "fmute", 0, "rmute", 0, "swmute", 0, "rg1", 0x1aff);
		box = new CarBoxStandIn(car).start();
		Phone.besideCar(0);
	}

	@After
	public void leave() throws Exception {
		Phone.leave();
		box.stop();
	}

	/** Idles until the registers screen has read the car (a CONT01 bit is shown). */
	static Activity read(Activity regs) {
		// Either radio of the d4 pair being checked means CONT01 has been filled from the car;
		// this waits up to 10000 ms.
		Phone.idleUntil(() -> ((CompoundButton) regs.findViewById(R.id.d4_normal)).isChecked()
				|| ((CompoundButton) regs.findViewById(R.id.d4_reserved)).isChecked(), 10000);
		return regs;
	}

	private static int shown(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	@Test
	public void registersAreShownChangedAndHandedBack() throws Exception {
		Activity audio = AdjustAudioActivityTest.open();
		// taps made while a busy car is still being read are ignored
		edit(car, "box.json", "status", 1);
		audio.findViewById(R.id.btn_init).performClick();
		Activity regs = Phone.follow(audio).get();
		// These taps come while status is 1. After the read, CONT01 is still the shown layout and
		// the d4/d0 radios hold the car's values, not the tapped ones.
		regs.findViewById(R.id.reg2).performClick();
		regs.findViewById(R.id.d3_normal).performClick();
		edit(car, "box.json", "status", 0);
		read(regs);
		assertEquals(View.VISIBLE, shown(regs, R.id.cont01_layout));
		for (int id : new int[] { R.id.cont02_layout, R.id.reg2_layout, R.id.reg3_layout, R.id.equalzer_layout }) {
			assertEquals(View.GONE, shown(regs, id));
		}
		assertTrue(checked(regs, R.id.d4_reserved));
		assertTrue(checked(regs, R.id.d0_normal));

		// a bit (a radio pair), then a two-bit field (a box per value) on the CONT03 tab
		regs.findViewById(R.id.d4_normal).performClick();
		assertFalse(checked(regs, R.id.d4_reserved));
		// The d4 change sends one packet, with id setParamsId(4, 0, 0) and first value 0.
		held(car, "params.bat", params(setParamsId(4, 0, 0), 0, 0, 0, 0));
		regs.findViewById(R.id.btn_cont03).performClick();
		assertEquals(View.GONE, shown(regs, R.id.cont01_layout));
		assertTrue(checked(regs, R.id.cont03_d0_reserved));
		regs.findViewById(R.id.cont03_d6_reserved).performClick();
		// Field boxes on CONT03 share one id per field: d6 sends value 1 at (4, 2, 1). Picking d1
		// then sends at (4, 2, 5) and clears d0, its field's other box.
		held(car, "params.bat", params(setParamsId(4, 2, 1), 1, 0, 0, 0));
		regs.findViewById(R.id.cont03_d1_reserved).performClick();
		assertFalse(checked(regs, R.id.cont03_d0_reserved));
		held(car, "params.bat", params(setParamsId(4, 2, 5), 1, 0, 0, 0));

		// the ATT volumes: register 255 is the slider's bottom, "Mute"; + raises it one step
		regs.findViewById(R.id.reg2).performClick();
		regs.findViewById(R.id.btn_att_control).performClick();
		SeekBar lout1 = (SeekBar) regs.findViewById(R.id.lout1_seekbar);
		// Register and slider run opposite ways: progress 0 is register 255, shown as "Mute". One
		// + step gives progress 1, register 255 - 1 = 254, shown as "-127.0".
		assertEquals(255, lout1.getMax());
		assertEquals(0, lout1.getProgress());
		assertEquals("Mute", text(regs, R.id.lout1_value));
		regs.findViewById(R.id.lout1_plus).performClick();
		assertEquals("-127.0", text(regs, R.id.lout1_value));
		held(car, "params.bat", params(setParamsId(5, 1, 0), 254, 0, 0, 0));
		SeekBar monor = (SeekBar) regs.findViewById(R.id.monor_seekbar);
		// The touch position is a fraction of the height, so the slider must be laid out first.
		Phone.idleUntil(() -> monor.getHeight() > 0, 5000);
		long t = SystemClock.uptimeMillis();
		monor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, monor.getHeight() / 4f, 0));
		monor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, monor.getHeight() / 4f, 0));
		// A touch a quarter of the way down a vertical slider whose top is the maximum gives
		// progress near 255 - 63 = 192, within 1. The packet then carries 255 minus that progress,
		// about 63.
		assertEquals(255 - 255 / 4, monor.getProgress(), 1);
		held(car, "params.bat", params(setParamsId(5, 1, 7), 255 - monor.getProgress(), 0, 0, 0));

		// a mode picked on REG3 stays picked when the tab is shown again
		regs.findViewById(R.id.reg3).performClick();
		Spinner mode = (Spinner) regs.findViewById(R.id.cont0e_spinner);
		Phone.idle(100);
		// Selection 2 sends value 2 at (6, 0, 0) and relabels sw5_tv1.
		mode.setSelection(2);
		held(car, "params.bat", params(setParamsId(6, 0, 0), 2, 0, 0, 0));
		assertEquals("Switch a SDTO Delay", text(regs, R.id.sw5_tv1));
		regs.findViewById(R.id.btn_cont0f).performClick();
		held(car, "params.bat", params(setParamsId(6, 1, 3), 3, 0, 0, 0));
		regs.findViewById(R.id.reg3).performClick();
		Phone.idle(300);
		// Showing REG3 again must not reset the spinner to its first item.
		assertEquals(2, mode.getSelectedItemPosition());

		// the equalizer's 16-bit values, shown and typed in hex
		regs.findViewById(R.id.equalizer).performClick();
		assertEquals("0x2000", text(regs, R.id.lg1));
		assertEquals("0x1aff", text(regs, R.id.rg1));
		((EditText) regs.findViewById(R.id.lg1)).setText("0x1abf");
		// One edit of lg1 sends all four equalizer values in one packet at (7, 0, 12): the typed
		// lg1, rg1's 0x1aff, then the two 0x2000 values.
		held(car, "params.bat", params(setParamsId(7, 0, 12), 0x1abf, 0x1aff, 0x2000, 0x2000));

		regs.findViewById(R.id.btnReturn).performClick();
		assertTrue(regs.isFinishing());
		// The result's "initValue" extra is an AudioModel.InitValue carrying the values edited on
		// every tab.
		AudioModel.InitValue back = (AudioModel.InitValue) shadowOf(regs).getResultIntent().getSerializableExtra("initValue");
		assertEquals(2, back.reg3Param.cont0eParam.sw5);
		assertEquals(0x1abf, back.equalizerParam.lg1);
		assertFalse(checked(audio, R.id.xover_mute1));
		// The audio screen changes only when the result is delivered: xover_mute1 becomes checked
		// and a packet at (0, 0, 0) with value 1 is sent.
		shadowOf(audio).receiveResult(regs.getIntent(), shadowOf(regs).getResultCode(), shadowOf(regs).getResultIntent());
		assertTrue(checked(audio, R.id.xover_mute1));
		held(car, "params.bat", params(setParamsId(0, 0, 0), 1, 0, 0, 0));
	}
}
