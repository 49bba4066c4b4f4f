/*
 * Defines the SQLite schema for the scan history and push info tables, and creates and upgrades
 * them. HistoryManager opens the database through this helper and names tables and columns with
 * the constants declared here.
 */
package com.mivanix.android.barcode.history;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DBHelper extends SQLiteOpenHelper {
	public static final String TABLE_NAME = "mivanix_barcode_history";
	public static final String PUSH_TABLE_NAME = "mivanix_barcode_pushinfo";
	private static final String DB_NAME = "mivanix_barcode_history.db";
	/**
	 * Raising this number makes onUpgrade run on existing installs, which wipes both tables.
	 */
	private static final int DB_VERSION = 2;
	public static final String ID_COL = "id";
	public static final String TEXT_COL = "text";
	public static final String FORMAT_COL = "format";
	public static final String MINGCHENG_COL = "mingcheng";
	public static final String CONTENT_COL = "content";
	public static final String TIMESTAMP_COL = "timestamp";
	public static final String PUSH_INFO_COL = "pushinfo";
	public static final String TIMEDATE_COL = "timesdate";

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		// The id column is an INTEGER PRIMARY KEY, so SQLite assigns its value when an insert
		// leaves it out, as addHistoryItem does.
		sqLiteDatabase
				.execSQL("CREATE TABLE "
						+ TABLE_NAME
						+ " (id INTEGER PRIMARY KEY, "
						+ "text TEXT, "
						+ "format TEXT, "
						+ "mingcheng TEXT, "
						+ "content TEXT, "
						+ "timesdate TEXT,"+"timestamp TEXT);");
		sqLiteDatabase
				.execSQL("CREATE TABLE "
						+ PUSH_TABLE_NAME
						+ " (id INTEGER PRIMARY KEY, "
						+ "pushinfo TEXT, "
						+ "timesdate TEXT,"+"timestamp TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion,
			int newVersion) {
		// The upgrade keeps no data: whatever oldVersion and newVersion are, both tables are
		// dropped and rebuilt empty.
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + PUSH_TABLE_NAME);
		onCreate(sqLiteDatabase);
	}

}
