/*
 * Wraps a SQLiteOpenHelper over the database file im.db and creates table MSG the first time the
 * file is opened. Callers get an instance, call open once, then insert, delete and query through
 * thin pass-throughs to SQLiteDatabase. The db field stays null until open runs, so every other
 * method depends on open having been called first. delete turns an SQLException into false and a
 * log entry, while insert returns SQLiteDatabase's own result: the new row id, or -1.
 */
package com.android.changshu.client.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * The app's one local database: table MSG keeps the chat messages, isFrom "y" for the ones this
 * user sent and "n" for the ones received.
 */
public class MyDbHelper {
	private static final String DB_NAME = "im.db";
	private final SQLiteOpenHelper helper;
	private SQLiteDatabase db;

	private MyDbHelper(Context context) {
		// Version 1. onCreate runs only when im.db does not exist yet, so changing the CREATE
		// statement leaves an already installed table as it was.
		helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE MSG (_id INTEGER PRIMARY KEY AUTOINCREMENT, FROMUSER TEXT,"
						+ " TOUSER TEXT, MSGTEXT TEXT, DATETIME TEXT, isFrom TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/** The application keeps the one it opens (IMApplication.mDbHelper). */
	public static MyDbHelper getInstance(Context context) {
		// Every call builds a new helper. Passing the application context keeps the helper from
		// holding on to an activity.
		return new MyDbHelper(context.getApplicationContext());
	}

	public void open() {
		db = helper.getWritableDatabase();
	}

	public long insert(String table, ContentValues values) {
		return db.insert(table, null, values);
	}

	public boolean delete(String table, String whereClause, String[] whereArgs) {
		try {
			db.delete(table, whereClause, whereArgs);
			return true;
		} catch (SQLException e) {
			Log.e("MyDbHelper", "delete failed", e);
			return false;
		}
	}

	public Cursor select(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy) {
		return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}
}
