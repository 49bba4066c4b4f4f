/*
 * Does the same work as the "More" loader, but reads the URL from remote_getXisoTieShiTitle_URL
 * and appends its records to StartActivity.xiaotieshi_title_items. The reply is read as GB2312 and
 * split on '|' into records, and each record is split on its first '%' into "title" and "url". The
 * handler then gets one state: STATE_FINISH after all records are added, or STATE_ERROR for a
 * blank reply or any exception. The shared list is appended to from this thread and is never
 * cleared here.
 */
package com.mivanix.android.xiaotieshi;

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
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class GetXiaoTieShiTitleThread extends Thread {
	private static final String TAG = "GetXiaoTieShiTitleThread";
	private Activity activity;
	private Handler handler;

	URL productServiceURL;
	HttpURLConnection httpCon;
	String urlstr = "";


	private static final int STATE_FINISH = 1;

	private static final int STATE_ERROR = 0;

	public GetXiaoTieShiTitleThread(Activity activity, Handler getXiaoTieShiHandler) {
		this.activity = activity;
		this.handler = getXiaoTieShiHandler;
	}

	public void run() {
		try {
			urlstr = activity.getResources().getString(R.string.remote_getXisoTieShiTitle_URL);
			Log.i(TAG, "urlstr="+urlstr);			
			
			productServiceURL = new URL(urlstr);
			httpCon = (HttpURLConnection) productServiceURL.openConnection();
			// An HTTP error status makes getInputStream throw, which leads to STATE_ERROR.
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
			
			// Whitespace-only replies are rejected before parsing; the null test can never be true
			// here, because toString never returns null.
			if(remoteString == null || remoteString.trim().length() == 0) {
				Message msg = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("state", STATE_ERROR);
				msg.setData(b);
				handler.sendMessage(msg);
				return;
			}
			
			StringTokenizer strParam = null;
			// Empty records between consecutive '|' separators are skipped, so "A%x||B%y" adds two
			// entries.
			strParam = new StringTokenizer(remoteString, "|");
						
			
			while(strParam.hasMoreTokens()) {	
				Map<String, Object> map = new HashMap<String, Object>();					
				String[] xiaotieshiInfo = strParam.nextToken().split("%", 2);
				Log.i(TAG, "title="+xiaotieshiInfo[0]);
				map.put("title", xiaotieshiInfo[0]);
				Log.i(TAG, "url="+xiaotieshiInfo[1]);
				map.put("url", xiaotieshiInfo[1]);				

				StartActivity.xiaotieshi_title_items.add(map);				
			}
			
			
			// The handler may read the list safely once this arrives, because no further adds
			// follow.
			Message msg = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("state", STATE_FINISH);
			msg.setData(b);
			handler.sendMessage(msg);
			
		} catch (Exception e) {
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
