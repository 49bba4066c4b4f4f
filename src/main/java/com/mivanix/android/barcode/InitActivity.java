/*
 * Startup screen that runs checks in a chain. onCreate starts a new-user thread and a network
 * thread and begins map location; the network thread reports through showHandler, whose NET_OK
 * state starts the version check. The DOWN_APK state offers a download using the values set by
 * setAPKInfo, and GO_MAIN calls startMain, which opens registration or the main tab menu depending
 * on StartActivity.newUser. Location fixes are reverse geocoded, and the first address found is
 * stored in StartActivity.address, after which location updates and the map manager stop.
 */
package com.mivanix.android.barcode;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;

import java.io.File;

public class InitActivity extends Activity {

	private static final String TAG = "InitActivity";
	private String showString;
	private TextView init_memo;
	private String newVersionMemo;
	private String apkURL;
	/**
	 * State codes read from the "state" key of handler messages; the worker threads must post
	 * these same values.
	 */
	private static final int NET_ERROR = 1;
	private static final int NET_OK = 2;
	private static final int DOWN_APK = 3;
	private static final int GO_MAIN = 4;
	/**
	 * Dialog ids understood by onCreateDialog.
	 */
	public static final int CHECKNETWORK_DIALOG = 5;
	public static final int CHECKVERSION_DIALOG = 6;
	private MivaNixApp app;
	private LocationListener mLocationListener = null;
	private MKSearch mSearch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.init_soft);

		init_memo = (TextView) findViewById(R.id.init_memo);
		showString = getResources().getString(R.string.loading);
		init_memo.setText(showString);
		// Nothing here waits for this thread before startMain reads StartActivity.newUser.
		CheckNewUserThread checkNewUserThread = new CheckNewUserThread(this);
		checkNewUserThread.start();

		// The label is overwritten at once, and showString keeps this text for the handler's
		// default case.
		showString = getResources().getString(R.string.checknetwaiting);
		init_memo.setText(showString);
		CheckNetworkThread checkNetworkThread = new CheckNetworkThread(this,
				showHandler);
		checkNetworkThread.start();
		initMap();

	}

	/**
	 * Finishing after the fade removes this screen from the back stack, so back from the next
	 * screen does not return here.
	 */
	private void startMain() {
		Intent intent = new Intent();

		Log.i(TAG, "startMain()");
		if (StartActivity.newUser)
			intent.setClass(InitActivity.this, RegActivity.class);
		else
			intent.setClass(InitActivity.this, TabMainMenuActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.fade, R.anim.hold);
		finish();
	}

	private void startCheckVersion() {
		showString = getResources().getString(R.string.checkversion);
		init_memo.setText(showString);

		CheckVersionThread checkVersionThread = new CheckVersionThread(this,
				showHandler);
		checkVersionThread.start();
	}

	/**
	 * Created on the main thread, so messages from the worker threads are handled on the UI
	 * thread, where the dialogs can be shown.
	 */
	public final Handler showHandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.i(TAG, "showHandler");
			int state = msg.getData().getInt("state");
			Log.i(TAG, "state=" + state);
			switch (state) {
			case NET_ERROR:
				AlertDialog.Builder builder = new AlertDialog.Builder(
						InitActivity.this);
				builder.setMessage(InitActivity.this
						.getString(R.string.no_network));
				builder.setIcon(R.drawable.logo);

				builder.setTitle(R.string.ensure_title);
				// Not cancelable: the only way out is OK, which closes the activity.
				builder.setCancelable(false);
				builder.setPositiveButton(
						InitActivity.this.getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								InitActivity.this.finish();
							}
						});
				builder.show();
				Log.i(TAG, "builder.show()");
				break;
			case NET_OK:
				startCheckVersion();
				break;
			case DOWN_APK:
				AlertDialog.Builder downbuilder = new AlertDialog.Builder(
						InitActivity.this);
				downbuilder.setMessage(newVersionMemo);
				downbuilder.setIcon(R.drawable.logo);

				downbuilder.setTitle(R.string.ensure_title);
				downbuilder.setCancelable(false);
				downbuilder.setPositiveButton(
						InitActivity.this.getString(R.string.downapk),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								// The download runs on its own thread, so startMain runs right
								// away without waiting for the package.
								startDownApk();
								startMain();
							}
						});

				downbuilder.show();
				Log.i(TAG, "builder.show()");
				break;
			// With no break, startMain falls through to default and the label is set to
			// showString.
			case GO_MAIN:
				startMain();
			default:
				init_memo.setText(showString);
				break;
			}
		}
	};

	/**
	 * Without network it posts NET_ERROR to showHandler, which shows the closing dialog. Otherwise
	 * it downloads into the cache as temp.apk on a background thread and opens the installer.
	 */
	private void startDownApk() {

		File cacheDir = getCacheDir();
		final String cachePath = cacheDir.getAbsolutePath() + "/temp.apk";
		Log.i(TAG, "cachePath=" + cachePath);
		NetworkManager nM = new NetworkManager(InitActivity.this);
		if (!nM.checkNetwork()) {
			Message msg = showHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("state", NET_ERROR);
			msg.setData(b);
			showHandler.sendMessage(msg);
		} else {

			new Thread() {
				public void run() {

					try {
						if (retrieveApkFromNet(apkURL, cachePath)) {

							// The cache directory is private to the app, so the file is made
							// world-readable for the installer to open it.
							String command = "chmod 644 " + cachePath;
							Runtime runtime = Runtime.getRuntime();
							runtime.exec(command);

							// Hand the downloaded package to the installer
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setDataAndType(
									Uri.parse("file://" + cachePath),
									"application/vnd.android.package-archive");
							startActivity(intent);

							InitActivity.this.finish();
						}
					} catch (Exception e) {
						Log.i(TAG, e.toString());
					}
				};
			}.start();
		}

	}

	private boolean retrieveApkFromNet(String newApkdlUrl, String cachePath) {
		NetworkManager nM = new NetworkManager(InitActivity.this);
		return nM.down_file(newApkdlUrl, cachePath);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog = null;
		switch (id) {
		case CHECKNETWORK_DIALOG:
			dialog = ProgressDialog.show(InitActivity.this, null,
					getString(R.string.checknetwaiting), false, true);
			break;
		case CHECKVERSION_DIALOG:
			dialog = ProgressDialog.show(InitActivity.this, null,
					getString(R.string.checkversion), false, true);
			break;
		}
		return dialog;
	}

	/**
	 * Read when DOWN_APK is handled, so these must be set before that state is posted.
	 */
	public void setAPKInfo(String newVersionMemo, String apkURL) {
		this.newVersionMemo = newVersionMemo;
		this.apkURL = apkURL;
	}

	/**
	 * The map manager is created once and kept in the application object, so later screens reuse
	 * it; it is started on every call.
	 */
	private void initMap() {
		app = (MivaNixApp) this.getApplication();
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(app.mStrKey,
					new MivaNixApp.MyGeneralListener());
		}
		app.mBMapMan.start();
		mSearch = new MKSearch();
		mLocationListener = new LocationListener() {

			@Override
			public void onLocationChanged(Location location) {
				if (location != null) {
					// Degrees are scaled to integer millionths for GeoPoint, for example latitude
					// 39.9 becomes 39900000.
					GeoPoint pt = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location
									.getLongitude() * 1E6));
					Log.i(TAG,"getLatitude="+(int) (location.getLatitude() * 1E6));
					mSearch.reverseGeocode(pt);
				}
			}
			
		};
		
		mSearch.init(app.mBMapMan, new MKSearchListener() {

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
				Log.i(TAG,"onGetAddrResult()");
				// On a nonzero error only a log is written; updates keep running, so the next fix
				// tries again.
				if (error != 0) {
					Log.i(TAG, "\u9519\u8bef\u53f7\uff1a" + error);
				}else{
					StartActivity.address = res.strAddr;
					Log.i(TAG, StartActivity.address);
					// After the first address is found, updates are removed and the manager is
					// stopped.
					app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
					app.mBMapMan.stop();
				}
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res,
					int error) {
			}

			@Override
			public void onGetPoiResult(MKPoiResult res, int arg1, int error) {
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res,
					int error) {
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res,
					int error) {
			}
			
		});
		// Registered last, so the search listener is in place before any fix can arrive.
		app.mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag = false;

		// Back finishes this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();

			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
