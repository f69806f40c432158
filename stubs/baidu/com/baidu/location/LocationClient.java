/*
 * Stand-in for the Baidu location SDK (a device service, not available here). It hands on the
 * platform LocationManager's last known fix (GPS first, then network) as a BDLocation, on the main
 * thread: once on start or request, then every scan span (1000 ms or more) while started.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final LocationManager mLocationManager;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	private final Runnable mDeliver = new Runnable() {
		@Override
		public void run() {
			if (!mStarted)
				return;
			BDLocation location = lastKnownLocation();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
				listener.onReceiveLocation(location);
			}
			if (mStarted && mOption.scanSpan >= 1000) {
				mHandler.postDelayed(this, mOption.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!mListeners.contains(listener))
			mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		mStarted = true;
		requestLocation();
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(mDeliver);
	}

	public int requestLocation() {
		mHandler.removeCallbacks(mDeliver);
		mHandler.post(mDeliver);
		return 0;
	}

	private BDLocation lastKnownLocation() {
		BDLocation ret = new BDLocation();
		String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		int[] types = { BDLocation.TypeGpsLocation, BDLocation.TypeNetWorkLocation };
		for (int i = 0; i < providers.length; i++) {
			Location fix = null;
			try {
				fix = mLocationManager.getLastKnownLocation(providers[i]);
			} catch (Exception e) {
				// a provider that the device lacks, or no permission: no fix from it
			}
			if (fix != null) {
				ret.setLocType(types[i]);
				ret.setLatitude(fix.getLatitude());
				ret.setLongitude(fix.getLongitude());
				ret.setRadius(fix.getAccuracy());
				ret.setDerect(fix.getBearing());
				break;
			}
		}
		return ret;
	}
}
