/*
 * Checks that AdjustModel.setEqualizerValue reads back the text InitializtionActivity writes ("0x"
 * plus lowercase hex) for several values, and that uppercase digits also read and a bare "0x"
 * gives 0.
 */
package com.zenvarex.carbox.audio;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AdjustModelTest {

	/** InitializtionActivity shows a value as "0x" + Integer.toHexString and reads it back. */
	@Test
	public void equalizerHexTextReadsBackItsValue() {
		for (int v : new int[] {0, 0x2000, 0x1abf, 0xffff, 0x0a0}) {
			assertEquals(v, AdjustModel.setEqualizerValue("0x" + Integer.toHexString(v)));
		}
		assertEquals(0xfa, AdjustModel.setEqualizerValue("0xFA"));
		assertEquals(0, AdjustModel.setEqualizerValue("0x"));
	}
}
