// Stand-in for com.baidu.mapapi.map.MyLocationConfiguration, how the map SDK's map draws the
// device's own position.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
	public enum LocationMode {
		NORMAL
	}

	// Only how the dot is drawn, and nothing is drawn: nothing is kept
	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
	}
}
