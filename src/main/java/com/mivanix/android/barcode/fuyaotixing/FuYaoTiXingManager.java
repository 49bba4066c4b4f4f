/*
 * Reads and writes reminder rows in the SQLite table mivanix_barcode_fuyaotixing through DBHelper.
 * Each method builds its own helper, opens the database and closes it in finally, so no connection
 * is kept between calls. Queries return each row as a map of column names to string values.
 * getTiXingRecords also drops rows that are not online or whose date range excludes today. Most
 * write methods log an exception and return false; clearRecord lets it propagate instead.
 */
package com.mivanix.android.barcode.fuyaotixing;

import android.content.Context;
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

public final class FuYaoTiXingManager {
	private static final String TAG = "FuYaoTiXingManager";
	private final Context context;

	public FuYaoTiXingManager(Context context) {
		this.context = context;
	}

	/**
	 * Rows come newest first by stored timestamp, with the id column under the key "uid". If the
	 * query throws, the error is logged and whatever rows were read so far are returned, possibly
	 * an empty list.
	 */
	public List<Map<String, Object>> getAllRecords() {
		SQLiteOpenHelper helper = new DBHelper(context);
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		SQLiteDatabase database = helper.getReadableDatabase();
		Cursor cursor = null;
		try {
			String sqlStr = "select id,content,startdate,enddate,times,ring,online,guoqi from "
					+ "mivanix_barcode_fuyaotixing"
					+ " order by timestamp desc";
			Log.i(TAG, "sqlStr=" + sqlStr);
			cursor = database.rawQuery(sqlStr, null);
			while (cursor.moveToNext()) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("uid", cursor.getString(0));
				Log.i(TAG, "uid=" + cursor.getString(0));
				map.put("content", cursor.getString(1));
				Log.i(TAG, "content=" + cursor.getString(1));
				map.put("startdate", cursor.getString(2));
				Log.i(TAG, "startdate=" + cursor.getString(2));
				map.put("enddate", cursor.getString(3));
				Log.i(TAG, "enddate=" + cursor.getString(3));
				map.put("times", cursor.getString(4));
				Log.i(TAG, "times=" + cursor.getString(4));
				map.put("ring", cursor.getString(5));
				Log.i(TAG, "ring=" + cursor.getString(5));
				map.put("online", cursor.getString(6));
				Log.i(TAG, "online=" + cursor.getString(6));
				map.put("guoqi", cursor.getString(7));
				Log.i(TAG, "guoqi=" + cursor.getString(7));
				items.add(map);
			}
		} catch (Exception e) {
			Log.i(TAG, e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			database.close();
		}
		return items;
	}

	public boolean addRecord(String content, String startdate, String enddate,
			String times, String ring, String online, String guoqi) {
		SQLiteOpenHelper helper = new DBHelper(context);
		SQLiteDatabase database = helper.getWritableDatabase();
		try {
			// values are bound as parameters rather than concatenated
			String sqlStr = "insert into "
					+ "mivanix_barcode_fuyaotixing"
					+ "(content,startdate,enddate,times,ring,online,guoqi,timestamp)"
					+ " values(?,?,?,?,?,?,?,?)";
			Log.i(TAG, "sqlStr=" + sqlStr);
			// The timestamp is always generated here rather than passed in; both queries sort by
			// it.
			database.execSQL(sqlStr, new Object[] { content, startdate,
					enddate, times, ring, online, guoqi, getTimeStamp() });
		} catch (Exception e) {
			Log.i(TAG, e.toString());
			return false;
		} finally {
			database.close();
		}
		return true;
	}

	public boolean updateRecord(int uid, String content, String startdate,
			String enddate, String times) {
		SQLiteOpenHelper helper = new DBHelper(context);
		SQLiteDatabase database = helper.getWritableDatabase();
		try {
			// Only the four editable fields change, so ring, online, guoqi and timestamp keep
			// their stored values and the row keeps its place in sort order. The int id is
			// appended as digits, while the text fields are bound.
			String sqlStr = "update mivanix_barcode_fuyaotixing"
					+ " set content=?,startdate=?,enddate=?,times=? where id="
					+ uid;
			Log.i(TAG, "sqlStr=" + sqlStr);
			database.execSQL(sqlStr, new Object[] { content, startdate,
					enddate, times });
		} catch (Exception e) {
			Log.i(TAG, e.toString());
			return false;
		} finally {
			database.close();
		}
		return true;
	}

