/*
 * Stand-in for the Baidu map SDK (a renderer, not available here): the overlay of the device's own
 * position. As the MapView draws no map, it draws nothing either.
 */
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {
	public enum LocationMode {
		NORMAL, FOLLOWING, COMPASS
	}

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void enableCompass() {
	}

	public void disableCompass() {
	}
}
