/*
 * Describes one available update: download URL, file name, version text and number, time,
 * description, size, type, id and two flags, all public fields filled after the empty constructor.
 */
package com.zenvarex.carbox.vo;

import java.io.Serializable;

public class UpdateVO implements Serializable{
	public String fileUrl;
	public String fileName;
	public String verNumber;
	public String verName;
	public String updateTime;
	public String describeInfo;
	public int size;
	public int type;
	public int verNo;
	public int fileId;
	public boolean isMass;
	public boolean isCheck;
	public UpdateVO(){
		
	}
}
