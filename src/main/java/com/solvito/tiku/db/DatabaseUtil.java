/*
 * Opens live_vod.db at version 1 and creates one table whose columns match LiveVod's fields, all
 * stored as text. queryByVodId maps one row back to a LiveVod, and UpdateVodId writes a LiveVod's
 * values over an existing row. Neither inserts, so a row must already exist for an update to
 * change anything. Each call gets the database from the helper, which opens it on first use.
 */
package com.solvito.tiku.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solvito.tiku.json.LiveVod;

/** The queued live lesson recordings: a table of LiveVod rows, keyed by vodId. */
public class DatabaseUtil extends SQLiteOpenHelper {
	public static final String TABLE = "live_vod";

	public DatabaseUtil(Context context) {
		super(context, "live_vod.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// vodId is the primary key, so there is at most one row per recording.
		db.execSQL("CREATE TABLE " + TABLE + " (vodId TEXT PRIMARY KEY, status TEXT,"
				+ " localPath TEXT, parentId TEXT, parentName TEXT, size TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** The row of vodId, or null when there is none. */
	public LiveVod queryByVodId(String vodId) {
		Cursor cursor = getReadableDatabase().query(TABLE, null, "vodId = ?",
				new String[] { vodId }, null, null, null);
		try {
			// No row for vodId gives null, and LiveDownloadActivity then leaves that recording
			// out.
			if (!cursor.moveToFirst()) {
				return null;
			}
			LiveVod vod = new LiveVod();
			vod.vodId = cursor.getString(cursor.getColumnIndexOrThrow("vodId"));
			vod.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
			vod.localPath = cursor.getString(cursor.getColumnIndexOrThrow("localPath"));
			vod.parentId = cursor.getString(cursor.getColumnIndexOrThrow("parentId"));
			vod.parentName = cursor.getString(cursor.getColumnIndexOrThrow("parentName"));
			vod.size = cursor.getString(cursor.getColumnIndexOrThrow("size"));
			return vod;
		} finally {
			// Closed in finally so the cursor is released on the early null return as well.
			cursor.close();
		}
	}

	/** Writes vod's values into the row of vodId. */
	public void UpdateVodId(LiveVod vod, String vodId) {
		ContentValues values = new ContentValues();
		values.put("status", vod.status);
		values.put("localPath", vod.localPath);
		values.put("parentId", vod.parentId);
		values.put("parentName", vod.parentName);
		values.put("size", vod.size);
		// Matches on the vodId argument, not vod.vodId, and leaves that column as it is; when no
		// row matches, nothing is written.
		getWritableDatabase().update(TABLE, values, "vodId = ?", new String[] { vodId });
	}
}
