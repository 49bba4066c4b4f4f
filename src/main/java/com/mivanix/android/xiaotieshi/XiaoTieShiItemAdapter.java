package com.mivanix.android.xiaotieshi;

import android.app.Activity;
import android.widget.SimpleAdapter;

import com.mivanix.android.barcode.R;

import java.util.List;
import java.util.Map;

/**
 * Rows of the tips lists (home screen and "more tips"): each shows its "title".
 */
public class XiaoTieShiItemAdapter extends SimpleAdapter {

	public XiaoTieShiItemAdapter(Activity context, List<Map<String, Object>> mData) {
		super(context, mData, R.layout.xiaotieshi_list_item, new String[] { "title" },
				new int[] { R.id.title });
	}
}
