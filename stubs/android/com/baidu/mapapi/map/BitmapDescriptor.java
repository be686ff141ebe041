// Stand-in for com.baidu.mapapi.map.BitmapDescriptor, the map SDK's image: it keeps what the
// image was made from instead of pixels.
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {
	// For runs: the drawable it was made from (0 when made from a view), or the view and the
	// text the view showed then (null when not a TextView)
	public final int resourceId;
	public final View view;
	public final String text;

	BitmapDescriptor(int resourceId, View view, String text) {
		this.resourceId = resourceId;
		this.view = view;
		this.text = text;
	}

	// No pixels are held, so there is nothing to free
	public void recycle() {
	}
}
