// Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had here.
package com.baidu.mapapi;

import android.graphics.Point;

/** Converts map points to pixels of a MapView. */
public interface Projection {
	/** Writes the pixel of in into out (a new Point when out is null) and returns it. */
	Point toPixels(GeoPoint in, Point out);
}
