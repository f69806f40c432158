/*
 * Map of nearby complaints: onCreate starts a location client that reports about every second, and
 * its listener moves the my-location overlay and copies each fix into mIssueParams. The first fix,
 * and each tap on the 500, 1000 or 2000 button, runs IssueAsyncTask, which queries
 * CaseServiceClient with those shared parameters and the stored access token. The task then
 * rebuilds NearbyOverlay's markers in the order of mIssues, and a marker tap opens
 * IssueDetailActivity for the issue at the same index. Zoom and center are saved to pref on pause
 * and restored on resume.
 */
package com.pellatec.qmcg.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.pellatec.qmcg.R;
import com.pellatec.qmcg.client.CaseServiceClient;
import com.pellatec.qmcg.model.Issue;
import com.pellatec.qmcg.model.IssueResult;
import com.pellatec.qmcg.model.QueryIssueParameters;

import java.util.ArrayList;
import java.util.List;

public class MarkMapActivity extends BaseActivity{
	
	MapView mMapView;
	MyLocationOverlay  mMyLocationOverlay;
	ProgressDialog mDlgWaiting;	
	Location mLocation;
	ImageButton mImageButton;
	ArrayList<GeoPoint> GeoList = new ArrayList<GeoPoint>();
	boolean flag = false;
	NearbyOverlay mOverlay;
	Drawable defaultMarker;
	List<Issue> mIssues = new ArrayList<Issue>();
	ImageButton mBtn500,mBtn1000,mBtn2000;
	IssueAsyncTask mIssueTask;
	/**
	 * Shared by the listener, which writes the latest coordinates, and the buttons, which set
	 * distance; each query task reads this object when it runs, so it uses whatever values are
	 * current then.
	 */
	QueryIssueParameters mIssueParams = new QueryIssueParameters();
	boolean mFlagMark=true;
	LocationClient mLocClient;
	LocationData locData = null;
	public MyLocationListener myListener = new MyLocationListener();
	MyLocationOverlay myLocationOverlay = null;
	boolean isRequest = false;//是否手动触发请求定位
	boolean isFirstLoc = true;//是否首次定位
	
	/**
	 * Numbered marker images: issue i gets entry i, so the first 20 issues get distinct markers
	 * and any beyond that share default_mark.
	 */
	Integer[] Defaults =new Integer[] { R.drawable.default_mark1,R.drawable.default_mark2,R.drawable.default_mark3,R.drawable.default_mark4,
									R.drawable.default_mark5,R.drawable.default_mark6,R.drawable.default_mark7,R.drawable.default_mark8,R.drawable.default_mark9,
									R.drawable.default_mark10,R.drawable.default_mark11,R.drawable.default_mark12,R.drawable.default_mark13,R.drawable.default_mark14,
									R.drawable.default_mark15,R.drawable.default_mark16,R.drawable.default_mark17,R.drawable.default_mark18,R.drawable.default_mark19,
									R.drawable.default_mark20};
	
