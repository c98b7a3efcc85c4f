/*
 * Holds a map package's data kind, software version and database version. Each is a public field
 * and also has an accessor pair over that same field.
 */
package com.zenvarex.carbox.vo;

import java.io.Serializable;

/**
 * 地图实体类
 */
public class MapVO implements Serializable {
	public int mDataKind;
    public String mSoftVer;
    public String mDbVer;
    
	public String getSoftVer() {
		return mSoftVer;
	}
	
	public void setSoftVer(String name) {
		mSoftVer = name;
	}
	
	public String getDbtVer() {
		return mDbVer;
	}
	
	public void setDbVer(String name) {
		mDbVer = name;
	}
	
	public int getDataKind() {
		return mDataKind;
	}
	
	public void setDataKind(int datakind) {
		mDataKind = datakind;
	}
}
