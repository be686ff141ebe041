/*
 * Holds a picked place's latitude, longitude and name as a Serializable value. The two coordinates
 * are only ever set together, and a place never set reads 0.0, 0.0 with a null name.
 */
package com.cn.welraria.entity;

import java.io.Serializable;

/** A place picked on the map, passed between screens. */
public class ReqMapSendTravelPubEntity implements Serializable {

	private double latitude;
	private double longitude;
	private String location_name;

	public void setLatitudeLongitude(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getLocation_name() {
		return location_name;
	}

	public void setLocation_name(String location_name) {
		this.location_name = location_name;
	}
}