	String[] mTypeNameList  = new String[]{
			"请选择投诉分类","园林绿化","市容环境","道路交通设施","房屋建筑","市政公用设施","其他"
		 };
	BMapManager mBMapMan = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_mark_map);
		this.initComponents();
		
	    // Created after initComponents so mMapView exists for the overlay below; with a scan span
	    // of 1000 ms, fixes arrive about once a second until onDestroy stops the client.
	    mLocClient = new LocationClient(this); 
		locData = new LocationData(); 
		mLocClient.registerLocationListener(myListener); //注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);//打开gps
		// With bd09ll the listener's fixes come in the map's own system and are used without
		// conversion, unlike issue coordinates in onPostExecute.
		option.setCoorType("bd09ll");     //设置坐标类型
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		
		// This dialog stays up until the first issue query ends: IssueAsyncTask finds it non-null,
		// changes its message, and its onPostExecute dismisses it.
		mDlgWaiting = new ProgressDialog(this);
		mDlgWaiting.setMessage("正在获取您的位置");
		mDlgWaiting.show();
		myLocationOverlay = new MyLocationOverlay(mMapView);//定位图层
		myLocationOverlay.setData(locData);  
		mMapView.getOverlays().add(myLocationOverlay);
		myLocationOverlay.enableCompass();
		mMapView.refresh();
		
		
	}
	
	public void initComponents(){
		
		//百度地图
		this.mMapView = (MapView)this.findViewById(R.id.mark_mapview);
		
		// This marker with its intrinsic bounds is only the overlay's default; onPostExecute gives
		// each item its own marker.
		Drawable defaultMarker = getResources().getDrawable(R.drawable.normal);
		defaultMarker.setBounds(0, 0, defaultMarker.getIntrinsicWidth(),  
			defaultMarker.getIntrinsicHeight());  
		this.mOverlay = new NearbyOverlay(defaultMarker, mMapView);
		mMapView.getOverlays().add( this.mOverlay );
		this.mMyLocationOverlay = new MyLocationOverlay(mMapView);
		mMapView.getOverlays().add(this.mMyLocationOverlay);

		this.mBtn500 = (ImageButton)this.findViewById(R.id.button_500);
		this.mBtn1000 = (ImageButton)this.findViewById(R.id.button_1000);
		this.mBtn2000 = (ImageButton)this.findViewById(R.id.button_2000);
		
		mBtn500.setOnClickListener(new View.OnClickListener()
		{	
			public void onClick(View arg0)
			{
				mBtn500.setBackgroundResource(R.drawable.query_map_500_s);
				mBtn1000.setBackgroundResource(R.drawable.query_map_1000);
				mBtn2000.setBackgroundResource(R.drawable.query_map_2000);
				// Each distance button highlights itself, resets the other two images and queries
				// again at the new radius around the last fix; a tap before any fix uses whatever
				// coordinates mIssueParams holds at that moment.
				mIssueParams.distance = 500;
				
				mIssueTask = new IssueAsyncTask();
				mIssueTask.execute( mIssueParams );
			}
		});
		
		mBtn1000.setOnClickListener(new View.OnClickListener()
		{	
			public void onClick(View v)
			{
				mBtn500.setBackgroundResource(R.drawable.query_map_500);
				mBtn1000.setBackgroundResource(R.drawable.query_map_1000_s);
				mBtn2000.setBackgroundResource(R.drawable.query_map_2000);
				mIssueParams.distance = 1000;
				
				mIssueTask = new IssueAsyncTask();
				mIssueTask.execute( mIssueParams );
			}
		});
		
		mBtn2000.setOnClickListener(new View.OnClickListener()
		{	
			public void onClick(View v)
			{
				mBtn500.setBackgroundResource(R.drawable.query_map_500);
				mBtn1000.setBackgroundResource(R.drawable.query_map_1000);
				mBtn2000.setBackgroundResource(R.drawable.query_map_2000_s);
				mIssueParams.distance = 2000;
				
				mIssueTask = new IssueAsyncTask();
				mIssueTask.execute( mIssueParams );
			}
		});
	}
	




	@Override
	protected void onPause() {
		try{
			// Zoom and center are saved in E6 (degrees times a million) so onResume can show the
			// same view; an exception anywhere in the block skips the rest, but the map is still
			// paused.
			int zoomLevel = (int)mMapView.getZoomLevel();
			int longitude = mMapView.getMapCenter().getLongitudeE6();
			int latitude = mMapView.getMapCenter().getLatitudeE6();
			
			SharedPreferences.Editor editor = this.pref.edit();
			editor.putInt("zoomLevel", zoomLevel);
			editor.putInt("longitudeE6", longitude);
			editor.putInt("latitudeE6", latitude);
			editor.commit();
			
		    mMyLocationOverlay.disableCompass(); 
		}
		catch(Exception exp){}
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		try{
			// Without saved values the view opens at zoom 14 around the built-in default center;
			// GeoPoint takes latitude first, then longitude, both in E6.
			int zoomLevel = this.pref.getInt("zoomLevel", 14);
			int longitude = this.pref.getInt("longitudeE6", 114270344);
			int latitude = this.pref.getInt("latitudeE6", 30601424);

			mMapView.getController().setZoom(zoomLevel);
			GeoPoint center = new GeoPoint(latitude, longitude);
			mMapView.getController().setCenter(center);
			
			mMyLocationOverlay.enableCompass();
		}
		catch(Exception exp){}
		mMapView.onResume();
		super.onResume();
	} 
	
	@Override
	protected void onDestroy () {
		super.onDestroy();
		// The location client and compass started in onCreate end with the screen.
		mLocClient.stop();
		myLocationOverlay.disableCompass();
		mMapView.destroy();
		
	}
	@Override
	public void initActionBar(){
		this.mActionBar.setTitle("附近投诉");
	}
	

	 public class MyLocationListener implements BDLocationListener {
		 
	        @Override
	        public void onReceiveLocation(BDLocation location) {
	            if (location == null)
	            	return;
	            locData.latitude = location.getLatitude();
	            locData.longitude = location.getLongitude();
	            mIssueParams.longitude = location.getLongitude();
	            mIssueParams.latitude = location.getLatitude();
	            locData.accuracy = location.getRadius();
	            locData.direction = location.getDerect();
	            myLocationOverlay.setData(locData);
	            mMapView.refresh();
	            // Recenters on the first fix, clearing isRequest, then leaves the map where the
	            // user moved it; e.g. latitude 30.5 becomes 30500000 in E6.
	            if (isRequest || isFirstLoc){
	            	mMapView.getController().animateTo(new GeoPoint((int)(locData.latitude* 1e6), (int)(locData.longitude *  1e6)));
	            	isRequest = false;
	                myLocationOverlay.setLocationMode(MyLocationOverlay.LocationMode.NORMAL);
	           }
	            // Only the first fix starts a query by itself; later queries come from the
	            // distance buttons.
	            if( isFirstLoc){
	 	            mIssueTask = new IssueAsyncTask();
				    mIssueTask.execute( mIssueParams );
	            }
	           isFirstLoc = false;
	        }
	        
	        @Override
	        public void onReceivePoi(BDLocation poiLocation) {
	        }
	    }
	 
	 protected class IssueAsyncTask extends  AsyncTask< QueryIssueParameters, Integer, IssueResult> {
	 	 
		 protected void onPreExecute() { 
	          	super.onPreExecute();
	          	if (mDlgWaiting == null){
	          		 mDlgWaiting = ProgressDialog.show(MarkMapActivity.this, "", "正在获取附近投诉...");
	          	}
	          	mDlgWaiting.setMessage("正在获取附近投诉...");
	            mDlgWaiting.show();
	     }
	    

		@Override
		protected IssueResult doInBackground( QueryIssueParameters... arg0) {
			// On an exception the stack trace is printed and the freshly created IssueResult is
			// returned as is, so onPostExecute decides by its ret flag.
			String baseUrl = pref.getString("url_service_base", "");
			String accessToken =  pref.getString("access_token", "");
			CaseServiceClient issueService = new CaseServiceClient(baseUrl,accessToken);
			IssueResult result = new IssueResult();
			try{
				result =issueService.queryIssueNearby(mIssueParams);
			}
			catch(Exception exp){
				exp.printStackTrace();
			}
			return result;
		}

		
		@Override
		protected void onPostExecute (IssueResult result) {
			super.onPostExecute(result);
			if (mDlgWaiting != null){
				mDlgWaiting.dismiss();
				mDlgWaiting = null;
				}
			// A failed query keeps the markers shown and says so.
			if (!result.ret) {
				Toast.makeText(MarkMapActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				return;
			}
			// mIssues is refilled before the overlay is rebuilt, and items are added in the same
			// order, so overlay index i and mIssues.get(i) name the same issue, which onTap relies
			// on.
			mIssues.clear();
			for(Issue content :result.items)
			{
				mIssues.add(content);
			}
			Resources res=getResources();
			
			mOverlay.removeAll();
			for (int i = 0; i < mIssues.size(); i++) {
				// Issue degrees are scaled to E6 integers, then converted from GCJ-02 to Baidu
				// coordinates; e.g. longitude 114.3 becomes 114300000 before conversion.
				GeoPoint p = new GeoPoint((int) (mIssues.get(i).latitude * 1e6),
						(int) (mIssues.get(i).longitude * 1e6));
				GeoPoint pt = CoordinateConvert.fromGcjToBaidu(p);
				OverlayItem item = new OverlayItem(pt, String.valueOf(i),null);
				if(i >= 0 && i < Defaults.length)
				item.setMarker(res.getDrawable(Defaults[i]));
				else
			    item.setMarker(res.getDrawable(R.drawable.default_mark));
				mOverlay.addItem(item);
			}
			// Redraws so the removed and newly added markers show at once.
			mMapView.refresh();
		}
	 }
		public class NearbyOverlay extends ItemizedOverlay<OverlayItem> {

			// The items that addItem adds, so that size and createItem see the markers.
			List<OverlayItem> items = getAllItem();

			public NearbyOverlay(Drawable defaultMarker, MapView mapView) {
				super(defaultMarker, mapView);

			}

			@Override
			protected OverlayItem createItem(int i) {
				return items.get(i);
			}

			@Override
			public int size() {
				return items.size();
			}

			/**
			 * index is the tapped item's position, matching mIssues as built in onPostExecute; the
			 * map animates to the issue's converted point, and the detail screen gets the issue
			 * with showmap false.
			 */
			protected boolean onTap(int index) {
				Issue issue = mIssues.get(index);
			
		    	 GeoPoint p = new GeoPoint((int) (issue.latitude * 1e6),
							(int) (issue.longitude * 1e6));
					GeoPoint pt = CoordinateConvert.fromGcjToBaidu(p);
				mMapView.getController().animateTo(pt);
				
				Intent intent = new Intent(MarkMapActivity.this, IssueDetailActivity.class);
				intent.putExtra("issue", issue);
				intent.putExtra("showmap", false);
				MarkMapActivity.this.startActivity(intent);
				
				return true;
			}

		}
}
