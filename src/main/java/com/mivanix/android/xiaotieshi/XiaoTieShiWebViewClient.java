/*
 * Each WebView load event is forwarded to the Handler given at construction as one Message whose
 * data Bundle holds a single int under the key "state". The receiver can tell start, finish and
 * error apart only by reading that Bundle entry. One client instance is tied to one handler for
 * its whole life.
 */
package com.mivanix.android.xiaotieshi;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Reports a page's loading to the handler as a "state" message: 2 started, 1 finished, 0 error.
 * The tip, favourite, recommended app and history pages all use it.
 */
public class XiaoTieShiWebViewClient extends WebViewClient {
	private static final String TAG = "XiaoTieShiWebViewClient";
	/**
	 * Must be non-null, because sendState dereferences it on every page event.
	 */
	private Handler handler;

	private static final int STATE_ERROR = 0;
	private static final int STATE_FINISH = 1;
	private static final int STATE_START = 2;

	public XiaoTieShiWebViewClient(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		Log.i(TAG, "onPageStarted=" + url);
		super.onPageStarted(view, url, favicon);
		sendState(STATE_START);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		Log.i(TAG, "onPageFinished=" + url);
		super.onPageFinished(view, url);
		sendState(STATE_FINISH);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		Log.i(TAG, "onReceivedError=" + errorCode);
		// This callback only reports the error; the WebView's own error handling is left to the
		// view.
		sendState(STATE_ERROR);
	}

	private void sendState(int state) {
		// obtainMessage takes a pooled message already targeted at this handler, with its what
		// field left at 0, so receivers must read the Bundle rather than msg.what.
		Message msg = handler.obtainMessage();
		Bundle b = new Bundle();
		b.putInt("state", state);
		msg.setData(b);
		handler.sendMessage(msg);
	}
}
