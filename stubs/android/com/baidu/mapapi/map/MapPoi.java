// Stand-in for com.baidu.mapapi.map.MapPoi, a named place a user taps on the map SDK's map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapPoi {
	private final String name;
	private final LatLng position;

	// For runs, to tap a place with BaiduMap.tapPoi
	public MapPoi(String name, LatLng position) {
		this.name = name;
		this.position = position;
	}

	public String getName() {
		return name;
	}

	public LatLng getPosition() {
		return position;
	}
}
