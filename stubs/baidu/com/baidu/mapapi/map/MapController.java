/*
 * Stand-in for the Baidu map SDK (a renderer, not available here): moves and zooms a MapView.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void setCenter(GeoPoint center) {
		mMapView.mCenter = center;
	}

	public void animateTo(GeoPoint center) {
		setCenter(center);
	}

	public float setZoom(float zoom) {
		mMapView.mZoom = Math.max(MapView.MIN_ZOOM, Math.min(MapView.MAX_ZOOM, zoom));
		return mMapView.mZoom;
	}

	public boolean zoomIn() {
		return setZoom(mMapView.mZoom + 1) > 0;
	}

	public boolean zoomOut() {
		return setZoom(mMapView.mZoom - 1) > 0;
	}
}
