/*
 * Asks a remote service whether this device belongs to a new user and stores the answer in
 * StartActivity.newUser. run first fills StartActivity's static device fields (model, sdk,
 * release, imei, and an operator code in NetworkName), then after a one-second pause signs the
 * imei with MD5 and sends it, the URL-encoded model, sdk, release, StartActivity.netMemo and the
 * signature as query parameters. Because the signature includes the imei, getMobileInfo has to run
 * before getSign. A body of exactly "2" marks an existing user, any other body marks a new user,
 * and an exception inside the request sets newUser to false.
 */
package com.mivanix.android.barcode;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class CheckNewUserThread extends Thread {
	private static final String TAG = "CheckNewUserThread";

	boolean newUser = true;
	private InitActivity activity;

	/**
	 * Mixed into the signed string as the gain value; it is never sent in the URL itself.
	 */
	private String keyCode = "YOUR_SIGN_KEY";
	private String keyString = "";

	public CheckNewUserThread(InitActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {

		getMobileInfo(); // 获取手机信息
		getYunYingShang(); // 获取手机SIM卡信息

		try {
			sleep(1000);
			getSign();
			// 检测是否为新用户
			String urlstr = activity.getResources().getString(
					R.string.remote_checkNewUser_URL);

			// The parameters start with "&" and are appended directly to the resource URL.
			String param = "&imei=" + StartActivity.imei + "&model="
					+ URLEncoder.encode(StartActivity.model) + "&sdk="
					+ StartActivity.sdk + "&release=" + StartActivity.release
					+ "&network=" + URLEncoder.encode(StartActivity.netMemo)
					+ "&keyString=" + keyString;

			urlstr = urlstr + param;

			Log.i(TAG, urlstr);
			URL productServiceURL = new URL(urlstr);
			HttpURLConnection httpCon = (HttpURLConnection) productServiceURL
					.openConnection();
			httpCon.setConnectTimeout(10 * 1000);
			httpCon.setReadTimeout(10 * 1000);

			InputStream inputStream = httpCon.getInputStream();

			// Lines are joined without separators, so a body of "2" followed by a newline still
			// compares equal to "2".
			BufferedReader br = new BufferedReader(new InputStreamReader(
					inputStream, "GB2312"));
			String data;
			StringBuffer sb = new StringBuffer();

			while ((data = br.readLine()) != null) {
				sb.append(data);
			}
			br.close();
			httpCon.disconnect();

			if (sb.toString().equals("2")) { // 不是新用户
				StartActivity.newUser = false;
			} else { // 新用户
				StartActivity.newUser = true;
			}
			Log.i(TAG, "newUser=" + StartActivity.newUser);
		} catch (Exception e) {
			Log.i(TAG, "exception=" + e.toString());
			StartActivity.newUser = false;
		}
	}

	/**
	 * 签名
	 */
	private void getSign() {
		// For imei 123 the signed text is "imei=123&gain=" followed by keyCode, and its MD5 digest
		// becomes keyString.
		String str = "imei=" + StartActivity.imei + "&gain="
				+ keyCode;
		MD5 md5 = new MD5();
		this.keyString = md5.getMD5ofStr(str);
		Log.i(TAG, "Encriped string is: " + keyString);
	}

	/**
	 * 获取手机基本信息
	 * 
	 */
	private void getMobileInfo() {
		StartActivity.model = Build.MODEL; // 手机型号
		StartActivity.sdk = Build.VERSION.SDK; // 系统版本号
		StartActivity.release = Build.VERSION.RELEASE; // 版本
		TelephonyManager tm = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);
		StartActivity.imei = tm.getDeviceId(); // IMEI号

		Log.i(TAG, "model=" + StartActivity.model);
		Log.i(TAG, "sdk=" + StartActivity.sdk);
		Log.i(TAG, "release=" + StartActivity.release);
		Log.i(TAG, "imei=" + StartActivity.imei);
	}

	/**
	 * 获取运营商信息
	 * 
	 */
	private void getYunYingShang() {
		TelephonyManager tm = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);
		StartActivity.NetworkName = tm.getNetworkOperatorName();

		Log.i(TAG, "tm.getSubscriberId()=" + tm.getSubscriberId());
		Log.i(TAG, "getSimOperator()=" + tm.getSimOperator());
		Log.i(TAG, "getNetworkOperator()=" + tm.getNetworkOperator());

		// The operator code decides the result: 46001 gives LT, 460003 or 46003 gives DX, and any
		// other code gives YD, replacing the operator name read above.
		if (tm.getNetworkOperator().equals("46001")) {
			StartActivity.NetworkName = "LT";
		} else if (tm.getNetworkOperator().equals("460003")
				|| tm.getNetworkOperator().equals("46003")) {
			StartActivity.NetworkName = "DX";
		} else {
			StartActivity.NetworkName = "YD";
		}

		Log.i(TAG, "StartActivity.NetworkName=" + StartActivity.NetworkName);
		if (StartActivity.NetworkName != null) {
			if (StartActivity.NetworkName.equals("中国移动")) {
				StartActivity.NetworkName = "YD";
			}
			if (StartActivity.NetworkName.equals("中国联通")) {
				StartActivity.NetworkName = "LT";
			}
			if (StartActivity.NetworkName.equals("中国电信")) {
				StartActivity.NetworkName = "DX";
			}
		}
	}
}
