/*
 * Submits a phone number for this device to a remote service and reports the outcome to a handler.
 * run signs the imei and trimmed phone with MD5, requests the submit-phone URL with imei,
 * URL-encoded phone and signature, reads the GB2312 body, and maps it to a state sent in the
 * message bundle under "state".
 */
package com.mivanix.android.barcode;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class CheckUserInfoThread extends Thread {
	private static final String TAG = "CheckUserInfoThread";

	/**
	 * Response mapping: empty or "-1" gives STATE_ERROR, "0" gives STATE_MAXERRORCOUNT, "-2" gives
	 * STATE_SIGNERRIR, and any other body, such as "3", gives STATE_FINISH; a thrown exception
	 * also gives STATE_ERROR.
	 */
	private static final int STATE_ERROR = 0;
	private static final int STATE_FINISH = 1;
	private static final int STATE_MAXERRORCOUNT = 2;
	private static final int STATE_SIGNERRIR = 3;

	private Activity activity;
	private Handler handler;

	private URL productServiceURL;
	private HttpURLConnection httpCon;

	private String urlstr = "";
	private String phone = "";

	private String keyCode = "YOUR_SIGN_KEY";
	private String keyString = "";

	public CheckUserInfoThread(Activity activity, Handler submitPhoneHandler,
			String phone) {
		this.activity = activity;
		this.handler = submitPhoneHandler;
		// The phone is trimmed once here so the signed value and the sent value start from the
		// same text; a null phone throws here.
		this.phone = phone.trim();
	}

	@Override
	public void run() {
		// getSign must come first because the URL carries the keyString it produces.
		getSign();
		try {
			urlstr = activity.getResources().getString(
					R.string.remote_submitPhone_URL);

			urlstr += "imei=" + StartActivity.imei + "&phone=" + URLEncoder.encode(phone)
					+ "&keyString=" + keyString;

			Log.i(TAG, "urlstr=" + urlstr);
			productServiceURL = new URL(urlstr);
			httpCon = (HttpURLConnection) productServiceURL.openConnection();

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
			Log.i(TAG, "remain_errorcount=" + remoteString);

			if (remoteString == null || remoteString.trim().length() == 0
					|| remoteString.equals("-1")) {
				Message msg = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("state", STATE_ERROR);
				msg.setData(b);
				handler.sendMessage(msg);
			} else if (remoteString.equals("0")) {
				Message msg = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("state", STATE_MAXERRORCOUNT);
				msg.setData(b);
				handler.sendMessage(msg);
			} else if (remoteString.equals("-2")) {
				Message msg = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("state", STATE_SIGNERRIR);
				msg.setData(b);
				handler.sendMessage(msg);
			} else {
				Message msg = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("state", STATE_FINISH);
				msg.setData(b);
				handler.sendMessage(msg);
			}

		} catch (Exception e) {
			// On failure the connection is closed if it was opened and both fields are cleared
			// before STATE_ERROR is sent.
			if (httpCon != null)
				httpCon.disconnect();
			httpCon = null;
			productServiceURL = null;
			Log.i(TAG, "exception=" + e.toString());
			Message msg = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("state", STATE_ERROR);
			msg.setData(b);
			handler.sendMessage(msg);
		}
	}

	/**
	 * 签名
	 */
	private void getSign() {
		// The signature covers the unencoded phone, e.g. "imei=123&phone=555&gain=" followed by
		// keyCode, while the URL carries the encoded form.
		String str = "imei=" + StartActivity.imei + "&phone=" + phone
				+ "&gain=" + keyCode;
		MD5 md5 = new MD5();
		this.keyString = md5.getMD5ofStr(str);
		Log.i(TAG, "Encriped string is: " + keyString);
	}

}
