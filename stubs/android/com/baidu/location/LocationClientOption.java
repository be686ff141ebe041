// Stand-in for com.baidu.location.LocationClientOption, the location SDK's request settings.
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	// Fixes are passed on as the device gives them, unconverted
	public void setCoorType(String coorType) {
	}

	// milliseconds between reports; 0 reports once
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
