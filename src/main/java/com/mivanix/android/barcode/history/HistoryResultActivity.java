/*
 * Displays the saved page content of one history entry in a WebView. onCreate reads format,
 * barcode_content and html_content from the launching intent, picks a title and loads the HTML
 * directly. It then trims stored history to the size set in preferences. loadPageHandler, handed
 * to the page's WebViewClient, switches between the progress bar and the page according to a state
 * code in each message.
 */
package com.mivanix.android.barcode.history;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivanix.android.barcode.R;

public class HistoryResultActivity extends Activity {
	private static final int STATE_ERROR = 0;
	private static final int STATE_START = 2;
	private static final int STATE_FINISH = 1;
	private static final String TAG = "HistoryResultActivity";

	private ProgressBar progressBar;
	private WebView startWebView;
	private Button back_btn;
	private TextView query_title;
	public String html_content;
	private HistoryManager historyManager;
	private int MaxItems;
	private String format;
	private String barcode_content;
	/**
	 * WebView的加载状态显示
	 */
	private final Handler loadPageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Expects a Bundle holding an int "state"; a message without it reads as 0, which is
			// STATE_ERROR.
			Bundle bundle = msg.getData();
			int state = bundle.getInt("state");
			switch (state) {
			case STATE_START:// 正在加载
				progressBar.setVisibility(View.VISIBLE);
				startWebView.setVisibility(View.GONE);
				break;
			case STATE_FINISH:// 加载结束
				progressBar.setVisibility(View.GONE);
				startWebView.setVisibility(View.VISIBLE);
				break;
			case STATE_ERROR: {// 加载出错
				startWebView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				// On error the page is replaced with a page bundled in the app's assets.
				startWebView
						.loadUrl("file:///android_asset/html/neterror.html");
				break;
			}
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_result);

		progressBar = (ProgressBar) findViewById(R.id.waitting);
		startWebView = (WebView) findViewById(R.id.mainResultWebView);
		query_title=(TextView)findViewById(R.id.result_title);
		getResult();

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The preference is stored as a string and parsed here; a non-numeric value makes parseInt
		// throw, so creation fails.
		MaxItems=Integer.parseInt(sharedPrefs.getString("preferences_history_counts", "50"));
		Log.i(TAG, "MaxItems="+MaxItems);
		historyManager=new HistoryManager(this);
		// Trimming runs each time an entry is opened, so a lowered preference takes effect on the
		// next view.
		historyManager.trimHistory(MaxItems);
		

		back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Needs progressBar, startWebView and query_title already looked up, since it configures the
	 * view and sets the title.
	 */
	private void getResult() {
		// 设置webViewClient，监听页面加载状态
		HistoryWebViewClient webViewClient = new HistoryWebViewClient(loadPageHandler);
		startWebView.setWebViewClient(webViewClient);

		startWebView.getSettings().setJavaScriptEnabled(true);
		startWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		startWebView.requestFocus();

		format = getIntent().getStringExtra("format");
		barcode_content = getIntent().getStringExtra("barcode_content");
		html_content = getIntent().getStringExtra("html_content");
		Log.i(TAG, "format="+format);
		Log.i(TAG, "contents="+barcode_content);
		Log.i(TAG, "htmlContent="+html_content);
		
		// Only a CODE_128 value exactly 20 characters long after trimming gets the code128 title;
		// every other case, including other formats, gets the ean13 title.
		if(format.equals("CODE_128")&&barcode_content.trim().length()==20){
			query_title.setText(getResources().getString(R.string.code128_result));
		}else{
			query_title.setText(getResources().getString(R.string.ean13_result));
		}
		startWebView.getSettings().setDefaultTextEncodingName("utf-8");
        // The page comes from the stored string, not from a URL.
        startWebView.loadData(html_content,"text/html","utf-8");
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first steps through the WebView's own history and consumes the key. Only when
			// there is no history left does the activity finish, with the push_right animations.
			WebSettings webSettings = startWebView.getSettings();
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			// 网页回退
			if (startWebView.canGoBack()) {
				startWebView.goBack();
				return true;
			}
			this.finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
}
