// Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had here.
package com.baidu.mapapi;

import android.graphics.Canvas;

/** Something a MapView keeps over the map; nothing is drawn. */
public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** @return true when the overlay took the tap */
	public boolean onTap(GeoPoint pt, MapView mapView) {
		return false;
	}
}
