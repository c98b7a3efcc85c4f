/*
 * Describes one downloadable package: its identity, version strings, size and download progress,
 * together with the TextView and ProgressBar that show that progress on screen. getVersionNo
 * derives a version from the full name, cutting after the first dash for map packages. Because it
 * holds Android views and a Drawable, each instance keeps those UI objects referenced for as long
 * as it lives.
 */
package com.zenvarex.carbox.vo;

import android.graphics.drawable.Drawable;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvarex.carbox.utils.Constant;

import java.io.Serializable;

/**
 * 安装包实体类
 */
public class PackageVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mDate, mCurrVersion, mFullName, mNickName, mAvatar, mAppID, mApkUrl,
			mLoadTextMessage, mStatus,mPreVersion;
	private long mSize;
	public long mDownloadSize;
	private TextView mtext;
	private int mtype;
	
	/**
	 * mDownloadStatus, mUpdateStatus and mDownloadSize are public and updated directly, unlike
	 * most fields here, which go through accessors.
	 */
	public int		mDownloadStatus;	
	public int		mUpdateStatus;
    public Drawable thrumb;
    public ProgressBar mProgressBar;
    public String mApkPath;
    private int mSubType;
    public String getLoadTextMessage() {
		return mLoadTextMessage;
	}

	public void setLoadTextMessage(String loadTextMessage) {
		this.mLoadTextMessage = loadTextMessage;
	}
    /**
	 * 显示当前下载进度的文本控件
	 */
	public void setLoadText(TextView text){
		
		// The view stays referenced by this object until another one is set, so a download routine
		// can later write progress text into it.
		mtext=text;
	}
	
    public TextView getLoadText() {
		return mtext;
	}
	
	
	
	private int	mUpdateType;

	public String getAppID() {
		return mAppID;
	}

	public void setAppID(String id) {
		mAppID = id;
	}

	public String getApkURL() {
		return mApkUrl;
	}

	public void setApkURL(String url) {
		mApkUrl = url;
	}
	/**
	 * Stays 0 until setVerCode is called.
	 */
	private int mVerCode;
	public int getVerCode() {
		return mVerCode;
	}
	public void setVerCode(int vercode) {
		mVerCode = vercode;
	}
	public int getUpdateType() {
		return mUpdateType;
	}
	public void setUpdateType(int val) {
		mUpdateType = val;
	}
	
	public String getStatus() {
		return mStatus;
	}
	public void setStatus(String val) {
		mStatus = val;
	}
	
	public int getSubType() {
		return mSubType;
	}
	public void setSubType(int subtype) {
		mSubType = subtype;
	}
	
	public String getFullName() {
		return mFullName;
	}

	public void setFullName(String name) {
		mFullName = name;
	}
	
	public String getNickName() {
		return mNickName;
	}
	
	public void setNickName(String name) {
		mNickName = name;
	}

	public String getAvatar() {
		return mAvatar;
	}

	public void setAvatar(String name) {
		mAvatar = name;
	}

	public int getType() {
		return mtype;
	}

	public void setType(int type) {
		mtype = type;
	}
	
	public String getCurrVersion() {
		return mCurrVersion;
	}

	/**
	 * Writes mCurrVersion, the value that getCurrVersion returns.
	 */
	public void setVersion(String ver) {
		mCurrVersion = ver;
	}

	/**
	 * For map packages this returns the text after the first '-' in mFullName, so "city-2.1" gives
	 * "2.1" and "a-b-c" gives "b-c"; with no dash it returns null. For every other type it returns
	 * mFullName whole. mFullName must be set before a map package calls this, because indexOf on a
	 * null name throws.
	 */
	public String getVersionNo(){
		String version=null;
		if(mtype==Constant.TYPE_MAP){
			int begindex=mFullName.indexOf('-');
			if(begindex!=-1)
				version=mFullName.substring(begindex+1);
		}else{
			
		   version=mFullName;	
			
		}
		
		return version;
	}
	
	
	

	public String getDate() {
		return mDate;
	}

	public void setDate(String date) {
		mDate = date;
	}
	
	public long getSize(){
		return mSize;
	}
	
	public void setSize(long size){
		mSize = size;
	}
    
	public void setPreVersion(String val) {
		mPreVersion = val;
	}
	public String getPreVersion() {
		return mPreVersion;
	}

	/**
	 * Defaults to false until setCanDirectUpdate is called.
	 */
	private boolean mCanDirectUpdate = false;
	public void setCanDirectUpdate(boolean val) {
		mCanDirectUpdate = val;
	}
	public boolean CanDirectUpdate() {
		return mCanDirectUpdate;
	}
	
	
}
