/*
 * Checks Utils' plus and minus helpers, which take a box's text and a field name and return the
 * new text. fc steps by 1 within 20 to 20000, and gain goes below zero. q and delay step by 0.1,
 * stopping at 0.1 and 0.0. An empty box or a lone "-" acts as 0, which is stepped and then held in
 * range.
 */
package com.zenvarex.carbox.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The +/- steps of the audio screen's edit boxes: their limits, and boxes still empty or holding
 * a lone "-".
 */
public class UtilsStepsTest {

	@Test
	public void intStepsKeepFcInRangeAndStartEmptyBoxes() {
		assertEquals("71", Utils.intPlus("70", "fc"));
		assertEquals("20000", Utils.intPlus("20000", "fc"));
		assertEquals("20", Utils.intMinus("20", "fc"));
		assertEquals("20", Utils.intPlus("", "fc"));
		assertEquals("20", Utils.intMinus("-", "fc"));
		assertEquals("-1", Utils.intMinus("0", "gain"));
		assertEquals("1", Utils.intPlus("", "gain"));
		assertEquals("-1", Utils.intMinus("-", "gain"));
	}

	@Test
	public void floatStepsStopAtTheirMinimumAndStartEmptyBoxes() {
		assertEquals("0.5", Utils.floatPlus("0.4", "q"));
		assertEquals("0.1", Utils.floatMinus("0.1", "q"));
		assertEquals("0.1", Utils.floatMinus("", "q"));
		assertEquals("0.1", Utils.floatPlus("-", "q"));
		assertEquals("1.2", Utils.floatPlus("1.1", "delay"));
		assertEquals("0.0", Utils.floatMinus("0.0", "delay"));
		assertEquals("0.0", Utils.floatMinus("-", "delay"));
		assertEquals("0.1", Utils.floatPlus("", "delay"));
	}
}
