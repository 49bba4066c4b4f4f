/*
 * Stores saved tips in the SQLite table mivanix_xiaotieshi, with a url, a title and a timestamp
 * per row. The url is the lookup key. Each public method opens its own database through DBHelper
 * and closes it in a finally block, so no connection stays open between calls. addRecord works as
 * an upsert: saving an existing url refreshes its timestamp, which moves it to the top of
 * getAllRecords. Most methods log query errors and return a fallback value, while clearRecord lets
 * them propagate.
 */
package com.mivanix.android.xiaotieshi;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class XiaoTieShiManager 
{
	/**
	 * Used only as the Context for DBHelper.
	 */
	private final Activity activity;
	
	private static final String TAG = "XiaoTeiShiManager";

	public XiaoTieShiManager(Activity activity) {
		this.activity = activity;
	}
	//找到所有的小贴士的记录
	public List<Map<String,Object>> getAllRecords() 
	{		
		SQLiteOpenHelper helper = new DBHelper(activity);
		List<Map<String,Object>> results = new ArrayList<Map<String,Object>>();
		// The open happens before the try, so a failure to open propagates to the caller instead
		// of being logged.
		SQLiteDatabase db = helper.getReadableDatabase();		
		String sqlStr ="";
		Cursor cursor =null;
		try
		{
			sqlStr = "select title,url from mivanix_xiaotieshi order by timestamp desc";
			Log.i(TAG, "sqlStr="+sqlStr);
			cursor = db.rawQuery(sqlStr, null);
		    
			// Each row becomes a map with the "title" and "url" keys that the list screens read.
			while (cursor.moveToNext()) 
			{
				Map<String,Object> item = new HashMap<String,Object>();
				item.put("title", cursor.getString(0));
				item.put("url", cursor.getString(1));
				results.add(item);
			}
		} 
		catch (Exception ee) 
		{
			Log.i(TAG, ee.toString());
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			db.close();
		}
		// After an exception, this holds whatever rows were read before it, possibly none.
		return results;
	}
	//查找小贴士中是否包含某条记录，查询出错时按已收藏处理
	public boolean checkRecord(String url){
		SQLiteOpenHelper helper = new DBHelper(activity);
		SQLiteDatabase db = helper.getWritableDatabase();
		String sqlStr ="";
		Cursor cursor =null;
		try {
			//检查是否已收藏该帖子
			sqlStr = "select id from mivanix_xiaotieshi where url=?";
			Log.i(TAG, "sqlStr="+sqlStr);
			// String.valueOf turns a null url into the text "null", so a null argument looks up
			// that literal string.
			cursor = db.rawQuery(sqlStr, new String[]{String.valueOf(url)});
			if (cursor.moveToNext()){
				return true;
			}
		} catch (Exception ee) {
			Log.i(TAG, ee.toString());
			// The finally block still closes the cursor and database after this return.
			return true;
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			db.close();
		}
		return false;
	}
	
	public boolean addRecord(String title,String url) 
	{		
		SQLiteOpenHelper helper = new DBHelper(activity);
		SQLiteDatabase db = helper.getWritableDatabase();
		String sqlStr ="";
		Cursor cursor =null;
		try {
			//检查是否已收藏该帖子
			sqlStr = "select id from mivanix_xiaotieshi where url=?";
			Log.i(TAG, "sqlStr="+sqlStr);
			cursor = db.rawQuery(sqlStr, new String[]{String.valueOf(url)});
			// An existing row keeps its title; only its timestamp is rewritten.
			if (cursor.moveToNext()){
				sqlStr = "update mivanix_xiaotieshi set timestamp='"+this.getTimeStamp()+"' where url=?";
				Log.i(TAG, "sqlStr="+sqlStr);
				db.execSQL(sqlStr, new Object[]{String.valueOf(url)});
			}else{
				//没有收藏过该帖子，则增加之
				sqlStr = "insert into mivanix_xiaotieshi(title,url,timestamp) values(?,?,'"+this.getTimeStamp()+"')";
				Log.i(TAG, "sqlStr="+sqlStr);
				db.execSQL(sqlStr, new Object[]{String.valueOf(title), String.valueOf(url)});
			}
		} catch (Exception ee) {
			Log.i(TAG, ee.toString());
			return false;
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			db.close();
		}
		return true;
	}
	//获取时间戳
	private String getTimeStamp(){
		String timeStamp = "-1";
        try{
        	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		    timeStamp = dateFormat.format(new Date());
		    Log.i(TAG,"TimeStamp="+timeStamp);
        }catch(Exception ee){
        	
        }

		return timeStamp;		
	}
	//清空数据库中所有的记录
	public void clearRecord() 
	{
		SQLiteOpenHelper helper = new DBHelper(activity);
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// Passing null as the where clause deletes every row; errors are not caught here.
			db.delete("mivanix_xiaotieshi", null, null);
		} finally {
			db.close();
		}
	}
	//删除小贴士中的某条记录
	public boolean deleteRecord(String url) 
	{
		// Stays true unless an exception occurs, so deleting a url that is not stored still
		// returns true.
		boolean result = true;
		SQLiteOpenHelper helper = new DBHelper(activity);
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			String sqlStr = "delete from mivanix_xiaotieshi where url=?";
			Log.i(TAG, "sqlStr="+sqlStr);
			db.execSQL(sqlStr, new Object[]{String.valueOf(url)});
		} catch (Exception ee) {
			Log.i(TAG, ee.toString());
			return false;
		}finally{
			db.close();
		}
		return result;
	}
}
