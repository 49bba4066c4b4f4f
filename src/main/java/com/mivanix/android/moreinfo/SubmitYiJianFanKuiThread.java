/*
 * Runs on a background thread and submits the text and email given to the constructor as a GET
 * request. The query is built from a resource string, the device imei and, when
 * StartActivity.address is set, the address; the whole reply is then read as GB2312. The thread
 * touches no views. Its only way back to the caller is one Message on the handler, whose "state"
 * int is STATE_FINISH when the reply is exactly "success" and STATE_ERROR for any other reply or
 * for any exception.
 */
package com.mivanix.android.moreinfo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mivanix.android.barcode.R;
import com.mivanix.android.barcode.StartActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class SubmitYiJianFanKuiThread extends Thread {
	private static final String TAG = "SubmitYiJianFanKuiThread";
	private Activity activity;
	private Handler handler;

	/**
	 * Kept as fields rather than locals so that the catch block can still reach the connection and
	 * disconnect it.
	 */
	URL productServiceURL;
	HttpURLConnection httpCon;
	private String urlstr = "";
	private String yijian_content = "";
	private String yijian_email = "";


	/**
	 * These two values must match the cases that the receiving handler switches on;
	 * YiJianFanKuiActivity declares the same 1 and 0.
	 */
	private static final int STATE_FINISH = 1;

	private static final int STATE_ERROR = 0;

	public SubmitYiJianFanKuiThread(Activity activity, Handler submitYiJianFanKuiHandler, String yijian_content, String yijian_email) {
		this.activity = activity;
		this.handler = submitYiJianFanKuiHandler;
		this.yijian_content = yijian_content;
		this.yijian_email = yijian_email;
		
	}

	public void run() {
		try {
			// The parameters are appended with no separator of their own, so the resource value
			// must already end where a query parameter can begin.
			urlstr = activity.getResources().getString(R.string.remote_submitYiJianFanKui_URL);
			// Only the address, the text and the email are URL-encoded; the imei is appended as it
			// stands.
			if(StartActivity.address != null)
				urlstr += "type=android&imei=" + StartActivity.imei + "&address="+URLEncoder.encode(StartActivity.address)+"&detail="+ URLEncoder.encode(yijian_content)+"&email="+URLEncoder.encode(yijian_email);
			else
				urlstr += "type=android&imei=" + StartActivity.imei + "&detail="+ URLEncoder.encode(yijian_content)+"&email="+URLEncoder.encode(yijian_email);
			Log.i(TAG, "urlstr="+urlstr);			
			
			productServiceURL = new URL(urlstr);
			httpCon = (HttpURLConnection) productServiceURL.openConnection();
			// The request is sent here; for an HTTP error status getInputStream throws, which
			// takes the catch path and reports STATE_ERROR.
			InputStream inputStream = httpCon.getInputStream();
			BufferedReader br=new BufferedReader(new InputStreamReader(inputStream,"GB2312"));//设定编码格式为汉语的编码格式 
			StringBuffer sb = new StringBuffer();
			String data = "";
			// readLine drops the line terminators, so lines are joined with nothing between them:
			// "success\n" becomes "success", and "succ\ness" would also compare equal to it.
			while((data = br.readLine()) != null)
			{
				sb.append(data);
			}			
			br.close();
			httpCon.disconnect();
			String remoteString = sb.toString();
			Log.i(TAG, "remoteString="+remoteString);		
			
			// Any reply other than "success", an empty one or "-1" as well, reports STATE_ERROR.
			if(!remoteString.equals("success")) {
				Message msg = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("state", STATE_ERROR);
				msg.setData(b);
				handler.sendMessage(msg);				
			}
			
			if(remoteString.equals("success")) {
				Message msg = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("state", STATE_FINISH);
				msg.setData(b);
				handler.sendMessage(msg);
			}
			
		} catch (Exception e) {
			// Reached for any failure, such as a bad URL, no network or an unsupported charset;
			// the caller still gets exactly one STATE_ERROR message.
			if(httpCon != null)
				httpCon.disconnect();
			httpCon = null;
			productServiceURL = null;
			Log.i(TAG, "exception="+e.toString());
			Message msg = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("state", STATE_ERROR);
			msg.setData(b);
			handler.sendMessage(msg);
		}
	}
}
