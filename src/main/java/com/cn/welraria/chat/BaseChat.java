/*
 * Base activity whose toChat starts ChatActivity with an empty Intent, carrying no session extra.
 */
package com.cn.welraria.chat;

import android.content.Intent;
import android.os.Bundle;

import com.valdeno.common.ControlActivity;

public class BaseChat extends ControlActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * 跳转到聊天界面
	 */
	public void toChat(){
		Intent intent = new Intent();
		intent.setClass(this, ChatActivity.class);
		startActivity(intent);
	}
}
