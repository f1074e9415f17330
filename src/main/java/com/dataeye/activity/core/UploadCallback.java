package com.dataeye.activity.core;

import android.database.sqlite.SQLiteDatabase;

/**
 * Runs after a database task. It uploads the current data with the stored isInitPost flag and
 * moves on to the history database in the same db only when uploadCurrent returns true.
 */
class UploadCallback implements DBAsyncUtil.ResultCallback {

	private final boolean isInitPost;

	UploadCallback(boolean isInitPost) {
		this.isInitPost = isInitPost;
	}

	@Override
	public void onResult(Object returnValue, SQLiteDatabase db) {
		if (SdkCore.uploadCurrent(db, this.isInitPost)) {
			SdkCore.uploadHistoryDb(db);
		}
	}
}
