/*
 * Process-wide tap debounce: TestMultiClick returns true when it is called within 500 ms of the
 * previous call.
 */
package com.valdeno.util;

/**
 * 防止单击多次
 * 
 */
public class ClickFilter {
	private static final long CLICK_INTERVAL = 500;
	private static long lastClickTime = 0;

	public static void resetMultiClick() {
		lastClickTime = 0;
	}

	public static boolean TestMultiClick() {
		long t = System.currentTimeMillis();

		if (t - lastClickTime > CLICK_INTERVAL)
		{
			lastClickTime = t;
			return false;
		}
		else
		{
		    LogOut.out("ClickFilter","you click multiple");
			// Rejected taps still reset the time, so tapping every 300 ms stays blocked.
			lastClickTime = t;
			return true;
		}
	}

}
