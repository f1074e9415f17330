/*
 * Keeps one SQLite database file per app id with three tables: a log of typed, encoded records, a
 * history log and a download package table. The schema version given to SQLiteOpenHelper is 10.
 * Creating and upgrading both use the same drop-then-create helpers, so an upgrade from any older
 * version rebuilds every table empty. getDatabase and closeDatabase wrap opening and closing so
 * that callers get null instead of an exception.
 */
package com.dataeye.activity.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ActivityDbHelper extends SQLiteOpenHelper {

	/**
	 * "%1$s" is replaced by the app id, so each app id gets its own file; for example, app id
	 * "abc" gives dataeye_database_activity_abc.db.
	 */
	private static String nameFormat = "dataeye_database_activity_%1$s.db";

	/**
	 * Each row keeps a type tag and one encoded record in agenda_data. DbManager writes rows with
	 * the type "event" or "oss" and reads them back by that tag.
	 */
	private final String createAgendaTable = "CREATE TABLE dataeye_agenda_log " + " ("
		+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "type VARCHAR not null default '' , "

		+ "account_id VARCHAR not null default '' , " + "agenda_data TEXT not null default ''   "
		+ ")";

	private final String createDownloadTable = "CREATE TABLE dataeye_download_pkg " + "  "
		+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "pkg_id VARCHAR not null default '' , "
		+ "title VARCHAR not null default '' , " + "imgUrl VARCHAR not null default '' , "

		+ " ver INTEGER not null default '' , " + " size INTEGER not null default '' , "
		+ " loadUrl VARCHAR not null default '' , "

		+ " md5 VARCHAR not null default '' , " + " onlineUrl VARCHAR not null default '' , "
		+ " type VARCHAR not null default '' , " + " subType VARCHAR not null default ''   " + ")";

	private final String createHistoryTable = "CREATE TABLE dataeye_history_log " + " ("
		+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "history_data VARCHAR not null default ''   "
		+ ")";

	private final String dropAgendaTable = "DROP TABLE IF EXISTS " + "dataeye_agenda_log";

	private final String dropDownloadTable = "DROP TABLE IF EXISTS " + "dataeye_download_pkg";

	private final String dropHistoryTable = "DROP TABLE IF EXISTS " + "dataeye_history_log";

	public ActivityDbHelper(final Context context, String appId) {
		// Version 10: raising this number makes SQLiteOpenHelper call onUpgrade the next time the
		// file is opened.
		super(context, String.format(nameFormat, appId), null, 10);
	}

	/**
	 * The DROP ... IF EXISTS runs first, so the same helper works both on a fresh database and on
	 * one that already has the table.
	 */
	private void recreateAgendaTable(SQLiteDatabase db) {
		db.execSQL(dropAgendaTable);
		db.execSQL(createAgendaTable);
	}

	private void recreateHistoryTable(SQLiteDatabase db) {
		db.execSQL(dropHistoryTable);
		db.execSQL(createHistoryTable);
	}

	private void recreateDownloadTable(SQLiteDatabase db) {
		db.execSQL(dropDownloadTable);
		db.execSQL(createDownloadTable);
	}

	/**
	 * When getWritableDatabase throws, the error is logged and null is returned, so every caller
	 * must check for null.
	 */
	public SQLiteDatabase getDatabase() {
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
		} catch (Exception e) {
			DebugLogger.logSelfError("Invoke getSQLiteDatabase error, reason:"
				+ e.getMessage(), e);
		}
		return db;
	}

	/**
	 * Accepts null, so it can be called from a finally block after a failed open.
	 */
	public void closeDatabase(SQLiteDatabase db) {
		if (db != null) {
			db.close();
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite
	 * .SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 保存日志的数据库
		recreateAgendaTable(db);

		recreateHistoryTable(db);

		recreateDownloadTable(db);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite
	 * .SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Both version numbers are ignored. Every upgrade drops and recreates all three tables,
		// and their rows are lost.
		recreateAgendaTable(db);

		recreateHistoryTable(db);

		recreateDownloadTable(db);
	}
}
