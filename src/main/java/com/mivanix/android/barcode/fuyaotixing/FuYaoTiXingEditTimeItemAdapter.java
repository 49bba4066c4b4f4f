package com.mivanix.android.barcode.fuyaotixing;

import java.util.List;
import java.util.Map;

/**
 * Rows of the daily times in the edit reminder screen; as in the add screen, deleting through
 * FuYaoTiXingEditItemActivity.
 */
public class FuYaoTiXingEditTimeItemAdapter extends FuYaoTiXingAddTimeItemAdapter {

	private FuYaoTiXingEditItemActivity mContext = null;

	public FuYaoTiXingEditTimeItemAdapter(FuYaoTiXingEditItemActivity c, List<Map<String, Object>> list) {
		super(c, list);
		mContext = c;
	}

	@Override
	protected void deleteTime(int pos) {
		mContext.deleteTime(pos);
		mContext.refreshTimeList();
	}
}
