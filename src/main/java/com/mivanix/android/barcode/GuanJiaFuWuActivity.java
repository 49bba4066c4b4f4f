/*
 * Shows a six-cell grid menu of icons and labels and opens a different screen for each cell.
 * onCreate pairs mItemImages and mItemTexts by index into maps for a SimpleAdapter, and
 * ItemClickListener turns the clicked position into one of the private launch methods, each of
 * which starts an activity with a slide-left transition. The back key is intercepted to ask for
 * confirmation before the activity finishes.
 */
package com.mivanix.android.barcode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.mivanix.android.barcode.fuyaotixing.FuYaoTiXingListActivity;
import com.mivanix.android.barcode.history.HistoryDetailActivity;
import com.mivanix.android.barcode.myyaoxiang.MyYaoXiangListActivity;
import com.mivanix.android.xiaotieshi.ShouCangListActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class GuanJiaFuWuActivity extends Activity {
	private static final String TAG = "GuanJiaFuWuActivity";
	private TextView titleText;

	private GridView mGridView;
	private String[] mItemTexts;
	/**
	 * Index i here must match index i in mItemTexts and the click positions in ItemClickListener;
	 * both arrays need six entries for the loop in onCreate.
	 */
	private Integer[] mItemImages = { R.drawable.guanjia_tab1,
			R.drawable.guanjia_tab2, R.drawable.guanjia_tab3,
			R.drawable.guanjia_tab4, R.drawable.guanjia_tab5,
			R.drawable.guanjia_tab6 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guanjia_gridview);

		titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText(getResources().getString(R.string.guanjiafuwu));

		mGridView = (GridView) findViewById(R.id.mGridView);
		mItemTexts = new String[] {
				getResources().getString(R.string.myyaoxiang),
				getResources().getString(R.string.fuyaotixing),
				getResources().getString(R.string.history),
				getResources().getString(R.string.wodeshoucang),
				getResources().getString(R.string.jibingchaxun),
				getResources().getString(R.string.zhengzhuangchaxun) };

		ArrayList<HashMap<String, Object>> guajiaItems = new ArrayList<HashMap<String, Object>>();
		// The bound is fixed at 6, so adding or removing a cell means changing both arrays and
		// this loop; shorter arrays throw ArrayIndexOutOfBoundsException.
		for (int i = 0; i < 6; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			Log.i(TAG, "mItemImages[" + i + "]=" + mItemImages[i] + "");
			map.put("ItemImage", mItemImages[i]);
			map.put("ItemText", mItemTexts[i]);
			guajiaItems.add(map);
		}

		// 建立Adapter对象
		SimpleAdapter saImageItems = new SimpleAdapter(this, guajiaItems,
				R.layout.guanjia_gridview_item, new String[] { "ItemImage",
						"ItemText" }, new int[] { R.id.GridView_ItemImage,
						R.id.GridView_ItemText });

		// The adapter copies each map's ItemImage into GridView_ItemImage and ItemText into
		// GridView_ItemText for every cell.
		mGridView.setAdapter(saImageItems);
		mGridView.setOnItemClickListener(new ItemClickListener());
	}

	/**
	 * 监听GridView中每一项的单击事件
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, // The AdapterView where
				// the click happened
				View v, // The view within the AdapterView that was clicked
				int position, // The position of the view in the adapter
				long id // The row id of the item that was clicked
		) {

			// Positions follow the order of mItemTexts: 0 myYaoXiang, 1 FuYaoTiXing, 2 getHistory,
			// 3 myShouCang, and both 4 and 5 YaoPinChaXun; any other position does nothing.
			if (position == 0) {
				myYaoXiang();
			}

			if (position == 1) {
				FuYaoTiXing();
			}

			if (position == 2) {
				getHistory();
			}

			if (position == 3) {
				myShouCang();
			}

			if (position == 4) {
				YaoPinChaXun();
			}

			if (position == 5) {
				YaoPinChaXun();
			}
		}
	}

	/**
	 * Opens ScanResultActivity with format "titleinput", empty contents and title_cata
	 * "mingcheng"; grid cells 4 and 5 reach it with identical extras.
	 */
	private void YaoPinChaXun() {
		Intent intent = new Intent(GuanJiaFuWuActivity.this,
				ScanResultActivity.class);
		intent.putExtra("format", "titleinput");
		intent.putExtra("contents", "");
		intent.putExtra("title_cata", "mingcheng");
		startActivity(intent);
		// overridePendingTransition takes effect only right after startActivity, so it must stay
		// after that call; the same pattern repeats in each launch method.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * 功能：我的药箱
	 */
	private void myYaoXiang() {
		Intent intent = new Intent(GuanJiaFuWuActivity.this,
				MyYaoXiangListActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private void myShouCang() {
		Intent intent = new Intent(GuanJiaFuWuActivity.this,
				ShouCangListActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * 查询历史记录
	 */
	private void getHistory() {
		Intent intent = new Intent(GuanJiaFuWuActivity.this,
				HistoryDetailActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * 服药提醒
	 */
	private void FuYaoTiXing() {
		Intent intent = new Intent(GuanJiaFuWuActivity.this,
				FuYaoTiXingListActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * 覆盖按下事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back press, so the activity stays open until the user
		// confirms; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 退出程序
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(this.getString(R.string.ensure_exit));
			builder.setTitle(this.getString(R.string.ensure_title));
			builder.setIcon(R.drawable.logo);
			// Not cancelable, so back or an outside tap cannot dismiss the dialog; only its two
			// buttons close it.
			builder.setCancelable(false);
			builder.setPositiveButton(this.getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							exitProgram();
						}
					});
			builder.setNegativeButton(this.getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			builder.show();

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/** 退出事件处理 */
	private void exitProgram() {
		// Only this activity is finished; nothing else is stopped here.
		finish();
	}
}
