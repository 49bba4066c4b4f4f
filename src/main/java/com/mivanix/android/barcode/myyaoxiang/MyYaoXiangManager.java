/*
 * Reads and writes rows of the mivanix_myxiaoxiang table through a DBHelper built from the stored
 * activity. Each method opens its own database, runs one statement and closes it in finally, so no
 * connection is kept between calls. getAllRecords turns rows into maps, newest first, and adds a
 * derived "youxiaoqi" day count. addRecord stamps each insert with the current time, which is what
 * that ordering sorts on. Read, add, update and delete failures are logged and reported through
 * the return value; clearRecord has no catch, so its exceptions reach the caller.
 */
package com.mivanix.android.barcode.myyaoxiang;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manages the records of "my medicine box".
 */
public final class MyYaoXiangManager {
	
	private static final String TAG = "MyYaoXiangManager";
	private static final String[] ID_COL_PROJECTION = { "id" };

	private final Activity activity;

	public MyYaoXiangManager(Activity activity) {
		this.activity = activity;
	}

	public List<Map<String, Object>> getAllRecords() {

		DBHelper helper = new DBHelper(activity);
		List<Map<String, Object>> myyaoxiang_items = new ArrayList<Map<String, Object>>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = null;
		try {

			// The timestamp is fixed-width yyyyMMddHHmmss text, so sorting it as text also sorts
			// by time.
			String sqlStr = "select * from mivanix_myxiaoxiang order by timestamp desc";

			Log.i(TAG, "sqlStr=" + sqlStr);
			cursor = db.rawQuery(sqlStr, null);
			
			// Columns are read by position as id, name, production date, expiry date, quantity,
			// maker and note, which depends on the table's column order under select *.
			while (cursor.moveToNext()) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("uid", cursor.getString(0));
				map.put("mingcheng", cursor.getString(1));
				Log.i(TAG, "mingcheng="+cursor.getString(1));
				
				String shengchanriqi = cursor.getString(2);
				map.put("shengchanriqi", cursor.getString(2));
				Log.i(TAG, "shengchanriqi="+cursor.getString(2));
				
				String youxiaoqizhi = cursor.getString(3);
				map.put("youxiaoqizhi", cursor.getString(3));
				
				map.put("shuliang", cursor.getString(4));
				map.put("changjia", cursor.getString(5));
				map.put("beizhu", cursor.getString(6));
				
				Log.i(TAG, "beizhu="+cursor.getString(6));
				
				// same production and expiry date: no expiry period
				if (youxiaoqizhi.equals(shengchanriqi)) {
					map.put("youxiaoqi", "-1");
				}
				
				else {
					
					// Dates must be yyyy-MM-dd. A date that fails to parse throws, which ends the
					// loop the same way.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					
					Date sDate = sdf.parse(shengchanriqi);
					Date dDate = sdf.parse(youxiaoqizhi);
					
					// For example, production 2020-01-01 and expiry 2020-01-31 give 30.
					map.put("youxiaoqi", getIntervalDays(sDate,dDate));
				}
				
				myyaoxiang_items.add(map);

			}
		} catch (Exception e) {
			Log.i(TAG,e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}

		return myyaoxiang_items;
	}
	
	/**
	 * Divides the millisecond gap by 86,400,000 and truncates toward zero. The result is negative
	 * when oDate comes before fDate, and -1 when either date is null.
	 */
	private int getIntervalDays(Date fDate, Date oDate) {
		if (null == fDate || null == oDate) {
			return -1;
		}
		long intervalMilli = oDate.getTime() - fDate.getTime();
		return (int) (intervalMilli / (24 * 60 * 60 * 1000));
	}
	
	/**
	 * Values are bound as parameters; true only means execSQL did not throw.
	 */
	public boolean addRecord(String mingchen, String shenchanriqi, String youxiaoqizhi,
			String shuliang, String changjia, String beizhu) {
		DBHelper helper = new DBHelper(activity);
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			
					String sqlStr = "insert into mivanix_myxiaoxiang("
							+ "mingchen,shengchanriqi,youxiaoqizhi,shuliang,changjia,beizhu,timestamp"
							+ ") values(?,?,?,?,?,?,?)";
					
					Log.i(TAG, "sqlStr=" + sqlStr);
					
					db.execSQL(sqlStr, new Object[] { mingchen, shenchanriqi, youxiaoqizhi, shuliang,
							changjia, beizhu, getTimeStamp() });
					
		} catch (Exception e) {
			Log.i(TAG,e.toString());
			return false;
		} finally {
			db.close();
		}

		return true;
	}
	
	/**
	 * Only the dates, quantity and note of row uid can change; name and maker stay. uid is an int
	 * placed straight into the SQL text.
	 */
	public boolean updateRecord(int uid, String shengchanriqi, String youxiaoqizhi,
			String shuliang, String beizhu) {
		DBHelper helper = new DBHelper(activity);
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			
					String sqlStr = "update mivanix_myxiaoxiang set "
							+ "shengchanriqi=?,"
							+ "youxiaoqizhi=?,"
							+ "shuliang=?,"
							+ "beizhu=?"
					        + " where id=" + uid;
					
					Log.i(TAG, "sqlStr=" + sqlStr);
					
					db.execSQL(sqlStr, new Object[] { shengchanriqi, youxiaoqizhi, shuliang, beizhu });
					
		} catch (Exception e) {
			Log.i(TAG,e.toString());
			return false;
		} finally {
			db.close();
		}

		return true;
	}

	/**
	 * Produces 14 digits of local time, or "-1" if formatting throws.
	 */
	private String getTimeStamp() {
		String TimeStamp;

		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		    Date currentTime = new Date(); 
		    TimeStamp = sdf.format(currentTime); 
			Log.i(TAG, "TimeStamp=" + TimeStamp);
		} catch (Exception e) {
			TimeStamp = "-1";
		}
		return TimeStamp;
	}

	/**
	 * Deletes every row of the table.
	 */
	public void clearRecord() {
		DBHelper helper = new DBHelper(activity);
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			db.delete("mivanix_myxiaoxiang", null, null);
		} finally {
			db.close();
		}
	}

	/**
	 * Deleting an id that has no row still returns true, since execSQL does not throw for it.
	 */
	public boolean deleteRecord(int uid) {
		DBHelper helper = new DBHelper(activity);
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			String sqlStr = "delete from mivanix_myxiaoxiang where id=" + uid;
			
			Log.i(TAG, "sqlStr=" + sqlStr);
			db.execSQL(sqlStr);
		} catch (Exception e) {
			Log.i(TAG,e.toString());
			return false;
		} finally {
			db.close();
		}

		return true;
	}
}
