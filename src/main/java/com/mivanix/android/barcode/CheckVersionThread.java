/*
 * Decides whether the app needs updating by comparing the installed versionCode with one fetched
 * from a remote URL, after a one-second pause. The remote body has the form "code%memo%apkURL";
 * when it parses, the memo and URL are handed to InitActivity.setAPKInfo. An empty, "-1" or "-2"
 * body, or any exception, sets the remote code to 0. After the try block one message is sent to
 * the handler, with "state" DOWN_APK when the remote code is higher and GO_MAIN otherwise.
 */
package com.mivanix.android.barcode;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class CheckVersionThread extends Thread {
	private static final String TAG = "CheckVersionThread";

	private static final int DOWN_APK = 3;
	private static final int GO_MAIN = 4;

	private InitActivity activity;
	private Handler handler;

	private static final String PACKAGE_NAME = "com.mivanix.android.barcode";

	private int newVersioncode;
	private String newVersionMemo;
	private String apkURL;

	private int versioncode;

	public CheckVersionThread(InitActivity activity, Handler showHandler) {
		this.activity = activity;
		this.handler = showHandler;
	}

	@Override
	public void run() {
		try {
			sleep(1000);

			// 获取本地当前版本号
			PackageInfo info = activity.getPackageManager().getPackageInfo(
					PACKAGE_NAME, 0);
			versioncode = info.versionCode;
			Log.i(TAG, "currentVersioncode=" + versioncode);

			// 获取远程版本号
			String urlstr = activity
					.getString(R.string.remote_getNewVersionCode_URL);

			Log.i(TAG, "urlstr=" + urlstr);
			URL productServiceURL = new URL(urlstr);
			HttpURLConnection httpCon = (HttpURLConnection) productServiceURL
					.openConnection();
			httpCon.setConnectTimeout(30 * 1000);
			httpCon.setReadTimeout(30 * 1000);

			InputStream inputStream = httpCon.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(
					inputStream, "GB2312"));
			String data;
			StringBuffer sb = new StringBuffer();

			while ((data = br.readLine()) != null) {
				sb.append(data);
			}
			br.close();
			httpCon.disconnect();

			String remoteString = sb.toString();
			Log.i(TAG, "remoteString=" + remoteString);

			if (remoteString == null || remoteString.trim().length() == 0
					|| remoteString.trim().equals("-1")
					|| remoteString.trim().equals("-2")) {
				newVersioncode=0;
			} else {
				// versioncode(int),version_memo(string),apkURL(string)
				// % 分隔
				String[] versionInfo = remoteString.split("%");
				newVersioncode = Integer.parseInt(versionInfo[0]);
				newVersionMemo = versionInfo[1];
				apkURL = versionInfo[2];

				Log.i(TAG, "newVersioncode=" + newVersioncode);
				Log.i(TAG, "newVersionMemo=" + newVersionMemo);
				Log.i(TAG, "apkURL=" + apkURL);

				activity.setAPKInfo(newVersionMemo,apkURL);
			}

		} catch (Exception e) {
			newVersioncode=0;
			Log.i(TAG, e.toString());
		}

		// With 10 installed and 12 remote, DOWN_APK is sent; equal codes, a lower remote code or a
		// failed fetch (0) lead to GO_MAIN.
		if (versioncode < newVersioncode) {
			Message msg4 = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("state", DOWN_APK);
			msg4.setData(b);
			handler.sendMessage(msg4);
		} else {
			Message msg4 = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("state", GO_MAIN);
			msg4.setData(b);
			handler.sendMessage(msg4);
			Log.i(TAG, "GO_MAIN()");
		}
	}

}
