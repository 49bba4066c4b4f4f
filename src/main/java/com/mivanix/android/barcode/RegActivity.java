/*
 * Help screen for users who have not registered. It shows a title and an explanation, then opens
 * phone-number registration or goes straight to the main tab menu.
 */
package com.mivanix.android.barcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Tells a new user what registering gives, then leads to registration or skips to the main tabs.
 */
public class RegActivity extends Activity {
	private static final String TAG = "RegActivity";
	private TextView textview_help_title;
	private TextView textview_help_info;
	private Button btn_reg;
	private Button btn_skip;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_help);

		textview_help_title = (TextView) findViewById(R.id.textview_help_title);
		textview_help_title.setText(getResources().getString(R.string.userreg_title));
		textview_help_info = (TextView) findViewById(R.id.textview_help_info);
		textview_help_info.setText(getResources().getString(R.string.reguser_info));

		btn_reg = (Button) findViewById(R.id.btn_reg);
		btn_reg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "btn_reg");
				goActivity(InputPhoneActivity.class);
			}
		});

		btn_skip = (Button) findViewById(R.id.btn_skip);
		btn_skip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "btn_skip");
				goActivity(TabMainMenuActivity.class);
			}
		});
	}

	/**
	 * The screen is finished after the next one starts, so Back does not come back here. The
	 * push-left animation is set right after startActivity so it applies to this transition.
	 */
	private void goActivity(Class<?> cls) {
		Intent intent = new Intent();
		intent.setClass(RegActivity.this, cls);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		finish();
	}
}
