/*
 * Stores and reads configuration values in one database table keyed by an integer ID, with each
 * value held as text in the FIELD_INFO column. Ints and longs are saved through saveString and
 * read back either as raw text or parsed into numbers. Each call opens its own database and closes
 * it before returning, and failures are logged rather than thrown, so reads fall back to null or
 * -1.
 */
package com.android.flashmemory.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.flashmemory.util.FmLog;

public class UserConfigDao extends BaseDao {

	/**
	 * Created on the first getInstance call and reused afterwards, so a Context passed in later
	 * calls is ignored.
	 */
	private static UserConfigDao instance = null;

	private UserConfigDao(Context context) {
		super(context, DatabaseSchema.tableUserConfig);
	}

	public static UserConfigDao getInstance(Context context) {
		if (instance == null) {
			instance = new UserConfigDao(context);
		}
		return instance;
	}

	/**
	 * Returns the FIELD_INFO text of the first row with this ID, or null when no row matches,
	 * because reading from a cursor that never moved onto a row throws and the exception is only
	 * logged.
	 */
	public String readConfig(int cfgID) {
		String cfgInfo = null;
		SQLiteDatabase db = openWritableDatabase();
		if (db != null) {
			Cursor cursor = null;
			try {
				ContentValues values = new ContentValues();
				String sql = "SELECT * FROM " + getTableName() + " WHERE FIELD_ID=" + cfgID;
				cursor = db.rawQuery(sql, null);
				cursor.moveToNext();
				cfgInfo = cursor.getString(cursor.getColumnIndex("FIELD_INFO"));
				FmLog.info("UserConfigDAO.read() ID=" + cfgID + " CFG=" + cfgInfo);

			} catch (Exception e) {
				FmLog.printError("UserConfigDAO.read() Exp:" + e.getMessage());
			}
			closeCursor(cursor);
			db.close();
		}
		return cfgInfo;
	}

	public void saveInt(int cfgID, int value) {
		saveString(cfgID, Integer.valueOf(value).toString());
	}

	public void saveLong(int cfgID, long value) {
		saveString(cfgID, Long.valueOf(value).toString());
	}

	/**
	 * Checks for an existing row first so each ID keeps one row: saving 7 under ID 3 twice updates
	 * the first row instead of inserting a second one. An insert failure throws and is only
	 * logged.
	 */
	public void saveString(int cfgID, String value) {
		SQLiteDatabase db = openWritableDatabase();
		if (db != null) {
			Cursor cursor = null;
			try {
				ContentValues values = new ContentValues();

				String sql = "SELECT * FROM " + getTableName() + " WHERE FIELD_ID=" + cfgID;
				cursor = db.rawQuery(sql, null);
				values.put("FIELD_ID", cfgID);
				values.put("FIELD_INFO", value);

				// update the existing row, otherwise insert a new one
				if (cursor.getCount() > 0) {
					db.update(getTableName(), values, "FIELD_ID=" + cfgID, null);
				} else {
					db.insertOrThrow(getTableName(), null, values);
				}

				FmLog.info("UserConfigDAO.save() ID=" + cfgID + " CFG=" + value);

			} catch (Exception e) {
				FmLog.printError("UserConfigDAO.save() Exp:" + e.getMessage());
			}
			closeCursor(cursor);
			db.close();
		}
	}

	/**
	 * Parses the stored text as an int; a missing row, empty text or non-numeric text such as
	 * "abc" all leave the result at -1.
	 */
	public int readInt(int cfgID) {
		int result = -1;
		SQLiteDatabase db = openWritableDatabase();
		String cfgInfo = null;
		if (db != null) {
			Cursor cursor = null;
			try {
				String sql = "SELECT * FROM " + getTableName() + " WHERE FIELD_ID=" + cfgID;
				cursor = db.rawQuery(sql, null);
				cursor.moveToNext();
				cfgInfo = cursor.getString(cursor.getColumnIndex("FIELD_INFO"));
				FmLog.info("UserConfigDAO.read() ID=" + cfgID + " CFG=" + cfgInfo);
			} catch (Exception e) {
				FmLog.printError("UserConfigDAO.read() Exp:" + e.getMessage());
			}
			closeCursor(cursor);
			db.close();
			if (cfgInfo != null && !cfgInfo.isEmpty()) {
				try {
					result = Integer.valueOf(cfgInfo);
				} catch (Exception e) {
					FmLog.printError("UserConfigDAO.read() int  Exp:" + e.getMessage());
				}
			}
		}
		return result;
	}

	public long readLong(int cfgID) {
		long result = -1;
		try {
			// readConfig returns null for a missing row, and Long.valueOf(null) throws, so that
			// case also yields -1.
			result = Long.valueOf(readConfig(cfgID));
		} catch (Exception e) {

		}
		return result;
	}
}
