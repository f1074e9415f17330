package com.dataeye.activity.core;

import android.database.sqlite.SQLiteDatabase;

class ConditionalCloseCallback implements DBAsyncUtil.ResultCallback {

	private final boolean clearAfter;

	ConditionalCloseCallback(boolean clearAfter) {
		this.clearAfter = clearAfter;
	}

	@Override
	public void onResult(Object returnValue, SQLiteDatabase db) {
		if (SdkCore.uploadCurrent(db, this.clearAfter)) {
			SdkCore.uploadHistoryDb(db);
		}
	}
}
