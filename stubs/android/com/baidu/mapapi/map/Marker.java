// Stand-in for com.baidu.mapapi.map.Marker, a marker on the map SDK's map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker {
	private LatLng position;
	private final BitmapDescriptor icon;
	final boolean draggable;

	Marker(MarkerOptions options) {
		position = options.position;
		icon = options.icon;
		draggable = options.draggable;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	// For runs, to tell markers apart
	public BitmapDescriptor getIcon() {
		return icon;
	}
}
