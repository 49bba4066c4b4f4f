// Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had here.
package com.baidu.mapapi;

import android.location.Location;

/** Receives the phone's place from MKLocationManager. */
public interface LocationListener {
	void onLocationChanged(Location location);
}
