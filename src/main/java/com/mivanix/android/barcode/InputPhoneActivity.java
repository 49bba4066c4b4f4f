/*
 * Screen where the user enters a mobile number. The register button validates it and, if it
 * passes, shows a progress dialog and starts SubmitPhoneThread, which reports a state through
 * submitPhoneHandler. Success moves on to the verification code screen; each error shows a dialog
 * whose OK either leaves the user here or, when closeFlag is set, returns to registration.
 */
package com.mivanix.android.barcode;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import java.util.Timer;
import java.util.TimerTask;

public class InputPhoneActivity extends Activity {
	private static final String TAG = "InputPhoneActivity";
	private Button reg_btn;
	private Button back_btn;
	private EditText exittext_phone;
	/**
	 * Set by the handler before each dialog; when true, OK returns to RegActivity, otherwise the
	 * dialog just closes.
	 */
	private boolean closeFlag;
	/**
	 * Filled by checkPhone, so checkPhone must run before submitPhone sends it.
	 */
	private String phone;
	/**
	 * Codes expected in the "state" key from SubmitPhoneThread.
	 */
	private static final int STATE_ERROR = 0;
	private static final int STATE_FINISH = 1; //成功
	private static final int STATE_MAXERRORCOUNT = 2;
	private static final int STATE_SIGNERRIR = 3;
	private ProgressDialog waittingDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.phone_input);
		back_btn = (Button) this.findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Goback();
			}
		});
		exittext_phone = (EditText)this.findViewById(R.id.input_phone);
		reg_btn = (Button)this.findViewById(R.id.reg_btn);
		reg_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(checkPhone()){
					submitPhone();
				}
				else
					exittext_phone.setError(getResources().
							getString(R.string.phone_error));
			}
		});
		
	}
	    
	    private final Handler submitPhoneHandler = new Handler() {
	        public void handleMessage(Message msg) {
	        	// Skips the result if the screen is closing, so no dialog is shown on a closed
	        	// activity.
	        	if(isFinishing()) return; //页面已退出
	        	int state = msg.getData().getInt("state");
	        	switch(state){
	        	case STATE_FINISH:
	        		// waittingDialog was set in submitPhone before the thread started, so it
	        		// exists when the result arrives.
	        		waittingDialog.dismiss();
	        		GoInputYanZhengMa();break;
	        	case STATE_ERROR:
	        		waittingDialog.dismiss();
	        		// A general error lets the user fix the number and try again.
	        		closeFlag = false;
	        		showDialog(getString(R.string.reg_error));break;
	        	case STATE_MAXERRORCOUNT:
	        		waittingDialog.dismiss();
	        		closeFlag = true;
	        		Log.i(TAG,"STATE_MAXERRORCOUNT");
	        		showDialog(getString(R.string.phone_max_errorcount));
	        		break;
	        	case STATE_SIGNERRIR:
	        		waittingDialog.dismiss();
	        		closeFlag = true;
	        		showDialog(getString(R.string.phone_sign_error));break;
	        	}
	        }
	    };

	public void submitPhone(){
		
		// The dialog is cancelable, but cancelling it does not stop the thread, and its result is
		// still handled.
		waittingDialog = ProgressDialog.show(this, null, null, true, true);
		
		SubmitPhoneThread submitPhoneThread = new SubmitPhoneThread(this,submitPhoneHandler,phone);
		submitPhoneThread.start();
	} 

	private void showDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle(getString(R.string.ensure_title));
		builder.setIcon(R.drawable.logo);
		builder.setMessage(message);

		builder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						if(closeFlag){
							Intent intent = new Intent();
							//设置你希望转向的Activity
							intent.setClass(InputPhoneActivity.this, RegActivity.class);
							//实现Activity的跳转
							InputPhoneActivity.this.startActivity(intent);
							InputPhoneActivity.this.overridePendingTransition(
									R.anim.push_left_in , R.anim.push_left_out );
							InputPhoneActivity.this.finish();
						}
					}
				});
		builder.show();
	}
	
	protected void onResume() {
		super.onResume();
		// After one second the soft keyboard is toggled, so it opens if it is hidden.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) exittext_phone
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
				// Cancelling ends the timer's thread after its single run.
				timer.cancel();
			}

		}, 1000);

	}
	
	// 返回按钮
		public void Goback() {
			finish();
		}
	
	private boolean checkPhone() {
		boolean flag = false;
		// Spaces at the ends are trimmed first, so " 13800000000 " passes as 11 characters
		// starting with 1, while "23800000000" fails.
		phone =exittext_phone.getText().toString().trim();
		if(phone.length()==11){
			if((phone.substring(0, 1)).equals("1"))
			flag = true;
		}
		return flag;
	}
	
	/**
	 * Finishes this screen so back from the code screen does not return here.
	 */
	public void GoInputYanZhengMa() {

		Intent intent = new Intent();
		// 设置你希望转向的Activity
		intent.setClass(InputPhoneActivity.this, InputYanZhengMaActivity.class);
		// 实现Activity的跳转
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
		finish();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag = false;

		// 判断是否是“返回键”
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();// 退出Activity

			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

}
