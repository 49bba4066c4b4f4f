/*
 * Binds the display maps built by HistoryDetailActivity to row views, each with a delete button
 * shown only in edit mode. A delete goes through HistoryManager using the row's uid. It then asks
 * the activity to reload, which replaces this adapter.
 */
package com.mivanix.android.barcode.history;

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

public class HistoryItemAdapter extends BaseAdapter {
	private static final String TAG = "HistoryItemAdapter";
	private LayoutInflater mInflater;
	private List<Map<String, Object>> mData;
	private HistoryManager historyManager;

	/**
	 * Needs the concrete activity type, because getView reads its editFlag and a delete calls its
	 * refreshList.
	 */
	private HistoryDetailActivity mContext = null;

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	public HistoryItemAdapter(HistoryDetailActivity context,
			HistoryManager historyManager, List<Map<String, Object>> mData) {
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.mData = mData;
		this.historyManager = historyManager;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	public int getCount() {
		return mData.size();
	}

	public final class ViewHolder {
		public TextView mingcheng;
		public TextView text_time;
		public TextView barcode_content;
         
		public ImageView del_btn;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new row inflates its child views and caches them in a ViewHolder. A recycled row
		// reuses the holder stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.history_list_detailitem,
					null);
			holder.mingcheng = (TextView) convertView
					.findViewById(R.id.mingcheng);
			holder.text_time = (TextView) convertView
					.findViewById(R.id.text_time);
			holder.barcode_content = (TextView) convertView
					.findViewById(R.id.barcode_content);
			holder.del_btn = (ImageView) convertView.findViewById(R.id.del_btn);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mingcheng.setText(mData.get(position).get("mingcheng")
				.toString());
		holder.text_time.setText(mData.get(position).get("text_time")
				.toString());
		holder.barcode_content.setText(mData.get(position)
				.get("barcode_content").toString());
		// The listener is set on every bind because a recycled view may now show a different
		// position.
		holder.del_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				deleteRecord(position);
				mContext.refreshList();
			}

		});
		if(mContext.editFlag){
			holder.del_btn.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE, unlike GONE, keeps the button's space, so the row layout does not shift
			// when edit mode toggles.
			holder.del_btn.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	private void deleteRecord(int position) {
		// uid is kept as the id column's text, so it is parsed back into the int that
		// HistoryManager.deleteRecord takes.
		int uid = Integer.parseInt(mData.get(position).get("uid").toString());
		Log.i(TAG, "uid=" + uid);
		boolean flag = historyManager.deleteRecord(uid);
		if (flag)
			Toast.makeText(mContext, "删除成功...", Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(mContext, "删除失败...", Toast.LENGTH_SHORT).show();
	}
}
