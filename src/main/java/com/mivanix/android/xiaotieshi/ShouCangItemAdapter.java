/*
 * List adapter over the caller's list of maps with "title" and "url", shown inside
 * ShouCangListActivity. Each row shows both values and a delete icon, which is visible only while
 * the activity's editFlag is true. Tapping the icon deletes the record through XiaoTieShiManager
 * by its url, shows a toast and calls refreshList on the activity. The adapter never removes the
 * entry from mData itself, so a deleted row only disappears if refreshList changes the data.
 */
package com.mivanix.android.xiaotieshi;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivanix.android.barcode.R;

import java.util.List;
import java.util.Map;

public class ShouCangItemAdapter extends BaseAdapter{
	private static final String TAG = "ShouCangItemAdapter";	
	/**
	 * Typed as ShouCangListActivity rather than Context, because getView reads editFlag and the
	 * delete handler calls refreshList.
	 */
	private ShouCangListActivity mContext = null;	
	private LayoutInflater mInflater;
	private List<Map<String, Object>> mData;
	private XiaoTieShiManager xiaoTieShiManager;

	public ShouCangItemAdapter(ShouCangListActivity context, XiaoTieShiManager xiaoTieShiManager, List<Map<String, Object>> mData) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		this.mData = mData;
		this.xiaoTieShiManager = xiaoTieShiManager;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {		
		return 0;
	}

	/**
	 * Reads the shared list's size on every call, so changes made to it by the activity show up on
	 * the next refresh.
	 */
	public int getCount() {				
		return mData.size();
	}

	public android.view.View getView(int position, android.view.View convertView, ViewGroup parent) {
		// A final copy of the position, so the anonymous click listener can capture it.
		final int pos = position;
		ViewHolder holder;
		// Inflates only when there is no recycled row; a ViewHolder stored as the tag saves
		// repeated findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.shoucang_list_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.url = (TextView) convertView.findViewById(R.id.url);
			holder.del_btn = (ImageView) convertView.findViewById(R.id.del_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Every map must hold both "title" and "url"; a missing key makes toString throw.
		holder.title.setText(mData.get(position).get("title").toString());
		holder.url.setText(mData.get(position).get("url").toString());
		// The listener is set again on every bind, because a recycled row would otherwise delete
		// the position it showed before.
		holder.del_btn.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				deleteRecord(pos);
				mContext.refreshList();
			}			
		});
		
		// INVISIBLE rather than GONE keeps the icon's space, so rows do not shift when edit mode
		// is toggled.
		if(mContext.editFlag) {
			holder.del_btn.setVisibility(View.VISIBLE);
		} else {
			holder.del_btn.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}

	private void deleteRecord(int pos) {
		// The url is the key passed to the manager; its boolean result picks the success or
		// failure toast.
		String url = mData.get(pos).get("url").toString();
		Log.i(TAG, "url="+url);
		boolean flag = xiaoTieShiManager.deleteRecord(url);
		if(flag)
			Toast.makeText(mContext, "删除成功...", Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(mContext, "删除失败...", Toast.LENGTH_SHORT).show();		
	}
	
	/**
	 * Holds one row's child views so they are looked up only when the row is inflated.
	 */
	public final class ViewHolder {			
		public TextView title;
		public TextView url;
		public ImageView del_btn;
	}
}
