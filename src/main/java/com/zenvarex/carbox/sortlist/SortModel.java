/*
 * Plain holder of a display name and its sort letter, both set through setters.
 */
package com.zenvarex.carbox.sortlist;

/**
 * A name with its sort letter ("A" to "Z", or "#").
 */
public class SortModel {
	private String name;
	private String sortLetters;

	public void setName(String name) {
		this.name = name;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
