/*
 * The getters return the fields as they are. Nothing in the class assigns them, so a new instance
 * gives false, null and null.
 */
package com.zenvarex.carbox.vo;

/**
 * A file entry: whether it is checked, its path relative to Constant.KEY_SAVEPATH and its
 * progress text.
 */
public class FileVO {
	private boolean ischeck;
	private String url;
	private String loadTextMessage;

	public boolean isIscheck() {
		return ischeck;
	}

	public String getUrl() {
		return url;
	}

	public String getLoadTextMessage() {
		return loadTextMessage;
	}
}
