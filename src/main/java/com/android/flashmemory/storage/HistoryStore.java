/*
 * Records transfer history rows in the history table. addHistory maps a HistoryItem's getters onto
 * the fm_ columns and inserts one row. readAll rebuilds HistoryItem objects from all rows, newest
 * fm_date_modified first, and deleteUnfinished removes rows whose status is 0. Each method opens
 * and closes its own database connection.
 */
package com.android.flashmemory.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.flashmemory.media.HistoryItem;
import com.android.flashmemory.util.FmLog;
import com.android.flashmemory.util.StringUtils;

import java.util.ArrayList;

public class HistoryStore extends BaseDao {
	private static HistoryStore instance = null;
	
	public HistoryStore(Context context) {
		super(context, DatabaseSchema.tableHistory);
	}
	
	/**
	 * Created lazily on the first call; the context from that first call is the one kept.
	 */
	public static HistoryStore getInstance(Context context) {
		if (instance == null) {
			instance = new HistoryStore(context);
		}
		return instance;
	}
	
	public long addHistory(HistoryItem item) {

		long ret = -1;
		SQLiteDatabase db = openWritableDatabase();
		if (db == null)
			return ret;
		try {

			ContentValues values = new ContentValues();
			values.clear();
			values.put("fm_device_id", item.getDeviceId());
			values.put("fm_nickname", item.getNickname());
			values.put("fm_direction", item.getDirection());
			values.put("fm_path", item.getPath());
			values.put("fm_name", item.getName());
			values.put("fm_size", item.getSize());
			values.put("fm_type", item.getType());
			// fm_version_code holds the package name, and readAll maps it back to mimeType.
			values.put("fm_version_code", item.getPackageName());
			values.put("fm_status", item.getState());
			// A missing date falls back to the current time in milliseconds, so every inserted row
			// has a sort key for readAll.
			if(item.getDateModified()!=null){
				values.put("fm_date_modified", item.getDateModified());
			}else {
				values.put("fm_date_modified", System.currentTimeMillis());
			}
			values.put("fm_taskid", item.getTaskId());
			// Returns the new row id, or -1 if the database could not be opened or the insert
			// threw.
			ret = db.insertOrThrow(getTableName(), null, values);
		} catch (Exception e) {
			FmLog.printError("HistoryDAO  AddCursor() Exp:" + e.getMessage());
		}
		db.close();
		closeCursor(null);
		return ret;

	}
	
	public ArrayList<HistoryItem> readAll() {
		ArrayList<HistoryItem> array = new ArrayList<HistoryItem>();
		SQLiteDatabase db = openWritableDatabase();
		if (db == null)
			return array;
		Cursor cursor = null;
		try {
			// WHERE 1=1 matches every row, and DESC ordering puts the most recently modified
			// entries first.
			cursor = db.rawQuery("SELECT * FROM " + getTableName() + " WHERE 1=1" + " ORDER BY " + "fm_date_modified" + " DESC", null);
			while (cursor.moveToNext()) {
				HistoryItem item = new HistoryItem();
				item.id = cursor.getLong(cursor.getColumnIndex("_id"));
				// Columns are read by name, so a renamed column makes the read throw, and the
				// catch then returns only the items built so far.
				item.address = cursor.getString(cursor
                        .getColumnIndex("fm_device_id"));
				item.deviceName = cursor.getString(cursor
                        .getColumnIndex("fm_nickname"));
				item.direction = cursor.getString(cursor.getColumnIndex("fm_direction"));
				item.path = cursor.getString(cursor
                        .getColumnIndex("fm_path"));
				item.name = cursor.getString(cursor
                        .getColumnIndex("fm_name"));
				item.size = cursor.getLong(cursor
                        .getColumnIndex("fm_size"));
				// sizeText is derived on read and never stored.
				item.sizeText = StringUtils.formatSize(item.size);
				item.direction = cursor
                        .getString(cursor
                                .getColumnIndex("fm_type"));
				item.mimeType = cursor.getString(cursor
                        .getColumnIndex("fm_version_code"));
				item.state = cursor.getInt(cursor
                        .getColumnIndex("fm_status"));
				// time and taskId come back as longs, which match the millisecond value written by
				// addHistory.
				item.time = cursor.getLong(cursor.getColumnIndex("fm_date_modified"));
				item.taskId = cursor.getLong(cursor.getColumnIndex("fm_taskid"));
				array.add(item);
			}

		} catch (Exception e) {
			FmLog.printError("HotAppsDAO.ReadAll() Exp:" + e.getMessage());
		}
		db.close();
		closeCursor(cursor);
		return array;
	}
	
	public void deleteUnfinished(){
		SQLiteDatabase db = openWritableDatabase();
		if (db == null) {
			return;
		}
		try {
			// Removes every row whose fm_status is 0; rows in any other state are kept.
			String selection = "fm_status=?";
			String[] args = {"0"};
			db.delete(getTableName(), selection, args);
			FmLog.info("Del His:  state=0");
		} catch (Exception e) {
			FmLog.printError("Del His  Exp:" + e.getMessage());
		}
		closeCursor(null);
		db.close();
	}
}
