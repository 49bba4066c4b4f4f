/*
 * Shows the saved tips as a list and opens the detail screen for a tapped row. XiaoTieShiManager
 * loads the rows as maps keyed "title" and "url", and the same list object backs both the adapter
 * and the click handlers. The edit button flips the public editFlag and asks the adapter to
 * redraw. The back button and the back key both finish the screen with a right-slide animation.
 * refreshList re-reads the store and swaps in a new adapter.
 */
package com.mivanix.android.xiaotieshi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.mivanix.android.barcode.R;

import java.util.List;
import java.util.Map;

public class ShouCangListActivity extends Activity {
	private static final String TAG = "ShouCangListActivity";

	private ListView shoucang_list;
	
	/**
	 * Rows arrive newest first, because getAllRecords orders by timestamp descending; a click
	 * position indexes this list, so it must stay the same list the adapter was built from.
	 */
	private List<Map<String, Object>> shoucang_items;
	
	/**
	 * Starts false, so the screen opens out of edit mode; each edit-button press inverts it.
	 */
	public boolean editFlag = false;

	private Button edit_btn;
	
	private Button back_btn;
	
	private XiaoTieShiManager xiaotieshiManager;
	
	private ShouCangItemAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.shoucang_list);

		// 初始化收藏列表
		shoucang_list = (ListView) findViewById(R.id.shoucang_list);

		// 获得收藏列表
		xiaotieshiManager = new XiaoTieShiManager(this);

		// A failed query yields an empty or partial list rather than an exception, so the screen
		// then shows fewer rows or none.
		shoucang_items = xiaotieshiManager.getAllRecords();

		adapter = new ShouCangItemAdapter(this, xiaotieshiManager,
				shoucang_items);

		shoucang_list.setAdapter(adapter);

		shoucang_list.setDivider(null);

		// 收藏条目的点击事件
		shoucang_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				// The cast assumes the "url" value is a String, as getAllRecords stores it.
				Log.i(TAG, (String) shoucang_items.get(position).get("url"));
				getShouCangDetail(position);
			}
		});

		// 编辑按钮
		edit_btn = (Button) findViewById(R.id.edit_btn);

		edit_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				editFlag = !editFlag;
				// Redraws the existing rows after the flag changes; the data is not re-queried.
				adapter.notifyDataSetChanged();
				if (editFlag) {
					edit_btn.setText(getResources().getString(R.string.wancheng));
				} else {
					edit_btn.setText(getResources().getString(R.string.bianji));
				}
			}
		});
		
		// 返回按钮
		back_btn = (Button) findViewById(R.id.back_btn);
		
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				backMain();
			}
		});

	}
	private void backMain(){
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	/**
	 * Forwards the tapped row's title and url as extras; the left-slide animation is the mirror of
	 * the right-slide used when leaving.
	 */
	private void getShouCangDetail(int position) {
		Intent intent = new Intent(ShouCangListActivity.this,
				ShouCangDetailActivity.class);
		intent.putExtra("title", (String) shoucang_items.get(position).get(
				"title"));
		intent.putExtra("url", (String) shoucang_items.get(position).get(
				"url"));
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A new adapter is needed because shoucang_items now points to a new list, while the old
	 * adapter was built with the previous one.
	 */
	public void refreshList() {
		shoucang_items = xiaotieshiManager.getAllRecords();
		adapter = new ShouCangItemAdapter(this, xiaotieshiManager,
				shoucang_items);

		shoucang_list.setAdapter(adapter);
	}
}
