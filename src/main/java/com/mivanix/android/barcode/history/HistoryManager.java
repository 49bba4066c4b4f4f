/*
 * Reads and writes scan history rows in the table defined by DBHelper. Each public method builds
 * its own DBHelper, opens the database, does one job and closes the database in a finally block,
 * so no connection is held between calls. Rows come back as maps keyed uid, mingcheng, format,
 * barcode_content, addtime and html_content, which are the keys HistoryDetailActivity copies.
 * Timestamps use the fixed-width yyyyMMddHHmm form, so sorting the text column sorts by time.
 */
package com.mivanix.android.barcode.history;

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

public final class HistoryManager {
	private static final String TAG = "HistoryManager";
	private final Activity activity;
	private static final String[] ID_COL_PROJECTION = { DBHelper.ID_COL };

	public HistoryManager(Activity activity) {
		this.activity = activity;
	}

	public List<Map<String, Object>> getHistoryDetailItem() {
		SQLiteOpenHelper helper = new DBHelper(activity);
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = null;

		try {
			// The column order here sets the cursor indexes used below: 0 id, 1 format, 2 text, 3
			// mingcheng, 4 content, 5 timestamp. Newest rows come first.
			String sqlStr = "select id,"+DBHelper.FORMAT_COL+","+DBHelper.TEXT_COL+","+DBHelper.MINGCHENG_COL+","+DBHelper.CONTENT_COL+","+DBHelper.TIMESTAMP_COL+" from "+DBHelper.TABLE_NAME+" order by "+DBHelper.TIMESTAMP_COL+" desc";
			Log.i(TAG, "sqlStr="+sqlStr);
			cursor = db.rawQuery(sqlStr, null);
			while (cursor.moveToNext()) {
				Map<String, Object> map = new HashMap<String, Object>();
				Log.i(TAG, cursor.getString(0)+","+cursor.getString(1)+","+cursor.getString(2));
				map.put("uid", cursor.getString(0));
				map.put("mingcheng", cursor.getString(3));
				map.put("format", cursor.getString(1));
				map.put("barcode_content", cursor.getString(2));
				map.put("addtime", cursor.getString(5));
				// A null content throws here, and the catch below then returns only the rows read
				// before it.
				String contents=cursor.getString(4).replaceAll("#","'");
				//去除多余的页面标记
				contents=contents.replaceAll("<a href=\"'\" class=\"ui-collapsible-heading-toggle ui-btn ui-btn-up-b ui-btn-icon-left ui-corner-top ui-corner-bottom\" data-theme=\"b\"><span class=\"ui-btn-inner ui-corner-top ui-corner-bottom\"><span class=\"ui-btn-text\">", "");
				contents=contents.replaceAll("<span class=\"ui-collapsible-heading-status\"> click to expand contents</span></span><span class=\"ui-icon ui-icon-plus ui-icon-shadow\"></span></span></a>", "");
				contents=contents.replaceAll("<div class=\"ui-collapsible-content ui-body-d ui-collapsible-content-collapsed\" aria-hidden=\"true\">", "");
			    contents=contents.replaceAll("<div class=\"ui-btn-inner ui-li ui-corner-top\"><div class=\"ui-btn-text\">", "");
			    contents=contents.replaceAll("</div></div></li>","</li>");
			    contents=contents.replaceAll("</div></div>", "</div>");
			    contents=contents.replaceAll("<a href=\"'\"", "<a href=\"\"");
				// Removes text from the buttons div up to, but not including, the next "</div>".
				// Nothing is removed when the marker or the "</div>" after it is absent.
				int start=contents.indexOf("<div id=\"buttons\">");
				if(start!=-1){
					int end=contents.indexOf("</div>", start);
					if(end!=-1)
						contents=contents.substring(0,start)+contents.substring(end);
				}
				map.put("html_content", contents);
				Log.i(TAG, "html_content="+contents);
				items.add(map);
			}
		} catch (Exception e) {
			// Any failure is only logged, so callers get the rows gathered so far, which may be an
			// empty list.
			Log.i(TAG, e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return items;
	}
	/**
	 * Inserts a new row for code. If a row with the same text already exists, it only refreshes
	 * that row's timestamp and timesdate, leaving its format, mingcheng and content as first
	 * saved.
	 */
	public void addHistoryItem(String format, String code, String mingcheng,
			String content) {
		Log.i(TAG, "mingcheng="+mingcheng);
		SQLiteOpenHelper helper = new DBHelper(activity);
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor=null;
		String sqlStr;

		try {
			sqlStr = "select id from "+DBHelper.TABLE_NAME+" where "+DBHelper.TEXT_COL+"=?";
			Log.i(TAG, "sqlStr="+sqlStr);
			cursor=db.rawQuery(sqlStr, new String[] { String.valueOf(code) });
			if(cursor.moveToNext()){
				sqlStr = "update "+DBHelper.TABLE_NAME+" set "+DBHelper.TIMESTAMP_COL+"=?,"+DBHelper.TIMEDATE_COL+"=? where "+DBHelper.TEXT_COL+"=?";
				Log.i(TAG, "sqlStr="+sqlStr);
				// timesdate holds the first eight characters of the stamp, which is the yyyyMMdd
				// date part.
				db.execSQL(sqlStr, new Object[] { getTimeStamp(), getTimeStamp().substring(0,8), String.valueOf(code) });
			}else{
				sqlStr = "insert into "+DBHelper.TABLE_NAME+"("+DBHelper.TEXT_COL+","+DBHelper.FORMAT_COL+","+DBHelper.MINGCHENG_COL+","+DBHelper.CONTENT_COL+","+DBHelper.TIMESTAMP_COL+","+DBHelper.TIMEDATE_COL+") "
					+"values(?,?,?,?,?,?)";
				// Removing "amp;" turns each "&amp;" into a bare "&" before the text is stored.
				Log.i(TAG, "sqlStr="+sqlStr);
				// 内容中的单引号存为#，读取时再还原
				db.execSQL(sqlStr, new Object[] { String.valueOf(code), String.valueOf(format), String.valueOf(mingcheng),
						content.replaceAll("amp;","").replaceAll("'","#"), getTimeStamp(), getTimeStamp().substring(0,8) });
			}
		} catch (Exception e) {
			// Failures are logged and swallowed, so the caller gets no signal when nothing was
			// saved.
			Log.i(TAG, e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return;
	}

	/**
	 * Returns the current local time as yyyyMMddHHmm, or "-1" if formatting throws.
	 */
	private String getTimeStamp() {
		String TimeStamp;
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
			TimeStamp = dateFormat.format(new java.util.Date());
			Log.i(TAG, "TimeStamp=" + TimeStamp);
		} catch (Exception e) {
			TimeStamp = "-1";
		}
		return TimeStamp;
	}

	// 只保留最新的MaxItems条历史记录
	public void trimHistory(int MaxItems) {
		SQLiteOpenHelper helper = new DBHelper(activity);
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = null;
		try {
			// Unlike the read, insert and delete methods, this one catches no exceptions; they
			// reach the caller after the database is closed.
			cursor = db.query(DBHelper.TABLE_NAME, ID_COL_PROJECTION, null,
					null, null, null, DBHelper.TIMESTAMP_COL + " DESC");
			// Example: with MaxItems 50 and 60 rows, the first loop steps past the 50 newest rows
			// and the second deletes the 10 older ones. With MaxItems of zero or less, every row
			// is deleted.
			int count = 0;
			while (count < MaxItems && cursor.moveToNext())
				count++;
			while (cursor.moveToNext())
				db.delete(DBHelper.TABLE_NAME, DBHelper.ID_COL + "="
						+ cursor.getString(0), null);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
	}

	public void clearHistory() {
		SQLiteOpenHelper helper = new DBHelper(activity);
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			db.delete(DBHelper.TABLE_NAME, null, null);
		} finally {
			db.close();
		}
	}
	/**
	 * Returns false only if the delete statement throws; an id with no matching row still gives
	 * true.
	 */
	public boolean deleteRecord(int uid){
		SQLiteOpenHelper helper = new DBHelper(activity);
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			String sqlStr = "delete from "+DBHelper.TABLE_NAME+" where "+DBHelper.ID_COL+"="+uid;
			Log.i(TAG, "sqlStr="+sqlStr);
			db.execSQL(sqlStr);
		} catch (Exception e) {
			Log.i(TAG, e.toString());
			return false;
		} finally {
			db.close();
		}
		return true;
	}
}
