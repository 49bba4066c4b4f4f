/*
 * Shows the saved scan history as a list and opens a detail screen for a tapped row. On create it
 * reads rows through HistoryManager, turns them into display maps and hands the same list to
 * HistoryItemAdapter, so list positions index straight into history_detail_items. The edit button
 * toggles editFlag, which the adapter reads to show or hide each row's delete button. After a
 * deletion the adapter calls refreshList to reload the rows.
 */
package com.mivanix.android.barcode.history;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.mivanix.android.barcode.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryDetailActivity extends Activity {
	private static final String TAG = "HistoryDetailActivity";
	private ListView history_list;
	private HistoryItemAdapter adapter;
	private List<Map<String, Object>> history_detail_items;
	private HistoryManager historyManager;
	private Button back_btn;
	private Button edit_btn;
	/**
	 * Public because HistoryItemAdapter reads it in getView; only the edit button changes it.
	 */
	public boolean editFlag=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_list);
		history_list = (ListView) findViewById(R.id.history_list);
		historyManager = new HistoryManager(this);
		history_detail_items = getHistoryDetailItems();
		adapter = new HistoryItemAdapter(this, historyManager,
				history_detail_items);
		history_list.setAdapter(adapter);
		history_list.setDivider(null);
		history_list.setCacheColorHint(0);
		history_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				queryCode(arg2);
			}
		});
		back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backMain();
			}
		});
		edit_btn=(Button)findViewById(R.id.edit_btn);
		edit_btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				editFlag=!editFlag;
				// Redrawing the rows is what carries the new editFlag value to the delete buttons.
				adapter.notifyDataSetChanged();
				if(editFlag)edit_btn.setText(getResources().getString(R.string.wancheng));
				else edit_btn.setText(getResources().getString(R.string.bianji));
			}
			
		});
	}

	private void backMain() {
		finish();
	}

	/**
	 * Copies each row into a fresh map that keeps the keys the adapter and queryCode read, and
	 * replaces addtime with a formatted text_time.
	 */
	private List<Map<String, Object>> getHistoryDetailItems() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> items = historyManager.getHistoryDetailItem();
		for (int i = 0; i < items.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("mingcheng", items.get(i).get("mingcheng"));
			
			String addtime=(String) items.get(i).get("addtime");
			// Inserts separators into the stored yyyyMMddHHmm stamp to give yyyy-MM-dd HH:mm. The
			// stamp must have at least ten characters, or substring throws.
			addtime=addtime.substring(0, 4)+"-"+addtime.substring(4, 6)+"-"+addtime.substring(6, 8)+" "+addtime.substring(8, 10)+":"+addtime.substring(10);
			map.put("text_time", addtime);
			map.put("barcode_content", items.get(i).get("barcode_content"));
			map.put("html_content", items.get(i).get("html_content"));
			map.put("format", items.get(i).get("format"));
			map.put("uid", items.get(i).get("uid"));
			list.add(map);
		}
		return list;
	}

	/**
	 * Passes the three fields that HistoryResultActivity reads from its intent. Position must
	 * refer to the current list, which refreshList keeps in step with the adapter.
	 */
	private void queryCode(int position) {
		Intent intent = new Intent();
		intent.setClass(HistoryDetailActivity.this, HistoryResultActivity.class);
		intent.putExtra("format", (String) history_detail_items.get(position)
				.get("format"));
		intent.putExtra("barcode_content", (String) history_detail_items.get(
				position).get("barcode_content"));
		intent.putExtra("html_content", (String) history_detail_items.get(
				position).get("html_content"));
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes on back and still passes the key on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
    
	/**
	 * Rebuilds both the list and the adapter, so later taps and deletes use the positions of the
	 * reloaded rows.
	 */
	public void refreshList(){
		history_detail_items = getHistoryDetailItems();
		adapter = new HistoryItemAdapter(this, historyManager,
				history_detail_items);
		history_list.setAdapter(adapter);
	}
}
