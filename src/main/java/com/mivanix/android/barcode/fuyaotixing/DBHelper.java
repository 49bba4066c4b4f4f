/*
 * SQLite helper for one table of reminder rows in database mivanix_barcode_fuyaotixing.db, at
 * schema version 2. Column names are public constants so other code can query by the same names;
 * every column except the integer primary key id is TEXT. On any version upgrade the table is
 * dropped and recreated, so stored rows are lost.
 */
package com.mivanix.android.barcode.fuyaotixing;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库类
 *
 */
public final class DBHelper extends SQLiteOpenHelper {
	
	private static final String DB_NAME = "mivanix_barcode_fuyaotixing.db";
	/**
	 * Raising this number makes onUpgrade run on existing installs, which wipes the table.
	 */
	private static final int DB_VERSION = 2;
	
	public static final String TABLE_NAME = "mivanix_barcode_fuyaotixing";
	
	public static final String ID_COL = "id";
	public static final String CONTENT_COL = "content";
	public static final String TIMESTAMP_COL = "timestamp";
	public static final String STARTDATE_COL="startdate";
	public static final String ENDDATE_COL="enddate";
	public static final String TIMES_COL="times";
	public static final String RING_COL="ring";
	public static final String ONLINE_COL="online";
	public static final String GUOQI_COL="guoqi";

	
	/**
	 * 构造方法
	 * @param context
	 */
	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * 创建数据库
	 */
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_NAME + " (" 
				+ ID_COL + " INTEGER PRIMARY KEY, "
				+ CONTENT_COL + " TEXT, " 
				+ STARTDATE_COL + " TEXT, " 
				+ ENDDATE_COL + " TEXT, " 
				+TIMES_COL+" TEXT,"
				+RING_COL+" TEXT,"
				+ONLINE_COL+" TEXT,"
				+GUOQI_COL+" TEXT,"
				+ TIMESTAMP_COL
				+ " TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

}
