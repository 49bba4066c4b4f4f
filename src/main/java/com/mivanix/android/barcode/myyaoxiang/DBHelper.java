/*
 * Owns the SQLite database file and its single table of saved medicine records, exposing column
 * names as constants for code that queries it. onCreate builds the table with an integer id
 * primary key, and every other column, including dates, quantity and timestamp, is stored as TEXT.
 */
package com.mivanix.android.barcode.myyaoxiang;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DBHelper extends SQLiteOpenHelper {
	
	public static final String TABLE_NAME = "mivanix_myxiaoxiang";
	
	public static final String ID_COL = "id";
	public static final String MINCHEN_COL = "mingchen";
	public static final String SHENGCHANRIQI_COL = "shengchanriqi";
	public static final String YOUXIAOQIZHI_COL = "youxiaoqizhi";
	public static final String SHULIANG_COL = "shuliang";
	public static final String CHANGJIA_COL = "changjia";
	public static final String BEIZHU_COL = "beizhu";
	public static final String TIMESTAMP_COL = "timestamp";
	
	private static final String DB_NAME = "mivanix_myxiaoxiang.db";
	/**
	 * Raising this number makes SQLiteOpenHelper run onUpgrade on devices that already have the
	 * database.
	 */
	private static final int DB_VERSION = 2;
	
	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);

	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// INTEGER PRIMARY KEY makes id SQLite's rowid alias, so an insert without an id gets the
		// next number.
		String create_table = "CREATE TABLE " + TABLE_NAME + " ("
									+ ID_COL + " INTEGER PRIMARY KEY, "
									+ MINCHEN_COL + " TEXT, "
									+ SHENGCHANRIQI_COL + " TEXT, "
									+ YOUXIAOQIZHI_COL + " TEXT, "
									+ SHULIANG_COL + " TEXT,"
									+ CHANGJIA_COL + " TEXT, "
									+ BEIZHU_COL + " TEXT, "
									+ TIMESTAMP_COL + " TEXT);";
		db.execSQL(create_table);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops the table and recreates it empty, so every stored row is lost on a
		// version change.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);

	}

}
