/*
 * Checks Utils.comparaVersion on dotted versions. "1.0.9" against "1.0.10" gives 1, so segments
 * compare as numbers, not as text.
 */
package com.zenvarex.carbox.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilsVersionTest {

	/** 0 the same, 2 the first newer, 1 the second newer: number by number, a missing one is 0. */
	@Test
	public void comparaVersionTellsWhichIsNewer() {
		assertEquals(0, Utils.comparaVersion("1.0.3", "1.0.3"));
		assertEquals(2, Utils.comparaVersion("1.0.4", "1.0.3"));
		assertEquals(1, Utils.comparaVersion("1.0.9", "1.0.10"));
		assertEquals(1, Utils.comparaVersion("2.0", "2.0.1"));
		assertEquals(0, Utils.comparaVersion("2.0", "2.0.0"));
	}
}
