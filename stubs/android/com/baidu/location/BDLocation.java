// Stand-in for com.baidu.location.BDLocation, the location SDK's fix: made from one of
// Android's own Location fixes, or "no fix".
package com.baidu.location;

import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {
	private final int locType;
	private final double latitude;
	private final double longitude;
	private final double altitude;
	private final float speed;
	private final float radius;
	private final String time;

	// fix null: no fix, coordinates Double.MIN_VALUE
	BDLocation(int locType, Location fix) {
		this.locType = locType;
		latitude = fix == null ? Double.MIN_VALUE : fix.getLatitude();
		longitude = fix == null ? Double.MIN_VALUE : fix.getLongitude();
		altitude = fix == null ? Double.MIN_VALUE : fix.getAltitude();
		speed = fix == null ? 0 : fix.getSpeed();
		radius = fix == null ? 0 : fix.getAccuracy();
		time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
				.format(new Date(fix == null ? System.currentTimeMillis() : fix.getTime()));
	}

	// 61 GPS fix, 161 network fix, 167 no fix
	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getAltitude() {
		return altitude;
	}

	public float getSpeed() {
		return speed;
	}

	// accuracy in metres
	public float getRadius() {
		return radius;
	}

	// the fix's time, "yyyy-MM-dd HH:mm:ss"
	public String getTime() {
		return time;
	}
}
