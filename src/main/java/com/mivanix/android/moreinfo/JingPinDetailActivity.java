/*
 * Shows one recommended item in a WebView, using the "url" and "title" extras that
 * JingPinTuiJianListActivity passes. A JingPinWebViewClient receives loadPageHandler, and the
 * handler switches between the progress bar and the WebView according to the "state" value in each
 * message. On an error state it loads a bundled error page. The back key steps through the
 * WebView's history before it leaves the screen.
 */
package com.mivanix.android.moreinfo;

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

/**
 * 
 * 
 *显示精品详情
 * 
 */
public class JingPinDetailActivity extends Activity {

	private String url;
	
	private String title;
	
	private ProgressBar progressBar;

	private WebView jingpinDetailWebView;
	
	private Button back_btn;
	
	private static final String TAG = "JingPinDetailActivity";

	/**
	 * Values read from the "state" key; 0 and 1 match the codes GetJingPinThread uses.
	 */
	private static final int STATE_ERROR 		= 0;
    private static final int STATE_FINISH 		= 1;
    private static final int STATE_START 		= 2;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jingpin_detail_result);
        
        progressBar = (ProgressBar) findViewById(R.id.waitting);
		jingpinDetailWebView = (WebView)findViewById(R.id.jingpinDetailWebView);
		
		// title is only logged; the page itself comes from url alone.
		title = this.getIntent().getStringExtra("title");
        url = this.getIntent().getStringExtra("url");
        Log.i(TAG,"title="+title);
        Log.i(TAG,"url="+url); 
        
        getResult();
        
        back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				JingPinDetailActivity.this.finish();
			}
		});
		
        
    }
    
    private void getResult(){
		JingPinWebViewClient wvc = new JingPinWebViewClient(loadPageHandler);
		jingpinDetailWebView.setWebViewClient(wvc);
		jingpinDetailWebView.getSettings().setJavaScriptEnabled(true);
		// Uses a cached copy whenever one exists, even a stale one, and goes to the network only
		// when nothing is cached.
		jingpinDetailWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		jingpinDetailWebView.requestFocus(); 
		
		jingpinDetailWebView.loadUrl(url);
	}
	
	
	private final Handler loadPageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			Bundle b = msg.getData();  
			int state = b.getInt("state"); 
			
			// Any other state value is ignored and leaves the views as they are.
			switch (state) {
			
			case STATE_START:
				progressBar.setVisibility(View.VISIBLE);
				jingpinDetailWebView.setVisibility(View.GONE);
				break;
				
			case STATE_FINISH:
				progressBar.setVisibility(View.GONE);
				jingpinDetailWebView.setVisibility(View.VISIBLE);
				break;
				
			case STATE_ERROR:
				// The WebView is made visible again so that the bundled error page, which replaces
				// the failed page, can be seen.
				jingpinDetailWebView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				jingpinDetailWebView
				.loadUrl("file:///android_asset/html/neterror.html");
			
				break;
			}
		}
	};
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With history, it goes back one page and consumes the key. Without history, it
			// finishes with the slide-right animation.
			jingpinDetailWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			if (jingpinDetailWebView.canGoBack() == true) {
				jingpinDetailWebView.goBack();
				return true;
			}
			this.finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
}
