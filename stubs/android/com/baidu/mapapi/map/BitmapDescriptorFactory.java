// Stand-in for com.baidu.mapapi.map.BitmapDescriptorFactory, which makes the map SDK's images.
package com.baidu.mapapi.map;

import android.view.View;
import android.widget.TextView;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId, null, null);
	}

	// A view's image shows its content now: a TextView's text is kept as it is now
	public static BitmapDescriptor fromView(View view) {
		String text = view instanceof TextView ? ((TextView) view).getText().toString() : null;
		return new BitmapDescriptor(0, view, text);
	}
}
