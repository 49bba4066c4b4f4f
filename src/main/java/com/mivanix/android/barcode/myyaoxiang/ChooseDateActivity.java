/*
 * Shows a date picker that starts at the "riqi" extra, a yyyy-MM-dd string. Each change is written
 * back as zero-padded yyyy-MM-dd into static date fields of other screens. The "flag" extra picks
 * the target: add_* flags set both MyYaoXiangAddItemActivity and MyAddYaoXiangActivity, while
 * edit_* flags set only MyYaoXiangEditItemActivity. Nothing is returned as an activity result;
 * closing the screen keeps the last picked date.
 */
package com.mivanix.android.barcode.myyaoxiang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.mivanix.android.barcode.R;

public class ChooseDateActivity extends Activity {
	private static final String TAG = "ChooseDateActivity";
	private String syear = "";
	private String smonth = "";
	private String sday = "";
	private String choiceDate = "";
	private String flag = "";
	private Button back_btn;
	private DatePicker choice_date; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.choose_date);
		//接收传值
		Intent intent = getIntent();
		// A missing flag leaves this null, and the equals calls in the listener would then throw.
		flag = intent.getStringExtra("flag");
		choice_date = (DatePicker) findViewById(R.id.choice_date);
		DatePicker.OnDateChangedListener myDateChangeListener = new DatePicker.OnDateChangedListener(){

			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				// Values are read from the view, and its month is zero-based, hence the +1.
				syear = String.valueOf(view.getYear());
				if (view.getMonth() + 1 < 10) {
					// Adding the char '0' to a String concatenates, so month index 6 gives "07".
					smonth = '0' + String.valueOf(view.getMonth() + 1);
				} else {
					smonth = String.valueOf(view.getMonth() + 1);
				}
				if (view.getDayOfMonth() < 10) {
					sday = '0' + String.valueOf(view.getDayOfMonth());
				} else {
					sday = String.valueOf(view.getDayOfMonth());
				}
				// Month index 2 and day 5 produce "03" and "05" between the dashes.
				choiceDate =  syear + "-" + smonth + "-" + sday;
				//当前界面是新增入口的
				if(flag.equals("add_shengchanriqi"))
					MyYaoXiangAddItemActivity.shengchanriqi = MyAddYaoXiangActivity.shengchanriqi = choiceDate;
				if(flag.equals("add_youxiaoqizhi"))
					MyYaoXiangAddItemActivity.youxiaoqizhi = MyAddYaoXiangActivity.youxiaoqizhi = choiceDate;
				//当前界面是编辑
				if(flag.equals("edit_shengchanriqi"))
					MyYaoXiangEditItemActivity.shengchanriqi = choiceDate;
				if(flag.equals("edit_youxiaoqizhi"))
					MyYaoXiangEditItemActivity.youxiaoqizhi = choiceDate;
			}
			
		};		
		//接收传值
		String riqi = intent.getStringExtra("riqi");
		// Expects exactly yyyy-MM-dd: characters 0 to 3 are the year, 5 and 6 the month, and from
		// 8 the day. The month is reduced by one because the picker counts from zero. Any other
		// shape throws.
		int sYear = Integer.parseInt(riqi.substring(0, 4));
		int sMongth = Integer.parseInt(riqi.substring(5, 7))-1;
		int sDay = Integer.parseInt(riqi.substring(8));

		// init sets the start date and registers the listener, which fires only on later changes,
		// so an unchanged picker writes nothing back.
		choice_date.init(sYear, sMongth, sDay, myDateChangeListener);
		
		back_btn = (Button)findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ChooseDateActivity.this.finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		
	}

}
