package com.cn.welraria.test;

import android.app.Application;
import android.view.WindowManager;

public class MyApplication extends Application{
	
	private static MyApplication app = null;
	
	/**
	 * One shared LayoutParams instance, returned by reference and not copied.
	 */
	private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
	
	public WindowManager.LayoutParams getMywmParams(){
		return wmParams;
	}

}
