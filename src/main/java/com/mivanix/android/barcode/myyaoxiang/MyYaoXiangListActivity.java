/*
 * Shows the medicine-box records as a list fed by MyYaoXiangManager.getAllRecords, and sends taps
 * to the edit, add and back actions. onCreate loads the records and builds the adapter once.
 * onResume then calls refreshList, which reloads from the database and installs a fresh adapter,
 * so changes saved in other screens appear on return. Because onResume follows onCreate, the first
 * start loads the records twice. The click handler reads the myyaoxiang_items field at click time,
 * so it always indexes the list behind the current adapter.
 */
package com.mivanix.android.barcode.myyaoxiang;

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

public class MyYaoXiangListActivity extends Activity {

	private static final String TAG = "MyYaoXiangListActivity";
	private MyYaoXiangItemAdapter adapter;
	private ListView myyaoxiang_list;
	private List<Map<String, Object>> myyaoxiang_items;
	private Button edit_btn;
	private Button back_btn;
	/**
	 * Flipped by the edit button, which then calls notifyDataSetChanged so the rows are redrawn;
	 * the button label switches between the wancheng and bianji strings to match.
	 */
	public boolean editFlag = false;
	private LinearLayout addmyyaoxiang_btn;
	private MyYaoXiangManager myYaoXiangManager;
	
	public static String myyaopinmingcheng = "";
	public static String myyaochangjia = "";
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myyaoxiang_list);

		myyaoxiang_list = (ListView) findViewById(R.id.myyaoxiang_list);
		
		myYaoXiangManager = new MyYaoXiangManager(this);
		
		myyaoxiang_items = myYaoXiangManager.getAllRecords();
		
		adapter = new MyYaoXiangItemAdapter(this, 
				                            myYaoXiangManager,
				                            myyaoxiang_items);

		myyaoxiang_list.setAdapter(adapter);
		myyaoxiang_list.setDivider(null);
		myyaoxiang_list.setCacheColorHint(0);
		myyaoxiang_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped row's position, valid as an index because the adapter was
				// built from this same list.
				Log.i(TAG, (String) myyaoxiang_items.get(arg2).get("mingcheng"));
				getMyYaoXiangEditItemActivity(arg2);
			}
		});
		
		edit_btn = (Button) findViewById(R.id.yaoxiang_edit_btn);
		edit_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editFlag = !editFlag;
				Log.i(TAG, "editFlag=" + editFlag);
				adapter.notifyDataSetChanged();
				if (editFlag) {
					edit_btn.setText(getResources().getString(R.string.wancheng));
				}
				else {
					edit_btn.setText(getResources().getString(R.string.bianji));
				}
			}
		});
		
		back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backMain();
			}
		});
		
		addmyyaoxiang_btn = (LinearLayout) findViewById(R.id.addmyyaoxiang_btn);
		addmyyaoxiang_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goMyYaoXiangActivity();
			}
		});
		
	}

	/**
	 * Opens the add screen with the slide-left animation, the reverse of the slide-right used when
	 * leaving.
	 */
	private void goMyYaoXiangActivity()
	{
		Intent intent = new Intent(MyYaoXiangListActivity.this,
				MyAddYaoXiangActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		refreshList();
	}

	private void backMain() {
		this.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	/**
	 * Copies each field of the tapped row into extras under the same keys getAllRecords used; uid
	 * is the row id read from column 0.
	 */
	private void getMyYaoXiangEditItemActivity(int index)
	{
		Intent intent = new Intent(MyYaoXiangListActivity.this,
				MyYaoXiangEditItemActivity.class);
		intent.putExtra("uid", (String) myyaoxiang_items.get(index).get("uid"));		
		intent.putExtra("mingcheng", (String) myyaoxiang_items.get(index).get("mingcheng"));
		intent.putExtra("shengchanriqi", (String) myyaoxiang_items.get(index).get("shengchanriqi"));
		intent.putExtra("youxiaoqizhi", (String) myyaoxiang_items.get(index).get("youxiaoqizhi"));
		intent.putExtra("shuliang", (String) myyaoxiang_items.get(index).get("shuliang"));
		intent.putExtra("changjia", (String) myyaoxiang_items.get(index).get("changjia"));
		intent.putExtra("beizhu", (String) myyaoxiang_items.get(index).get("beizhu"));
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes with the same slide-right animation as the back button, and the
		// event still goes on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Reassigns the field as well as the adapter, so later taps index the freshly loaded list and
	 * not the old one.
	 */
	public void refreshList() {
		myyaoxiang_items = myYaoXiangManager.getAllRecords();
		adapter = new MyYaoXiangItemAdapter(this, 
                				            myYaoXiangManager,
                				            myyaoxiang_items);
		
		myyaoxiang_list.setAdapter(adapter);
	};

}
