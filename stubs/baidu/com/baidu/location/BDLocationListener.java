/*
 * Stand-in for the Baidu location SDK (a device service, not available here): receives results.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
