/*
 * Holds app-wide state in static fields, so every caller in the process shares one copy. Static
 * fields are not written when an instance is serialized, so only this in-memory state carries
 * these values.
 */
package com.zenvarex.carbox.vo;

import java.io.Serializable;
import java.util.ArrayList;

//全局存储实体类
public class Storage implements Serializable{

	private static final long serialVersionUID = 1L;
	public static String regEmail;
	
	public static ArrayList<FileVO> indexFileList;
	public static int shareId = -1;
	public static int fileId = 0;
	public static FileVO shareFile;
	public static String fileName="";
	public static String poiName="";
	public static String shareName="";
}
