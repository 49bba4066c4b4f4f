/*
 * Sends one GET request to a resource URL with the given url as a UTF-8 encoded parameter. It
 * reads the reply as GB2312 and logs it. No handler is involved and no result goes back to the
 * caller. Any exception is logged and then dropped.
 */
package com.mivanix.android.xiaotieshi;

import android.app.Activity;
import android.util.Log;

import com.mivanix.android.barcode.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class SetXiaoTieShiCountThread extends Thread {
	private static final String TAG = "SetXiaoTieShiCountThread";
	private Activity activity;

	URL productServiceURL;
	HttpURLConnection httpCon;
	String urlstr = "";
	
	private String url = "";		
	
	/**
	 * The url is encoded later in run; a null value makes URLEncoder.encode throw, which is only
	 * logged.
	 */
	public SetXiaoTieShiCountThread(Activity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	public void run() {
		try {
			urlstr = activity.getResources().getString(R.string.remote_setXisoTieShiCount_URL);
			
			// url is URL-encoded, so that its own '?', '&', '#' and '%' stay inside the parameter.
			// "&url=" continues a query that the resource string has already started.
			urlstr += "&url="+ URLEncoder.encode(url, "UTF-8");
			Log.i(TAG, "urlstr="+urlstr);			
			
			productServiceURL = new URL(urlstr);
			httpCon = (HttpURLConnection) productServiceURL.openConnection();
			// The request is sent when the input stream is opened; the reply is then read to its
			// end before the connection is released.
			InputStream inputStream = httpCon.getInputStream();
			BufferedReader br=new BufferedReader(new InputStreamReader(inputStream,"GB2312"));//设定编码格式为汉语的编码格式 
			StringBuffer sb = new StringBuffer();
			String data = "";
			while((data = br.readLine()) != null)
			{
				sb.append(data);
			}			
			br.close();
			httpCon.disconnect();
			String remoteString = sb.toString();
			Log.i(TAG, "remoteString="+remoteString);		
			
			if(remoteString == null || remoteString.trim().length() == 0) {
				
			}
			
			
			
		} catch (Exception e) {
			// Failures do not reach the caller; they only appear in the log under TAG.
			if(httpCon != null)
				httpCon.disconnect();
			httpCon = null;
			productServiceURL = null;
			Log.i(TAG, "exception="+e.toString());
		}
	}
}