	/**
	 * The fixed-width, most-significant-first layout makes text order equal time order, which the
	 * "order by timestamp" queries rely on. "-1" remains only if formatting throws.
	 */
	private String getTimeStamp() {
		String timestamp = "-1";
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			timestamp = dateFormat.format(new Date());
			Log.i(TAG, "TimeStamp=" + timestamp);
		} catch (Exception e) {
		}
		return timestamp;
	}

	/**
	 * There is no catch here, so a failed delete reaches the caller, but the database is still
	 * closed.
	 */
	public void clearRecord() {
		SQLiteOpenHelper helper = new DBHelper(context);
		SQLiteDatabase database = helper.getWritableDatabase();
		try {
			database.delete("mivanix_barcode_fuyaotixing", null, null);
		} finally {
			database.close();
		}
	}

	/**
	 * Returns true even when no row has that id, because execSQL reports no row count.
	 */
	public boolean deleteRecord(int uid) {
		SQLiteOpenHelper helper = new DBHelper(context);
		SQLiteDatabase database = helper.getWritableDatabase();
		try {
			String sqlStr = "delete from mivanix_barcode_fuyaotixing"
					+ " where id=" + uid;
			Log.i(TAG, "sqlStr=" + sqlStr);
			database.execSQL(sqlStr);
		} catch (Exception e) {
			Log.i(TAG, e.toString());
			return false;
		} finally {
			database.close();
		}
		return true;
	}

	/**
	 * Each kept row carries only content, times and ring; startdate and enddate are read solely
	 * for the date check.
	 */
	public List<Map<String, Object>> getTiXingRecords() {
		SQLiteOpenHelper helper = new DBHelper(context);
		List<Map<String, Object>> alarm_items = new ArrayList<Map<String, Object>>();
		SQLiteDatabase database = helper.getReadableDatabase();
		Cursor cursor = null;
		try {
			String sqlStr = "select content,startdate,enddate,times,ring"
					+ " from mivanix_barcode_fuyaotixing"
					+ " where online=1 "
					+ " order by timestamp desc";
			Log.i(TAG, "sqlStr=" + sqlStr);
			cursor = database.rawQuery(sqlStr, null);
			while (cursor.moveToNext()) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("content", cursor.getString(0));
				Log.i(TAG, "content=" + cursor.getString(0));
				// A true result means today lies outside the range, and the partly filled map is
				// discarded.
				if (checkDate(cursor.getString(1), cursor.getString(2))) {
					Log.i(TAG, cursor.getString(0) + "服药周期无效");
					continue;
				}
				map.put("times", cursor.getString(3));
				Log.i(TAG, "times=" + cursor.getString(3));
				map.put("ring", cursor.getString(4));
				Log.i(TAG, "ring=" + cursor.getString(4));
				alarm_items.add(map);
			}
		} catch (Exception e) {
			Log.i(TAG, e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			database.close();
		}
		return alarm_items;
	}

	/**
	 * Returns true when today is before startdate or after enddate; both bounds are inclusive. If
	 * start and end are both today, the result is false and the row is kept. If end was yesterday,
	 * the result is true. Dates must be yyyy-MM-dd. If either one fails to parse or is null, the
	 * exception is logged, the result stays false, and the row is kept.
	 */
	private boolean checkDate(String startdate, String enddate) {
		boolean flag = false;
		try {
			Log.i(TAG, "startdate=" + startdate);
			Log.i(TAG, "enddate=" + enddate);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date startdate_date = sdf.parse(startdate);
			Date enddate_date = sdf.parse(enddate);
			// Formatting and then reparsing drops the time of day, so equals and before compare
			// calendar days only.
			Date currentDate = sdf.parse(sdf.format(new Date()));
			Log.i(TAG, "currentDate=" + sdf.format(new Date()));
			if (currentDate.after(startdate_date)
					|| currentDate.equals(startdate_date)) {
				if (currentDate.before(enddate_date)) {
					return flag;
				} else if (currentDate.equals(enddate_date)) {
					return flag;
				} else {
					flag = true;
				}
			} else {
				flag = true;
			}
		} catch (Exception e) {
			Log.i(TAG, e.toString());
		}
		return flag;
	}

}
