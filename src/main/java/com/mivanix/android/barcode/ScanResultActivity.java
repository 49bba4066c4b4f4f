/*
 * Shows the result of a scanned or typed code by loading a server page into a WebView, then turns
 * reports about that load into view changes and history records. onCreate wires the views and
 * calls getResult. getResult picks a query URL from the intent's "format" and "contents" extras,
 * signs it with an MD5 digest and loads it. The web view client and the "HTMLOUT" JavaScript
 * interface both receive loadPageHandler and report through it. A successful EAN_13 or CODE_128
 * query is stored through HistoryManager, and the add-item button passes the static item fields
 * and jianguanmaFlag on to MyYaoXiangAddItemActivity.
 */
package com.mivanix.android.barcode;

import android.app.Activity;
import android.content.Intent;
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

import com.mivanix.android.barcode.history.HistoryManager;
import com.mivanix.android.barcode.myyaoxiang.MyYaoXiangAddItemActivity;

import java.net.URLEncoder;

public class ScanResultActivity extends Activity {

	private static final String TAG = "ScanResultActivity";
	
	/**
	 * Values of the "state" int carried by messages to loadPageHandler. STATE_ERROR, STATE_FINISH,
	 * STATE_START, NO_CODE and SUCESS_QUERY share one numbering from 0 to 4, so each must stay
	 * distinct.
	 */
	private static final int STATE_ERROR = 0;

	private static final int STATE_FINISH = 1;

	private static final int STATE_START = 2;
	
	public static final int ENSURE_MYYAOPING_DIALOG = 1;
	
	private static final int NO_CODE = 3;
	
	private static final int SUCESS_QUERY = 4;
	
	/**
	 * Appended as the "gain" field to the string that getSign and getSignQuery hash; only the
	 * resulting digest, keyString, goes into the URL.
	 */
	private String keyCode = "YOUR_SIGN_KEY";
	
	/**
	 * Digest from the last getSign or getSignQuery call, sent as the keyString URL parameter; it
	 * stays empty until one of them runs.
	 */
	private String keyString = "";
	
	private Button back_btn;
	
	private WebView startWebView;
	
	private ProgressBar progressBar;
	
	/**
	 * Item details read when opening MyYaoXiangAddItemActivity; myyaopinmingcheng is also the name
	 * stored with each history entry. Because they are static and nothing in this class resets
	 * them, they keep the previous query's values until overwritten.
	 */
	public static String myyaoshengchanriqi = "";
	
	public static String myyaoyouxiaoqizhi = "";
	
	public static String myyaopinmingcheng = "";
	
	public static String myyaotiaoma = "";
	
	public static String myyaojianguanma = "";
	
	public static String myyaochangjia = "";
	
	public static boolean nocodeinfo = false;
	
	/**
	 * True when the queried code is 20 characters after trimming (typed input, or a CODE_128
	 * scan). It is set by getResult and passed to MyYaoXiangAddItemActivity.
	 */
	public static boolean jianguanmaFlag = true;
	
	private TextView query_title;
	
	/**
	 * Intent extra: "userinput", "titleinput" or a scanner format name such as "EAN_13". It must
	 * be non-null because it is dereferenced directly. SUCESS_QUERY rewrites it for typed input.
	 */
	private String format;
	
	private String contents;
	
	/**
	 * Stored with the history entry on SUCESS_QUERY; nothing in this class assigns it, so it is
	 * null unless set from outside.
	 */
	public String htmlContent;
	
	private int MaxItems;
	
	private HistoryManager historyManager;
	
