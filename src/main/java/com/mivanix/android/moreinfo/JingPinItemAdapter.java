package com.mivanix.android.moreinfo;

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
 * Rows of the recommended apps list: each shows its "title" and "url".
 */
public class JingPinItemAdapter extends BaseAdapter {
	private static final String TAG = "JingPinItemAdapter";
	private LayoutInflater mInflater;
	private List<Map<String, Object>> mData;

	public JingPinItemAdapter(Activity context, List<Map<String, Object>> mData) {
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
			convertView = mInflater.inflate(R.layout.jingpin_list_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.url = (TextView) convertView.findViewById(R.id.url);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(mData.get(position).get("title").toString());
		holder.url.setText(mData.get(position).get("url").toString());
		return convertView;
	}

	public final class ViewHolder {
		public TextView title;
		public TextView url;
	}
}
