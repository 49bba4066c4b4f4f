package com.mivanix.android.moreinfo;

import android.app.Activity;
import android.widget.SimpleAdapter;

import com.mivanix.android.barcode.R;

import java.util.List;
import java.util.Map;

/**
 * Rows of the recommended apps list: each shows its "title" and "url".
 */
public class JingPinItemAdapter extends SimpleAdapter {

	public JingPinItemAdapter(Activity context, List<Map<String, Object>> mData) {
		super(context, mData, R.layout.jingpin_list_item, new String[] { "title", "url" },
				new int[] { R.id.title, R.id.url });
	}
}
