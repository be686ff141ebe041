/*
 * Holds process-wide mutable static values: a comma-separated location string returned by
 * getCurGis, and integer id counters that all start at zero.
 */
package com.cn.welraria.comm;

public class CommValue {
	public static String currentLocation = "22.551695,113.924653,null,44,null,null,null,1414678755873";

	public static String getCurGis() {
		return currentLocation;
	}

	public static int last_id = 0;
	public static int first_id = 0;
	public static int last_comment_id = 0;
	public static int myGossip_last_id = 0;

	public static void resetLast_comment_id() {
		last_comment_id = 0;
	}

}
