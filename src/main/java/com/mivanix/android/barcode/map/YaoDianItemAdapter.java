/*
 * Binds each pharmacy map in the list to a recycled row view, keeping the row's widgets in a
 * ViewHolder tag. The "phone" value, when present, fills the phone text and enables the dial
 * button. A missing phone becomes an empty string, so the row shows no number and the button is
 * hidden.
 */
package com.mivanix.android.barcode.map;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.mivanix.android.barcode.R;

import java.util.List;
import java.util.Map;

/**
 * Rows of the nearby pharmacies list: "name", "phone", "address" and "distince" (metres), with a
 * button that dials the phone. A pharmacy without a phone has no button.
 */
public class YaoDianItemAdapter extends BaseAdapter {
	private static final String TAG = "YaoDianItemAdapter";
	private LayoutInflater mInflater;
	private List<Map<String, Object>> mData;
	private Activity mContext = null;

	public YaoDianItemAdapter(Activity context, List<Map<String, Object>> mData) {
		this.mContext = context;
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
			convertView = mInflater.inflate(R.layout.yaodian_list_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.phone = (TextView) convertView.findViewById(R.id.phone);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.dis = (TextView) convertView.findViewById(R.id.dis);
			holder.call_btn = (Button) convertView.findViewById(R.id.call_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null phone becomes "" so that setText and the dial URI never get null. "name",
		// "address" and "distince" have no such guard and must be present, or toString throws.
		final String phone = mData.get(position).get("phone") == null ? "" : mData.get(position).get("phone").toString();
		holder.name.setText(mData.get(position).get("name").toString());
		holder.phone.setText(phone);
		holder.address.setText(mData.get(position).get("address").toString());
		holder.dis.setText(mData.get(position).get("distince").toString());
		if (phone.length() == 0) {
			// INVISIBLE rather than GONE keeps the button's space, so rows keep the same layout
			// with or without a phone.
			holder.call_btn.setVisibility(View.INVISIBLE);
		} else {
			holder.call_btn.setVisibility(View.VISIBLE);
		}
		// Set on every bind, so a recycled row dials its own number.
		holder.call_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "call " + phone);
				// ACTION_DIAL opens the dialer with the number filled in; the user still places
				// the call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	public final class ViewHolder {
		public TextView name;
		public TextView phone;
		public TextView address;
		public TextView dis;
		public Button call_btn;
	}
}
