/*
 * Screen with a text field and an email field. Submit first runs checkContent, which stores both
 * trimmed values and requires the text to be non-empty; if it is empty, an error is shown on the
 * text field and nothing is sent. Otherwise a progress dialog is shown and
 * SubmitYiJianFanKuiThread is started with the stored strings and submitYiJianFanKuiHandler. That
 * handler runs on the UI thread, dismisses the dialog and shows one of two dialogs. The success
 * dialog opens TabMainMenuActivity and the error dialog only closes this screen. checkContent must
 * run before submitYiJianFanKui, because it is what fills the two string fields.
 */
package com.mivanix.android.moreinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.mivanix.android.barcode.R;
import com.mivanix.android.barcode.TabMainMenuActivity;

public class YiJianFanKuiActivity extends Activity {
	private EditText yijian_content;
	private EditText yijian_email;
	private Button back_btn;
	private Button submit_btn;
	/**
	 * Snapshots filled by checkContent and read by submitYiJianFanKui; the email may be empty,
	 * since only the text is checked.
	 */
	private String yijian_contentString;
	private String yijian_emailString;
	/**
	 * Created in submitYiJianFanKui and dismissed by the handler; the thread starts only after it
	 * is shown, so it exists whenever a message arrives.
	 */
	private ProgressDialog waittingDialog;
	
	/**
	 * Must match the values that SubmitYiJianFanKuiThread puts under "state".
	 */
	private static final int STATE_FINISH = 1;

	private static final int STATE_ERROR = 0;
	

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yijianfankui);
		
		// ADJUST_PAN pans the window so the focused field stays visible above the soft keyboard
		// instead of resizing the layout.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
						
		yijian_content = (EditText) findViewById(R.id.yijian_content);
		yijian_email = (EditText) findViewById(R.id.yijian_email);
		
		back_btn = (Button)findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new android.view.View.OnClickListener(){
			public void onClick(View v) {
				YiJianFanKuiActivity.this.finish();
			}
			
		});
		
		submit_btn = (Button)findViewById(R.id.submit_yijian_btn);
		submit_btn.setOnClickListener(new android.view.View.OnClickListener(){
			public void onClick(View v) {
				if(checkContent()){
					submitYiJianFanKui();
				} else {
					yijian_content.setError(YiJianFanKuiActivity.this.getResources().getString(R.string.input_yijianfankui));
				}
			}			
		});
	}
	
	/**
	 * The text only counts if something is left after trimming: "   " trims to "" and gives false.
	 * Both fields are stored whatever the result.
	 */
	private boolean checkContent() {
		yijian_contentString = yijian_content.getText().toString().trim();
		yijian_emailString = yijian_email.getText().toString().trim();
		
		if(yijian_contentString.length() > 0) {
			return true;
		} 
		else {
			return false;
		}
	}
	
	/**
	 * 意见或反馈
	 */
	public void submitYiJianFanKui() {		
		// Arguments are: no title, no message, indeterminate, cancelable. If the user cancels it
		// with back, the thread keeps running and its message is still handled.
		waittingDialog = ProgressDialog.show(this, null, null, true, true);
		new SubmitYiJianFanKuiThread(this, submitYiJianFanKuiHandler, yijian_contentString, yijian_emailString).start();
	}

	/**
	 * Built with the no-argument constructor while the activity is created on the main thread, so
	 * handleMessage runs there and may touch dialogs. A message without "state" reads as 0, which
	 * is STATE_ERROR.
	 */
	private final Handler submitYiJianFanKuiHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			int state = b.getInt("state");

			switch (state) {
			case STATE_FINISH:
				waittingDialog.dismiss();
				GoMain();
				break;
				
			case STATE_ERROR:
				waittingDialog.dismiss();
				showDialog(getString(R.string.network_error));
				break;

			// Any other state is ignored, and the progress dialog stays up.
			default:
				break;
			}
		}
	};
	
	/**
	 * The dialog is not cancelable, so the only way out of it is OK.
	 */
	private void GoMain() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.submit_yijianfankui_success));
		builder.setTitle(getString(R.string.ensure_title));
		builder.setIcon(R.drawable.logo);
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						
						// The main menu is started before this activity finishes, so there is
						// always a screen to return to.
						Intent intent = new Intent();
						intent.setClass(YiJianFanKuiActivity.this, TabMainMenuActivity.class);
						YiJianFanKuiActivity.this.startActivity(intent);
						YiJianFanKuiActivity.this.finish();						
					}
				});
		builder.show();
	}
	
	/**
	 * Takes a String, so it is a separate overload from Activity's showDialog(int). OK on this
	 * dialog closes the screen, and the user's text is lost.
	 */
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
						YiJianFanKuiActivity.this.finish();
					}
				});
		builder.show();
	}	
}
