/*
 * Shows a single marker at the lon and lat extras on a map. onCreate reads the extras before
 * building the views, because the locate button captures the scaled coordinates when its listener
 * is created. It then puts the marker into a new overlay, replaces all map overlays with it,
 * centres on the point and sets zoom 14. The zoom controls and the locate button only change the
 * zoom or recentre the map.
 */
package com.pellatec.qmcg.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.pellatec.qmcg.R;

import java.util.ArrayList;
import java.util.List;

public class DetailMapActivity extends BaseActivity{
	MapView mMapView;
	ImageButton mImgBtn;
	ZoomControls mControls;
	/**
	 * These are in degrees. They stay 0 when the extras are missing or unreadable, because
	 * initData swallows the exception.
	 */
	float lon=0,lat=0;
	MarkOverlayLayer mOverlay;
	List<OverlayItem> mGeoList=new ArrayList<OverlayItem>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_detail_map);
		initData();
		initView();
		initActionBar();
		Drawable mark= getResources().getDrawable(R.drawable.dit);
		mOverlay=new MarkOverlayLayer(mark, mMapView);
		// GeoPoint takes microdegrees with latitude first: lat 30.5 becomes 30500000.
		GeoPoint pt=new GeoPoint((int)(lat*1e6), (int)(lon*1e6));
		OverlayItem item = new OverlayItem(pt, "", "");
		mOverlay.clear();
		mOverlay.addItem(item);
		// Clearing first leaves this overlay as the only one on the map.
		mMapView.getOverlays().clear();
		mMapView.getOverlays().add(mOverlay);
		setCenter();
		mMapView.getController().setZoom(14);
	}
	
	public void initData() {
		try {
			Bundle bundle=getIntent().getExtras();
			lon =bundle.getFloat("lon");
			lat= bundle.getFloat("lat");
		} catch (Exception e) {
		}
	}
	
	@Override
	public void initActionBar(){
		mActionBar.setTitle("投诉位置");
	}
	
	public void initView() {
		mMapView=(MapView)findViewById(R.id.intent_mapview);
		mControls=(ZoomControls)findViewById(R.id.intent_zoomControls1);
		mControls.setOnZoomInClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 地图zoom级别递增
                mMapView.getController().zoomIn();
            }
        });
		mControls.setOnZoomOutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 地图zoom级别递减
            	mMapView.getController().zoomOut();
            }
        });
		mImgBtn=(ImageButton)findViewById(R.id.intent_locatebtn);
		mImgBtn.setOnClickListener(new View.OnClickListener() {
			// Computed once when initView creates the listener, so these use the values initData
			// set just before.
			int longitudeE6=(int)(lon*1e6);
			int latitudeE6=(int)(lat*1e6);
			@Override
			public void onClick(View v) {
				GeoPoint pt=new GeoPoint(latitudeE6,longitudeE6);
				mMapView.getController().setCenter(pt);
			}
		});
	}
	
	public void setCenter(){
		int longitudeE6=(int)(lon*1e6);
		int latitudeE6=(int)(lat*1e6);
		GeoPoint pt=new GeoPoint(latitudeE6,longitudeE6);
		mMapView.getController().setCenter(pt);
	}
	
	/**
	 * Keeps its items in its own list. createItem and size read from that list, and addItem,
	 * removeItem and clear edit it.
	 */
	public class MarkOverlayLayer extends ItemizedOverlay<OverlayItem> {
		public List<OverlayItem> mGeoList=new ArrayList<OverlayItem>();
		private Context mContext=null; 
		public MarkOverlayLayer(Drawable marker, MapView mapview) {
			super(marker, mapview);
		}
		public MarkOverlayLayer(Drawable marker, Context context,MapView mapview){
            super(marker,mapview);
            this.mContext = context;
        }
		
		@Override
		protected OverlayItem createItem(int i) {
			 return mGeoList.get(i);
		}
		
		@Override
        public int size() {
            return mGeoList.size();
        }
		
		@Override
        public void addItem(OverlayItem item){
            mGeoList.add(item);
        }
		
        public void removeItem(int index){
            mGeoList.remove(index);
        }
		
        public void clear(){
            mGeoList.clear();
        }
	}
}
