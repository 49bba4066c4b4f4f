/*
 * Opens or creates the SQLite file mivanix_xiaotieshi.db, which has one table of id, title, url
 * and timestamp columns. The table and column names are public constants so other classes can
 * build queries against them. When a stored database has a version below DB_VERSION, onUpgrade
 * drops the table and creates it again, which discards every saved row.
 */
package com.mivanix.android.xiaotieshi;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "mivanix_xiaotieshi.db";
	private static final int DB_VERSION = 2;

	public static final String TABLE_NAME = "mivanix_xiaotieshi";

	public static final String ID_COL = "id";
	
	public static final String TITLE_COL = "title";
		
	public static final String URL_COL = "url";	
	
	public static final String TIMESTAMP_COL="timestamp";

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		// INTEGER PRIMARY KEY makes id an alias of SQLite's rowid, so an insert without an id gets
		// the next integer. timestamp is stored as plain TEXT.
		sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_NAME + " (" + ID_COL
				+ " INTEGER PRIMARY KEY, " + TITLE_COL + " TEXT, "
				+ URL_COL + " TEXT, "				
				+ TIMESTAMP_COL + " TEXT" + ");");
	}

	/**
	 * Called by SQLiteOpenHelper when the stored version is lower, for example 1 against
	 * DB_VERSION 2.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion,
			int newVersion) {
		// IF EXISTS lets the upgrade succeed even when the table is missing.
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(sqLiteDatabase);
	}
}
