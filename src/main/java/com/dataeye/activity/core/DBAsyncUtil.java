/*
 * Runs database work on one shared HandlerThread that starts on first use. Each task gets the
 * writable database from DbManager's helper, runs its statement or callback and then closes the
 * database, so no connection is kept between tasks. A shared pending counter limits queued tasks
 * to 100. Once the limit is reached, new tasks are dropped without notice, and each task releases
 * its slot when it finishes. HTTP requests run on a new thread for each call.
 */
package com.dataeye.activity.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * 异步数据库方法
 *
 */
public class DBAsyncUtil {

	/**
	 * 数据库任务执行完成后的回调
	 *
	 */
	public interface ResultCallback {
		/**
		 * Receives the value returned by execute and the still-open database. The database is
		 * closed as soon as this returns, so it must not be kept.
		 */
		public void onResult(Object data, SQLiteDatabase db);
	}

	public interface DbCallback {
		public void onDbReady(SQLiteDatabase db);
	}

	/**
	 * One worker thread and its Handler, shared by every caller; posted tasks run one at a time in
	 * the order they were posted.
	 */
	private static HandlerThread handlerThread = null;
	private static Handler handler = null;

	/**
	 * Creates the thread on the first call and starts it if it is not alive; returns null if
	 * either step throws.
	 */
	public static synchronized HandlerThread getHandlerThread() {
		try {
			if (handlerThread == null) {
				handlerThread = new HandlerThread("DBAsyncUtil_handler");
			}
			if ((handlerThread != null) && (!handlerThread.isAlive())) {
				handlerThread.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return handlerThread;
	}

	/**
	 *
	 * @param context
	 *            Context
	 * @param urlPath
	 *            HTTP url
	 * @param params
	 *            JSONObject
	 * @param callback
	 *            回调方法
	 */
	public static void runRetryRequest(final Context context, final String urlPath,
			final JSONObject params, final HttpCallback callback) {
		// Starts a new thread for each call instead of using the shared handler.
		new RetryRequestThread(context, urlPath, params, callback).start();
	}

	// --------------------------------------------------------------------------------
	// 数据库管理
	// --------------------------------------------------------------------------------

	public static void postCallbackTask(ResultCallback callback) {

		// Posts a task whose only work is to call the callback with an open database; the task is
		// dropped when 100 tasks are pending.
		if (isQueueFull()) {
			return;
		}
		DBAsyncUtil.getHandler().post(new CallbackTask(callback));
	}

	/**
	 * @param urlPath
	 *            HTTP url
	 * @param params
	 *            JSONObject
	 * @param callback
	 *            回调方法
	 */
	public static void runPostRequest(final String urlPath, final JSONObject params,
			final HttpCallback callback) {
		new PostRequestThread(params, urlPath, callback).start();
	}

	/**
	 * 异步执行sql
	 */
	public static void execSqlAsync(String sql, Object[] bindArgs) {
		// 队列满时丢弃任务
		if (isQueueFull()) {
			return;
		}
		// Posted only after isQueueFull has reserved a slot; the task's run gives the slot back.
		getHandler().post(new ExecSqlTask(sql, bindArgs));
	}

	/**
	 * 获取执行SQL工作线程<br>
	 * 工作线程采用延时创建和启动
	 */
	public static synchronized Handler getHandler() {
		// Binds the Handler to the worker thread's Looper on the first call. The method is
		// synchronized, so callers that arrive at the same time share one Handler.
		if (handler == null) {
			handler = new Handler(DBAsyncUtil.getHandlerThread().getLooper());
		}
		return handler;
	}

	private static AtomicInteger pendingCount = new AtomicInteger(0);
	private static int maxPendingCount = 100;

	/**
	 * Checks and reserves a slot in one call: below the limit it increments the count and returns
	 * false. For example, with 99 pending the count becomes 100 and the next call returns true. A
	 * caller must post its task after a false result, because only the task's run decrements the
	 * count.
	 */
	private static boolean isQueueFull() {
		if (pendingCount.intValue() >= maxPendingCount) {
			return true;
		}
		pendingCount.incrementAndGet();
		return false;
	}

	/**
	 * execute returns a new Object, so onResult always gets non-null data along with the open
	 * database.
	 */
	private static class CallbackTask extends DbTask {

		public CallbackTask(ResultCallback callback) {
			super();
			this.callback = callback;
		}

		@Override
		public Object execute(SQLiteDatabase db) {
			// 空的执行代码，只做一个回调
			return new Object();
		}
	}

	private static abstract class DbTask implements Runnable {

		public ResultCallback callback;
		protected SQLiteDatabase database;
		protected Cursor cursor;

		/**
		 * 执行操作
		 *
		 * @param sqLiteDatabase
		 *            SQLiteDatabase
		 * @return Object
		 */
		public abstract Object execute(SQLiteDatabase sqLiteDatabase);

		public void closeResources(SQLiteDatabase sqLiteDatabase, Cursor cursor) {
			try {
				if (cursor != null) {
					cursor.close();
				}
				if (sqLiteDatabase != null) {
					DbManager.getDbHelper().closeDatabase(sqLiteDatabase);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * The finally block releases the queue slot and closes the database even when opening
		 * fails or execute throws.
		 */
		@Override
		public void run() {
			try {
				database = DbManager.getDbHelper().getDatabase();
				// 执行后查询，不需要在回调方法中重新获取连接
				if (callback != null) {
					// The callback runs before the database is closed, so it can still query
					// without opening its own connection.
					callback.onResult(execute(database), database);
				} else {
					execute(database);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			} finally {
				pendingCount.decrementAndGet();
				closeResources(database, cursor);
			}
		}
	}

	private static class ExecSqlTask extends DbTask {

		private String sql;
		private Object[] bindArgs;
		private DbCallback dbCallback;

		public ExecSqlTask(String sql, Object[] bindArgs) {
			super();
			this.sql = sql;
			this.bindArgs = bindArgs;
		}

		/**
		 * 执行SQL
		 */
		@Override
		public Object execute(SQLiteDatabase db) {
			// Without bind values the single-argument execSQL is used.
			if (bindArgs == null) {
				db.execSQL(sql);
			} else {
				db.execSQL(sql, bindArgs);
			}
			if (dbCallback != null) {
				dbCallback.onDbReady(db);
			}
			return null;
		}
	}

}
