package com.cn.welraria.user;

import android.os.Bundle;

import com.valdeno.common.ControlActivity;

/**
 * Only delegates to the base class; no layout is set.
 */
public class ScModifyPasswd extends ControlActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
