/*
 * Fetches the list of tips on a background thread and shows it once the fetch reports completion.
 * GetXiaoTieShiMoreThread is given getXiaoTieShiMoreHandler. When the handler sees STATE_FINISH,
 * it makes the list visible, binds an adapter over the static xiaotieshimore_items, and adds a
 * click listener. That listener opens XiaoTieShiDetailActivity with the row's title and url. Back
 * navigation finishes the screen with a right-slide animation.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.mivanix.android.barcode.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class XiaoTieShiMoreListActivity extends Activity 
{
	private static final String TAG = "XiaoTieShiMoreListActivity";
	
	/**
	 * The only state the handler acts on; any other value is ignored and nothing is bound.
	 */
	private static final int STATE_FINISH = 1;
	
	private ListView xiaotieshimore_list;
	
	private Button back_btn;
	
	/**
	 * Static, so every instance shares one list; each onCreate replaces it with a new empty list.
	 */
	public static List<Map<String, Object>> xiaotieshimore_items;
	
	private XiaoTieShiItemAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.xiaotieshimore_list);
		
		xiaotieshimore_list = (ListView) findViewById(R.id.xiaotieshimore_list);
		// Created before the thread starts, so the list exists when the background work runs.
		xiaotieshimore_items = new ArrayList<Map<String,Object>>();
		
		// The handler field is initialised when the object is constructed, so it is non-null by
		// the time onCreate passes it here.
		new GetXiaoTieShiMoreThread(XiaoTieShiMoreListActivity.this, getXiaoTieShiMoreHandler).start();
		
		// 返回按钮
		back_btn = (Button) findViewById(R.id.back_btn);

		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backMain();
			}

		});	
	}
	
	private void backMain() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	/**
	 * Built on the main thread, so its callbacks run on the UI thread, where changing the ListView
	 * is allowed.
	 */
	private final Handler getXiaoTieShiMoreHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			Log.i(TAG, "getXiaoTieShiMoreHandler()");
			
			// A missing "state" key reads as 0, which matches no case.
			int state = msg.getData().getInt("state");
			switch(state)
			{
				case STATE_FINISH:
					xiaotieshimore_list.setVisibility(ListView.VISIBLE);
					
					adapter  = new XiaoTieShiItemAdapter(XiaoTieShiMoreListActivity.this, xiaotieshimore_items);

					xiaotieshimore_list.setAdapter(adapter);//绑定数据

					//小贴士条目的点击事件
					xiaotieshimore_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
						@Override
						public void onItemClick(AdapterView<?> arg0, View view,
								int position, long id) 
						{
							Log.i(TAG,"URL="+xiaotieshimore_items.get(position).get("url"));
							Log.i(TAG,"title="+xiaotieshimore_items.get(position).get("title"));
							goXiaoTieShiDetail(position);
						}
					});
					break;
			}
		}
	};
	/**
	 * Unlike leaving the screen, opening the detail screen uses no custom transition.
	 */
	private void goXiaoTieShiDetail(int position)
	{
		Intent intent = new Intent(XiaoTieShiMoreListActivity.this,XiaoTieShiDetailActivity.class);
		intent.putExtra("title", (String)xiaotieshimore_items.get(position).get("title"));
		intent.putExtra("url", (String)xiaotieshimore_items.get(position).get("url"));
		startActivity(intent);
	}

	/* 触发返回键 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Performs the same steps as backMain.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

		}
		return super.onKeyDown(keyCode, event);
	}
}
