// Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had here.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

/**
 * Hands location requests on to Android's LocationManager (GPS provider). A listener gets the
 * last known place (GPS, else network) at once, then each GPS fix on the main thread.
 */
public class MKLocationManager {
	private static final String TAG = "MKLocationManager";
	private final LocationManager mLocationManager;
	private final HashMap<LocationListener, android.location.LocationListener> mListeners = new HashMap<LocationListener, android.location.LocationListener>();

	MKLocationManager(Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void requestLocationUpdates(final LocationListener listener) {
		try {
			if (!mListeners.containsKey(listener)) {
				android.location.LocationListener wrapper = new android.location.LocationListener() {
					@Override
					public void onLocationChanged(Location location) {
						listener.onLocationChanged(location);
					}
				};
				mListeners.put(listener, wrapper);
				mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, wrapper, Looper.getMainLooper());
			}
			Location last = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (last == null)
				last = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (last != null)
				listener.onLocationChanged(last);
		} catch (SecurityException | IllegalArgumentException e) {
			Log.i(TAG, e.toString());
		}
	}

	public void removeUpdates(LocationListener listener) {
		android.location.LocationListener wrapper = mListeners.remove(listener);
		if (wrapper != null)
			mLocationManager.removeUpdates(wrapper);
	}

	void removeAllUpdates() {
		for (android.location.LocationListener wrapper : mListeners.values())
			mLocationManager.removeUpdates(wrapper);
		mListeners.clear();
	}
}
