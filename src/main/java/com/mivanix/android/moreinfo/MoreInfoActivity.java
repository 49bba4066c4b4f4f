/*
 * Shows the More screen's title and two buttons that open the recommended apps list and the
 * feedback screen.
 */
package com.mivanix.android.moreinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivanix.android.barcode.R;

/**
 * 更多: opens the recommended apps list and the feedback screen.
 */
public class MoreInfoActivity extends Activity {
	private static final String TAG = "MoreInfoActivity";
	private TextView titleText;
	private Button jingpin_btn;
	private Button yijianfankui_btn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_list);

		titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText(getResources().getString(R.string.moreinfo));

		// The recommended apps button is looked up by the id moreinfo_title.
		jingpin_btn = (Button) findViewById(R.id.moreinfo_title);
		jingpin_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "jingpin");
				goActivity(JingPinTuiJianListActivity.class);
			}
		});

		yijianfankui_btn = (Button) findViewById(R.id.yijianfankui_btn);
		yijianfankui_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "yijianfankui");
				goActivity(YiJianFanKuiActivity.class);
			}
		});
	}

	/**
	 * This screen is not finished after starting the next one, unlike RegActivity, so Back returns
	 * here from either screen.
	 */
	private void goActivity(Class<?> cls) {
		Intent intent = new Intent(MoreInfoActivity.this, cls);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
