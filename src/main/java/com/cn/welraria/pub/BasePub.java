/*
 * Base activity whose onCreate only passes the saved state on to ControlActivity.
 */
package com.cn.welraria.pub;

import android.os.Bundle;

import com.valdeno.common.ControlActivity;

public class BasePub extends ControlActivity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	
	
	
	
}
