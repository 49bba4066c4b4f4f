/*
 * Shows a map of pharmacies near the user's current position. onCreate makes sure the
 * application's shared map manager exists and is started, then adds a hidden pop-up to the map
 * view. It wires a place search and a location listener and asks for a location. The first fix
 * centres the map, stops location updates and searches within SEARCH_RADIUS metres. The search
 * result refills the static mkPoiInfos list and redraws the overlay. The refresh button repeats
 * the location request, and the list button opens YaoDianListActivity.
 */
package com.mivanix.android.barcode.map;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.mivanix.android.barcode.MivaNixApp;
import com.mivanix.android.barcode.R;

import java.util.ArrayList;

/*
 * 附近药店地图
 * **/
public class BaiduMapActivity extends MapActivity {
	private static final String TAG = "BaiduMapActivity";
	private static final String SEARCH_KEY = "药店";
	private static final int SEARCH_RADIUS = 5000;//米
	/**
	 * Static so that the list screen sees the last search's results; emptied on every search
	 * result, even on error.
	 */
	public static ArrayList<MKPoiInfo> mkPoiInfos = new ArrayList<MKPoiInfo>();//搜索到的附近药店
	public static GeoPoint myPGeoPoint;//当前位置
	public static MapView mMapView;
	View mPopView;//点击药店时显示的气泡
	private Button refresh_btn;
	private Button yaodian_btn;
	private MivaNixApp app;
	private MKSearch mSearch;
	private LocationListener mLocationListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (MivaNixApp) this.getApplication();
		// Created and initialized only once per process, while start() is called on every visit.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(app.mStrKey, new MivaNixApp.MyGeneralListener());
		}
		app.mBMapMan.start();
		Log.i(TAG, "initMapActivity=" + super.initMapActivity(app.mBMapMan));
		setContentView(R.layout.mapviewdemo);

		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.getController().setZoom(14);
		//气泡，点击药店后显示
		mPopView = getLayoutInflater().inflate(R.layout.overlay_pop, null);
		mMapView.addView(mPopView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.BOTTOM_CENTER));
		mPopView.setVisibility(View.GONE);

		mSearch = new MKSearch();
		mSearch.init(app.mBMapMan, new MKSearchListener() {

			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
				Log.i(TAG, "onGetPoiResult() error=" + error);
				// mkPoiInfos is changed in place: YaoDianListActivity reads the same list.
				mkPoiInfos.clear();
				// On an error or a null result the list stays empty, and showYaoDian still runs,
				// so old markers are cleared.
				if (error == 0 && res != null)
					mkPoiInfos.addAll(res.getAllPoi());
				showYaoDian();
			}

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
			}
		});

		mLocationListener = new LocationListener() {

			@Override
			public void onLocationChanged(Location location) {
				if (location != null) {
					// Converts to microdegrees, truncated toward zero: e.g. latitude 31.5 becomes
					// 31500000.
					myPGeoPoint = new GeoPoint((int) (location.getLatitude() * 1E6),
							(int) (location.getLongitude() * 1E6));
					Log.i(TAG, "myPGeoPoint=" + myPGeoPoint.getLatitudeE6() + "," + myPGeoPoint.getLongitudeE6());
					// One place is enough: refresh_btn asks again.
					app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
					mMapView.getController().animateTo(myPGeoPoint);
					mSearch.poiSearchNearBy(SEARCH_KEY, myPGeoPoint, SEARCH_RADIUS);
				}
			}
		};

		//刷新：重新定位并搜索
		refresh_btn = (Button) findViewById(R.id.refresh_btn);
		refresh_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i(TAG, "refresh");
				locate();
			}
		});

		//附近药店列表
		yaodian_btn = (Button) findViewById(R.id.yaodian_btn);
		yaodian_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i(TAG, "yaodian");
				Intent intent = new Intent(BaiduMapActivity.this, YaoDianListActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		locate();
	}

	private void locate() {
		// The manager is restarted before each request; each request gives one fix, because the
		// listener unregisters itself on its first location.
		app.mBMapMan.start();
		app.mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);
	}

	//在地图上显示药店
	private void showYaoDian() {
		// Hides any open pop-up and replaces all overlays with a single OverItemT built from the
		// current results.
		mPopView.setVisibility(View.GONE);
		mMapView.getOverlays().clear();
		mMapView.getOverlays().add(new OverItemT(getResources().getDrawable(R.drawable.icon), this));
		mMapView.invalidate();
	}

	@Override
	protected void onDestroy() {
		// Unregisters in case no fix ever arrived, so that the listener does not outlive the
		// activity.
		app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
		super.onDestroy();
	}
}
