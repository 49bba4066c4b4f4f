/*
 * Main window hosting four tabs, each running its own activity: StartActivity,
 * GuanJiaFuWuActivity, BaiduMapActivity and MoreInfoActivity. onCreate builds each tab indicator
 * from the same customer_tab_view layout with its own icon and label, binds the content Intents
 * and adds the tabs in order. It then trims the host's bottom padding and installs a tab-change
 * listener that resets each indicator's background. The Back key is intercepted to ask for
 * confirmation before the whole process is stopped.
 */
package com.mivanix.android.barcode;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.mivanix.android.barcode.map.BaiduMapActivity;
import com.mivanix.android.moreinfo.MoreInfoActivity;

/**
 * 
 * 功能：程序主窗口
 *
 */
public class TabMainMenuActivity extends TabActivity {
	
	TabHost tabHost;
	/**
	 * Tab specs in display order; their tags tid1 to tid4 are the ids later passed to
	 * onTabChanged.
	 */
	TabHost.TabSpec firstTabSpec, secondTabSpec, threeTabSpec, fourTabSpec;
	/**
	 * Kept as a field so the tab-change listener can walk the indicator views after onCreate
	 * returns.
	 */
	private TabWidget mTabWidget;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_mainmenu);
		// ADJUST_PAN pans the window when the soft keyboard opens instead of resizing the layout.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		tabHost = (TabHost) findViewById(android.R.id.tabhost);

		// 创建各个Tab
		firstTabSpec = tabHost.newTabSpec("tid1");
		secondTabSpec = tabHost.newTabSpec("tid2");
		threeTabSpec = tabHost.newTabSpec("tid3");
		fourTabSpec = tabHost.newTabSpec("tid4");
		// Each tab inflates its own customer_tab_view, because a single View can have only one
		// parent and cannot serve as two indicators.
		View view1 = LayoutInflater.from(this).inflate(
				R.layout.customer_tab_view, null);
		ImageView img1 = (ImageView) view1.findViewById(R.id.img);
		img1.setImageResource(R.drawable.menu1_new);
		TextView textview = (TextView) view1.findViewById(R.id.text);
		textview.setText(getResources().getString(R.string.homepage));
		firstTabSpec.setIndicator(view1);
		View view2 = LayoutInflater.from(this).inflate(
				R.layout.customer_tab_view, null);
		ImageView img2 = (ImageView) view2.findViewById(R.id.img);
		img2.setImageResource(R.drawable.menu2_new);
		TextView textview2 = (TextView) view2.findViewById(R.id.text);
		textview2.setText(getResources().getString(R.string.guanjiafuwu));
		secondTabSpec.setIndicator(view2);
		View view3 = LayoutInflater.from(this).inflate(
				R.layout.customer_tab_view, null);
		ImageView img3 = (ImageView) view3.findViewById(R.id.img);
		img3.setImageResource(R.drawable.menu3_new);
		TextView textview3 = (TextView) view3.findViewById(R.id.text);
		textview3.setText(getResources().getString(R.string.addressinfo));
		threeTabSpec.setIndicator(view3);
		View view4 = LayoutInflater.from(this).inflate(
				R.layout.customer_tab_view, null);
		ImageView img4 = (ImageView) view4.findViewById(R.id.img);
		img4.setImageResource(R.drawable.menu4_new);
		TextView textview4 = (TextView) view4.findViewById(R.id.text);
		textview4.setText(getResources().getString(R.string.moreinfo));
		fourTabSpec.setIndicator(view4);

		// 绑定要启动的Activity
		firstTabSpec.setContent(new Intent(this, StartActivity.class));
		secondTabSpec.setContent(new Intent(this, GuanJiaFuWuActivity.class));
		 threeTabSpec.setContent(new Intent(this,BaiduMapActivity.class));
		fourTabSpec.setContent(new Intent(this, MoreInfoActivity.class));

		// Tabs take indexes in add order, so index 0 is the home tab; the listener relies on
		// getCurrentTab matching the position used by getChildAt.
		tabHost.addTab(firstTabSpec);
		tabHost.addTab(secondTabSpec);
		tabHost.addTab(threeTabSpec);
		tabHost.addTab(fourTabSpec);
		
		// 调整底部内边距
		 mTabWidget = tabHost.getTabWidget(); 
		// Shrinks the host's bottom padding by 1 pixel per indicator; with four tabs, a bottom
		// padding of 10 ends at 6.
		for (int i = 0; i < mTabWidget.getChildCount(); i++) {
			tabHost.setPadding(tabHost.getPaddingLeft(),
					tabHost.getPaddingTop(), tabHost.getPaddingRight(),
					tabHost.getPaddingBottom() - 1);
		}

		// 切换Tab时设置背景
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            public void onTabChanged(String tabId) {
                // Runs on every tab switch and sets tab_bg on each indicator, visiting them by
                // index.
                for (int i = 0; i < mTabWidget.getChildCount(); i++) {
                  View v = mTabWidget.getChildAt(i);
                  if (tabHost.getCurrentTab() == i) {
                	  v.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg));
                  } else {
                	  v.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg));
                  }
                }
            }
        });
	}
	
		/**
	 * 功能：定义退出系统
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only Back is intercepted; every other key falls through to TabActivity.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.ensure_exit));
			builder.setTitle(getString(R.string.ensure_title));
			builder.setIcon(R.drawable.logo);
			// Not cancelable, so the dialog closes only through one of its two buttons.
			builder.setCancelable(false);
			builder.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							exitProgram();
						}
					});
			builder.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

			AlertDialog dialog = builder.create();
			dialog.show();

			// Returning true consumes Back, so the activity stays open while the dialog is
			// showing.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}	

    /**
     * Asks ActivityManager to restart this package, then System.exit(0) ends the process so all
     * tab activities go down together.
     */
    private void exitProgram() {
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            am.restartPackage(getPackageName());
            System.exit(0);
    }
	
}
