/*
 * Pairs car-side and system-side status, name, version text, version number and update date as
 * public fields.
 */
package com.zenvarex.carbox.vo;

public class CarInfo {
	
	public int		carStatus;
	public String	carName;
	public String 	carVer;
	public int		carVerNo;
	public String	carUpdateData;
	
	public int		sysStatus;
	public String	sysName;
	public String 	sysVer;
	public int		sysVerNo;
	public String	sysUpdateData;
}
