/*
 * Wraps Android's Log.e so callers log error-level messages under their own tag.
 */
package com.cn.welraria.comm;

import android.util.Log;

public class LogUtils {

	
	public static void ShowLoge(String TAG,String msg){
		Log.e(TAG, msg);
	}
}
