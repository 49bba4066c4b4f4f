/*
 * Lists stored reminder records and sends the user to screens for adding or editing one. It also
 * offers an edit-mode toggle and a back action that uses a right-slide animation. Rows come from
 * FuYaoTiXingManager as maps of column values. One list feeds the adapter and also supplies the
 * click handler's row by position. Because onResume reloads the list and replaces the adapter,
 * changes saved in the add or edit screens show on return.
 */
package com.mivanix.android.barcode.fuyaotixing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mivanix.android.barcode.R;

import java.util.List;
import java.util.Map;

public class FuYaoTiXingListActivity extends Activity {

	private static final String TAG = "FuYaoTiXingListActivity";
	private Button back_btn, edit_btn;
	private ListView tixing_list;
	/**
	 * Replaced on every refresh, always together with the adapter, so that a click position
	 * indexes the same list the visible rows were built from.
	 */
	private List<Map<String, Object>> tixing_items;
	private LinearLayout addfuyaotixing_btn;
	private FuYaoTiXingItemAdapter adapter;
	private FuYaoTiXingManager fuYaoTiXingManager;
	/**
	 * Public, and flipped by the edit button; the adapter is told to redraw after each flip.
	 */
	public boolean editFlag = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fuyaotixing_list);
		tixing_list = (ListView) findViewById(R.id.tixing_list);
		fuYaoTiXingManager = new FuYaoTiXingManager(this);
		// Initial load; onResume runs after onCreate and loads the rows again.
		tixing_items = fuYaoTiXingManager.getAllRecords();
		adapter = new FuYaoTiXingItemAdapter(FuYaoTiXingListActivity.this,
				fuYaoTiXingManager, tixing_items);
		tixing_list.setAdapter(adapter);
		tixing_list.setDivider(null);
		tixing_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The "uid" value is the table's id column read with getString, so the String cast
				// holds.
				Log.i(TAG, (String) tixing_items.get(arg2).get("uid"));
				getFuYaoTiXingDetail(arg2);
			}
		});

		addfuyaotixing_btn = (LinearLayout) findViewById(R.id.addfuyaotixing_btn);
		addfuyaotixing_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FuYaoTiXingListActivity.this,
						FuYaoTiXingAddItemActivity.class);
				startActivity(intent);
			}
		});

		edit_btn = (Button) findViewById(R.id.edit_btn);
		edit_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each press flips the mode and redraws the rows; the label then reads wancheng
				// while editing and bianji otherwise.
				editFlag = !editFlag;
				adapter.notifyDataSetChanged();
				if (editFlag) {
					edit_btn.setText(getResources()
							.getString(R.string.wancheng));
				} else {
					edit_btn.setText(getResources().getString(R.string.bianji));
				}
			}
		});

		addfuyaotixing_btn = (LinearLayout) findViewById(R.id.addfuyaotixing_btn);
		addfuyaotixing_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FuYaoTiXingListActivity.this,
						FuYaoTiXingAddItemActivity.class);
				startActivity(intent);
			}
		});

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
	 * Copies every column of the chosen row into extras under the same keys the manager used, so
	 * the edit screen receives the whole record, including its id as "uid".
	 */
	private void getFuYaoTiXingDetail(int position) {
		Intent intent = new Intent(this, FuYaoTiXingEditItemActivity.class);
		intent.putExtra("uid", (String) tixing_items.get(position).get("uid"));
		intent.putExtra("content", (String) tixing_items.get(position).get(
				"content"));
		intent.putExtra("startdate", (String) tixing_items.get(position).get(
				"startdate"));
		intent.putExtra("enddate", (String) tixing_items.get(position).get(
				"enddate"));
		intent.putExtra("times", (String) tixing_items.get(position).get(
				"times"));
		intent.putExtra("ring", (String) tixing_items.get(position)
				.get("ring"));
		intent.putExtra("online", (String) tixing_items.get(position).get(
				"online"));
		intent.putExtra("guoqi", (String) tixing_items.get(position).get(
				"guoqi"));
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen with the same animation as the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		refreshList();
		super.onResume();
	}

	/**
	 * Builds a new adapter instead of notifying the old one, because getAllRecords returns a new
	 * list on each call.
	 */
	public void refreshList() {
		tixing_items = fuYaoTiXingManager.getAllRecords();
		adapter = new FuYaoTiXingItemAdapter(FuYaoTiXingListActivity.this,
				fuYaoTiXingManager, tixing_items);
		tixing_list.setAdapter(adapter);
	}
}
