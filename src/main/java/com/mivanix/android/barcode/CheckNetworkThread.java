/*
 * Checks the device's connectivity on a background thread after a one-second pause and reports the
 * outcome to the given handler as a message whose bundle holds an int under "state". A missing
 * connectivity service, no active network, an unavailable network or an exception yields
 * NET_ERROR, and an available network yields NET_OK. On success the network type name and a memo
 * string are also written to static fields of StartActivity for other code to read.
 */
package com.mivanix.android.barcode;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class CheckNetworkThread extends Thread {
	private static final String TAG = "CheckNetworkThread";

	/**
	 * Values stored under the "state" key; the receiving handler must use the same numbers.
	 */
	private static final int NET_ERROR = 1;
	private static final int NET_OK = 2;

	private InitActivity activity;
	private Handler handler;

	private String networkName = "";
	private String workNameString = "";
	/**
	 * For mobile networks this becomes "type,subtype,extra", so type MOBILE, subtype LTE and no
	 * extra info give "MOBILE,LTE,null"; otherwise it stays the plain type name.
	 */
	private String netMemo = "";

	public CheckNetworkThread(InitActivity activity, Handler showHandler) {
		super();
		this.activity = activity;
		this.handler = showHandler;
	}

	@Override
	public void run() {
		try {
			// An interrupt during this pause lands in the catch below and is reported as
			// NET_ERROR.
			sleep(1000);
			// 检测网络状态
			ConnectivityManager connectivityManager = (ConnectivityManager) activity
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (connectivityManager == null) {
				Message msg1 = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("state", NET_ERROR);
				msg1.setData(b);
				handler.sendMessage(msg1);
			} else {
				Log.i(TAG, "connectivityManager=" + connectivityManager);
				NetworkInfo activeNetInfo = connectivityManager
						.getActiveNetworkInfo();
				Log.i(TAG, "activeNetInfo=" + activeNetInfo);
				if (activeNetInfo == null) {
					Message msg1 = handler.obtainMessage();
					Bundle b = new Bundle();
					b.putInt("state", NET_ERROR);
					msg1.setData(b);
					handler.sendMessage(msg1);
				} else {
					boolean netSataus = connectivityManager
							.getActiveNetworkInfo().isAvailable();

					networkName = activeNetInfo.getTypeName();
					Log.i(TAG, "networkName=" + networkName);
					Log.i(TAG, "netSataus=" + netSataus);
					workNameString = networkName;
					netMemo = networkName;
					if (!netSataus) {
						Message msg1 = handler.obtainMessage();
						Bundle b = new Bundle();
						b.putInt("state", NET_ERROR);
						msg1.setData(b);
						handler.sendMessage(msg1);
					} else {
						// Both spellings of the mobile type name are accepted; mobile and other
						// networks alike report NET_OK, and the mobile branch only gathers extra
						// detail for netMemo and workNameString.
						if (networkName.equals("MOBILE")
								|| networkName.equals("mobile")) {
							NetworkInfo mobNetInfo = connectivityManager
									.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
							Log.i(TAG, "mobNetInfo.getTypeName()="
									+ mobNetInfo.getTypeName());
							Log.i(TAG, "mobNetInfo.getSubtypeName()="
									+ mobNetInfo.getSubtypeName());
							String extraInfo = mobNetInfo.getExtraInfo();
							Log.i(TAG, "extraInfo=" + extraInfo);
							netMemo = mobNetInfo.getTypeName() + ","
									+ mobNetInfo.getSubtypeName() + ","
									+ extraInfo;
							workNameString = extraInfo;
							Message msg2 = handler.obtainMessage();
							Bundle b1 = new Bundle();
							b1.putInt("state", NET_OK);
							msg2.setData(b1);
							handler.sendMessage(msg2);
						} else {
							Message msg2 = handler.obtainMessage();
							Bundle b2 = new Bundle();
							b2.putInt("state", NET_OK);
							msg2.setData(b2);
							handler.sendMessage(msg2);
						}
						// The static fields change only on this success path, so after an error
						// they keep whatever value they had before.
						StartActivity.netMemo = netMemo;
						StartActivity.NetworkName = networkName;
					}
				}
			}
		} catch (Exception e) {
			Log.i(TAG, e.toString());
			Message msg1 = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("state", NET_ERROR);
			msg1.setData(b);
			handler.sendMessage(msg1);
		}
	}

}
