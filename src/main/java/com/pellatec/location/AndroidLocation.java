/*
 * Wraps the platform LocationManager so that a single listener set by the caller gets fixes from
 * both the network and GPS providers. Each provider has its own MyLocationListener instance. Both
 * are registered with the shared minTime and minDistance, and both forward every callback to the
 * caller's listener. A network fix unregisters the network listener, so after that only GPS keeps
 * reporting. Callbacks that arrive while no caller listener is set are not forwarded, so
 * setLocationListener should come before registration.
 */
package com.pellatec.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

public class AndroidLocation {
	Context mContext;
	LocationManager mLocationManager;
	/**
	 * The caller's listener. When it is null, the internal listeners simply drop every callback.
	 */
	LocationListener mLocationListener;
	/**
	 * Each provider needs its own instance because MyLocationListener removes itself by reference,
	 * and only distinct objects let that stop the network provider alone.
	 */
	LocationListener mNetworkListener;
	LocationListener mGpsListener;
	
	/**
	 * Minimum interval in milliseconds passed to requestLocationUpdates; 1000 allows at most about
	 * one update per second per provider.
	 */
	public long minTime = 1000L;

	/**
	 * A value of 0 metres means updates are not filtered by distance moved.
	 */
	public float minDistance = 0;

	
	public AndroidLocation(Context context) {
		this.mContext = context;
		
		// removeLocationListener and isProviderEnabled use this manager directly, so it must be
		// set here, before any of those calls.
		this.mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		//网络和GPS定位各用一个监听器
		this.mNetworkListener = new MyLocationListener();
		this.mGpsListener = new MyLocationListener();
	}
	
	/**
	 * 设置外部传入的LocationListener
	 */
	public void setLocationListener(LocationListener locationListener){
		mLocationListener = locationListener;
	}
	
	/**
	 * 注册监听
	 */
	public void registerLocationListener(long minTime, float minDistance) {
		// The stored values are also reused by later openGps calls.
		this.minTime = minTime;
		this.minDistance = minDistance;
		registerLocationListener();
	}

	/**
	 * 注册监听
	 */
	public void registerLocationListener() {
		// Both requests share one try, so if the network request throws (for example without
		// location permission or with a missing provider), the GPS request is skipped. The
		// exception is only printed.
		try {
			mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			//网络与GPS采用不同的监听器
			mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, mNetworkListener);
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, mGpsListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 移除监听
	 */
	public void removeLocationListener() {
		// Unlike registration, removal is not wrapped in a try.
		mLocationManager.removeUpdates(this.mNetworkListener);
		mLocationManager.removeUpdates(this.mGpsListener);
	}
	
	/**
	 * 判断指定类型的定位服务是否打开
	 */
	public Boolean isProviderEnabled(String provider) {
		return mLocationManager.isProviderEnabled(provider);
	}
	
	/** 
     * 请求GPS与网络定位更新
     */  
    public void openGps() {  
        try {  
			// Same requests as registration, in the opposite order: if the GPS request throws, the
			// network one is skipped.
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, mGpsListener);
			mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, mNetworkListener);
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
    }
    
    public void closeGPS() {
    	try {
	    	LocationManager myLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
	    	
	    	// The toggle broadcast is sent only when GPS reports enabled, so a disabled GPS is
	    	// left untouched. Both listeners are removed in either case.
	    	Boolean gpsOpened = myLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	        if(gpsOpened) {
				toggleGPS();
	        }
			myLocationManager.removeUpdates(mGpsListener);
			myLocationManager.removeUpdates(mNetworkListener);
    	} catch (Exception e) {
            e.printStackTrace();  
        }
    }
	
	/** 
     * 手动开关GPS
     */  
	public void toggleGPS(){
		// Builds an explicit broadcast aimed at the system settings widget provider, carrying the
		// given data value. The outcome depends on the device's settings app, and only
		// CanceledException is caught.
		Intent gpsIntent = new Intent();  
        gpsIntent.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");  
        gpsIntent.addCategory("android.intent.category.ALTERNATIVE");  
        gpsIntent.setData(Uri.parse("custom:3"));  
        try {  
            // Request code 0 and flags 0, sent immediately from this context.
            PendingIntent.getBroadcast(mContext, 0, gpsIntent, 0).send();  
        } catch (PendingIntent.CanceledException e) {  
            e.printStackTrace();  
        } 
	}
	
	/**
	 * 打开系统定位设置界面
	 */
	public void openGpsSettings(){
		// Opens the system location-source settings screen, where the user enables providers by
		// hand.
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	    mContext.startActivity(intent);
	}
	
	protected class MyLocationListener implements LocationListener{

		@Override
		public void onLocationChanged(Location location) {
			// A network fix removes this listener instance, so each network registration delivers
			// a single fix while GPS continues. The fix is still forwarded below.
			String strLocationProvider = location.getProvider();
			if ((LocationManager.NETWORK_PROVIDER.equals(strLocationProvider))) {
				mLocationManager.removeUpdates(this);
			}
			if(null!=mLocationListener){
				mLocationListener.onLocationChanged(location);
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			if(null!=mLocationListener){
				mLocationListener.onProviderDisabled(provider);
			}
		}

		@Override
		public void onProviderEnabled(String provider) {
			if(null!=mLocationListener){
				mLocationListener.onProviderEnabled(provider);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			if(null!=mLocationListener){
				mLocationListener.onStatusChanged(provider, status, extras);
			}
		}
		
	}
}
