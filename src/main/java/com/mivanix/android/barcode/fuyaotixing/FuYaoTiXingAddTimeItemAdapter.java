package com.mivanix.android.barcode.fuyaotixing;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivanix.android.barcode.R;

import java.util.List;
import java.util.Map;

/**
 * Rows of the daily times in the add reminder screen: each shows its "time" and a delete button
 * that removes it from the screen's list.
 */
public class FuYaoTiXingAddTimeItemAdapter extends BaseAdapter {

	private static final String TAG = "FuYaoTiXingAddTimeItemAdapter";
	private FuYaoTiXingAddItemActivity mContext = null;
	private LayoutInflater mInflater;
	private List<Map<String, Object>> mData;

	public FuYaoTiXingAddTimeItemAdapter(FuYaoTiXingAddItemActivity c, List<Map<String, Object>> list) {
		this((Context) c, list);
		mContext = c;
	}

	/**
	 * For the edit screen's adapter, which deletes through its own activity.
	 */
	protected FuYaoTiXingAddTimeItemAdapter(Context c, List<Map<String, Object>> list) {
		mInflater = LayoutInflater.from(c);
		mData = list;
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public int getCount() {
		return mData.size();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final int pos = position;
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.fuyaotixing_time_list_item, null);
			holder.fuyao_time = (TextView) convertView.findViewById(R.id.fuyao_time);
			holder.del_btn = (ImageView) convertView.findViewById(R.id.del_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.fuyao_time.setText(mData.get(position).get("time").toString());

		// Set on every bind, so a recycled row deletes the time it shows now.
		holder.del_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.i(TAG, "deleteTime=" + pos);
				deleteTime(pos);
			}
		});
		return convertView;
	}

	/**
	 * Removes the time at pos from the screen's list, then redraws the list.
	 */
	protected void deleteTime(int pos) {
		mContext.deleteTime(pos);
		mContext.refreshTimeList();
	}

	public final class ViewHolder {
		public TextView fuyao_time;
		public ImageView del_btn;
	}
}
