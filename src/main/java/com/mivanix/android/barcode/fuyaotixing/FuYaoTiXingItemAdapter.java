/*
 * Binds a list of reminder records, each a map with "content" and "uid", to rows that show the
 * text and a delete icon. The icon is visible only while the owning FuYaoTiXingListActivity has
 * editFlag set. Tapping it deletes that record by uid through FuYaoTiXingManager, shows a toast
 * and asks the activity to refreshList.
 */
package com.mivanix.android.barcode.fuyaotixing;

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

public class FuYaoTiXingItemAdapter extends BaseAdapter {

	private static final String TAG="FuYaoTiXingItemAdapter";
	/**
	 * Typed as the list activity rather than a plain Context because getView reads its editFlag
	 * and the delete handler calls its refreshList.
	 */
	private FuYaoTiXingListActivity mContext = null;

	private LayoutInflater mInflater;
	private List<Map<String, Object>> mData;
	private FuYaoTiXingManager fuYaoTiXingManager;



	public FuYaoTiXingItemAdapter(FuYaoTiXingListActivity c,FuYaoTiXingManager fuYaoTiXingManager, List<Map<String, Object>> list){

		mContext=c;
		mInflater=LayoutInflater.from(mContext);	
		mData=list;
		this.fuYaoTiXingManager=fuYaoTiXingManager;

	}

	public Object getItem(int arg0) {

		return null;
	}


	public long getItemId(int arg0) {

		return 0;
	}


	public int getCount() {

		return mData.size();
	}


	public View getView(int position, View convertView, ViewGroup parent) {

		final int pos=position;

		ViewHolder holder;		
		// Rows are recycled: a new row is inflated and its views cached in a ViewHolder tag only
		// when convertView is null; otherwise the cached holder is reused.
		if (convertView == null ) {				
			holder = new ViewHolder();  	


			convertView = mInflater.inflate(R.layout.fuyaotixing_list_item, null);
			holder.content= (TextView)convertView.findViewById(R.id.title);	
			holder.del_btn=(ImageView)convertView.findViewById(R.id.del_btn);			

			convertView.setTag(holder);

		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.content.setText(mData.get(position).get("content").toString());	

		
		// The listener is replaced on every bind, so a recycled row deletes the record at its
		// current position, held in pos.
		holder.del_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deleteRecord(pos);
				mContext.refreshList();

			}
		});  
		
		

		if(mContext.editFlag){
			holder.del_btn.setVisibility(View.VISIBLE);

		}else{
			holder.del_btn.setVisibility(View.INVISIBLE);
		}				
		return convertView;
	}



	private void deleteRecord(int pos){

		// The uid is read through toString, so it may be stored as a number or a string; a
		// non-numeric value makes parseInt throw NumberFormatException.
		int uid=Integer.parseInt(mData.get(pos).get("uid").toString());
		
		Log.i(TAG, "uid="+uid);
		
		boolean flag=fuYaoTiXingManager.deleteRecord(uid);

		if(flag){
			Toast.makeText(mContext, "删除成功...",Toast.LENGTH_SHORT).show();
		}else {
			Toast.makeText(mContext, "删除失败...",Toast.LENGTH_SHORT).show();
		}
	}



	public final class ViewHolder {
		public TextView content;		
		public ImageView del_btn;

	}		

}
