// Stand-in for com.baidu.mapapi.map.InfoWindow, the map SDK's bubble over a point.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
	public final BitmapDescriptor bitmapDescriptor;
	public final LatLng position;
	final OnInfoWindowClickListener listener;

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	// yOffset only places the drawing, and nothing is drawn
	public InfoWindow(BitmapDescriptor bitmapDescriptor, LatLng position, int yOffset,
			OnInfoWindowClickListener listener) {
		this.bitmapDescriptor = bitmapDescriptor;
		this.position = position;
		this.listener = listener;
	}
}
