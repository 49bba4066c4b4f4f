// Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had here.
package com.baidu.mapapi;

/** Moves and zooms a MapView. Moves are immediate: nothing is animated. */
public class MapController {
	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		mMapView.mCenter = point;
		mMapView.requestLayout();
	}

	/** @return the zoom level in force, kept between 3 and 18 */
	public int setZoom(int zoomLevel) {
		mMapView.mZoom = Math.max(3, Math.min(18, zoomLevel));
		mMapView.requestLayout();
		return mMapView.mZoom;
	}
}
