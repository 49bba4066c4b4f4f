// Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had here.
package com.baidu.mapapi;

import android.app.Activity;

/** An activity that shows a MapView. */
public abstract class MapActivity extends Activity {
	/** @return true when the manager is started, so the activity's maps can run */
	public boolean initMapActivity(BMapManager mapManager) {
		return mapManager != null && mapManager.mStarted;
	}
}
