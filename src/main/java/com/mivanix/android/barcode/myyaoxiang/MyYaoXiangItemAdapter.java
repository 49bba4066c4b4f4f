/*
 * Binds a list of maps, one per item, to rows showing uid, name, days of validity and maker, and
 * lets each row delete its item. Row views are recycled through a ViewHolder kept in the view tag.
 * A delete goes through MyYaoXiangManager.deleteRecord and then asks the owning
 * MyYaoXiangListActivity to refresh. That activity's editFlag decides whether the delete icon is
 * shown.
 */
package com.mivanix.android.barcode.myyaoxiang;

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

public class MyYaoXiangItemAdapter extends BaseAdapter {
	private static final String TAG = "MyYaoXiangItemAdapter";
	
	/**
	 * Each map must hold uid, mingcheng, youxiaoqi and changjia, since toString is called on each.
	 * uid and youxiaoqi must be ints in text form, because both get parsed.
	 */
	private List<Map<String, Object>> mData;  
	private LayoutInflater mInflater; 
	private MyYaoXiangListActivity mContext = null;
	
	private MyYaoXiangManager myYaoXiangManager;
	
	public MyYaoXiangItemAdapter(MyYaoXiangListActivity context,MyYaoXiangManager myYaoXiangManager,	List<Map<String, Object>> mData){
		mContext = context;
		mInflater = LayoutInflater.from(mContext);  
        this.mData = mData;
        this.myYaoXiangManager = myYaoXiangManager;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Captured on each bind, and the click listener is replaced on every bind, so a recycled
		// row deletes the item at its current position.
		final int pos = position;
		ViewHolder holder = null;  
        if(convertView == null){  
        	
        	holder=new ViewHolder();    
            convertView = mInflater.inflate(R.layout.myyaoxiang_list_item, null);  
            holder.mingcheng = (TextView)convertView.findViewById(R.id.mingcheng);
            holder.youxiaoqi = (TextView)convertView.findViewById(R.id.youxiaoqi);
            holder.changjia = (TextView)convertView.findViewById(R.id.changjia);
            holder.uid = (TextView)convertView.findViewById(R.id.uid);  
            holder.del_btn = (ImageView)convertView.findViewById(R.id.del_btn);  
            convertView.setTag(holder);               
        }else{  
        	holder=(ViewHolder)convertView.getTag();  
        }
        holder.uid.setText(mData.get(position).get("uid").toString());
        holder.mingcheng.setText(mData.get(position).get("mingcheng").toString());
        String youxiaoqi = mData.get(position).get("youxiaoqi").toString();
        
        // Below 60 uses the hongse color and anything else uses shenhui. For example, "59" gets
        // hongse, "60" and above get shenhui, and negative counts also get hongse.
        if (Integer.parseInt(youxiaoqi) < 60) {//少于60天
			holder.youxiaoqi.setTextColor(mContext.getResources().getColor(R.color.hongse));
		}else{
			holder.youxiaoqi.setTextColor(mContext.getResources().getColor(R.color.shenhui));
		}
		
        // The number is wrapped into the label only after the color test, which needs the bare
        // digits.
        youxiaoqi = "有效期："+youxiaoqi+"天";
        holder.youxiaoqi.setText(youxiaoqi);
        
        holder.changjia.setText(mData.get(position).get("changjia").toString());
        holder.del_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				deleteRecord(pos);
				
				//刷新列表
				mContext.refreshList();
			}        	
        });
        
        if(mContext.editFlag){
        	holder.del_btn.setVisibility(View.VISIBLE);
        }else{
        	// INVISIBLE keeps the icon's space, so rows are laid out the same in both modes.
        	holder.del_btn.setVisibility(View.INVISIBLE);
        }
		return convertView;
	}
	
	public final class ViewHolder{  
        public TextView uid;  
        public TextView mingcheng; 
        public TextView youxiaoqi;
        public TextView changjia;
        public ImageView del_btn;
    }
	
	private void deleteRecord(int position){
		// Deletes by the row's uid, not by position. mData itself is not changed here, so the
		// refresh that follows in the click handler is what removes the row.
		int uid = Integer.parseInt(mData.get(position).get("uid").toString());
		Log.i(TAG, "uid="+uid);
		if(myYaoXiangManager.deleteRecord(uid)){
			Toast.makeText(mContext, "删除成功...", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(mContext, "删除失败...", Toast.LENGTH_SHORT).show();
		}
	}  
}
