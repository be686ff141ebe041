// Stand-in for com.baidu.mapapi.map.MapView, the map SDK's view: it draws nothing and holds
// the BaiduMap that keeps what the app puts on the map.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
	private final BaiduMap map = new BaiduMap();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	// Nothing is drawn or loaded, so the life-cycle calls have nothing to do
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
