/*
 * Lets the user type a title and pick a category, then opens ScanResultActivity with format
 * "titleinput", the text as contents and the category key as title_cata. An empty title shows an
 * inline error instead. The soft keyboard is toggled one second after each resume.
 */
package com.mivanix.android.barcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import java.util.Timer;
import java.util.TimerTask;

public class InputTitleActivity extends Activity {
	private Button queryTitle_btn;
	private Button back_btn;
	private EditText edittext_title;
	private String stringt_title = "";
	/**
	 * Stays empty if neither known button is checked, and keeps its last value across queries.
	 */
	private String title_cata = "";
	private RadioGroup title_cata_RadioGroup;
	protected void onResume() {
		super.onResume();
		// After one second the soft keyboard is toggled, so it opens if it is hidden; the timer is
		// then cancelled to end its thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) edittext_title
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();
			}

		}, 1000);

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.title_input);
		title_cata_RadioGroup = (RadioGroup)findViewById(R.id.input_cata);
		edittext_title = (EditText)this.findViewById(R.id.input_title);
		back_btn = (Button) this.findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(
						R.anim.push_right_in, 
						R.anim.push_right_out);
			}
		});
		
		queryTitle_btn = (Button) this.findViewById(R.id.queryTitle_btn);
		queryTitle_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				queryTitle();
			}
		});
	}
	
	private boolean checkTitle(){
		boolean flag = false;
		
		// The text is not trimmed, so spaces alone count as a title.
		stringt_title = edittext_title.getText().toString();
		if(stringt_title.length()>0)
			flag = true;
		return flag;
	}
	
	private void queryTitle(){
		if(checkTitle()){
			getTitleCata();
			Intent intent = new Intent(this,ScanResultActivity.class);
			intent.putExtra("format", "titleinput");
			intent.putExtra("contents", stringt_title);
			intent.putExtra("title_cata", title_cata);
			
			// This screen stays open, so back from the results returns here.
			startActivity(intent);
		}
		else
			edittext_title.setError(getResources().
					getString(R.string.title_error));
	}
	
	private void getTitleCata(){
		
		title_cata_RadioGroup.getCheckedRadioButtonId();
		// For example, a checked input_zhengzhuang button gives "zhengzhuang"; any other button
		// leaves the earlier value.
		if(title_cata_RadioGroup.getCheckedRadioButtonId()==
				R.id.input_mingchen)
			title_cata = "mingcheng";
		else if(title_cata_RadioGroup.getCheckedRadioButtonId()==
				R.id.input_zhengzhuang)
			title_cata = "zhengzhuang";
	}
	
	/**
	 * Back falls to the default handling, which closes the screen without the push_right animation
	 * that the back button uses.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		return super.onKeyDown(keyCode, event);
	}
	
}
