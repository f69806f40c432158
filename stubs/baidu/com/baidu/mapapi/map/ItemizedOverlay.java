/*
 * Stand-in for the Baidu map SDK (a renderer, not available here): an overlay of markers. A tap on
 * the marker at an index calls onTap(index).
 */
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<T extends OverlayItem> extends Overlay {
	private final List<OverlayItem> mItems = new ArrayList<OverlayItem>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
	}

	public void addItem(OverlayItem item) {
		mItems.add(item);
	}

	public void removeAll() {
		mItems.clear();
	}

	public List<OverlayItem> getAllItem() {
		return mItems;
	}

	protected OverlayItem createItem(int i) {
		return mItems.get(i);
	}

	public int size() {
		return mItems.size();
	}

	protected boolean onTap(int index) {
		return false;
	}
}
