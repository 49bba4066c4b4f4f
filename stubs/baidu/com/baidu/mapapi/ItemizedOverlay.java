// Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had here.
package com.baidu.mapapi;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * An overlay of markers, one per item. The subclass says how many items there are (size())
 * and makes each (createItem(int)); populate() reads them in.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	/** Pixels around a marker that still count as a tap on it. */
	private static final int TOUCH_SLOP = 10;
	private final Drawable mMarker;
	private final ArrayList<Item> mItems = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		mMarker = defaultMarker;
	}

	/** Sets the marker's bounds so that its bottom centre lies on the item's point. */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int w = marker.getIntrinsicWidth();
		int h = marker.getIntrinsicHeight();
		marker.setBounds(-w / 2, -h, w - w / 2, 0);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		mItems.clear();
		for (int i = 0; i < size(); i++)
			mItems.add(createItem(i));
	}

	public final Item getItem(int position) {
		return mItems.get(position);
	}

	/** Nothing is drawn, so the focus changes nothing. */
	public void setFocus(Item item) {
	}

	/** Called with the index of the item that was tapped. */
	protected boolean onTap(int index) {
		return false;
	}

	/** Hands the tap to onTap(int) for the nearest item whose marker (plus TOUCH_SLOP) holds the point. */
	@Override
	public boolean onTap(GeoPoint pt, MapView mapView) {
		Projection projection = mapView.getProjection();
		Point tap = projection.toPixels(pt, null);
		Point p = new Point();
		Rect hit = new Rect(mMarker.getBounds());
		hit.inset(-TOUCH_SLOP, -TOUCH_SLOP);
		int nearest = -1;
		long best = Long.MAX_VALUE;
		for (int i = 0; i < mItems.size(); i++) {
			projection.toPixels(mItems.get(i).getPoint(), p);
			long dx = tap.x - p.x;
			long dy = tap.y - p.y;
			if (hit.contains((int) dx, (int) dy) && dx * dx + dy * dy < best) {
				best = dx * dx + dy * dy;
				nearest = i;
			}
		}
		return nearest >= 0 && onTap(nearest);
	}
}
