package com.mivanix.android.xiaotieshi;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivanix.android.barcode.R;

import java.util.List;
import java.util.Map;

/**
 * Rows of the tips lists (home screen and "more tips"): each shows its "title".
 */
public class XiaoTieShiItemAdapter extends BaseAdapter {
	private static final String TAG = "XiaoTieShiItemAdapter";
	private LayoutInflater mInflater;
	private List<Map<String, Object>> mData;

	public XiaoTieShiItemAdapter(Activity context, List<Map<String, Object>> mData) {
		this.mInflater = LayoutInflater.from(context);
		this.mData = mData;
	}

	public int getCount() {
		return mData.size();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.xiaotieshi_list_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(mData.get(position).get("title").toString());
		return convertView;
	}

	public final class ViewHolder {
		public TextView title;
	}
}
