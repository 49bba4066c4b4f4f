/*
 * Lists recommended items fetched by GetJingPinThread. onCreate replaces the static jingpin_items
 * with an empty list and then starts the thread, which fills the list and messages
 * getJingPinHandler. The list gets its adapter and click listener only on STATE_FINISH; no case
 * handles the error state, so the list stays as the layout left it. Tapping an item opens
 * JingPinDetailActivity with that item's title and url.
 */
package com.mivanix.android.moreinfo;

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

public class JingPinTuiJianListActivity extends Activity {

	private static final String TAG = "JingPinTuiJianListActivity";

	
	private ListView jingpin_list;



	private Button back_btn;
	private JingPinItemAdapter adapter;

	/**
	 * Static so the thread can add to it; each onCreate replaces it with a new empty list.
	 */
	public static List<Map<String, Object>> jingpin_items;
	
	private static final int STATE_FINISH = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jingpin_list);

		jingpin_list = (ListView) findViewById(R.id.jingpin_list);

		// Must be created before the thread starts, since the thread adds to it directly.
		jingpin_items = new ArrayList<Map<String, Object>>();
		
		new GetJingPinThread(this,getJingPinHandler).start();
		
		back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backMain();
			}
		});

	}

	private void backMain() {
		this.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	/**
	 * Created during construction on the main thread and bound to its Looper, so handleMessage can
	 * touch views.
	 */
	private final Handler getJingPinHandler = new Handler() { 
		
        @Override
        public void handleMessage(Message msg) { 

        	Log.i(TAG, "getJingPinHandler()");
	        
        	Bundle b = msg.getData();  
			int state = b.getInt("state"); 
			
			switch (state) {
			
				case STATE_FINISH:
					
					// The list is shown only once loading has finished.
					jingpin_list.setVisibility(View.VISIBLE);
					adapter = new JingPinItemAdapter(JingPinTuiJianListActivity.this, 
			                jingpin_items);
						
					jingpin_list.setAdapter(adapter);
					jingpin_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
								long arg3) {
							Log.i(TAG, "URL=" + jingpin_items.get(arg2).get("url"));
							Log.i(TAG, "title=" + jingpin_items.get(arg2).get("title"));
							goJingPinDetail(arg2);
						}
					});
					break;
					
			}
		}
	};
	
	/**
	 * Unlike backMain, no transition animation is set here.
	 */
	private void goJingPinDetail(int index) {
		Intent intent = new Intent(JingPinTuiJianListActivity.this,
		        JingPinDetailActivity.class);
			
		intent.putExtra("title",
				(String) jingpin_items.get(index).get("title"));
		intent.putExtra(
				"url",
		          (String) jingpin_items.get( index ).get(
		        		  "url"));
		startActivity(intent);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same exit as the back button, after which the event still goes to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}

		return super.onKeyDown(keyCode, event);
	}
}
