/*
 * Submits a verification code and IMEI to a remote service on a background thread and reports the
 * outcome to a Handler. run first computes a signature into keyString, then appends imei,
 * yanzhengma and keyString as query parameters to a URL read from resources. It reads the whole
 * GB2312 response and maps the reply text to one state code, sent as the "state" int in a
 * Message's Bundle. Any exception during the request is reported as STATE_ERROR.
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

/**
 * 
 * 功能：提交验证码
 */
public class SubmitYanzhengmaThread extends Thread {

	private static final String TAG = "SubmitYanzhengmaThread";

	/**
	 * Values sent under the "state" key; the Handler's receiver tells outcomes apart by these
	 * numbers.
	 */
	private static final int STATE_ERROR = 0;
	private static final int STATE_FINISH = 1;
	private static final int STATE_CHECKFAIL = 2;
	private static final int STATE_MAXCOUNT = 3;
	private static final int STATE_SIGNERRIR = 4;

	URL productServiceURL;
	HttpURLConnection httpCon;

	private Activity activity;
	private Handler handler;
	private String urlstr = "";
	private String imei = "";
	private String yanzhengma = "";

	private  String keyCode="YOUR_KEY_CODE";
	/**
	 * Empty until getSign runs at the start of run.
	 */
	private String keyString="";
	/**
	 * 构造函数
	 * 
	 * @param activity
	 * @param handler
	 */
	public SubmitYanzhengmaThread(Activity activity, Handler handler,
			String imei, String yanzhengma) {
		this.activity = activity;
		this.handler = handler;
		// trim throws NullPointerException on a null argument, so callers must pass non-null
		// strings.
		this.imei = imei.trim();
		this.yanzhengma = yanzhengma.trim();
	}

	@Override
	public void run() {

		// Must come before the URL is built, or keyString would still be empty in the query.
		getSign();
		try {
			urlstr = activity.getResources().getString(
					R.string.remote_submitYanzhengma_URL);
		 
			// The query starts directly with "imei=", so the resource URL must already end with
			// '?' or '&' for a well-formed query.
			urlstr=urlstr+"imei="+this.imei+"&yanzhengma="+this.yanzhengma+"&keyString="+this.keyString;
			Log.i(TAG, "urlstr="+urlstr);
			productServiceURL = new URL(urlstr);
			httpCon = (HttpURLConnection) productServiceURL.openConnection();

			InputStream content = httpCon.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(
					content, "GB2312"));
			StringBuffer sb = new StringBuffer();
			String line;
			// Lines are joined without separators, so a reply of "-1" followed by a newline
			// compares equal to "-1".
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}
			in.close();
			httpCon.disconnect();
			// Only five replies send a message: empty or "-3" gives STATE_ERROR, "-1" FINISH, "-2"
			// CHECKFAIL, "-4" SIGNERRIR, "0" MAXCOUNT; any other text, such as "5", ends run with
			// nothing sent.
			String remoteString = sb.toString();
			Log.i(TAG, "remoteString=" + remoteString);
			// 解析结果
			// 为空或-3时返回错误状态
			if (remoteString == null || remoteString.trim().length() == 0
					|| remoteString.equals("-3")) {
				Message msg = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("state", STATE_ERROR);
				msg.setData(b);
				handler.sendMessage(msg);
			}

			// 状态为-1说明提交成功
			if (remoteString.equals("-1")) {
				Message msg = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("state", STATE_FINISH);
				msg.setData(b);
				handler.sendMessage(msg);
			}

			// 状态-2说明验证码错误
			if (remoteString.equals("-2")) {
				Message msg = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("state", STATE_CHECKFAIL);
				msg.setData(b);
				handler.sendMessage(msg);
			}
			
			// 状态-4说明签名错误
			if (remoteString.equals("-4")) {
				Message msg = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("state", STATE_SIGNERRIR);
				msg.setData(b);
				handler.sendMessage(msg);
			}
			// 状态0说明已经最大次数
			if (remoteString.equals("0")) {
				Message msg = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("state", STATE_MAXCOUNT);
				msg.setData(b);
				handler.sendMessage(msg);
			}

		} catch (Exception e) {
			// Failures in URL creation, connecting or reading all end here and reach the handler
			// as STATE_ERROR, the same state as an empty or "-3" reply.
			if (httpCon != null)
				httpCon.disconnect();
			httpCon = null;
			productServiceURL = null;
			Log.i(TAG, "exception=" + e.toString());
			// 返回状态为0
			Message msg = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("state", STATE_ERROR);
			msg.setData(b);
			handler.sendMessage(msg);

		}

	}
	
	/**
	 * Builds "imei=<StartActivity.imei>&gain=<keyCode>" and stores the MD5 helper's getMD5ofStr
	 * result as keyString; it reads the static StartActivity.imei, not this thread's imei field.
	 */
	private void getSign(){
		String string="imei="+StartActivity.imei+"&gain="+keyCode;
		MD5 md5=new MD5();
		keyString =md5.getMD5ofStr(string);
		Log.i(TAG, "Encriped string is: "+keyString);
	}

}
