package com.cn.welraria.comm;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneStatus {

	private final Context context;

	public PhoneStatus(Context context) {
		this.context = context;
	}

	/** The device id; null when the platform gives none, as Android 10 and later do to apps. */
	public String getIMEI() {
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			return telephony == null ? null : telephony.getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}
}
