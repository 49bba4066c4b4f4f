/*
 * Checks the pharmacy map, the pharmacy list and the address the launcher looks up. place feeds a
 * GPS position into the location manager shadow. map builds the map screen and waits until its
 * search has added a marker overlay, and the other helpers read the popup and the dial intent. The
 * searches give five pharmacies near 31.3, 120.6 and one near 31.262, 120.52.
 */
package com.mivanix.android.barcode.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.mivanix.android.barcode.AppTestSupport;
import com.mivanix.android.barcode.InitActivity;
import com.mivanix.android.barcode.R;
import com.mivanix.android.barcode.ScanResultActivity;
import com.mivanix.android.barcode.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

/** Job 13: nearby pharmacies on the map and in the list by distance; the phone's address goes with the queries. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

	/** The phone's place, as the GPS gives it to the application's location manager. */
	private static void place(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		Context app = RuntimeEnvironment.getApplication();
		// simulateLocation hands the position to registered listeners and makes it the provider's
		// last known location.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	/** The map at the place set, once its search has put up the markers. */
	private static BaiduMapActivity map() {
		BaiduMapActivity map = Robolectric.buildActivity(BaiduMapActivity.class).setup().get();
		// The search finishes later, so the test polls until an overlay appears.
		AppTestSupport.waitFor("markers", () -> !((MapView) map.findViewById(R.id.bmapView)).getOverlays().isEmpty());
		return map;
	}

	private static OverItemT markers(BaiduMapActivity map) {
		// The marker overlay is taken to be the first one on the map view.
		return (OverItemT) ((MapView) map.findViewById(R.id.bmapView)).getOverlays().get(0);
	}

	private static void tap(OverItemT markers, String name) {
		// Taps each marker with that title and requires the tap to be handled; a name with no
		// marker taps nothing.
		for (int i = 0; i < markers.size(); i++)
			if (markers.getItem(i).getTitle().equals(name))
				assertTrue(markers.onTap(markers.getItem(i).getPoint(), BaiduMapActivity.mMapView));
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static void assertDialed(String phone) {
		// Reads the next activity the application started, which the call buttons start with
		// ACTION_DIAL and a tel: URI.
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + phone, dial.getDataString());
	}

	@Test
	public void mapMarksNearbyPharmaciesShowsTheirPopupsAndRefreshes() {
		place(31.3, 120.6);
		BaiduMapActivity map = map();
		OverItemT markers = markers(map);
		assertEquals(5, markers.size());

		// Tapping a marker shows the popup with title, phone and address, each behind its label
		// prefix.
		tap(markers, "仁济药店");
		assertEquals(View.VISIBLE, map.mPopView.getVisibility());
		assertEquals("仁济药店", text(map.mPopView, R.id.map_infoTitle));
		assertEquals("电话：0512-65110021", text(map.mPopView, R.id.map_infoPhone));
		assertEquals("地址：苏州市姑苏区人民路1280号", text(map.mPopView, R.id.map_infoAddress));
		View call = map.mPopView.findViewById(R.id.map_infoPhone_btn);
		call.performClick();
		assertDialed("0512-65110021");

		tap(markers, "同德堂药店");
		// A pharmacy with no phone shows a placeholder and hides the call button.
		assertEquals("电话：暂无", text(map.mPopView, R.id.map_infoPhone));
		assertEquals(View.INVISIBLE, call.getVisibility());
		// GeoPoint takes millionths of a degree, so this point is 31.25, 120.6, away from every
		// marker. The tap is not handled and the popup is hidden.
		assertFalse(markers.onTap(new GeoPoint(31250000, 120600000), BaiduMapActivity.mMapView));
		assertEquals(View.GONE, map.mPopView.getVisibility());

		place(31.262, 120.52);
		// Refresh searches again from the new position; the static results drop to one entry and
		// the overlay is rebuilt.
		map.findViewById(R.id.refresh_btn).performClick();
		AppTestSupport.waitFor("search from the new place", () -> BaiduMapActivity.mkPoiInfos.size() == 1);
		assertEquals(1, markers(map).size());
		assertEquals("永安药店", markers(map).getItem(0).getTitle());
	}

	@Test
	public void listSortsPharmaciesByDistanceAndDials() {
		place(31.3, 120.6);
		map().findViewById(R.id.yaodian_btn).performClick();
		YaoDianListActivity list = AppTestSupport.launch(YaoDianListActivity.class,
				AppTestSupport.waitForStarted(YaoDianListActivity.class));
		ListView view = (ListView) list.findViewById(R.id.yaodian_list);
		ListAdapter adapter = view.getAdapter();
		StringBuilder rows = new StringBuilder();
		// getView with no view to reuse builds every row, not just those on screen.
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, view);
			rows.append(text(row, R.id.name)).append(' ').append(text(row, R.id.dis)).append(';');
		}
		// Rows go by the dis number, ascending: 149, 599, 1195, 2499, 2998.
		assertEquals("仁济药店 149;百姓药店 599;同德堂药店 1195;康宁药店 2499;惠民药店 2998;", rows.toString());
		// Row 2 is the pharmacy with no phone, so its call button is hidden.
		assertEquals(View.INVISIBLE, adapter.getView(2, null, view).findViewById(R.id.call_btn).getVisibility());
		adapter.getView(1, null, view).findViewById(R.id.call_btn).performClick();
		assertDialed("0512-67251188");
	}

	@Test
	public void launcherKeepsTheAddressThatTheCodeQuerySends() throws Exception {
		AppTestSupport.server();
		AppTestSupport.phone("864400000000001");
		StartActivity.address = null;
		place(31.3, 120.6);
		InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		// Its threads run to the next screen here, not in a later test.
		AppTestSupport.waitFor("the address and the next screen", () -> StartActivity.address != null && init.isFinishing());
		// The address found for the position is kept in the static StartActivity.address.
		assertEquals("苏州市姑苏区人民路1280号", StartActivity.address);

		Intent query = new Intent().putExtra("format", "userinput").putExtra("contents", "6901234567892");
		ScanResultActivity result = AppTestSupport.launch(ScanResultActivity.class, query);
		String url = shadowOf((WebView) result.findViewById(R.id.mainResultWebView)).getLastLoadedUrl();
		// The address is URL-encoded as UTF-8 and has & on both sides, so it must be a whole
		// parameter in the middle of the query.
		assertTrue(url, url.contains("&address=" + URLEncoder.encode(StartActivity.address, "UTF-8") + "&"));
	}
}
