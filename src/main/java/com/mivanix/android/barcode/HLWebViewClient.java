/*
 * Web view client that reports each page load to the given handler as a message whose bundle
 * "state" key holds a finish or error code. After certain result pages finish loading, it asks the
 * page to pass its full HTML to a JavaScript object named HTMLOUT. Links whose text starts with
 * "map" open the map activity instead of loading.
 */
package com.mivanix.android.barcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivanix.android.barcode.map.BaiduMapActivity;

public class HLWebViewClient extends WebViewClient{
	
	private static final String TAG = "HLWebViewClient";
	private Activity activity;
	MyJavaScript javaScript;
	private Handler handler;
	
	/**
	 * Codes written under the "state" key; the receiving handler must use the same numbers.
	 */
	private static final int STATE_ERROR = 0;
    private static final int STATE_FINISH = 1;
    
    public static final int ENSURE_MYYAOPING_DIALOG = 1; 
    public HLWebViewClient(Activity activity, Handler handler) {		
		this.activity = activity;
		this.handler = handler;
	}
	
	@Override
	public void onPageFinished(WebView webView, String url) 
	{
	    Log.i(TAG,"onPageFinished="+url);
	    // Result pages hand their HTML to the JavaScript bridge
	    if((url.indexOf("drugsNew.jsp") > 0) || (url.indexOf("tiaomaxinxi.jsp") > 0) 
	    		|| (url.indexOf("ShowResult") > 0)) {
	        // The injected script wraps the page's inner HTML in head tags and calls showHTML on
	        // HTMLOUT, so the web view must expose an object under that name.
	        webView.loadUrl("javascript:window.HTMLOUT.showHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
	        Log.i(TAG,"onPageFinished");
	    }
	    super.onPageFinished(webView, url);
	    
	    // The finish message is sent for every page, not only the result pages matched above.
	    Message msg = handler.obtainMessage();
	    Bundle b = new Bundle();
        b.putInt("state", STATE_FINISH);
        msg.setData(b);
        handler.sendMessage(msg);

	}
	
	// Reports a load error to the handler
	public void onReceivedError(WebView webView, int errorCode,  
	        String description, String failingUrl) {  
		Log.i(TAG,"onReceivedError="+errorCode);
		Message msg = handler.obtainMessage();
	    Bundle b = new Bundle();
        b.putInt("state", STATE_ERROR);
        msg.setData(b);
        handler.sendMessage(msg);
	}
	
	
	public boolean shouldOverrideUrlLoading(WebView webView, String url)
	{
		Log.i(TAG,"url="+url);
	    String strMap = "map";
	    
	    // Starts as true, so a null url is reported as handled and is not loaded.
	    boolean bReturn = true;
	    if (url != null)
	    {
	      // Only the prefix is checked, so "map:x" and "mapview" both open the map.
	      boolean isMap = url.startsWith(strMap);
	      if (isMap)
	      {
	        Intent intent = new Intent(this.activity,BaiduMapActivity.class);
	        activity.startActivity(intent);
	      }
	      else
	      {
	        // Other urls get the default decision.
	        bReturn = super.shouldOverrideUrlLoading(webView, url);
	      }
	    }
	    
	    return bReturn;
	}

}
