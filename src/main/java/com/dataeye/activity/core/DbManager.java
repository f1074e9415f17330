/*
 * Singleton front for the SQLite store. init creates the helper once with the app id, and the
 * helper is then shared statically with the DBAsyncUtil tasks. Records are packed, encoded with
 * DataCodec and written to the agenda table under a type tag, either "event" or "oss", on the
 * worker thread. History rows are written at once on a database the caller supplies. The query
 * methods decode rows back into record objects, and the two agenda queries also add each row id
 * they read to the shared pendingIds list.
 */
package com.dataeye.activity.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dataeye.activity.model.CacheRecord;
import com.dataeye.activity.model.EventRecord;
import com.dataeye.activity.model.HistoryRecord;
import com.dataeye.activity.protocol.DataCodec;
import com.dataeye.activity.protocol.DataReader;
import com.dataeye.activity.protocol.Packable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DbManager {

	/**
	 * Raw list of Integer row ids filled by queryEvents and queryOss. Ids keep adding up across
	 * calls until clearPendingIds empties the list.
	 */
	public static ArrayList pendingIds = new ArrayList();
	private static DbManager instance;
	private static ActivityDbHelper dbHelper;

	/**
	 * The helper lives in a static field, so getDbHelper returns null until init has run.
	 */
	private DbManager(Context context, String appid) {
		dbHelper = new ActivityDbHelper(context, appid);
	}

	public static DbManager getInstance() {
		return instance;
	}

	/**
	 * Only the first call creates the manager; later calls with another app id keep the first
	 * database.
	 */
	public static void init(Context context, String appid) {
		if (instance == null) {
			instance = new DbManager(context, appid);
		}
	}

	public static void clearPendingIds() {
		pendingIds.clear();
	}

	public static ActivityDbHelper getDbHelper() {
		return dbHelper;
	}

	/**
	 * 查询埋点，从本地数据库活动埋点表中获取上传内容
	 */
	public ArrayList queryEvents(SQLiteDatabase db) {

		// Selects every column of rows tagged "event", highest _id first, so the newest rows come
		// first.
		Cursor c = db.query("dataeye_agenda_log",
			null, // select *的意思
			"  type=? ", // where type=event
			new String[] {
				"event"
			}, null, null,
			" _id desc ", // order by _id desc
			null);

		ArrayList rs = new ArrayList();
		try {
			// An empty result returns an empty list and adds no ids.
			if (c.getCount() == 0) {
				return rs;
			}

			c.moveToFirst();
			do {
				int id = c.getInt(c.getColumnIndex("_id"));
				// The id is recorded before the row is decoded, so it is added even if decoding
				// then fails.
				pendingIds.add(Integer.valueOf(id));

				String value = c.getString(c.getColumnIndex("agenda_data"));
				EventRecord r = new EventRecord();
				DataReader reader = new DataReader(DataCodec.decode(value));
				r.unpack(reader);

				rs.add(r);
			} while (c.moveToNext());
			return rs;
		} catch (Throwable e) {
			// On any read or decode error, the records gathered so far are returned. If the third
			// row fails, the list holds two records while pendingIds has gained three ids.
			return rs;
		} finally {
			c.close();
		}
	}

	public void deleteHistory(SQLiteDatabase db, Integer historyId) {
		// historyId is written into the statement as its decimal text.
		db.execSQL(String.format("DELETE FROM dataeye_history_log WHERE _id = %s", new Object[] {
			"" + historyId
		}));
	}

	public void deleteAgenda(SQLiteDatabase db, List agendaIds) {
		// The ids are joined with commas, so [3, 7, 9] gives "DELETE FROM dataeye_agenda_log WHERE
		// _id IN (3,7,9)".
		db.execSQL(String.format("DELETE FROM dataeye_agenda_log WHERE _id IN (%s)",
				new Object[] {
					TextUtils.join(",", agendaIds.toArray())
				}));
	}

	/**
	 * 保存日志数据<br>
	 * 异步保存
	 */
	public void saveEvent(EventRecord rc) {
		// Queued on the worker thread; dropped if DBAsyncUtil already has 100 tasks pending.
		saveAgenda("event", rc);
	}

	public void saveOss(CacheRecord rc) {
		saveAgenda("oss", rc);
	}

	/**
	 * Runs at once on the given database, unlike saveAgenda.
	 */
	public void saveHistory(Packable rc, SQLiteDatabase db) {
		db.execSQL("insert  or replace into dataeye_history_log"
			+ "( history_data )  values( ? )",
			new Object[] {
				DataCodec.encode(rc.pack())
			});
	}

	public void saveAgenda(String type, Packable rc) {
		// No _id is supplied, so each call adds a new row. account_id is always written as an
		// empty string.
		DBAsyncUtil.execSqlAsync(
				"insert  or replace into dataeye_agenda_log"
			+ "(type,account_id ,agenda_data)  values(?,?,?)",
				new Object[] {
					type, "", DataCodec.encode(rc.pack())
				});
	}

	/**
	 * 查询 oss 类型的记录
	 */
	public ArrayList queryOss(SQLiteDatabase db) {
		// Same flow as queryEvents, but for rows tagged "oss" decoded as CacheRecord, with the
		// same effect on pendingIds.
		Cursor c = db.query(
				"dataeye_agenda_log",
				null,
				// select *的意思
				"  type=?",
				// where type=oss
				new String[] {"oss"},
				null,
				null,
				"_id desc",
				// order by _id desc
				null);

		ArrayList rs = new ArrayList();
		try {
			if (c.getCount() == 0) {
				return rs;
			}

			c.moveToFirst();
			do {
				int id = c.getInt(c.getColumnIndex("_id"));
				pendingIds.add(Integer.valueOf(id));

				String value = c.getString(c.getColumnIndex("agenda_data"));
				CacheRecord r = new CacheRecord();
				DataReader reader = new DataReader(DataCodec.decode(value));
				r.unpack(reader);

				rs.add(r);
			} while (c.moveToNext());
			return rs;
		} catch (Throwable e) {
			return rs;
		} finally {
			c.close();
		}
	}

	/**
	 * Keys the result by _id and does not touch pendingIds. The HashMap does not keep the
	 * descending order of the query.
	 */
	public HashMap queryHistory(SQLiteDatabase db) {

		// select * from dataeye_history_log order by _id desc
		Cursor c = db.query("dataeye_history_log",
			new String[] {
				"*"
			}, null, null, null, null,
			" _id desc ", // order by _id desc
			null);

		HashMap rs = new HashMap();
		try {
			if (c.getCount() == 0) {
				return rs;
			}

			c.moveToFirst();
			do {
				int id = c.getInt(c.getColumnIndex("_id"));
				String value = c.getString(c.getColumnIndex("history_data"));
				HistoryRecord r = new HistoryRecord();
				DataReader reader = new DataReader(DataCodec.decode(value));
				r.unpack(reader);
				rs.put(id, r);
			} while (c.moveToNext());
			return rs;
		} catch (Throwable e) {
			return rs;
		} finally {
			c.close();
		}
	}
}
