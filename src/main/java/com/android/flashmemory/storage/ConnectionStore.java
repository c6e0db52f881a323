/*
 * Stores per-device settings in the friends table, keyed by the bssid column, which callers fill
 * with a MAC string. getFriend builds a JunkItem from a matching row, and saveAutoAccept sets the
 * auto_accept flag by updating an existing row or inserting one. isAutoAccept reads that flag back
 * and removeConnection deletes the row. Each call opens and closes its own database.
 */
package com.android.flashmemory.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.flashmemory.media.JunkItem;
import com.android.flashmemory.util.FmLog;

public class ConnectionStore extends BaseDao {
	private static ConnectionStore instance = null;
	
	public ConnectionStore(Context context) {
		super(context, DatabaseSchema.tableFriends);
	}
	
	/**
	 * Created lazily on the first call and reused after that; context arguments on later calls are
	 * ignored.
	 */
	public static ConnectionStore getInstance(Context context) {
		if (instance == null) {
			instance = new ConnectionStore(context);
		}
		return instance;
	}
	
	public JunkItem getFriend(String mac) {
		JunkItem friendItem = null;
		SQLiteDatabase db = openWritableDatabase();
		if (db == null)
			return friendItem;
		Cursor cursor = null;
		StringBuilder sql;
		try {

			sql = new StringBuilder();
			sql.append("SELECT * FROM ").append(getTableName()).append(
					" WHERE ").append("bssid").append("=?");
			// String.valueOf turns a null mac into the text "null", so the query then matches only
			// a row whose bssid is that literal text.
			cursor = db.rawQuery(sql.toString(), new String[] {String.valueOf(mac)});

			if (cursor.moveToNext()) {
				friendItem = new JunkItem();
				friendItem.setLocation(mac);
				String name = cursor.getString(cursor.getColumnIndex("name"));
				// A null or empty name leaves the item's name unset.
				if (name != null && name.length() > 0) {
					friendItem.setName(name);
				}				
			} else {
				friendItem = null;
			}

		} catch (Exception e) {
			FmLog.printError("HistoryDAO  AddCursor() Exp:" + e.getMessage());
		}
		db.close();
		closeCursor(cursor);
		return friendItem;
	}
	
	public long saveAutoAccept(String mac) {
		SQLiteDatabase db = openWritableDatabase();
		long ret = -1;
		if (db == null)
			return ret;
		Cursor cursor = null;
		StringBuilder sql;
		try {
			ContentValues values = new ContentValues();
			sql = new StringBuilder();
			sql.append("SELECT * FROM ").append(getTableName()).append(
					" WHERE ").append("bssid").append("=?");
			cursor = db.rawQuery(sql.toString(), new String[] {String.valueOf(mac)});
			values.clear();
			values.put("bssid", mac);
			values.put("auto_accept", 1);
			// An existing row is updated in place and 0 is returned. Otherwise the insert's new
			// row id is returned, and the result stays -1 if anything throws.
			if (cursor.moveToNext()) {
				sql.delete(0, sql.length());
				sql.append("bssid").append("=?");
				db.update(getTableName(), values, sql.toString(), new String[] {String.valueOf(mac)});
				ret = 0;
			} else {
				ret = db.insertOrThrow(getTableName(), null, values);
			}
		} catch (Exception e) {
			FmLog.printError("Friend  SaveAutoAccetp() Exp:" + e.getMessage());
		}
		db.close();
		closeCursor(cursor);
		return ret;
	}
	
	public boolean isAutoAccept(String mac){
		SQLiteDatabase db = openWritableDatabase();
		boolean isAutoAccept = false;
		// A null mac returns false without running a query, and the database is closed first if it
		// was opened.
		if (db == null || mac == null) {
			if (db != null)
				db.close();
			return isAutoAccept;
		}
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT * FROM " + getTableName() +
					" WHERE bssid=?", new String[] {mac});
			if (cursor.moveToNext()) {
				// The inner catch keeps a missing or unreadable auto_accept column out of the log,
				// and the result stays false. Any value above 0 counts as enabled.
				try {
					int column = cursor.getInt(cursor.getColumnIndex("auto_accept"));
					if (column > 0)
						isAutoAccept = true;
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			FmLog.printError("HistoryDAO  ReadAutoAccept() Exp:" + e.getMessage());
		}
		db.close();
		closeCursor(cursor);
		return isAutoAccept;
	}

	/**
	 * Removes the row matching mac. Returns the number of rows removed, or -1 on any failure.
	 */
	public int removeConnection(String mac) {
		SQLiteDatabase db = openWritableDatabase();
		int ret = -1;
		if (db == null)
			return ret;
		try {
			ret = db.delete(getTableName(), "bssid=?", new String[] {String.valueOf(mac)});
		} catch (Exception e) {
			FmLog.printError("Friend  RemoveConnection() Exp:" + e.getMessage());
		}
		db.close();
		return ret;
	}
}
