package com.cn.welraria.comm;

import android.content.Context;

import com.loopj.android.http.PersistentCookieStore;

/** The HTTP cookies, kept in the app's preferences so they outlast the process. */
public class PreferencesCookieStore extends PersistentCookieStore {

	public PreferencesCookieStore(Context context) {
		super(context);
	}
}
