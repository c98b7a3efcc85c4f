/*
 * Static helpers that format epoch milliseconds or dates as text, parse date strings and describe
 * how long ago a date was; each builds a new formatter per call.
 */
package com.zenvarex.carbox.utils;

import android.annotation.SuppressLint;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 获取系统当前时间的静态类
 */
@SuppressLint("SimpleDateFormat")
public class DateTime {
	
	public static String getTimeInMillis(long longmillis){
		Calendar c =Calendar.getInstance();
		c.setTimeInMillis(longmillis);
		Date d =c.getTime();
		// A new SimpleDateFormat on each call means no non-thread-safe formatter is shared; the
		// output omits the year.
		return (new SimpleDateFormat("MM/dd HH:mm")).format(d);
	}
	
	/**
	 * 取计算当前时间跟指定时间的时间差,并返回相应的文本.
	 */
	public static String getHowLongStr(Date date){
		//返回指定时间的长整形毫秒
		Long i=date.getTime();
		Date now = new Date();
		Long j	=now.getTime();//返回当前时间的长整形毫秒
		String rs;
		long day = 24*60*60*1000;
		long hour = 60*60*1000;
		long min = 60*1000;
		long sec = 1000;
		// Truncating division picks the largest whole unit: 90,000 ms gives 1分钟前. Future dates and
		// gaps under one second fall through to 1秒前.
		if (((j - i) / day) > 0) {
			rs = (j - i) / day + "天前";
		} else if (((j - i) / hour) > 0) {
			rs = (j - i) / hour + "小时前";
		} else if (((j - i) / min) > 0) {
			rs = (j - i) / min + "分钟前";
		} else if ((j - i) / 1000 > 0) {
			rs = (j - i) / sec + "秒前";
		} else {
			rs = 1 + "秒前";
		}
		return rs;
	}
	
	public static Date getDate(String dataString) {
		return getDate(dataString, "yyyy-MM-dd HH:mm:ss");
	}
	
	public static Date getDate(String dataStr, String format) {
		SimpleDateFormat f = new SimpleDateFormat(format);
		Date date = null;
		try {
			// On a ParseException the stack trace is printed and null is returned.
			date = f.parse(dataStr);
		} catch (ParseException ex) {
			ex.printStackTrace();
		}
		return date;
	}

	public static String formatDate(long date, String format) {
		return DateFormat.format(format, date).toString();
	}

	public static String getDate(){
		
		Date d =new Date();	
		System.out.println(d);
		// Locale.CHINA keeps this output independent of the device locale; the time zone stays the
		// device default.
		SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		String dateNowStr =sdf.format(d);	
	
		return dateNowStr;
	}
}
