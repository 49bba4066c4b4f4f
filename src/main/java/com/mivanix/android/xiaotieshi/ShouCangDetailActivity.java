/*
 * Shows the page named by the intent extra "url" in a WebView, with JavaScript on and no cache.
 * XiaoTieShiWebViewClient is given loadPageHandler, which takes "state" values. STATE_START shows
 * the progress bar, STATE_FINISH shows the page, and STATE_ERROR shows the page area with a
 * bundled error page loaded in it. The back key steps back through the WebView history first and
 * closes the screen only when no history is left.
 */
package com.mivanix.android.xiaotieshi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.mivanix.android.barcode.R;

public class ShouCangDetailActivity extends Activity{
	private static final String TAG = "ShouCangDetailActivity";	

	private static final int STATE_FINISH = 1;

	private static final int STATE_ERROR = 0;

	private static final int STATE_START = 2;
	
	public static final int ENSURE_MYYAOPING_DIALOG = 1;
	
	private WebView shoucangDetailWebView;
	private ProgressBar progressBar;
	private Button back_btn;
	private String url;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shoucang_detail_result);

		// Both views must be found before getResult runs, because getResult and the handler use
		// them.
		progressBar = (ProgressBar) findViewById(R.id.waitting);
		shoucangDetailWebView = (WebView)findViewById(R.id.shoucangDetailWebView);
		
		url = getIntent().getStringExtra("url");
		Log.i(TAG, "url=" + url);
				
		getResult();
		
		back_btn =(Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new android.view.View.OnClickListener(){
			public void onClick(View v) {				
				ShouCangDetailActivity.this.finish();
			}	
		});
	}	
	
	private void getResult() {
		// The client holds this activity's handler, and the handler runs on the main thread, so it
		// may change view visibility directly.
		XiaoTieShiWebViewClient webViewClient = new XiaoTieShiWebViewClient(loadPageHandler);
		shoucangDetailWebView.setWebViewClient(webViewClient);
		shoucangDetailWebView.getSettings().setJavaScriptEnabled(true); 	
		// The first load skips the cache; onKeyDown switches this to LOAD_CACHE_ELSE_NETWORK for
		// pages reached through back.
		shoucangDetailWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		shoucangDetailWebView.requestFocus();
		shoucangDetailWebView.loadUrl(url);
	}
	
	private final Handler loadPageHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			int state = b.getInt("state");

			switch (state) {				
				// The page is hidden while loading, so only the progress bar is visible.
				case STATE_START:
					progressBar.setVisibility(View.VISIBLE);
					shoucangDetailWebView.setVisibility(View.GONE);
					
					break;

				case STATE_FINISH:
					progressBar.setVisibility(View.GONE);
					shoucangDetailWebView.setVisibility(View.VISIBLE);
					
					break;

				// The error page comes from the app's assets, so it can be shown without a
				// network.
				case STATE_ERROR:
					shoucangDetailWebView.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
					shoucangDetailWebView.loadUrl("file:///android_asset/html/neterror.html");
					break;

				default:
					break;
			}
		}
	};	

	/**
	 * Only the back key is handled here; every other key goes straight to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		if (keyCode == KeyEvent.KEYCODE_BACK) {     
			shoucangDetailWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            // When history exists, the key is consumed and the screen stays open.
            if (shoucangDetailWebView.canGoBack()) {    
            	shoucangDetailWebView.goBack();     
            	return true;
            } else {    
                 // Otherwise the screen is finished with a slide-out animation, and the event
                 // still falls through to super.onKeyDown.
                 finish();     
                 this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }    
	   }  
		
		return super.onKeyDown(keyCode, event);
    }      
}
