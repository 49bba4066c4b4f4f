/*
 * Builds a Baidu map overlay with one marker per search result in the static
 * BaiduMapActivity.mkPoiInfos list. When a marker is tapped, it shows a popup bubble with the
 * result's name, phone and address. The constructor packs phone and address into each item's
 * snippet as "phone%address", and onTap splits that snippet to fill the popup views and set up a
 * dial button. A tap elsewhere on the map hides the popup. createItem and size let the
 * ItemizedOverlay base class read items from mGeoList.
 */
package com.mivanix.android.barcode.map;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.Projection;
import com.mivanix.android.barcode.R;

import java.util.ArrayList;
import java.util.List;

class OverItemT extends ItemizedOverlay<OverlayItem>{
	/**
	 * Kept in the same order as mkPoiInfos, so tap index i refers to search result i.
	 */
	private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
	private Drawable marker;
	private BaiduMapActivity mContext;
	/**
	 * Number read by the dial button's listener at click time; a tapped item with the placeholder
	 * phone leaves it unchanged while the button is hidden.
	 */
	private String callphone;
	public OverItemT(Drawable marker, BaiduMapActivity context) {
		// boundCenterBottom anchors the image's bottom center on the point, so the tip of the pin
		// sits on the location.
		super(boundCenterBottom(marker));
		this.marker = marker;	
		mContext = context;
		for(int i = 0; i< BaiduMapActivity.mkPoiInfos.size(); i++)	
		{
			String phone = BaiduMapActivity.mkPoiInfos.get(i).phoneNum;
			String address = BaiduMapActivity.mkPoiInfos.get(i).address;
			// A missing phone or address becomes the placeholder 暂无, which onTap compares against
			// to hide the dial button, and the snippet never holds "null".
			if(phone == null || phone.equals(""))phone = "暂无";
			if(address == null || address.equals(""))address = "暂无";
			// The snippet has the form "phone%address", for example "12345%Main St".
			mGeoList.add(new OverlayItem(BaiduMapActivity.mkPoiInfos.get(i).pt,BaiduMapActivity.mkPoiInfos.get(i).name,phone+"%"+address));
			// populate makes the base class re-read size() and createItem() so the new item is
			// drawn.
			populate();
		}
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow){
		Projection projection = mapView.getProjection();
		for(int index = size()-1; index >= 0; index--) {
			  OverlayItem overLayItem = getItem(index); 
		
			  overLayItem.getTitle();
         
			  projection.toPixels(overLayItem.getPoint(), null);         

			}
		 
    	
		super.draw(canvas, mapView, shadow);                                               
		boundCenterBottom(marker);
	}
	@Override 
	protected OverlayItem createItem(int i) {
			  // Called by the base class for each index below size() after populate.
			  return mGeoList.get(i);
	}
 
	@Override 
	public int size() { 
			  return mGeoList.size();
	}
	@Override 
	protected boolean onTap(int i) {  
		setFocus(mGeoList.get(i));
		//获得当前点
		GeoPoint pt = mGeoList.get(i).getPoint();
		//移动到当前点
		BaiduMapActivity.mMapView.getController().animateTo(pt);
		//气泡显示，81 为底部居中对齐
		// BOTTOM_CENTER is 81: Gravity.BOTTOM (80) plus CENTER_HORIZONTAL (1).
		BaiduMapActivity.mMapView.updateViewLayout(mContext.mPopView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,pt,MapView.LayoutParams.BOTTOM_CENTER));
		
		//设置气泡内容
		TextView title = (TextView) mContext.findViewById(R.id.map_infoTitle);
		Button phone_btn = (Button)mContext.findViewById(R.id.map_infoPhone_btn);
		TextView phone =(TextView) mContext.findViewById(R.id.map_infoPhone);
		TextView address = (TextView) mContext.findViewById(R.id.map_infoAddress);
		title.setText(mGeoList.get(i).getTitle());
		if(mGeoList.get(i).getSnippet() != null || mGeoList.get(i).getSnippet().length() != 0)
		{
			Log.i("BaiduMapActivity",mGeoList.get(i).getTitle()+mGeoList.get(i).getSnippet());
			String srcString = mGeoList.get(i).getSnippet();
			//%为分隔符
			int pos = srcString.indexOf("%");			
			// The split happens at the first %: for "12345%Main St" pos is 5, so the phone is
			// "12345" and the address is "Main St".
			if(srcString.substring(0, pos).equals("暂无"))
				{
					// With no real number there is nothing to dial, so the button is hidden.
					phone_btn.setVisibility(View.INVISIBLE);
					//拨打电话按钮消失
				}
			else
				{
					callphone = srcString.substring(0, pos);
					phone_btn.setVisibility(View.VISIBLE);
				}
			phone.setText("电话："+srcString.substring(0, pos));
			address.setText("地址："+srcString.substring(pos+1));
		}
		//拨打电话

		phone_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the number filled in, and the user still has
				// to press call.
				Uri telUri = Uri.parse("tel:"+callphone);
				Intent myIntentDial = new Intent(Intent.ACTION_DIAL, telUri);
				mContext.startActivity(myIntentDial);
			}
		});
		// The popup is made visible only after its position and texts have been set.
		mContext.mPopView.setVisibility(View.VISIBLE);
		// Returning true marks the tap as handled.
		return true;
	}

	@Override
	public boolean onTap(GeoPoint pt, MapView mapView){
		// Any map tap first hides the popup, then hands off to the base overlay, which handles
		// taps that land on markers.
		mContext.mPopView.setVisibility(View.GONE);
		return super.onTap(pt,mapView);
	}
}
