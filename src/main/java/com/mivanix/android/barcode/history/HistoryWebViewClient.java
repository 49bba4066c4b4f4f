package com.mivanix.android.barcode.history;

import android.os.Handler;

import com.mivanix.android.xiaotieshi.XiaoTieShiWebViewClient;

/**
 * Page loading states for HistoryResultActivity (see XiaoTieShiWebViewClient).
 */
public class HistoryWebViewClient extends XiaoTieShiWebViewClient {

	public HistoryWebViewClient(Handler handler) {
		super(handler);
	}
}
