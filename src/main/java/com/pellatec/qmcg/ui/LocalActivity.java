/*
 * Shows one marker for a complaint location passed as longitude and latitude doubles. If there are
 * no extras, or either coordinate is 0, it shows a toast and leaves the map unmarked. Otherwise
 * the point is scaled to microdegrees, converted from GCJ-02 to Baidu coordinates, added to the
 * overlay, and the map animates to it at zoom 16.
 */
package com.pellatec.qmcg.ui;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.pellatec.qmcg.R;

public class LocalActivity extends BaseActivity {
	MapView mMapView;
	SharedPreferences pref;
	MarkOverlay mOverlay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_map_show);
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		mMapView = (MapView) findViewById(R.id.mapview);
		Drawable mark = getResources().getDrawable(R.drawable.default_mark);
		mOverlay = new MarkOverlay(mark, mMapView);
		mMapView.getOverlays().add(mOverlay);
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			Toast.makeText(this, "没有位置信息", Toast.LENGTH_SHORT).show();
		} else {
			double x = bundle.getDouble("longitude", 0);
			double y = bundle.getDouble("latitude", 0);
			// The 0 defaults mean a missing extra and a real zero coordinate are treated the same:
			// both count as no location.
			if (x != 0 && y != 0) {
				GeoPoint p = new GeoPoint((int) (y * 1e6), (int) (x * 1e6));
				GeoPoint pt = CoordinateConvert.fromGcjToBaidu(p);
				OverlayItem item = new OverlayItem(pt, "", "");
				mOverlay.addItem(item);
				mMapView.refresh();
				mMapView.getController().animateTo(pt);
				mMapView.getController().setZoom(16);
			} else {
				Toast.makeText(this, "没有位置信息", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.destroy();
	}

	@Override
	public void initActionBar() {
		mActionBar.setTitle("投诉定位");
	}

	/**
	 * Adds no behaviour of its own; item storage comes from ItemizedOverlay, unlike the
	 * list-backed overlay in DetailMapActivity.
	 */
	public class MarkOverlay extends ItemizedOverlay<OverlayItem> {
		public MarkOverlay(Drawable marker, MapView map) {
			super(marker, map);
		}
	}
}
