// Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had here.
package com.baidu.mapapi;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Searches the places of places.txt (one a line: name|phone|address|latitude|longitude, in
 * degrees; lines starting with # are comments). Answers go to the listener on the main thread.
 */
public class MKSearch {
	private static final String TAG = "MKSearch";
	/** The type of a poiSearchNearBy answer. */
	public static final int TYPE_POI_LIST = 11;
	/** The error of an answer that found nothing. */
	public static final int ERROR_RESULT_NOT_FOUND = 100;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private MKSearchListener mListener;

	public boolean init(BMapManager mapManager, MKSearchListener listener) {
		mListener = listener;
		return mapManager != null;
	}

	/** Answers onGetPoiResult with the places within radius metres of pt whose name contains key, in file order. */
	public int poiSearchNearBy(String key, GeoPoint pt, int radius) {
		final ArrayList<MKPoiInfo> found = new ArrayList<MKPoiInfo>();
		for (MKPoiInfo place : readPlaces())
			if (place.name.contains(key) && distance(pt, place.pt) <= radius)
				found.add(place);
		Log.i(TAG, "poiSearchNearBy " + key + ": " + found.size());
		mHandler.post(new Runnable() {
			public void run() {
				if (found.isEmpty())
					mListener.onGetPoiResult(null, TYPE_POI_LIST, ERROR_RESULT_NOT_FOUND);
				else
					mListener.onGetPoiResult(new MKPoiResult(found), TYPE_POI_LIST, 0);
			}
		});
		return 0;
	}

	/** Answers onGetAddrResult with the address of the place nearest to pt. */
	public int reverseGeocode(GeoPoint pt) {
		MKPoiInfo nearest = null;
		for (MKPoiInfo place : readPlaces())
			if (nearest == null || distance(pt, place.pt) < distance(pt, nearest.pt))
				nearest = place;
		final MKAddrInfo info = new MKAddrInfo();
		info.geoPt = pt;
		if (nearest != null)
			info.strAddr = nearest.address;
		mHandler.post(new Runnable() {
			public void run() {
				if (info.strAddr == null)
					mListener.onGetAddrResult(null, ERROR_RESULT_NOT_FOUND);
				else
					mListener.onGetAddrResult(info, 0);
			}
		});
		return 0;
	}

	private static float distance(GeoPoint a, GeoPoint b) {
		float[] results = new float[1];
		Location.distanceBetween(a.getLatitudeE6() / 1E6, a.getLongitudeE6() / 1E6,
				b.getLatitudeE6() / 1E6, b.getLongitudeE6() / 1E6, results);
		return results[0];
	}

	private static ArrayList<MKPoiInfo> readPlaces() {
		ArrayList<MKPoiInfo> places = new ArrayList<MKPoiInfo>();
		InputStream in = MKSearch.class.getResourceAsStream("places.txt");
		if (in == null) {
			Log.i(TAG, "places.txt missing");
			return places;
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] f = line.split("\\|", -1);
				if (line.startsWith("#") || f.length < 5)
					continue;
				MKPoiInfo place = new MKPoiInfo();
				place.name = f[0];
				place.phoneNum = f[1];
				place.address = f[2];
				place.pt = new GeoPoint((int) Math.round(Double.parseDouble(f[3]) * 1E6),
						(int) Math.round(Double.parseDouble(f[4]) * 1E6));
				places.add(place);
			}
			reader.close();
		} catch (IOException e) {
			Log.i(TAG, e.toString());
		}
		return places;
	}
}