	private Button btn_myyaopin;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_result);
        
        btn_myyaopin= (Button)findViewById(R.id.myyaopin_btn);  
        progressBar=(ProgressBar)findViewById(R.id.waitting);
        startWebView=(WebView)findViewById(R.id.mainResultWebView);
        
        query_title=(TextView)findViewById(R.id.result_title);
        
        // Must run before the format check below, because getResult is where format is read from
        // the intent; it also starts the page load.
        getResult();
        
        SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(this);
        // The preference is held as a string with default "50" and parsed, so a non-numeric value
        // would throw NumberFormatException here.
        String maxItems=prefs.getString("preferences_history_counts","50");
        MaxItems=Integer.parseInt(maxItems);
        Log.i(TAG,"MaxItems="+MaxItems);
        
        historyManager=new HistoryManager(ScanResultActivity.this);
        // The limit is applied before this result's entry can be added on SUCESS_QUERY.
        historyManager.trimHistory(MaxItems);
        
        btn_myyaopin.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) {
				goMyYaoXiangActivity();
			}
        });
        
        // Title searches hide the add-item button from the start; for other formats it is hidden
        // only if a NO_CODE message arrives.
        if(format.equals("titleinput"))
        {
        	btn_myyaopin.setVisibility(View.INVISIBLE);
        }
        
        back_btn=(Button)findViewById(R.id.back_btn);
        // Steps back through pages followed inside the WebView, and closes the activity with a
        // slide-right animation only when there is no earlier page.
        back_btn.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) {
				startWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
				startWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
				if (startWebView.canGoBack()) {
					startWebView.goBack(); // goBack()表示返回WebView的上一页面
				}
				else{
					ScanResultActivity.this.finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			}
        	
        });
    }
	
	private void getResult()
	{
        // The client and the JavaScript bridge share loadPageHandler, so every load state arrives
        // in its single switch.
        HLWebViewClient wc_Home=new HLWebViewClient(this,this.loadPageHandler);
		startWebView.setWebViewClient(wc_Home);
		WebSettings webSettings=startWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        startWebView.requestFocus();
		// Exposes MyJavaScript to page scripts under the name HTMLOUT; it depends on JavaScript
		// being enabled just above.
		startWebView.addJavascriptInterface(new MyJavaScript(this,this.loadPageHandler), "HTMLOUT");
		format=getIntent().getStringExtra("format");
        contents=getIntent().getStringExtra("contents");
        Log.i(TAG, "format="+format);
        Log.i(TAG, "contents="+contents);
        if(format.equals("userinput"))
        {
        	query_title.setText(getResources().getString(R.string.scanresult));
        	// A 20-character code sets jianguanmaFlag, while a 13-digit EAN clears it.
        	if(contents.trim().length()==20)
	        {
	        	jianguanmaFlag=true;
	        }
	        else
	        {
	        	jianguanmaFlag=false;    	
	        }
            // Must come before the URL is built, because the URL reads keyString.
            getSign();
            String urlstr=getResources().getString(R.string.remote_queryCode_URL);
             // StartActivity.address may be null; the address parameter is added only when it is
             // set.
             if(StartActivity.address!=null)
             {
            	 startWebView.loadUrl(urlstr+"&address=" + URLEncoder.encode(StartActivity.address) + "&format=" + format + "&code=" + URLEncoder.encode(contents)+"&imei="+StartActivity.imei+"&keyString="+keyString);
            	 Log.i(TAG, urlstr+"&address=" + URLEncoder.encode(StartActivity.address)+ "&format=" + format + "&code=" + contents+"&imei="+StartActivity.imei+"&keyString="+keyString);
             }
             else
             {
            	 startWebView.loadUrl(urlstr+"&code=" + URLEncoder.encode(contents)+"&imei="+StartActivity.imei+"&keyString="+keyString);
            	 Log.i(TAG, urlstr+"&code=" + contents+"&imei="+StartActivity.imei+"&keyString="+keyString);
             }
         }
        else if(format.equals("titleinput"))
        {
        	query_title.setText(getResources().getString(R.string.scanresult));
        	// Title searches sign only imei and gain, so the query text is not covered by the
        	// signature.
        	getSignQuery();
        	String title_cata=getIntent().getStringExtra("title_cata");
        	// This local variable shadows the field and holds the same extra's value.
        	String contents=getIntent().getStringExtra("contents");
            String urlstr=getResources().getString(R.string.remote_queryText_URL);
         	// Any exception here is only logged; no state message is posted, so the progress views
         	// change only if the client reports.
         	try {
				if(StartActivity.address!=null)
				 {
					 Log.i(TAG, urlstr+"address=" + URLEncoder.encode(StartActivity.address) + "&type=android&title_cata="+title_cata+"&code=" + contents+"&imei="+StartActivity.imei+"&keyString="+keyString);
					 startWebView.loadUrl(urlstr+"address=" + URLEncoder.encode(StartActivity.address) + "&type=android&title_cata="+title_cata+"&code=" + URLEncoder.encode(contents)+"&imei="+StartActivity.imei+"&keyString="+keyString);
				 }
				 else
				 {
					 startWebView.loadUrl(urlstr+"type=android&title_cata="+title_cata+"&code=" + URLEncoder.encode(contents)+"&imei="+StartActivity.imei+"&keyString="+keyString);
				 }
			} catch (Exception e) {
				Log.i(TAG, e.toString());
			}

         }
        else
        {
		     // Only a CODE_128 of 20 characters gets the code128 title and jianguanmaFlag true.
		     // Every other scan, such as a 13-digit EAN_13, gets the ean13 title and false.
		     if(format.equals("CODE_128")&&contents.trim().length()==20)
		     {
		         query_title.setText(getResources().getString(R.string.code128_result));  
 	        	 jianguanmaFlag=true;

		     }
		     else
		     {
		         query_title.setText(getResources().getString(R.string.ean13_result)); 
		         jianguanmaFlag=false;
		     }
            getSign();
            String urlstr=getResources().getString(R.string.remote_queryCode_URL);
             if(StartActivity.address!=null)
             {
             	startWebView.loadUrl(urlstr+"&address=" + URLEncoder.encode(StartActivity.address) + "&format=" + format + "&code=" + contents+"&imei="+StartActivity.imei+"&keyString="+keyString);
             	Log.i(TAG, urlstr+"&address=" + URLEncoder.encode(StartActivity.address) + "&format=" + format + "&code=" + contents+"&imei="+StartActivity.imei+"&keyString="+keyString);
             }
	         else
	         {
	         	startWebView.loadUrl(urlstr+"&format=" + format + "&code=" + contents+"&imei="+StartActivity.imei+"&keyString="+keyString);
	         	Log.i(TAG, urlstr+"&format=" + format + "&code=" + contents+"&imei="+StartActivity.imei+"&keyString="+keyString);
	         }
        }        
	}
	
	/**
	 * Copies the static item fields and jianguanmaFlag into extras and opens the add-item screen
	 * with a slide-left animation.
	 */
	private void goMyYaoXiangActivity(){
		Intent MyYaoXiangIntent=new Intent(ScanResultActivity.this,MyYaoXiangAddItemActivity.class);
		MyYaoXiangIntent.putExtra("jianguanmaFlag", jianguanmaFlag);
		MyYaoXiangIntent.putExtra("shengchanriqi", myyaoshengchanriqi);
		MyYaoXiangIntent.putExtra("youxiaoqizhi", myyaoyouxiaoqizhi);
		MyYaoXiangIntent.putExtra("mingcheng", myyaopinmingcheng);
		MyYaoXiangIntent.putExtra("changjia", myyaochangjia);
		startActivity(MyYaoXiangIntent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);		
	}
	
	/**
	 * Opens StartActivity with a slide-left animation and finishes this activity.
	 */
	private void GoMain()
	{
		Intent newIntent=new Intent();
		newIntent.setClass(ScanResultActivity.this, StartActivity.class);
		ScanResultActivity.this.startActivity(newIntent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView history first and returns true to consume the key. When there is
		// no history, the activity finishes and the event still goes to super.
		if (keyCode == KeyEvent.KEYCODE_BACK )
		{
			startWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			startWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			if (startWebView.canGoBack()) {
				startWebView.goBack(); // goBack()表示返回WebView的上一页面
				return true;
			}
			else{
				ScanResultActivity.this.finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}

	
	/**
	 * Created during field initialisation on the activity's thread, so its messages run there and
	 * may touch views. STATE_START hides the page behind the progress bar, while STATE_FINISH and
	 * SUCESS_QUERY swap them back. STATE_ERROR also loads the bundled neterror.html.
	 */
	private final Handler loadPageHandler = new Handler() {	
		@Override
		public void handleMessage(Message msg) {
			// A message with no "state" entry reads 0, which is STATE_ERROR.
			int state = msg.getData().getInt("state");
			switch (state) {
			case STATE_FINISH:
				progressBar.setVisibility(View.GONE);
				startWebView.setVisibility(View.VISIBLE);
				break;
			case STATE_ERROR:
		    	startWebView.setVisibility(View.VISIBLE);
		    	progressBar.setVisibility(View.GONE);
                startWebView.loadUrl("file:///android_asset/html/neterror.html");
                break;
			case STATE_START:
				progressBar.setVisibility(View.VISIBLE);
				startWebView.setVisibility(View.GONE);
				break;
			case NO_CODE:
				btn_myyaopin.setVisibility(View.INVISIBLE);
				break;
			case SUCESS_QUERY:
				// Typed input has no scanner format, so one is inferred from length: 13 characters
				// after trimming gives EAN_13, and anything else, such as 20, gives CODE_128.
				// Typed codes therefore always reach history, while titleinput never does.
				if(format.equals("userinput"))
				{
					if(contents.trim().length()==13)
			        {
			        	format="EAN_13";
			        }
			        else
			        {
			         	format="CODE_128";
			        }
				}
				if(format.equals("EAN_13")||format.equals("CODE_128"))
				{
					Log.i(TAG,"myyaopinmingcheng="+myyaopinmingcheng);
        			historyManager.addHistoryItem(format,contents,myyaopinmingcheng,htmlContent);
				}
				progressBar.setVisibility(View.GONE);
				startWebView.setVisibility(View.VISIBLE);
				break;
            }
		}
	};
	
	/**
	 * Hashes "code=<contents>&imei=<imei>&gain=<keyCode>" into keyString, for example
	 * "code=6901234567892&imei=...". contents must already be read from the intent.
	 */
	private void getSign() {

		String str = "code="+contents+"&imei="+StartActivity.imei+"&gain="+keyCode;

		MD5 md5 = new MD5();

		keyString = md5.getMD5ofStr(str); 

		Log.i(TAG, "Encriped string is: " +keyString );
	}
	
	/**
	 * Same as getSign but without the code field: "imei=<imei>&gain=<keyCode>".
	 */
	private void getSignQuery() {

		String str = "imei="+StartActivity.imei+"&gain="+keyCode;

		MD5 md5 = new MD5();

		keyString = md5.getMD5ofStr(str); 

		Log.i(TAG, "Encriped string is: " +keyString );
	}

}
