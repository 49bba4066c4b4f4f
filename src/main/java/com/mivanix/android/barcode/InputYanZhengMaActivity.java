/*
 * Collects a six-character code from the user, sends it on a background thread along with
 * `StartActivity.imei`, and routes the outcome. The check button first runs `checkYanzhengma`,
 * which also stores the trimmed text in the `yanzhengma` field that `submitYanzhengma` then passes
 * on, so validation must happen before each submission. `SubmitYanzhengmaThread` reports back
 * through `submitYanzhengmaHandler` with a "state" int in the message bundle. The handler
 * dismisses the progress dialog and then either moves on or shows an error dialog. On success it
 * opens the scan result screen or the main menu, chosen by the static `scanFlag`. On an error, the
 * dialog's OK button closes the page when `closeFlag` is set.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import java.util.Timer;
import java.util.TimerTask;

public class InputYanZhengMaActivity extends Activity {
    private Button back_btn;
    private Button check_btn;
    private EditText exittext_yanzhengma;
    private String yanzhengma;
    private ProgressDialog waittingDialog;
    /**
     * Read only on success: when true, the static `contents` and `format` below are forwarded as
     * extras to `ScanResultActivity` instead of going to the main menu.
     */
    public static boolean scanFlag = false;
    /**
     * Set by each error branch just before `showDialog`, so the dialog's OK button knows whether
     * to close the page; only the check-failure case leaves it false so the user can retype.
     */
    private boolean closeFlag;
	public static String contents = null;
	public static String format = null;
	
    /**
     * These must match the "state" int the submit thread puts in the bundle; any other value
     * matches no case below and leaves the progress dialog showing.
     */
    private static final int STATE_ERROR = 0;
	private static final int STATE_FINISH = 1;
    private static final int STATE_CHECKFAIL = 2;
    private static final int STATE_MAXCOUNT = 3;
    private static final int STATE_SIGNERRIR = 4;
	
    private final Handler submitYanzhengmaHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
           // A reply can arrive after the page has started finishing, so it is dropped rather than
           // opening dialogs on a closing window.
           if (isFinishing()) return; //页面已退出
           Bundle bundle = msg.getData();
           int state = bundle.getInt("state");
           switch (state) {
              case STATE_ERROR:
                  waittingDialog.dismiss();
                  closeFlag = true;
                  showDialog(getString(R.string.network_error));
                  break;
              case STATE_FINISH:
                  waittingDialog.dismiss();
                  // A successful check clears `StartActivity.newUser` before leaving this page.
                  StartActivity.newUser = false;
	              if(scanFlag){
	            	  GoScanResult();
	              }else{
	                  GoMain();
	              }
                  break;
              case STATE_CHECKFAIL:
                  waittingDialog.dismiss();
                  // The only outcome that keeps the page open, letting the user correct the code
                  // and submit again.
                  closeFlag = false;
                  showDialog(getString(R.string.yanzhengma_error));
                  break;
              case STATE_MAXCOUNT:
                  waittingDialog.dismiss();
                  closeFlag = true;
                  showDialog(getString(R.string.yanzhengma_max_errorcount));
                  break;
              case STATE_SIGNERRIR:
                  waittingDialog.dismiss();
                  closeFlag = true;
                  showDialog(getString(R.string.phone_sign_error));
                  break;
           }
        }
    };	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yanzhengma_input);
        back_btn = (Button) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Goback();
            }
        });
        exittext_yanzhengma = (EditText) findViewById(R.id.input_yanzhemgma);
        check_btn = (Button) findViewById(R.id.check_btn);
        check_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(checkYanzhengma()){
                	submitYanzhengma();
                }else{
                	exittext_yanzhengma.setError(getResources().getString(R.string.yanzhengma_error));
                }
            }
        });
    }
    
    //提交验证码
    public void submitYanzhengma(){
    	// The dialog is indeterminate and cancelable; it is kept in `waittingDialog` so every
    	// handler branch can dismiss it.
    	waittingDialog = ProgressDialog.show(InputYanZhengMaActivity.this, null, null, true, true);
    	// Sends whatever `yanzhengma` held after the last `checkYanzhengma` call, which is why the
    	// click listener validates first.
    	new SubmitYanzhengmaThread(this,submitYanzhengmaHandler, StartActivity.imei,yanzhengma).start();
    }
    
    private void GoScanResult() {
    	Intent intent = new Intent(InputYanZhengMaActivity.this, ScanResultActivity.class);
    	intent.putExtra("format", format);
    	intent.putExtra("contents", contents);
    	startActivity(intent);
    	// Finishing here means pressing back on the result screen does not return to the code
    	// entry page.
    	InputYanZhengMaActivity.this.finish();
	}    
    
    //进入主页面
    private void GoMain(){
    	 AlertDialog.Builder builder = new AlertDialog.Builder(this);
         builder.setMessage(getString(R.string.usercheck_success));
         builder.setTitle(getString(R.string.ensure_title));
         builder.setIcon(R.drawable.logo);
         // Not cancelable, so the only way past this message is OK, which opens
         // `TabMainMenuActivity` with the slide animation and closes this page.
         builder.setCancelable(false);
         builder.setPositiveButton(getString(R.string.ok),
                 new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int id) {
                         dialog.cancel();
                         Intent intent = new Intent();
                         intent.setClass(InputYanZhengMaActivity.this, TabMainMenuActivity.class);
                         startActivity(intent);
                         InputYanZhengMaActivity.this.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                         InputYanZhengMaActivity.this.finish();
                     }
                 });
         builder.show();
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
                        	InputYanZhengMaActivity.this.finish();
                        }
                    }
                });
        builder.show();
    }    
    
    //打开输入法
    @Override
    protected void onResume() {
        super.onResume();
        // Each resume schedules a one-shot task 1000 ms later on a timer thread; it toggles the
        // soft keyboard for the code field, then cancels its own timer.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
          public void run() {
              InputMethodManager inputManager = (InputMethodManager)exittext_yanzhengma.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
              inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
              timer.cancel();
          }
        }, 1000);
    }
    
    //退出页面
    public void Goback() {
        InputYanZhengMaActivity.this.finish();
    }
    
    //检查验证码是否为6位
    private boolean checkYanzhengma(){
   	 	yanzhengma = exittext_yanzhengma.getText().toString().trim();
        // The only rule is length after trimming: for example, " 123456 " becomes "123456" with
        // length 6 and passes, while "12345" fails and the field shows the error.
        return ((yanzhengma.length()==6)?true:false);
    }
    
    //监听返回键，按下此键退出页面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
            // The back key finishes the page, and the event is still passed to the default
            // handling afterwards.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                    this.finish();
            }
            return super.onKeyDown(keyCode, event);                 
    }        

}
