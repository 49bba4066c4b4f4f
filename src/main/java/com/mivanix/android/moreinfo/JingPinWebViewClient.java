package com.mivanix.android.moreinfo;

import android.os.Handler;

import com.mivanix.android.xiaotieshi.XiaoTieShiWebViewClient;

/**
 * Page loading states for JingPinDetailActivity (see XiaoTieShiWebViewClient).
 */
public class JingPinWebViewClient extends XiaoTieShiWebViewClient {

	public JingPinWebViewClient(Handler handler) {
		super(handler);
	}
}
