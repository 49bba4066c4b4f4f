/*
 * Home screen that forwards a typed code or a camera scan, lists tip titles fetched in the
 * background, and marks pending reminders in the title bar. onCreate wires the buttons and starts
 * GetXiaoTieShiTitleThread. That thread fills the static xiaotieshi_title_items and reports
 * through getXiaoTieShiHandler. onCreate also starts the ALARMSERVICE service and builds the
 * FuYaoTiXingManager that onResume queries. The public static imei and address are read by
 * ScanResultActivity and SubmitPhoneThread.
 */
package com.mivanix.android.barcode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.mivanix.android.barcode.fuyaotixing.FuYaoTiXingManager;
import com.mivanix.android.xiaotieshi.GetXiaoTieShiTitleThread;
import com.mivanix.android.xiaotieshi.XiaoTieShiDetailActivity;
import com.mivanix.android.xiaotieshi.XiaoTieShiItemAdapter;
import com.mivanix.android.xiaotieshi.XiaoTieShiMoreListActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StartActivity extends Activity {
	private static final String TAG = "StartActivity";
	
	/**
	 * The only state getXiaoTieShiHandler acts on; any other value in a message is ignored.
	 */
	private static final int STATE_FINISH = 1;
	
	//define input data
	private String stringt_code="";  
	
	public static String model;
	
	public static String release;
	
	public static String sdk;
	
	/**
	 * Added to query URLs by ScanResultActivity, and left out when null.
	 */
	public static String address;
	
	/**
	 * Sent in query URLs and included in every MD5 signature string.
	 */
	public static String imei;
	
	public static String userid;
	
	public static String netMemo = "";
	
	public static boolean newUser=true;
	
	public static String NetworkName="";
	
	private XiaoTieShiItemAdapter adapter;
	
	/**
	 * Static, so the title thread and the list click handler use the same list. The adapter built
	 * on STATE_FINISH shows whatever the list holds at that moment.
	 */
	public static List<Map<String, Object>> xiaotieshi_title_items;
	
	private List<Map<String, Object>> alarm_items;
	
	private LinearLayout scan_btn;
	
	private Button querycode_btn;
	
	private Button xiaotieshimore_btn;
	
	private EditText edittext_code;
	
	private ListView xiaotieshiListView;
	
	private String keyCode = "YOUR_SIGN_KEY";
	
	private String keyString = "";
	
	private FuYaoTiXingManager fuYaoTiXingManager;
	
	private LinearLayout main_title;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		scan_btn=(LinearLayout)findViewById(R.id.scan_btn);              
		scan_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ScanBarcode();
			}
		});
		edittext_code=(EditText) findViewById(R.id.input_code);
		querycode_btn=(Button)findViewById(R.id.querycode_btn);  
		querycode_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				queryCode();
			}
		});
		xiaotieshiListView=(ListView)findViewById(R.id.xiaotieshi_list);
		xiaotieshiListView.setDivider(null);
		// Assigned before the title thread starts, and recreated empty on each onCreate.
		xiaotieshi_title_items=new ArrayList<Map<String, Object>>();
		GetXiaoTieShiTitleThread getXiaoTieShiTitleThread=new GetXiaoTieShiTitleThread(StartActivity.this,this.getXiaoTieShiHandler);
		getXiaoTieShiTitleThread.start();
		
		xiaotieshimore_btn=(Button)findViewById(R.id.xiaotieshimore_btn);  
		xiaotieshimore_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(StartActivity.this,XiaoTieShiMoreListActivity.class);
				startActivity(intent);
			}
		});
		
		// Runs on every onCreate; startService on a service that is already running does not
		// create a second instance.
		Intent fuyaotixing_intent = new Intent("com.mivanix.android.barcode.ALARMSERVICE");  
		startService(fuyaotixing_intent);  
		
		fuYaoTiXingManager=new FuYaoTiXingManager(StartActivity.this);  
		
		main_title=(LinearLayout)findViewById(R.id.main_title);
	}
	
	@Override  
	protected void onResume()
	{
	    super.onResume();
		// Checked on each resume, so the title bar switches to the reminder background as soon as
		// records exist, for example after returning from another screen.
		if(checkTiXingRecords())
		{
			main_title.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_title_bar_tixing));

		}
		else
		{
			main_title.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_title_bar));		
		}
	}

	/**
	 * True when getTiXingRecords returns at least one record; the list is kept in alarm_items.
	 */
	private boolean checkTiXingRecords(){	
		alarm_items=fuYaoTiXingManager.getTiXingRecords();
		if(alarm_items.size()==0)
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	
	/**
	 * On STATE_FINISH it shows the list, builds a new adapter from xiaotieshi_title_items and sets
	 * the click listener, so a repeated STATE_FINISH replaces both.
	 */
	private final Handler getXiaoTieShiHandler = new Handler()
	{	
		@Override
        public void handleMessage(Message msg) 
		{
			Log.i(TAG,"getXiaoTieShiHandler()");
			int state = msg.getData().getInt("state");
			switch (state) 
			{
			case STATE_FINISH:
				xiaotieshiListView.setVisibility(View.VISIBLE);
				adapter = new XiaoTieShiItemAdapter(StartActivity.this, xiaotieshi_title_items);
				xiaotieshiListView.setAdapter(adapter);
				xiaotieshiListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int position,long id) {
							Log.i(TAG,"URL="+xiaotieshi_title_items.get(position).get("url"));
							Log.i(TAG,"title="+xiaotieshi_title_items.get(position).get("title"));
					        goXiaoTieShiDetail(position);
					}
				});
				break;
			}
		}
	};
	
	
	/**
	 * Hashes "imei=<imei>&gain=<keyCode>" into keyString, the same string that
	 * ScanResultActivity.getSignQuery hashes.
	 */
	private void getSign() {

		String str = "imei="+imei+"&gain="+keyCode;

		MD5 md5 = new MD5();

		keyString = md5.getMD5ofStr(str); 

		Log.i(TAG, "Encriped string is: " +keyString );
	}
	
	/**
	 * Both map values are cast to String; a value of another type would throw ClassCastException.
	 */
	private void goXiaoTieShiDetail(int position)
    {
	   Intent xiaotieshiIntent=new Intent(StartActivity.this,XiaoTieShiDetailActivity.class);
	   xiaotieshiIntent.putExtra("title", (String) xiaotieshi_title_items.get(position).get("title"));
	   xiaotieshiIntent.putExtra("url", (String) xiaotieshi_title_items.get(position).get("url"));
       StartActivity.this.startActivity(xiaotieshiIntent);
    }
	
	
	/**
	 * Valid codes open ScanResultActivity with format "userinput", which makes it infer EAN_13 or
	 * CODE_128 from the length.
	 */
	private void queryCode()
	{
		if(checkCode())
		{
			Intent newIntent=new Intent();
			newIntent.setClass(StartActivity.this, ScanResultActivity.class);
			newIntent.putExtra("format", "userinput");
			newIntent.putExtra("contents", stringt_code);
			StartActivity.this.startActivity(newIntent);
		}
		else
		{
			Toast.makeText(StartActivity.this, getResources().getString(R.string.barcode_error), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Stores the raw text in stringt_code and accepts 13 or more characters, so a 13-digit EAN
	 * passes and a 12-digit code shows barcode_error. Nothing is trimmed, so spaces count toward
	 * the length.
	 */
	private boolean checkCode(){
		stringt_code=edittext_code.getText().toString();
		if(stringt_code.length()>=13)
		{
		    return true;
		}
		else
		{
			return false;
		}
	}
	
	private void ScanBarcode()
	{
		Intent newIntent=new Intent();
		newIntent.setClass(StartActivity.this, ScanActivity.class);
		StartActivity.this.startActivity(newIntent);
	}

	/**
	 * Back opens a non-cancelable confirm dialog and consumes the key. Only OK leads to
	 * exitProgram, which ends the whole process with System.exit(0), not just this activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(StartActivity.this);
			builder.setMessage(getString(R.string.ensure_exit));
			builder.setTitle(getString(R.string.ensure_title));
			builder.setIcon(R.drawable.logo);
			builder.setCancelable(false);
			// 增加按钮的处理方法
			builder.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							exitProgram();
						}
					});

			builder.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			builder.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void exitProgram() {
		System.exit(0);
	}
	
}
