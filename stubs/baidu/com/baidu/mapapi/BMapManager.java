// Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had here.
package com.baidu.mapapi;

import android.app.Application;

/**
 * The map engine of the application. init checks the key; start runs the engine once a key was
 * given; stop ends it and drops every location request.
 */
public class BMapManager {
	/** Told to MKGeneralListener.onGetPermissionState when no key is given. */
	public static final int ERROR_PERMISSION_DENIED = 300;
	private final Application mApp;
	private MKLocationManager mLocationManager;
	private boolean mKeyGiven;
	boolean mStarted;

	public BMapManager(Application app) {
		mApp = app;
	}

	public boolean init(String strKey, MKGeneralListener listener) {
		mKeyGiven = strKey != null && strKey.length() > 0;
		if (!mKeyGiven && listener != null)
			listener.onGetPermissionState(ERROR_PERMISSION_DENIED);
		return mKeyGiven;
	}

	public boolean start() {
		mStarted = mKeyGiven;
		return mStarted;
	}

	public boolean stop() {
		mStarted = false;
		getLocationManager().removeAllUpdates();
		return true;
	}

	public MKLocationManager getLocationManager() {
		if (mLocationManager == null)
			mLocationManager = new MKLocationManager(mApp);
		return mLocationManager;
	}
}
