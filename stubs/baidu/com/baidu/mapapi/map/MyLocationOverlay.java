/*
 * Stand-in for the Baidu map SDK (a renderer, not available here): the overlay of the device's own
 * position.
 */
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {
	public enum LocationMode {
		NORMAL, FOLLOWING, COMPASS
	}

	private LocationData mData;
	private LocationMode mMode = LocationMode.NORMAL;
	private boolean mCompass;

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
		mData = data;
	}

	public void setLocationMode(LocationMode mode) {
		mMode = mode;
	}

	public void enableCompass() {
		mCompass = true;
	}

	public void disableCompass() {
		mCompass = false;
	}
}
