/*
 * Shows one tip page in a WebView and lets the user save or unsave it. The url and title come from
 * the launching intent. XiaoTieShiWebViewClient receives loadPageHandler and sends it load-state
 * messages, which switch between the progress bar and the page. On a finished load the handler
 * also starts SetXiaoTieShiCountThread. The two favourite buttons are mutually exclusive: one is
 * visible at a time, chosen by checkRecord and swapped after each successful add or delete. The
 * back key steps through the WebView history before closing the screen.
 */
package com.mivanix.android.xiaotieshi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.mivanix.android.barcode.R;

public class XiaoTieShiDetailActivity extends Activity {
	private Button btn_shoucang;
	
	private Button btn_quxiaoshoucang;
	
	private Button back_btn;
	
	private WebView xiaotieshiDetailWebView;

	private static final String TAG = "XiaoTieShiDetailActivity";
	
	public static final int ENSURE_MYYAOPING_DIALOG = 1;

	private XiaoTieShiManager xiaoTieShiManager;

	private ProgressBar progressBar;
	
	private String url;
	
	private String title;

	/**
	 * These values are read from the "state" int in each message's data bundle.
	 */
	private static final int STATE_FINISH = 1;

	private static final int STATE_START = 2;

	private static final int STATE_ERROR = 0;
	
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs on the UI
	 * thread and may touch views; it relies on the views assigned in onCreate.
	 */
	private final Handler loadPageHandler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			// A message with no "state" key reads as 0, which equals STATE_ERROR, so it shows the
			// error page.
			int state = msg.getData().getInt("state");
			switch (state)
			{
				case STATE_START:
					progressBar.setVisibility(ProgressBar.VISIBLE);
					xiaotieshiDetailWebView.setVisibility(WebView.GONE);
					break;
				case STATE_FINISH:
					progressBar.setVisibility(ProgressBar.GONE);
					xiaotieshiDetailWebView.setVisibility(WebView.VISIBLE);
					// Runs after every finished load and passes the intent's url, not the address
					// of whichever page just finished.
					new SetXiaoTieShiCountThread(XiaoTieShiDetailActivity.this, url).start();
					break;
				case STATE_ERROR:
					xiaotieshiDetailWebView.setVisibility(WebView.VISIBLE);
					progressBar.setVisibility(ProgressBar.GONE);
					// Replaces the failed page with a bundled local error page.
					xiaotieshiDetailWebView.loadUrl("file:///android_asset/html/neterror.html");
					break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiaotieshi_detail_result);
		
		btn_shoucang = (Button) findViewById(R.id.shoucang_btn);
		btn_quxiaoshoucang = (Button) findViewById(R.id.quxiaoshoucang_btn);
		progressBar = (ProgressBar) findViewById(R.id.waitting);
		xiaotieshiDetailWebView = (WebView) findViewById(R.id.xiaotieshiDetailWebView);
		
		xiaoTieShiManager = new XiaoTieShiManager(this);

		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		url = intent.getStringExtra("url");
		
		Log.i(TAG,"title="+title);
		Log.i(TAG,"url="+url);
		
		// checkRecord also answers true when its query fails, so in that case the cancel button is
		// shown.
		if(xiaoTieShiManager.checkRecord(url))
		{
			btn_quxiaoshoucang.setVisibility(Button.VISIBLE);
			btn_shoucang.setVisibility(Button.GONE);
		}else
		{
			btn_quxiaoshoucang.setVisibility(Button.GONE);
			btn_shoucang.setVisibility(Button.VISIBLE);
		}
		
		getResult();
		
		btn_shoucang.setOnClickListener(new View.OnClickListener() 
		{			
			public void onClick(View v) 
			{
				//收藏小贴士
				if(xiaoTieShiManager.addRecord(title, url))
				{
					Toast.makeText(XiaoTieShiDetailActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();					
					btn_quxiaoshoucang.setVisibility(Button.VISIBLE);
					btn_shoucang.setVisibility(Button.GONE);
				}
			}
		});
		btn_quxiaoshoucang.setOnClickListener(new View.OnClickListener() 
		{			
			public void onClick(View v) 
			{
				//取消收藏
				if(xiaoTieShiManager.deleteRecord(url)){
					Toast.makeText(XiaoTieShiDetailActivity.this, "成功取消", Toast.LENGTH_SHORT).show();	
					btn_quxiaoshoucang.setVisibility(Button.GONE);
					btn_shoucang.setVisibility(Button.VISIBLE);
				}
			}
		});
		
		// 返回按钮
		back_btn = (Button) findViewById(R.id.back_btn);

		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishes without the slide animation that the back key uses.
				finish();
			}
		});
		
	}
	/**
	 * The client is attached before loadUrl so that events from the first load reach
	 * loadPageHandler; this first load bypasses the cache.
	 */
	private void getResult()
	{	
		//利用WebView 浏览小帖士详细信息
		WebViewClient webViewClient = new XiaoTieShiWebViewClient(loadPageHandler);
		xiaotieshiDetailWebView.setWebViewClient(webViewClient);
		xiaotieshiDetailWebView.getSettings().setJavaScriptEnabled(true);
		xiaotieshiDetailWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		xiaotieshiDetailWebView.requestFocus();
		xiaotieshiDetailWebView.loadUrl(url);
	}

	/* 触发返回键 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The cache mode is switched before going back, so history pages may come from the
			// cache; the mode stays switched for any later loads too.
			xiaotieshiDetailWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			if(xiaotieshiDetailWebView.canGoBack()){
				xiaotieshiDetailWebView.goBack();
				// Returning true consumes the key, so the screen stays open while there is history
				// to go back to.
				return true;
			}else{
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}			
		}
		return super.onKeyDown(keyCode, event);
	}
}
