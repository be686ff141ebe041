package com.cn.welraria.comm;

public class TimeZoneUtil {

	/** The current UTC time in seconds. */
	public static long getCurTimeStamp() {
		return System.currentTimeMillis() / 1000;
	}
}
