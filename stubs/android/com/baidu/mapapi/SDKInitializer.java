// Stand-in for com.baidu.mapapi.SDKInitializer, the map SDK's set-up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	// The stand-in map needs no set-up
	public static void initialize(Context context) {
	}
}
