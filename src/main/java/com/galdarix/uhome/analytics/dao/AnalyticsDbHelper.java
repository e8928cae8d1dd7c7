/*
 * Opens, creates and upgrades the SQLite file that holds the analytics data: a trace table, an
 * analytics event table and a key/value header table indexed by item_id. The framework calls
 * onCreate on first open and onUpgrade when DATABASE_VERSION rises. deleteDatabase works apart
 * from the helper's own connection, going through the context kept by SdkConfig.
 */
package com.galdarix.uhome.analytics.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galdarix.uhome.analytics.trace.SdkConfig;
import com.galdarix.library.common.logger.uSDKLogger;

/**
 * 数据库
 * 
 * 
 */

public class AnalyticsDbHelper extends SQLiteOpenHelper {

	public static final String TABLE_TRACE = "trace";
	public static final String TABLE_ANALYTICS = "uanalytics_table";
	public static final String ANALYTICS_HEADER = "uanalytics_header";

	static final String DATABASE_NAME = "analytics_trace.db";

	/**
	 * Raising this number makes the framework call onUpgrade. Only the step from 4 to 5 keeps
	 * existing rows.
	 */
	private static final int DATABASE_VERSION = 5;

	private static final String CREATE_TRACE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_TRACE
			+ " (id Integer primary key autoincrement, trace_content byte, b_id text, timestamp long);";

	private static final String CREATE_ANALYTICS_SQL = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_ANALYTICS
			+ "(item_id integer primary key autoincrement, session bigint,contentdata byte,uid TEXT, timedate time, cmd int,send_flag integer default 0)";

	private static final String CREATE_ANALYTICS_HEADER_SQL = "CREATE TABLE IF NOT EXISTS "
			+ ANALYTICS_HEADER
			+ " (`header_id` integer primary key autoincrement,`item_id` integer not null,"
			+ "`key` text, `value` text);";

	/**
	 * This has no IF NOT EXISTS, so it relies on running only after the header table was newly
	 * created or dropped; dropping that table also drops the index.
	 */
	private static final String CREATE_ANALYTICS_HEADER_INDEX_SQL = "CREATE INDEX idx_item_id ON "
			+ ANALYTICS_HEADER + " ( item_id );";

	public AnalyticsDbHelper(Context context) {

		this(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	public AnalyticsDbHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {

		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TRACE_SQL);
		db.execSQL(CREATE_ANALYTICS_SQL);
		db.execSQL(CREATE_ANALYTICS_HEADER_SQL);
		db.execSQL(CREATE_ANALYTICS_HEADER_INDEX_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A 4 to 5 upgrade only adds send_flag, so old rows get 0. Any other increase, such as 3
		// to 5, drops all three tables and recreates them, which loses every stored row.
		if(newVersion > oldVersion){
			//4 => 5  add column send_flag
			if(newVersion==5 && oldVersion==4) {
				db.execSQL("alter table "+TABLE_ANALYTICS + " add column send_flag integer default 0;");
			}else{

				db.execSQL("DROP TABLE IF EXISTS " + TABLE_TRACE);
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_ANALYTICS);
				db.execSQL("DROP TABLE IF EXISTS " + ANALYTICS_HEADER);

				this.onCreate(db);
			}
		}
	}

	/**
	 * Uses the SdkConfig context, not the one given to the constructor, and returns false when it
	 * is null. The file is opened (created if absent) and closed before being deleted by name.
	 */
	public boolean deleteDatabase() {
		Context context1 = SdkConfig.getInstance().getContext();
		if (context1 == null) {
			uSDKLogger.e("AnalyticsDbHelper deleteDatabase error context is null!");
			return  false;
		}

		SQLiteDatabase sq = context1
				.openOrCreateDatabase(
						DATABASE_NAME, 0, null);

		if (sq != null && sq.isOpen()) {
			// Closes a database.
			sq.close();
		}

		boolean ret = context1.deleteDatabase(DATABASE_NAME);
		uSDKLogger.d("AnalyticsDbHelper deleteDatabase<%s> ret<%s>", DATABASE_NAME, ret);
		return ret;

	}

}
