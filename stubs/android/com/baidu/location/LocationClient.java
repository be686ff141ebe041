// Stand-in for com.baidu.location.LocationClient, the location SDK's client: it reports the
// device's last known fix from Android's LocationManager (GPS when the option opens it, else
// network) to its listeners on the main looper, every scan span from start() until stop().
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final LocationManager manager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();

	private final Runnable report = new Runnable() {
		public void run() {
			// posted first, so that a listener calling stop() ends the reports
			if (option.scanSpan > 0)
				handler.postDelayed(this, option.scanSpan);
			BDLocation location = getLastKnownLocation();
			for (BDLocationListener listener : listeners)
				listener.onReceiveLocation(location);
		}
	};

	public LocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		handler.removeCallbacks(report);
		handler.post(report);
	}

	public void stop() {
		handler.removeCallbacks(report);
	}

	public BDLocation getLastKnownLocation() {
		Location fix = option.openGps ? manager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
		if (fix != null)
			return new BDLocation(61, fix);
		fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		return fix != null ? new BDLocation(161, fix) : new BDLocation(167, null);
	}
}
