/*
 * Shows complaints near the device's current position on a Baidu map and lets the user pick a
 * search radius. onActivityCreated starts a LocationClient whose listener copies each fix into the
 * map's location layer and into the shared mIssueParams; the first fix also launches
 * IssueAsyncTask and reloads the attached list fragment. The three radius buttons set the distance
 * and rerun the same task. Its result replaces mIssues and redraws numbered markers in
 * NearbyOverlay, where a tap opens IssueDetailActivity for the matching issue. onStop saves the
 * zoom and map center to shared preferences, and onStart restores them.
 */
package com.pellatec.qmcg.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.pellatec.qmcg.ui.IssueDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class MarkMapFragment extends Fragment {
	MapView mMapView; 
	Drawable defaultMarker;
	
	ImageButton mBtn500,mBtn1000,mBtn2000;//半径
	ImageButton mImageButton;
	/**
	 * Created in onActivityCreated for the wait on the first fix; IssueAsyncTask reuses it, then
	 * dismisses and nulls it, so later queries build a new one.
	 */
	ProgressDialog mDlgWaiting;
	IssueAsyncTask mIssueTask;
	ShowListFragment mListFragment;
	
	/**
	 * Kept in the same order as the markers in mOverlay, because onTap looks an issue up by marker
	 * index.
	 */
	List<Issue> mIssues = new ArrayList<Issue>();
	/**
	 * Shared query state: the location listener writes its coordinates, the radius buttons write
	 * its distance, and each IssueAsyncTask reads it.
	 */
	QueryIssueParameters mIssueParams = new QueryIssueParameters();
	NearbyOverlay mOverlay;
	/**
	 * Separate from myLocationOverlay: only this one's compass is switched in onStart and onStop,
	 * while location fixes go to myLocationOverlay.
	 */
	MyLocationOverlay mMyLocationOverlay;
	
	public ShowListFragment getmListFragment() {
		return mListFragment;
	}

	public void setmListFragment(ShowListFragment mListFragment) {
		this.mListFragment = mListFragment;
	}
	ArrayList<GeoPoint> GeoList = new ArrayList<GeoPoint>();
	

	boolean flag = false;
	boolean mFlagMark = true;

	 LocationData locData = null;
	 public MyLocationListener myListener = new MyLocationListener();
	 MyLocationOverlay myLocationOverlay = null;
	 
	 public double longitude = 0D;
	 public double latitude = 0D;
	 /**
	  * Mirrors mIssueParams.distance; the radius buttons set it to 500, 1000 or 2000.
	  */
	 public int distance = 500;
	 
	boolean isRequest = false;
	/**
	 * True until the first fix arrives; the listener uses it to center the map and run the first
	 * query a single time.
	 */
	boolean isFirstLoc = true;
	
	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	protected SharedPreferences pref;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_mark_map, null);
		mMapView = (MapView) view.findViewById(R.id.mark_mapview); 
		mBtn500 = (ImageButton)view.findViewById(R.id.button_500);
		mBtn1000 = (ImageButton)view.findViewById(R.id.button_1000);
		mBtn2000 = (ImageButton)view.findViewById(R.id.button_2000);
		// Must follow the findViewById calls, because it attaches listeners to the buttons and
		// overlays to mMapView.
		initComponents();
		return view;
	}
	
    /**
     * Marker icons for the first 20 results, in result order; later results share one generic
     * marker.
     */
    Integer[] Defaults = {R.drawable.default_mark1,
    		R.drawable.default_mark2,R.drawable.default_mark3,
    		R.drawable.default_mark4,R.drawable.default_mark5,
    		R.drawable.default_mark6,R.drawable.default_mark7,
    		R.drawable.default_mark8,R.drawable.default_mark9,
    		R.drawable.default_mark10,R.drawable.default_mark11,
    		R.drawable.default_mark12,R.drawable.default_mark13,
    		R.drawable.default_mark14,R.drawable.default_mark15,
    		R.drawable.default_mark16,R.drawable.default_mark17,
    		R.drawable.default_mark18,R.drawable.default_mark19,
    		R.drawable.default_mark20};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mLocClient = new LocationClient(getActivity());
		locData = new LocationData();
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Requests a fix about every 1000 ms, so onReceiveLocation keeps updating mIssueParams
		// while the fragment runs.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		
		mDlgWaiting = new ProgressDialog(getActivity());
		mDlgWaiting.setMessage("正在获取您的位置");
		mDlgWaiting.show();
		
		// This overlay receives each fix's locData in MyLocationListener; it is added after
		// NearbyOverlay, which initComponents has already attached.
		myLocationOverlay = new MyLocationOverlay(mMapView);
		myLocationOverlay.setData(locData);
		mMapView.getOverlays().add(myLocationOverlay);
		// 修改定位数据后刷新图层生效
		myLocationOverlay.enableCompass();
		mMapView.refresh();
	}
	
	/*
	 * 标注自己的位置
	 */
	public void initComponents(){		
		Drawable defaultMarker =getActivity().getResources()
				.getDrawable(R.drawable.normal);
		defaultMarker.setBounds(0, 0,
				defaultMarker.getIntrinsicWidth(),
				defaultMarker.getIntrinsicHeight());
			
		mOverlay = new NearbyOverlay(defaultMarker, mMapView);
		mMapView.getOverlays().add(mOverlay);
		mMyLocationOverlay = new MyLocationOverlay(mMapView);
		mMapView.getOverlays().add(mMyLocationOverlay);
		// Each radius button highlights itself, resets the other two, stores the new distance in
		// both fields and starts a fresh query.
		mBtn500.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				mBtn500.setBackgroundResource(R.drawable.query_map_500_s);
				mBtn1000.setBackgroundResource(R.drawable.query_map_1000);	
				mBtn2000.setBackgroundResource(R.drawable.query_map_2000);
				distance = 500;
				mIssueParams.distance = 500;
				mIssueTask = new IssueAsyncTask();
				mIssueTask.execute(mIssueParams);			
			}});
		
		mBtn1000.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				mBtn500.setBackgroundResource(R.drawable.query_map_500);
				mBtn1000.setBackgroundResource(R.drawable.query_map_1000_s);	
				mBtn2000.setBackgroundResource(R.drawable.query_map_2000);
				distance = 1000;
				mIssueParams.distance = 1000;
				mIssueTask = new IssueAsyncTask();
				mIssueTask.execute(mIssueParams);			
			}});
		
		mBtn2000.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				mBtn500.setBackgroundResource(R.drawable.query_map_500);
				mBtn1000.setBackgroundResource(R.drawable.query_map_1000);	
				mBtn2000.setBackgroundResource(R.drawable.query_map_2000_s);
				distance = 2000;
				mIssueParams.distance = 2000;
				mIssueTask = new IssueAsyncTask();
				mIssueTask.execute(mIssueParams);			
			}});
	}
	
	@Override
	public void onStart() {

		try
		{
			// The defaults apply when nothing has been saved; the stored center is in E6 integers,
			// the form GeoPoint takes, with latitude passed first.
			int zoomLevel = pref.getInt("zoomLevel", 14);
			int longitude = pref.getInt("longitudeE6", 114270344);
			int latitude = pref.getInt("latitudeE6", 30601424);
			mMapView.getController().setZoom(zoomLevel);
			mMapView.getController()
					.setCenter(new GeoPoint(latitude, longitude));
			mMyLocationOverlay.enableCompass();
		}catch(Exception e){
		}
		// Called outside the try, so the map resumes even if restoring the saved view fails.
		mMapView.onResume();
		super.onStart();
	}
	
	@Override
	public void onStop() {

		try
		{
			// Round-trips with onStart: the zoom is truncated to an int, and the center is kept as
			// E6 integers.
			int zoomLevel = (int)mMapView.getZoomLevel();
			int longitude = mMapView.getMapCenter().getLongitudeE6();
			int latitude = mMapView.getMapCenter().getLatitudeE6();
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt("zoomLevel", zoomLevel);
			editor.putInt("longitudeE6", longitude);
			editor.putInt("latitudeE6", latitude);
			editor.commit();
			mMyLocationOverlay.disableCompass();
		}
		catch(Exception e)
		{
		}
		mMapView.onPause();
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		// The location client and compass started in onActivityCreated end with the view.
		mLocClient.stop();
		myLocationOverlay.disableCompass();
		mMapView.destroy();
		super.onDestroyView();
	}	
	
	BMapManager mBMapMan = null;	
	LocationClient mLocClient;  //百度内置SDK
	Location mLocation;
	
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored entirely, leaving the coordinates and the overlay unchanged.
			if (location == null)
				return;
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			mIssueParams.longitude = location.getLongitude();
			mIssueParams.latitude = location.getLatitude();
			longitude = location.getLongitude();
			latitude = location.getLatitude();
			// 如果不显示定位精度圈，将accuracy赋值为0即可
			locData.accuracy = location.getRadius();
			// 此处可以设置 locData的方向信息, 如果定位 SDK 未返回方向信息，用户可以自己实现罗盘功能添加方向信息。
			locData.direction = location.getDerect();
			// 更新定位数据
			myLocationOverlay.setData(locData);
			// 更新图层数据执行刷新后生效
			mMapView.refresh();
			// 是手动触发请求或首次定位时，移动到定位点
			if (isRequest || isFirstLoc) {
				// 移动地图到定位点
				mMapView.getController().animateTo(
						new GeoPoint((int) (locData.latitude * 1e6),
								(int) (locData.longitude * 1e6)));
				// isRequest is cleared here and isFirstLoc at the end of the method, so each
				// causes one recenter.
				isRequest = false;
				myLocationOverlay
						.setLocationMode(MyLocationOverlay.LocationMode.NORMAL);
			}
			// 首次定位时，加载数据
			if(isFirstLoc){
				mIssueTask = new IssueAsyncTask();
				mIssueTask.execute(mIssueParams);	
				//同时更新列表界面的数据
				if(mListFragment!=null){
					mListFragment.reload(); 
				}
			}
			// Set after the check so the first-fix query runs once; later fixes only update
			// coordinates and the location layer.
			isFirstLoc = false;
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	protected class IssueAsyncTask extends AsyncTask<QueryIssueParameters, Integer, IssueResult> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mDlgWaiting == null) {
				mDlgWaiting = ProgressDialog.show(getActivity(), "",
						"正在获取附近投诉...");
			}
			mDlgWaiting.setMessage("正在获取附近投诉...");
			mDlgWaiting.show();
		}

		@Override
		protected IssueResult doInBackground(QueryIssueParameters... arg0) {
			// Runs on a worker thread and queries with the shared mIssueParams field, not the
			// argument passed to execute, so the latest coordinates and distance are sent.
			String baseUrl = pref.getString("url_service_base", "");
			String accessToken = pref.getString("access_token", "");
			CaseServiceClient client = new CaseServiceClient(baseUrl,
					accessToken);
			IssueResult ret = new IssueResult();
			try {
				ret = client.queryIssueNearby(mIssueParams);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		protected void onPostExecute(IssueResult result) {
			super.onPostExecute(result);		
			if(mDlgWaiting!=null){
				mDlgWaiting.dismiss();
				mDlgWaiting = null;
			}
			// A failed query keeps the markers shown and says so.
			if (!result.ret) {
				Toast.makeText(mMapView.getContext(), "加载失败", Toast.LENGTH_SHORT).show();
				return;
			}
			// On success the list is rebuilt from result.items and the overlay is emptied before
			// markers are re-added, which keeps marker indexes aligned with mIssues.
			mIssues.clear();
			for (Issue issue : result.items) {
				mIssues.add(issue);
			}
			Resources res = mMapView.getResources();
			mOverlay.removeAll();
			for (int i = 0; i < mIssues.size(); i++) {
				// Degrees are scaled to E6 and truncated, e.g. 30.5 becomes 30500000, then
				// converted from GCJ-02 to Baidu coordinates.
				GeoPoint p = new GeoPoint(
						(int) (mIssues.get(i).latitude * 1E6),
						(int) (mIssues.get(i).longitude * 1E6));
				GeoPoint pt = CoordinateConvert.fromGcjToBaidu(p);

				OverlayItem item = new OverlayItem(pt, String.valueOf(i), null);
				// Indexes 0 to 19 get their numbered icon; with 25 results, items 20 to 24 all get
				// default_mark.
				if (i >= 0 && i < Defaults.length) {
					item.setMarker(res.getDrawable(Defaults[i]));
				} else {
					item.setMarker(res.getDrawable(R.drawable.default_mark));
				}
				mOverlay.addItem(item);
			}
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

		@Override
		protected boolean onTap(int index) {
			// The tapped index is also the position in mIssues, because onPostExecute adds markers
			// in list order.
			Issue issue = mIssues.get(index);
			GeoPoint p = new GeoPoint((int) (issue.latitude * 1E6),
					(int) (issue.longitude * 1E6));
			GeoPoint pt = CoordinateConvert.fromGcjToBaidu(p);
			// 跳转到点对应的位置
			mMapView.getController().animateTo(pt);

			Intent intent = new Intent(getActivity(), IssueDetailActivity.class);
			intent.putExtra("issue", issue);
			// Setting showmap to false makes IssueDetailFragment hide its map button for an issue
			// opened from this map.
			intent.putExtra("showmap", false);
			startActivity(intent);
			return true;
		}
	}
}
