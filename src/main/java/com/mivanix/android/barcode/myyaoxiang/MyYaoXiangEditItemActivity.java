/*
 * Edits an existing item. Every field arrives as an intent extra and is shown, and a *Src copy of
 * each editable field is kept so that leaving can tell whether anything changed. Dates are picked
 * by launching ChooseDateActivity, and onResume writes the public static date fields into the text
 * views each time the screen returns. UpdateMyYaoPin reads the views, validates them with
 * checkUserInput and passes them to MyYaoXiangManager.updateRecord under the uid extra. The back
 * button and the back key both go through checkUserEdit, which either leaves at once or asks
 * whether to save first.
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

public class MyYaoXiangEditItemActivity extends Activity{
	private static final String TAG = "MyYaoXiangEditItemActivity";
	
	private Button back_btn,youxiaoqizhi_btn,shengchanriqi_btn,myyaopin_btn;
	private EditText shuliangEditText,beizhuEditText;
	private TextView mingchengTextView,shengchanriqiTextView,youxiaoqizhiTextView,changjiaTextView;
	
	private MyYaoXiangManager myYaoXiangManager;
	
	/**
	 * onResume shows whatever these hold each time the screen comes back, so they are read on
	 * every return, not only at creation.
	 */
	public static String shengchanriqi = "";
	public static  String youxiaoqizhi = "";
	private String mingcheng = "";
	private String changjia = "";
	private String shuliang = "";
	/**
	 * This snapshot is taken once in onCreate, and checkUserEdit compares the current view text
	 * against it with equals. Retyping the same value therefore counts as unchanged.
	 */
	private String shuliangSrc = "";
	public String shengchanriqiSrc = "";
	public String youxiaoqizhiSrc = "";
	private String beizhu = "";
	private String beizhuSrc = "";
	/**
	 * Kept as text and parsed with Integer.parseInt only when an update is sent, after validation
	 * has passed.
	 */
	private String uid = "";
	
	/**
	 * True only when the last save passed checkUserInput and updated the record. The save dialog
	 * closes the screen only while this is true.
	 */
	public boolean updateFlag = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.myyaoxiang_edit_item);
        
        myYaoXiangManager = new MyYaoXiangManager(this);
        
        back_btn = (Button)findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The on-screen back button takes the same path as the hardware back key.
				checkUserEdit();
			}        	
        });
        
        uid = getIntent().getStringExtra("uid");
        mingcheng = getIntent().getStringExtra("mingcheng");
        shengchanriqi = getIntent().getStringExtra("shengchanriqi");
        // The copies come straight from the extras, before any user edit, and form the baseline
        // that checkUserEdit compares against.
        shengchanriqiSrc = shengchanriqi;
        youxiaoqizhi = getIntent().getStringExtra("youxiaoqizhi");
        youxiaoqizhiSrc = youxiaoqizhi;
        shuliang = getIntent().getStringExtra("shuliang");
        shuliangSrc = shuliang;
        changjia = getIntent().getStringExtra("changjia");
        beizhu = getIntent().getStringExtra("beizhu");
        beizhuSrc = beizhu;
        
        mingchengTextView = (TextView)findViewById(R.id.mingchen);
        shengchanriqiTextView = (TextView)findViewById(R.id.shengchanriqi);
        youxiaoqizhiTextView = (TextView)findViewById(R.id.youxiaoqizhi);
        shuliangEditText = (EditText)findViewById(R.id.shuliang);
        beizhuEditText = (EditText)findViewById(R.id.beizhu);
        changjiaTextView = (TextView)findViewById(R.id.changjia);
        
        mingchengTextView.setText(mingcheng);        
        changjiaTextView.setText(changjia);
        shengchanriqiTextView.setText(shengchanriqi);
        youxiaoqizhiTextView.setText(youxiaoqizhi);
        shuliangEditText.setText(shuliang); 
        beizhuEditText.setText(beizhu);
        
        youxiaoqizhi_btn = (Button)findViewById(R.id.youxiaoqizhi_btn);
        shengchanriqi_btn = (Button)findViewById(R.id.shengchanriqi_btn);
        shengchanriqi_btn.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		Intent intent = new Intent();
        		intent.setClass(MyYaoXiangEditItemActivity.this, ChooseDateActivity.class);
        		// The view text, not the field, is what gets sent as riqi, with a flag naming the
        		// edit screen's production date. startActivity returns no result, so a new date
        		// appears only through onResume.
        		shengchanriqi = shengchanriqiTextView.getText().toString();
        		intent.putExtra("flag", "edit_shengchanriqi");
        		intent.putExtra("riqi", shengchanriqi);
        		MyYaoXiangEditItemActivity.this.startActivity(intent);        		
        	}        	
        });
        youxiaoqizhi_btn.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		Intent intent = new Intent();
        		intent.setClass(MyYaoXiangEditItemActivity.this, ChooseDateActivity.class);
        		// Same hand-off as the production-date button, with the edit screen's expiry flag.
        		youxiaoqizhi = youxiaoqizhiTextView.getText().toString();
        		intent.putExtra("flag", "edit_youxiaoqizhi");
        		intent.putExtra("riqi", youxiaoqizhi);
        		MyYaoXiangEditItemActivity.this.startActivity(intent);        		
        	}        	
        });
        
        myyaopin_btn = (Button)findViewById(R.id.myyaopin_btn);
        myyaopin_btn.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){        		
        		UpdateMyYaoPin();
        	}        	
        });
	}
	
	private void UpdateMyYaoPin(){
		// The fields are reloaded from the views because both checkUserInput and the updateRecord
		// arguments work from the fields.
		shengchanriqi = shengchanriqiTextView.getText().toString();
		youxiaoqizhi = youxiaoqizhiTextView.getText().toString();
		shuliang = shuliangEditText.getText().toString();
		beizhu = beizhuEditText.getText().toString();
		// Reset before validation, so a failed check leaves it false and the save dialog keeps the
		// screen open for correction.
		updateFlag = false;
		
    	// Validation gates the write. Only dates, quantity and note are passed to updateRecord,
    	// keyed by uid; name and maker are not passed.
    	if(checkUserInput()){
    		//更新数据库
    		updateFlag = myYaoXiangManager.updateRecord(Integer.parseInt(uid), 
    				shengchanriqi, youxiaoqizhi, shuliang, beizhu);
    		
    		if(updateFlag){
    			Toast.makeText(this, "更新成功...", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, "更新失败...", Toast.LENGTH_SHORT).show();
			}    		
    	}
	}
	
	/**
	 * Returns false with the quantity message on an unparsable date or a non-int quantity. Equal
	 * dates pass, and the lenient parser rolls month 13 into the next year.
	 */
	private boolean checkUserInput(){
    	boolean result = false;
    	
    	try {
    		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        	Date shengchanriqi_date = sdf.parse(shengchanriqi);
        	Date youxiaoqizhi_date = sdf.parse(youxiaoqizhi);
        	
        	// An expiry earlier than production stops here, before the quantity is looked at. A
        	// quantity of "0" then fails the next test, and "2" passes.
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
		
		Log.i(TAG, "shengchanriqi="+shengchanriqi);
        Log.i(TAG, "youxiaoqizhi="+youxiaoqizhi);
        
		shengchanriqiTextView.setText(shengchanriqi);
        youxiaoqizhiTextView.setText(youxiaoqizhi);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	checkUserEdit();
        	// Returning true consumes the key, so the system does not close the activity by
        	// itself; checkUserEdit decides whether and when it closes.
        	return true;
        }        
        return super.onKeyDown(keyCode, event);
    }
	
	private void checkUserEdit(){
		// The views are read into the fields before comparing, so the positive button's
		// UpdateMyYaoPin works on the same values that were compared here.
		shengchanriqi = shengchanriqiTextView.getText().toString();
    	youxiaoqizhi = youxiaoqizhiTextView.getText().toString();
    	shuliang = shuliangEditText.getText().toString();
    	beizhu = beizhuEditText.getText().toString();
    	
    	// nothing changed: leave without asking
    	if(shengchanriqiSrc.equals(shengchanriqi) && youxiaoqizhiSrc.equals(youxiaoqizhi) 
    			&& shuliangSrc.equals(shuliang) && beizhuSrc.equals(beizhu)){
    		finish();
    		overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
    	}else{
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	    
    	    builder.setMessage(getString(R.string.ensure_save));
    	    builder.setTitle(getString(R.string.ensure_title));
    	    builder.setIcon(R.drawable.logo);
    	    // Not cancelable, so the dialog can only be closed through one of its two buttons.
    	    builder.setCancelable(false);
    	    builder.setPositiveButton(getString(R.string.ok),
    	            new DialogInterface.OnClickListener() {
    	                public void onClick(DialogInterface dialog, int id) {
    	                    dialog.cancel();
    	                    UpdateMyYaoPin();
    	                    // Only a validated, successful update closes the screen. Otherwise the
    	                    // dialog is already gone and the user stays on the form, with a toast
    	                    // saying why.
    	                    if(updateFlag){
    	                    	finish();
    	                		overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
    	                    }
    	                    
    	                }
    	            });
    	    builder.setNegativeButton(getString(R.string.cancel),
    	            new DialogInterface.OnClickListener() {
    	                public void onClick(DialogInterface dialog, int id) {
    	                    dialog.cancel();
    	                    // Cancel leaves without saving, discarding the edits.
    	                    finish();
    	            		overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
    	                }
    	            });
    	    builder.show();
    	}
	}
}
