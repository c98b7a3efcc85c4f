/*
 * Describes one car model, mixing localized brand and name text, download state, and fields that
 * mirror a car file header such as marker, format and file versions and total size. The accessors
 * map name to sortname and brand to the Chinese brand text.
 */
package com.zenvarex.carbox.vo;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class CarModel implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public static final int MAX_CAR_BRAND_LEN 				= 31;
	public static final int MAX_CAR_NAME_LEN                = 31;
	public static final int MIN_CAR_FILE_HEADER_LEN 		= 256; 
	/**
	 * Packs the four characters into one int with the first 'R' in the top byte and 'A' in the
	 * lowest, so the header bytes R, R, C, A read as a big-endian int equal this value.
	 */
	public static final int RR_CAR_FILE_MARKER     			= (('R'<<24)|('R'<<16)|('C'<<8)|('A'));// "RRCA"

	public int carid;
	public int index;
	public String configuration;
	public int brand;
	public String brandStringEnglish;
	public String nameStringEnglish;
	
	public String brandStringChinese;
	public String nameStringChinese;
	
	public int downloadStatus;
	public Drawable thrumb;
	private String sortname;
	
	public int name;
	public int year;
	public int filedMarker; /** RR_CAR_FILE_MARKER    */
    public int formatVersion;
	public int fileVersion;
	public long filesize; /** the total file size */	
	public byte reserved[];
	
	
	private String sortLetters; //显示数据拼音的首字母
	
	
	
	public String fileurl;
    public String filename;
    
    
    public int pushStatus = 0;
	public long downloadSize;
    public String soundName;
	
	/**
	 * getBrand and setBrand work on the Chinese brand text; the int field brand is separate and is
	 * not touched by them.
	 */
	public String getBrand() {
		return brandStringChinese;
	}

	public void setBrand(String brand) {
		this.brandStringChinese = brand;
	}
	
	public String getBrandEnglish() {
		return brandStringEnglish;
	}

	public void setBrandEnglish(String brand) {
		this.brandStringEnglish = brand;
	}

	
	/**
	 * Returns sortname, not the int field name, which changes only through direct field access.
	 */
	public String getName() {
		return sortname;
	}

	public void setName(String name) {
		this.sortname = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
