/*
 * Compares car models by their sort letters alone, and both letters must be non-null. When either
 * letter is "#", the pair is settled before the plain string comparison.
 */
package com.zenvarex.carbox.sortlist;

import com.zenvarex.carbox.vo.CarModel;

import java.util.Comparator;

/**
 * Orders CarModel entries by sort letter, A to Z, with "#" last. Entries with the same letter keep
 * their order.
 */
public class PinyinComparator implements Comparator<CarModel> {

	@Override
	public int compare(CarModel o1, CarModel o2) {
		String l1 = o1.getSortLetters();
		String l2 = o2.getSortLetters();
		boolean other1 = l1.equals("#");
		boolean other2 = l2.equals("#");
		if (other1 || other2) {
			// Two "#" entries tie; otherwise the "#" side is the larger one, so "#" against "Z"
			// gives 1.
			return other1 == other2 ? 0 : (other1 ? 1 : -1);
		}
		return l1.compareTo(l2);
	}
}
