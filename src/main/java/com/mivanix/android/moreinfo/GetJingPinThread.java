/*
 * A background thread fetches a recommendation list from the URL in the remote_getJingPin_URL
 * resource, decodes it as GB2312 and appends the parsed entries to the static
 * JingPinTuiJianListActivity.jingpin_items. It reports the outcome to the given handler as a
 * message whose Bundle "state" is STATE_FINISH or STATE_ERROR, and the UI work happens on the
 * handler side. The caller must create that list before starting the thread, as
 * JingPinTuiJianListActivity.onCreate does.
 */
package com.mivanix.android.moreinfo;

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

public class GetJingPinThread extends Thread {

	private static final String TAG = "GetJingPinThread";
	private Handler handler;
	private Activity activity;
	String urlstr = "";  		
	HttpURLConnection httpCon;
	URL productServiceURL;

	
	private static final int STATE_ERROR 		= 0;
    private static final int STATE_FINISH 		= 1;
	
	public GetJingPinThread(Activity activity, Handler getJingPinHandler) {
		
    	this.activity = activity ;
    	handler = getJingPinHandler;
        
	}
	
	@Override
    public void run() {
		
		try {
			urlstr = activity.getResources().getString(R.string.remote_getJingPin_URL);
					
			Log.i(TAG, "urlstr=" + urlstr);
			productServiceURL = new URL(urlstr);
			httpCon = (HttpURLConnection) productServiceURL.openConnection();
			
			InputStream inputStream = httpCon.getInputStream();
			
			BufferedReader br = new BufferedReader(new InputStreamReader(inputStream,
					"GB2312"));
			// Lines are joined with no separator, so line breaks in the response disappear from
			// remoteString.
			StringBuffer sb = new StringBuffer();
		    String data = null;
	        while ((data = br.readLine()) != null) {
	        	  sb.append(data);
	          }
	        br.close();
	        httpCon.disconnect();
		         
		    String remoteString = sb.toString();
		    
		    Log.i(TAG, "remoteString="+remoteString);
		    
		    // 返回无数据
		    if (remoteString == null || remoteString.trim().length() == 0) {
		    	Message msg = handler.obtainMessage();
		        Bundle b = new Bundle();
		        b.putInt("state", STATE_ERROR);
		        msg.setData(b);
		        handler.sendMessage(msg);
		        return;
		        
		    }
		    
		    // Entries are split on "|", and each is split only at its first "%" into title and
		    // url, so a url may itself contain "%". For example "A%u1|B%u2" gives two maps. An
		    // entry with no "%" yields one element, so str[1] throws and the catch sends
		    // STATE_ERROR; entries added before it stay in the list.
		    StringTokenizer strParam = new StringTokenizer(remoteString, "|");
			while (strParam.hasMoreTokens()) {
				// 标题%url
				Map<String, Object> map = new HashMap<String, Object>();
				String[] str = strParam.nextToken().split("%", 2);
				
				// 标题
				Log.i(TAG,"title=" +str[0]);
				map.put("title", str[0]);
				//url
				Log.i(TAG,"url=" +str[1]);
				map.put("url", str[1]);
				
				// This worker thread adds to the list, and the UI reads it only after the finish
				// message arrives.
				JingPinTuiJianListActivity.jingpin_items.add(map);
			}
			
			Message msg = handler.obtainMessage();
	        Bundle b = new Bundle();
	        b.putInt("state", STATE_FINISH);
	        msg.setData(b);
	        handler.sendMessage(msg);
	        
		} catch (Exception e)
		{
			// Any failure, whether network, decoding or parsing, ends here and is reported as
			// STATE_ERROR.
			if (httpCon != null)
				httpCon.disconnect();
			httpCon = null;
			productServiceURL = null;
			Log.i(TAG,"exception="+e.toString());
			
			Message msg = handler.obtainMessage();
	        Bundle b = new Bundle();
	        b.putInt("state", STATE_ERROR);
	        msg.setData(b);
	        handler.sendMessage(msg);
			
		}
		
	}
}
