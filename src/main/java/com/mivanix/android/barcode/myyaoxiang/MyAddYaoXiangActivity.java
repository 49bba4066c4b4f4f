/*
 * Form for adding one medicine record: name, maker, production date, expiry date, quantity and
 * note. Both dates start as today and are edited through ChooseDateActivity, which writes into the
 * public static date fields; onResume copies those statics into the date labels. Saving reads
 * every field, validates with checkUserInput, stores through MyYaoXiangManager.addRecord, shows a
 * toast with the outcome and closes only on success. The back button and back key finish with a
 * slide animation. checkUserEdit offers a confirm dialog that either saves then closes, or closes
 * without saving.
 */
package com.mivanix.android.barcode.myyaoxiang;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mivanix.android.barcode.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyAddYaoXiangActivity extends Activity {
	private static final String TAG = "MyAddYaoXiangActivity";
	private EditText mingchengEditText;
	private TextView shengchanriqiTextView;
	private TextView youxiaoqizhiTextView;
	private EditText shuliangEditText;
	private EditText beizhuEditText;
	private EditText changjiaEditText;
	private String mingcheng = "";
	private String changjia = "";
	/**
	 * Static so that ChooseDateActivity can set it directly while this screen is in the
	 * background.
	 */
	public static String shengchanriqi = "";
	public static String youxiaoqizhi = "";
	private String shuliang = "";
	private String beizhu = "";
	private Button shengchanriqi_btn;
	private Button youxiaoqizhi_btn;
	private Button myyaopin_btn;
	private Button back_btn;
	private MyYaoXiangManager myYaoXiangManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.myyaoxiang_add_item);
		myYaoXiangManager = new MyYaoXiangManager(MyAddYaoXiangActivity.this);
		//返回
		back_btn = (Button)findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyAddYaoXiangActivity.this.finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);		
			}
		});	
		mingchengEditText = (EditText) findViewById(R.id.mingchen);
		shengchanriqiTextView = (TextView) findViewById(R.id.shengchanriqi);
		youxiaoqizhiTextView = (TextView) findViewById(R.id.youxiaoqizhi);
		shuliangEditText = (EditText) findViewById(R.id.shuliang);
		beizhuEditText = (EditText) findViewById(R.id.beizhu);
		changjiaEditText = (EditText) findViewById(R.id.changjia);
		//默认生产日期和有效期至为系统当前日期
		shengchanriqiTextView.setText(getCurrentDate());
		youxiaoqizhiTextView.setText(getCurrentDate());
		shengchanriqi = getCurrentDate();
		youxiaoqizhi = getCurrentDate();
		
		youxiaoqizhi_btn = (Button) findViewById(R.id.youxiaoqizhi_btn);
		shengchanriqi_btn = (Button) findViewById(R.id.shengchanriqi_btn);
		shengchanriqi_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyAddYaoXiangActivity.this, ChooseDateActivity.class);
				// The label text becomes the picker's start date, so it has to stay in yyyy-MM-dd
				// form or ChooseDateActivity's substring parsing fails.
				shengchanriqi = shengchanriqiTextView.getText().toString();
				intent.putExtra("flag", "add_shengchanriqi");
				intent.putExtra("riqi", shengchanriqi);
				// No result is awaited; the chosen date returns through the static field and is
				// shown by onResume.
				startActivity(intent);
			}
		});
		youxiaoqizhi_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				youxiaoqizhi = youxiaoqizhiTextView.getText().toString();
				Intent intent = new Intent(MyAddYaoXiangActivity.this, ChooseDateActivity.class);
				intent.putExtra("flag", "add_youxiaoqizhi");
				intent.putExtra("riqi", youxiaoqizhi);
				startActivity(intent);
				
			}
		});
		
		myyaopin_btn = (Button) findViewById(R.id.myyaopin_btn);
		myyaopin_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				// The screen finishes once the record is saved; the toast from SaveMyYaoPin still
				// shows after it closes.
				if (!SaveMyYaoPin())
					return;
				MyAddYaoXiangActivity.this.finish();
			}
		});
	}
	//获取用户填写的信息保存至数据库
	private boolean SaveMyYaoPin()
	{

		// The dates come from the labels, which onResume keeps in step with the statics.
		mingcheng = mingchengEditText.getText().toString();
		changjia = changjiaEditText.getText().toString();
		shengchanriqi = shengchanriqiTextView.getText().toString();
		youxiaoqizhi = youxiaoqizhiTextView.getText().toString();
		shuliang = shuliangEditText.getText().toString();
		beizhu = beizhuEditText.getText().toString();
		// Nothing is stored unless validation passes, and checkUserInput has already shown a toast
		// with the reason.
		if (checkUserInput()) {
			boolean addFlag = myYaoXiangManager.addRecord(
					mingcheng,
					shengchanriqi,
					youxiaoqizhi,
					shuliang,
					changjia,
					beizhu
				);
			if (addFlag) {
				Toast.makeText(MyAddYaoXiangActivity.this,
						"保存成功...",
						Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(MyAddYaoXiangActivity.this,
						"保存失败...",
						Toast.LENGTH_SHORT)
						.show();

			}
			// The return value decides whether the save button closes the screen.
			return addFlag;
		}
		return false;
	}	
	
	
	/**
	 * True only when both dates parse, expiry is not before production, and quantity is an integer
	 * of at least 1. An empty or non-numeric quantity throws, and the catch returns false with
	 * the quantity message.
	 */
	private boolean checkUserInput() {
		boolean result = false;
		try {
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
			Date shengchanriqi_date = sdf.parse(shengchanriqi);
			Date youxiaoqizhi_date = sdf.parse(youxiaoqizhi);
			// before is strict, so an expiry on the same day as production passes; the quantity is
			// checked only when the dates are in order.
			if (youxiaoqizhi_date.before(shengchanriqi_date)) {
				Toast.makeText(MyAddYaoXiangActivity.this,
						"有效期不能小于生产日期", 
						Toast.LENGTH_SHORT)
						.show();
			}
			else if (Integer.parseInt(shuliang) < 1) {
				Toast.makeText(MyAddYaoXiangActivity.this,
						"数量不能小于1", 
						Toast.LENGTH_SHORT)
						.show();
			} else {
				result = true;
			}
		} catch (Exception e) {
			Log.i(TAG, e.toString());
			Toast.makeText(MyAddYaoXiangActivity.this,
					"数量不能小于1",
					Toast.LENGTH_SHORT)
					.show();
		}
		return result;
	}	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first show and again after returning from ChooseDateActivity, pulling in any
		// date picked there.
		shengchanriqiTextView.setText(shengchanriqi);
		youxiaoqizhiTextView.setText(youxiaoqizhi);
	}

	private String getCurrentDate() {
		String date = "";
		try {
			// This pattern matches what ChooseDateActivity parses and what checkUserInput expects.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			date = dateFormat.format(new java.util.Date());
		} catch (Exception e) {
			Log.i(TAG, e.toString());
		}
		return date;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes with the same slide animation as the back button, and super still
		// receives the event.
		if (keyCode == KeyEvent.KEYCODE_BACK){
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);	
		}
			
		return super.onKeyDown(keyCode, event);
	}
	private void checkUserEdit()
	{
		// Snapshots the form before asking, just as SaveMyYaoPin does.
		mingcheng = mingchengEditText.getText().toString();
		changjia = changjiaEditText.getText().toString();
		shengchanriqi = shengchanriqiTextView.getText().toString();
		youxiaoqizhi = youxiaoqizhiTextView.getText().toString();
		shuliang = shuliangEditText.getText().toString();
		beizhu = beizhuEditText.getText().toString();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.ensure_save));
		builder.setTitle(getString(R.string.ensure_title));
		builder.setIcon(R.drawable.logo);
		// Back and outside taps do not dismiss the dialog, so one of the two buttons must be
		// chosen.
		builder.setCancelable(false);
		builder.setPositiveButton(
				getString(R.string.ok),
				new DialogInterface.OnClickListener() {
			
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						// The screen closes whatever SaveMyYaoPin returns.
						SaveMyYaoPin();
						MyAddYaoXiangActivity.this.finish();
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					}
				});		
		builder.setNegativeButton(
				getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						MyAddYaoXiangActivity.this.finish();
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					}
				});
		builder.show();
	}
}
