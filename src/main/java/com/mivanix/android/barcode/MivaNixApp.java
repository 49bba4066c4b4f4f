/*
 * Application object that keeps one map manager shared across screens, plus a listener that only
 * logs network and permission states.
 */
package com.mivanix.android.barcode;

import android.app.Application;
import android.util.Log;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

/**
 * The application: holds the map manager that InitActivity and BaiduMapActivity share.
 */
public class MivaNixApp extends Application {
	private static final String TAG = "MivaNixApp";
	/**
	 * Null until BaiduMapActivity first creates and initializes it; later visits reuse the same
	 * instance.
	 */
	public BMapManager mBMapMan = null;
	public String mStrKey = "YOUR_MAP_KEY";

	public static class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
			Log.i(TAG, "onGetNetworkState iError=" + iError);
		}

		@Override
		public void onGetPermissionState(int iError) {
			Log.i(TAG, "onGetPermissionState iError=" + iError);
		}
	}
}
