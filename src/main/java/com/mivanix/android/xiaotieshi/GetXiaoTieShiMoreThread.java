/*
 * Downloads a list from a URL given in a resource and reads the reply as GB2312. The reply has the
 * form "title%url|title%url|…". Each record becomes a map with "title" and "url", which is
 * appended to the static XiaoTieShiMoreListActivity.xiaotieshimore_items list from this background
 * thread. After that the thread sends STATE_FINISH. A blank reply, or any exception, sends
 * STATE_ERROR instead. Because the list is only appended to, records from an earlier run stay in
 * it unless the caller clears them.
 */
package com.mivanix.android.xiaotieshi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mivanix.android.barcode.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class GetXiaoTieShiMoreThread extends Thread {
	private static final String TAG = "GetXiaoTieShiMoreThread";
	private Activity activity;
	private Handler handler;

	URL productServiceURL;
	HttpURLConnection httpCon;
	String urlstr = "";


	private static final int STATE_FINISH = 1;

	private static final int STATE_ERROR = 0;

	public GetXiaoTieShiMoreThread(Activity activity, Handler getXiaoTieShiHandler) {
		this.activity = activity;
		this.handler = getXiaoTieShiHandler;
	}

	public void run() {
		try {
			urlstr = activity.getResources().getString(R.string.remote_getXisoTieShiMore_URL);
			Log.i(TAG, "urlstr="+urlstr);			
			
			productServiceURL = new URL(urlstr);
			httpCon = (HttpURLConnection) productServiceURL.openConnection();
			// Sends the request; an HTTP error status throws here and ends in STATE_ERROR.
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
			
			// sb.toString() is never null; the trim test catches a reply made only of whitespace,
			// such as "  ".
			if(remoteString == null || remoteString.trim().length() == 0) {
				Message msg = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("state", STATE_ERROR);
				msg.setData(b);
				handler.sendMessage(msg);
				return;
			}
			
			StringTokenizer strParam = null;
			// StringTokenizer skips empty tokens, so "A%x||B%y|" yields exactly two records.
			strParam = new StringTokenizer(remoteString, "|");
						
			
			while(strParam.hasMoreTokens()) {	
				Map<String, Object> map = new HashMap<String, Object>();					
				String[] xiaotieshiInfo = strParam.nextToken().split("%", 2);
				Log.i(TAG, "title="+xiaotieshiInfo[0]);
				map.put("title", xiaotieshiInfo[0]);
				Log.i(TAG, "url="+xiaotieshiInfo[1]);
				map.put("url", xiaotieshiInfo[1]);				

				// Records added before such an exception stay in the list, even though STATE_ERROR
				// is sent.
				XiaoTieShiMoreListActivity.xiaotieshimore_items.add(map);				
			}
			
			
			// Sent only after every token has been parsed, so when the handler sees STATE_FINISH
			// the list is complete.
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
