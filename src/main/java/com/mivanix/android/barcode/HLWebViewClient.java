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
	
	private static final int STATE_ERROR = 0;
    private static final int STATE_FINISH = 1;
    
    public static final int ENSURE_MYYAOPING_DIALOG = 1; 
    public HLWebViewClient(Activity activity, Handler handler) {		
		this.activity = activity;
		this.handler = handler;
	}
	
	@Override
	public void onPageFinished(WebView paramWebView, String paramString) 
	{
	    int i = paramString.indexOf("drugsNew.jsp");
	    Log.i(TAG,"onPageFinished="+paramString);
	    // Result pages hand their HTML to the JavaScript bridge
	    if((i > 0) || (paramString.indexOf("tiaomaxinxi.jsp") > 0) 
	    		|| (paramString.indexOf("ShowResult") > 0)) {
	        paramWebView.loadUrl("javascript:window.HTMLOUT.showHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
	        Log.i(TAG,"onPageFinished");
	    }
	    super.onPageFinished(paramWebView, paramString);
	    
	    Message msg = handler.obtainMessage();
	    Bundle b = new Bundle();
        b.putInt("state", STATE_FINISH);
        msg.setData(b);
        handler.sendMessage(msg);

	}
	
	// Reports a load error to the handler
	public void onReceivedError(WebView paramWebView, int errorCode,  
	        String description, String failingUrl) {  
		Log.i(TAG,"onReceivedError="+errorCode);
		Message msg = handler.obtainMessage();
	    Bundle b = new Bundle();
        b.putInt("state", STATE_ERROR);
        msg.setData(b);
        handler.sendMessage(msg);
	}
	
	
	public boolean shouldOverrideUrlLoading(WebView webView, String paramString)
	{
		Log.i(TAG,"paramString="+paramString);
	    String strMap = "map";
	    
	    boolean bReturn = true;
	    if (paramString != null)
	    {
	      boolean isMap = paramString.startsWith(strMap);
	      if (isMap)
	      {
	        Intent intent = new Intent(this.activity,BaiduMapActivity.class);
	        activity.startActivity(intent);
	      }
	      else
	      {
	        bReturn = super.shouldOverrideUrlLoading(webView, paramString);
	      }
	    }
	    
	    return bReturn;
	}

}
