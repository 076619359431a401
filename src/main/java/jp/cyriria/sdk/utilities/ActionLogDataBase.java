/*
 * Stores action-log entries, each a timestamp, type name and request body, in a local SQLite table
 * keyed by an autoincrementing uid. The constructor opens one writable connection through the
 * inner SQLiteOpenHelper. That helper creates the table on first use and drops and recreates it on
 * a version change, so stored rows are lost on upgrade. Every method uses that single connection
 * until closeDB sets the field to null. After that, further calls fail with a
 * NullPointerException.
 */
package jp.cyriria.sdk.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class ActionLogDataBase extends ContextWrapper {
	private SQLiteDatabase mySQLiteDatabase = null;

	private static final String TAG = "ActionLogDataBase";
	private static final String DB_NAME = "enishsdk_actionlog_database";
	private static final String DB_TABLE = "action_log";
	private static final int DB_VERSION = 1;

	/**
	 * Appended after the table name in CREATE TABLE. The three data columns are NOT NULL, so a
	 * null value makes the insert fail.
	 */
	private static final String DB_COLUMUS = "( uid INTEGER PRIMARY KEY AUTOINCREMENT, ts TEXT NOT NULL, "
			+ "type_name TEXT  NOT NULL, "
			+ "request_body TEXT  NOT NULL )";

	public ActionLogDataBase(Context context) {
		super(context);
		Log.i(TAG, "get Instance ActionLogDataBase");

		DBHelper mySQLHelper = new DBHelper(context);
		// Opening here creates or upgrades the database file through DBHelper before any query
		// runs.
		mySQLiteDatabase = mySQLHelper.getWritableDatabase();
	}

	public void closeDB() {
		mySQLiteDatabase.close();
		mySQLiteDatabase = null;
	}

	/**
	 * Looks up one row by uid, passed as a string. Returns ts, type_name and request_body in that
	 * order, or null when no row matches.
	 */
	public String[] readDB(String id) {
		String[] column = { "ts", "type_name", "request_body" };

		Cursor cur = mySQLiteDatabase.query(DB_TABLE, column, "uid=?",
				new String[] { id }, null, null, null);

		// The column-name array is reused as the result buffer and overwritten in place.
		String[] ret = column;
		if (cur.moveToFirst()) {

			ret[0] = cur.getString(0);
			ret[1] = cur.getString(1);
			ret[2] = cur.getString(2);

		} else {
			ret = null;
		}
		cur.close();
		return ret;
	}

	/**
	 * Returns the uid of the newest row with exactly these three values, found by querying after
	 * the insert, or 0 if none is found. insert() itself yields -1 on failure, which is only logged.
	 */
	public int insertDB(String typeName, String body, String time) {
		ContentValues values = new ContentValues();
		values.put("type_name", typeName);
		values.put("ts", time);
		values.put("request_body", body);
		long resultInsert = mySQLiteDatabase.insert(DB_TABLE, null, values);

		String[] col = { "uid" };
		String selection = "type_name =? AND ts =? AND request_body =?";
		String[] selectionArgs = { typeName, time, body };

		Cursor cur = mySQLiteDatabase.query(DB_TABLE, col, selection,
				selectionArgs, null, null, "uid DESC");

		int id = 0;
		if (cur.moveToFirst()) {
			id = cur.getInt(0);

		}
		cur.close();

		Log.i(TAG, "insertDB::: rowId:" + resultInsert
				+ " uid:" + id + " type_name:" + typeName
				+ " ts:" + time + " request_body:" + body);

		return id;
	}

	/**
	 * A null where clause removes every row in the table.
	 */
	public void deleteDB() {
		mySQLiteDatabase.delete(DB_TABLE, null, null);
	}

	/**
	 * Removes only the row whose uid equals id; nothing changes if no row matches.
	 */
	public void deleteDB(int id) {
		mySQLiteDatabase.delete(DB_TABLE, "uid='" + id + "'", null);
	}

	/**
	 * Returns every row as a map keyed by column name, with uid converted to a decimal string.
	 * Rows come in SQLite's order, since no sort is given.
	 */
	public ArrayList<HashMap<String, String>> getAll() {
		String[] column = { "uid", "ts", "type_name", "request_body" };

		Cursor cur = mySQLiteDatabase
				.query(DB_TABLE, column, null, null, null, null, null);

		ArrayList<HashMap<String, String>> ret = new ArrayList<HashMap<String, String>>();
		// isEof is true while the cursor sits on a row. The loop ends when moveToNext steps past
		// the last row, and an empty table yields an empty list.
		boolean isEof = cur.moveToFirst();
		while (isEof) {
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("uid",
					String.valueOf(cur.getInt(cur.getColumnIndex("uid"))));
			data.put("ts", cur.getString(cur.getColumnIndex("ts")));
			data.put("type_name", cur.getString(cur.getColumnIndex("type_name")));
			data.put("request_body", cur.getString(cur.getColumnIndex("request_body")));

			ret.add(data);
			isEof = cur.moveToNext();
		}

		cur.close();

		return ret;
	}

	class DBHelper extends SQLiteOpenHelper {
		public DBHelper(Context context) {
			// Raising DB_VERSION triggers onUpgrade on the next open.
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i(TAG, "DBHelper.onCreate()");
			db.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE + " "
					+ DB_COLUMUS);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i(TAG, "DBHelper.onUpgrade()");
			db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);
			onCreate(db);
		}
	}
}
