/*
 * Lists the nearby places from BaiduMapActivity.mkPoiInfos in a ListView, nearest first.
 * initYaoDianItems turns each result into a map of name, phone, address and whole-metre distance
 * from BaiduMapActivity.myPGeoPoint. sort then orders those maps by distance before the adapter is
 * built. The back button and the back key both finish the screen.
 */
package com.mivanix.android.barcode.map;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKPoiInfo;
import com.mivanix.android.barcode.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 附近药店列表
 * **/
public class YaoDianListActivity extends Activity {
	private static final String TAG = "YaoDianListActivity";
	private Button back_btn;//返回
	private ListView yaodian_list;
	/**
	 * Assigned the same list object as BaiduMapActivity.mkPoiInfos, so the two share a reference.
	 */
	public ArrayList<MKPoiInfo> mkPoiInfos;//百度地图搜索到的附近的点的全局变量
	/**
	 * Each map holds the keys "name", "phone", "address" and "distince", the last as a decimal
	 * string of metres.
	 */
	private List<Map<String, Object>> yaodian_items;//本地数据，适配listview列表
	private YaoDianItemAdapter adapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.yaodian_list);
		yaodian_list = (ListView)findViewById(R.id.yaodian_list);
		// The items must be built and sorted before the adapter receives the list.
		initYaoDianItems();
		adapter = new YaoDianItemAdapter(this, yaodian_items);
		yaodian_list.setAdapter(adapter);
    	//去除预设的居中的分隔线
    	yaodian_list.setDivider(null);
    	//去除滑动时候的背景色
    	yaodian_list.setCacheColorHint(0);
		//返回
		back_btn = (Button)findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				YaoDianListActivity.this.finish();
			}
		});
	}
	private void initYaoDianItems()
	{
		yaodian_items = new ArrayList<Map<String, Object>>();
		mkPoiInfos = BaiduMapActivity.mkPoiInfos;
		for(int i = 0; i < mkPoiInfos.size(); i++)
			{
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("name", mkPoiInfos.get(i).name);
				Log.i(TAG, "name="+mkPoiInfos.get(i).name);
				map.put("phone", mkPoiInfos.get(i).phoneNum);
				Log.i(TAG, "phone="+mkPoiInfos.get(i).phoneNum);
				map.put("address", mkPoiInfos.get(i).address);
				GeoPoint desPt = mkPoiInfos.get(i).pt;
				// GeoPoint stores microdegrees, for example 39915000 for 39.915 degrees;
				// getDistance divides by 1e6 before measuring.
				double dis = getDistance(BaiduMapActivity.myPGeoPoint.getLatitudeE6(),BaiduMapActivity.myPGeoPoint.getLongitudeE6(),desPt.getLatitudeE6(),desPt.getLongitudeE6());
				Log.i(TAG, "distince="+(int)dis);
				// The distance is truncated to whole metres and stored as text, so 152.8 becomes
				// "152"; sort parses it back to an int.
				map.put("distince", String.valueOf((int)dis));
				yaodian_items.add(map);
			}
		sort();//根据距离排序
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	    }			
		return super.onKeyDown(keyCode, event);
	}
	//根据经纬度计算两点之间距离
	public    double    getDistance(double lat1, double lon1,double lat2,double lon2)
	{
	    // distanceBetween writes metres into results[0], and the array has room for the bearings
	    // it may write into [1] and [2].
	    float[] results = new float[3];
	    Location.distanceBetween(lat1/1e6,lon1/1e6,lat2/1e6,lon2/1e6,results);
	    return results[0];
	}
	/**
	 * Exchange sort by distance: position i swaps with any later item that is strictly nearer. For
	 * 300,100,200, pass 0 gives 100,300,200 and pass 1 gives 100,200,300. An empty list makes the
	 * outer bound -1, so nothing runs.
	 */
	private void sort(){
		for(int i=0;i<yaodian_items.size()-1;i++)
		{
			for(int j=i+1; j<yaodian_items.size();j++)
				{
					String di=yaodian_items.get(i).get("distince").toString();
					String dj=yaodian_items.get(j).get("distince").toString();
					if(Integer.parseInt(di)>Integer.parseInt(dj))
						{
							Map<String, Object> mi=yaodian_items.get(i);
							Map<String, Object> mj=yaodian_items.get(j);
							yaodian_items.set(i, mj);
							yaodian_items.set(j, mi);
						}
				}
		}
	}
}
