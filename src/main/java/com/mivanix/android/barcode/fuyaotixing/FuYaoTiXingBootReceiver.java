/*
 * Starts FuYaoTiXingAlarmService on every broadcast it receives, without checking the intent's
 * action or extras, so the reminder timer is running once this receiver has been triggered.
 */
package com.mivanix.android.barcode.fuyaotixing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class FuYaoTiXingBootReceiver extends BroadcastReceiver {

	private final static String TAG = "FuYaoTiXingBootReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "start fuyaotixing service");
		Intent fuyaotixing_service = new Intent(context,
				FuYaoTiXingAlarmService.class);
		context.startService(fuyaotixing_service);
	}
}
