// Stand-in for com.baidu.location.BDLocationListener, the location SDK's callback for fixes.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
