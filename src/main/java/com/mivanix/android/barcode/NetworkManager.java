package com.mivanix.android.barcode;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network state and file download, used by InitActivity to fetch a new version's package.
 */
public class NetworkManager {
	private static final String TAG = "NetworkManager";

	private Context context;

	public NetworkManager(Context context) {
		this.context = context;
	}

	/**
	 * True when there is an active network and it is available.
	 */
	public boolean checkNetwork() {
		boolean flag = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo activeNetInfo = connectivityManager
					.getActiveNetworkInfo();
			Log.i(TAG, "activeNetInfo=" + activeNetInfo);
			if (activeNetInfo != null && activeNetInfo.isAvailable()) {
				flag = true;
			}
		}
		Log.i(TAG, "checkNetwork=" + flag);
		return flag;
	}

	/**
	 * Writes the body of url to the file path. True only when the server answered 200 and the
	 * whole body (Content-Length bytes when the server gives it) was written.
	 */
	public boolean down_file(String url, String path) {
		boolean flag = false;
		HttpURLConnection httpCon = null;
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try {
			Log.i(TAG, "url=" + url);
			httpCon = (HttpURLConnection) new URL(url).openConnection();
			httpCon.setConnectTimeout(10 * 1000);
			httpCon.setReadTimeout(30 * 1000);
			int code = httpCon.getResponseCode();
			Log.i(TAG, "responseCode=" + code);
			if (code == HttpURLConnection.HTTP_OK) {
				long length = httpCon.getContentLength();
				inputStream = httpCon.getInputStream();
				outputStream = new FileOutputStream(path);
				byte[] buf = new byte[4096];
				long count = 0;
				int n;
				while ((n = inputStream.read(buf)) != -1) {
					outputStream.write(buf, 0, n);
					count += n;
				}
				outputStream.close();
				outputStream = null;
				Log.i(TAG, "length=" + length + " count=" + count);
				flag = (length < 0 || count == length);
			}
		} catch (Exception e) {
			Log.i(TAG, "exception=" + e.toString());
			flag = false;
		} finally {
			try {
				if (outputStream != null)
					outputStream.close();
			} catch (Exception e) {
				Log.i(TAG, e.toString());
			}
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (Exception e) {
				Log.i(TAG, e.toString());
			}
			if (httpCon != null)
				httpCon.disconnect();
		}
		return flag;
	}
}
