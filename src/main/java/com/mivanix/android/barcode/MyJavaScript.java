/*
 * Parses an HTML page string, writes the extracted values into static fields of
 * `ScanResultActivity`, and reports to the handler with a "state" int. A page containing
 * "errorflag" sends state 3 and nothing is parsed. Otherwise, when `jianguanmaFlag` is set, it
 * reads the production and validity dates from hidden inputs; it always reads the product name and
 * maker from div elements, then sends state 4. These state values must match what the receiving
 * handler switches on.
 */
package com.mivanix.android.barcode;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * 该类用于在javascript中调用到本地 函数的封装
 */
class MyJavaScript {

	Handler handler;
	ScanResultActivity activity;
	
	private static final String TAG = "HLWebViewClient";
	private static final int NO_CODE = 3;
    private static final int SUCESS_QUERY = 4;

	public MyJavaScript(ScanResultActivity activity,Handler handler) {
		this.handler = handler;
		this.activity = activity;
	}

	/**
	 * 
	 * @param html
	 *            :得到页面的html的内容
	 */
	public void showHTML(String html) {
		Log.i(TAG, "html=" + html);
		// The raw page is stored on the activity before branching, so it is kept even for the
		// error page.
		activity.htmlContent = html;
		if(html.indexOf("errorflag")!=-1){
	    		Message msg = handler.obtainMessage();  
	    		Bundle bundle = new Bundle();
	    		bundle.putInt("state", NO_CODE);
	            msg.setData(bundle);
	            handler.sendMessage(msg);
		}else{
			String shengchanriqi = "";
			String youxiaoqizhi = "";
			String yaomingmingchen = "";
			String changjia = "";			
			//获取生产日期
			if(ScanResultActivity.jianguanmaFlag){	
			// Keeps the last 8 characters before the closing quote of the hidden input. For
			// example, value="12345678" gives "12345678". This only runs when jianguanmaFlag is
			// set; without the hidden input the date stays empty.
			int begin=html.indexOf("<input type=\"hidden\" id=\"shengchanriqi\" value=\"");
			int end=html.indexOf("\">", begin);
			if(begin>0&&end>0){
				String hiddenInput = html.substring(begin,end);
				shengchanriqi = hiddenInput.substring(hiddenInput.length()-8);
			}
				Log.i(TAG, "shengchanriqi="+shengchanriqi);
				ScanResultActivity.myyaoshengchanriqi = shengchanriqi;
			}

			//获取有效期
			if(ScanResultActivity.jianguanmaFlag){	
				// Same extraction as the production date: the last 8 characters before the closing
				// quote of the `youxiaoqi` hidden input.
				int begin=html.indexOf("<input type=\"hidden\" id=\"youxiaoqi\" value=\"");
				int end=html.indexOf("\">", begin);
				if(begin>0&&end>0){
					String hiddenInput = html.substring(begin,end);
					youxiaoqizhi = hiddenInput.substring(hiddenInput.length()-8);
				}
				Log.i(TAG, "youxiaoqizhi="+youxiaoqizhi);
				ScanResultActivity.myyaoyouxiaoqizhi = youxiaoqizhi;
			}

			//获取药品名字
			int begin=html.indexOf("<div id=\"chanpinmingcheng\">");
			// Searching from `begin` finds the first closing div after this tag, not an earlier
			// one in the page.
			int end=html.indexOf("</div>", begin);
			if(begin>0&&end>0){
				// 27 is the length of `<div id="chanpinmingcheng">`, so the text starts right
				// after the tag; for example `<div id="chanpinmingcheng">X</div>` gives "X".
				yaomingmingchen = html.substring(begin+27,end);
			}
			Log.i(TAG, "yaomingmingchen="+yaomingmingchen);
			ScanResultActivity.myyaopinmingcheng = yaomingmingchen;
			//获取药品厂家
			begin=html.indexOf("<div id=\"shengchanqiye\">");
			end=html.indexOf("</div>", begin);
			if(begin>0&&end>0){
				// 24 is the length of `<div id="shengchanqiye">`, skipping the tag the same way.
				changjia = html.substring(begin+24,end);
			}
			Log.i(TAG, "changjia="+changjia);
			ScanResultActivity.myyaochangjia = changjia;
			//通知查询成功
    		Message msg = handler.obtainMessage();  
    		// State 4 is sent only after all the static fields are set, so the receiver reads them
    		// already filled in.
    		Bundle bundle = new Bundle();
    		bundle.putInt("state", SUCESS_QUERY);
            msg.setData(bundle);
            handler.sendMessage(msg);			
		}
	}

}
