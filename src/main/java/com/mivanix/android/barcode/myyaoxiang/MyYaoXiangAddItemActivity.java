/*
 * Lets the user enter a new item. Name and maker come from the launching intent. The production
 * and expiry dates also come from the intent when the jianguanmaFlag extra is true; otherwise they
 * default to today and can be picked on ChooseDateActivity. Quantity and note are typed in. The
 * two dates live in public static fields, and onResume copies them into their text views, so
 * whatever those fields hold when the screen returns is what is shown. SaveMyYaoPin reads every
 * view into fields, checkUserInput validates them, and only then does MyYaoXiangManager.addRecord
 * store the row, with a toast for either outcome.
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

public class MyYaoXiangAddItemActivity extends Activity{
	private static final String TAG = "MyYaoXiangAddItemActivity";
	
	private Button back_btn,youxiaoqizhi_btn,shengchanriqi_btn,myyaopin_btn;
	private EditText shuliangEditText,beizhuEditText;
	private TextView mingchengTextView,shengchanriqiTextView,youxiaoqizhiTextView,changjiaTextView;
	
	private MyYaoXiangManager myYaoXiangManager;
	
	/**
	 * These are static and public, so they outlive any one instance. onResume shows whatever these
	 * two hold each time the screen comes to the front, so a value placed here while another
	 * screen is open reaches the view on return.
	 */
	public static String shengchanriqi = "";
	public static  String youxiaoqizhi = "";
	private String mingcheng = "";
	private String changjia = "";
	private String shuliang = "";
	private boolean jianguanmaFlag = true;
	
	private String beizhu = "";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.myyaoxiang_edit_item);
        
        myYaoXiangManager = new MyYaoXiangManager(this);
        
        back_btn = (Button)findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);				
			}        	
        });
        
        // With the flag set, the caller fixes the dates: they are reformatted and shown, and their
        // picker buttons are hidden further down.
        jianguanmaFlag = getIntent().getBooleanExtra("jianguanmaFlag", false);
        if(jianguanmaFlag){
        	// dates arrive as yyyyMMdd and are shown as yyyy-MM-dd
        	shengchanriqi = getIntent().getStringExtra("shengchanriqi");
        	// Both extras must be present and at least six characters long, or substring throws.
        	// Characters 0-3 become the year, 4-5 the month, and everything from 6 on is kept as
        	// the day.
        	shengchanriqi = shengchanriqi.substring(0, 4)+"-"+shengchanriqi.substring(4, 6)+"-"+shengchanriqi.substring(6);
        	
        	youxiaoqizhi = getIntent().getStringExtra("youxiaoqizhi");
        	youxiaoqizhi = youxiaoqizhi.substring(0, 4)+"-"+youxiaoqizhi.substring(4, 6)+"-"+youxiaoqizhi.substring(6);
        }
        mingcheng = getIntent().getStringExtra("mingcheng");
        changjia = getIntent().getStringExtra("changjia");
        
        Log.i(TAG, "shengchanriqi="+shengchanriqi);
        Log.i(TAG, "youxiaoqizhi="+youxiaoqizhi);
        Log.i(TAG, "mingcheng="+mingcheng);
        Log.i(TAG, "changjia="+changjia);
        
        mingchengTextView = (TextView)findViewById(R.id.mingchen);
        shengchanriqiTextView = (TextView)findViewById(R.id.shengchanriqi);
        youxiaoqizhiTextView = (TextView)findViewById(R.id.youxiaoqizhi);
        shuliangEditText = (EditText)findViewById(R.id.shuliang);
        beizhuEditText = (EditText)findViewById(R.id.beizhu);
        changjiaTextView = (TextView)findViewById(R.id.changjia);
        
        mingchengTextView.setText(mingcheng);        
        changjiaTextView.setText(changjia);
        if(jianguanmaFlag){
        	shengchanriqiTextView.setText(shengchanriqi);
            youxiaoqizhiTextView.setText(youxiaoqizhi);
        }else{
        	// Without caller dates, both fields start as today in yyyy-MM-dd. That is the pattern
        	// checkUserInput parses, so an untouched form passes the date check.
        	shengchanriqi = getCurrentDate();
        	youxiaoqizhi = getCurrentDate();
        	
        	shengchanriqiTextView.setText(getCurrentDate());
            youxiaoqizhiTextView.setText(getCurrentDate());
        }

        shengchanriqi_btn = (Button)findViewById(R.id.shengchanriqi_btn);
        youxiaoqizhi_btn = (Button)findViewById(R.id.youxiaoqizhi_btn);
        if(jianguanmaFlag){
        	// GONE removes the buttons from the layout, so fixed dates cannot be changed from this
        	// screen.
        	shengchanriqi_btn.setVisibility(View.GONE);
        	youxiaoqizhi_btn.setVisibility(View.GONE);
        }else{
	        shengchanriqi_btn.setVisibility(View.VISIBLE);
	        youxiaoqizhi_btn.setVisibility(View.VISIBLE);
        }
        shengchanriqi_btn.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		Intent intent = new Intent();
        		intent.setClass(MyYaoXiangAddItemActivity.this, ChooseDateActivity.class);
        		
        		// The field's current text travels as the riqi extra, with a flag naming the add
        		// screen's production date. startActivity is used, so no result comes back here,
        		// and a new value can only reach the view through the static field read in
        		// onResume.
        		shengchanriqi = shengchanriqiTextView.getText().toString();
        		
        		intent.putExtra("flag", "add_shengchanriqi");
        		intent.putExtra("riqi", shengchanriqi);
        		MyYaoXiangAddItemActivity.this.startActivity(intent);        		
        	}        	
        });
        youxiaoqizhi_btn.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		// Same hand-off as the production-date button, but with the expiry flag and the
        		// expiry text.
        		youxiaoqizhi = youxiaoqizhiTextView.getText().toString();
        		
        		Intent intent = new Intent();
        		intent.setClass(MyYaoXiangAddItemActivity.this, ChooseDateActivity.class);
        		intent.putExtra("flag", "add_youxiaoqizhi");
        		intent.putExtra("riqi", youxiaoqizhi);
        		MyYaoXiangAddItemActivity.this.startActivity(intent);        		
        	}        	
        });
        
        myyaopin_btn = (Button)findViewById(R.id.myyaopin_btn);
        myyaopin_btn.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){        		
        		SaveMyYaoPin();
        	}        	
        });
	}
	
	private void SaveMyYaoPin(){
		// The fields are refreshed from the views first because checkUserInput validates the
		// fields, not the views.
		shengchanriqi = shengchanriqiTextView.getText().toString();
		youxiaoqizhi = youxiaoqizhiTextView.getText().toString();
		shuliang = shuliangEditText.getText().toString();
		beizhu = beizhuEditText.getText().toString();
		
    	// Nothing is stored unless validation passes, and the screen stays open after either
    	// outcome.
    	if(checkUserInput()){
    		//更新数据库
    		boolean addFlag = myYaoXiangManager.addRecord(mingcheng, shengchanriqi, 
        			youxiaoqizhi, shuliang, changjia, beizhu);
    		
    		if(addFlag){
    			Toast.makeText(this, "保存成功...", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, "保存失败...", Toast.LENGTH_SHORT).show();
			}    		
    	}
	}
	
	/**
	 * Returns false with the quantity message when either date does not parse as yyyy-MM-dd or the
	 * quantity is not an int, as for empty quantity text. The parser is lenient, so a month of 13
	 * rolls into the next year instead of failing.
	 */
	private boolean checkUserInput(){
    	boolean result = false;
    	
    	try {
    		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        	Date shengchanriqi_date = sdf.parse(shengchanriqi);
        	Date youxiaoqizhi_date = sdf.parse(youxiaoqizhi);
        	
        	// before() is strict, so an expiry equal to the production date is accepted, while an
        	// earlier one stops here before the quantity is looked at.
        	if(youxiaoqizhi_date.before(shengchanriqi_date)){
				Toast.makeText(this, "有效期不能小于生产日期", Toast.LENGTH_SHORT).show();
			}else if(Integer.parseInt(shuliang)<1){
				Toast.makeText(this, "数量不能小于1", Toast.LENGTH_SHORT).show();
			}else{
				result = true;
			}
    		
		} catch (Exception e) {			
			Log.i(TAG, e.toString());
			Toast.makeText(this, "数量不能小于1", Toast.LENGTH_SHORT).show();
		}    	    	
    	return result;
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs after onCreate and again whenever the screen returns, so the views reflect the
		// static date fields at that moment.
		shengchanriqiTextView.setText(shengchanriqi);
        youxiaoqizhiTextView.setText(youxiaoqizhi);
	}
	
	/**
	 * Formats the current moment in the default time zone as yyyy-MM-dd, and returns an empty
	 * string only if formatting throws.
	 */
	private String getCurrentDate(){
		String date = "";
		
		try{
			SimpleDateFormat dateFormat 
	        = new SimpleDateFormat("yyyy-MM-dd");
	    date = dateFormat.format( new Date() );
			 
		}catch(Exception e){
			Log.i(TAG, e.toString());
		}
		return date;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes with the slide-right animation, then still hands the key to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {   
        	finish();
        	overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);        	
        }         
        return super.onKeyDown(keyCode, event);
    }
	
	private void checkUserEdit(){
		shengchanriqi = shengchanriqiTextView.getText().toString();
    	youxiaoqizhi = youxiaoqizhiTextView.getText().toString();
    	shuliang = shuliangEditText.getText().toString();
    	beizhu = beizhuEditText.getText().toString();
    	
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    
	    builder.setMessage(getString(R.string.ensure_save));
	    builder.setTitle(getString(R.string.ensure_title));
	    builder.setIcon(R.drawable.logo);
	    builder.setCancelable(false);
	    builder.setPositiveButton(getString(R.string.ok),
	            new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) {
	                    dialog.cancel();
	                    SaveMyYaoPin();
	                    
	                    finish();
	            		overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
	                }
	            });
	    builder.setNegativeButton(getString(R.string.cancel),
	            new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) {
	                    dialog.cancel();
	                    finish();
	            		overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
	                }
	            });
	    builder.show();
	}
}
