/*
 * Caches a list of AppInfo entries in the hotapps table. updateAll replaces the whole table with
 * the given list, and readAll rebuilds AppInfo objects from every row in the table's natural
 * order. Both methods open and close their own connection.
 */
package com.android.flashmemory.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.flashmemory.media.AppInfo;
import com.android.flashmemory.util.FmLog;

import java.util.ArrayList;
import java.util.List;

public class HotAppStore extends BaseDao {
	private static HotAppStore instance = null;
	
	public HotAppStore(Context context) {
		super(context, DatabaseSchema.tableHotApps);
	}
	
	public static HotAppStore getInstance(Context context) {
		if (instance == null) {
			instance = new HotAppStore(context);
		}
		return instance;
	}
	
	/**
	 * The raw List is expected to hold only AppInfo. Any other element type fails the cast inside
	 * the loop, and the catch then stops the inserts.
	 */
	public void updateAll(List list) {
		List<AppInfo> infos = list;
		SQLiteDatabase db = openWritableDatabase();
		if (db == null)
			return;
		// Every existing row is removed before inserting, so the table holds only this list. If an
		// insert throws, the rows inserted before it remain.
		db.delete(getTableName(), null, null);
		try {
			ContentValues values = new ContentValues();

			for (int i = 0; i < infos.size(); i++) {
				values.clear();
				AppInfo info = infos.get(i);
				values.put("FIELD_PACK_NAME", info.getPackageName());
				values.put("FIELD_APP_NAME", info.getLabel());
				values.put("FIELD_APP_SIZE", info.getSize());
				// The key and note values go into the icon-URL and download-URL columns, and
				// readAll reads them back from those same columns.
				values.put("FIELD_ICON_URL", info.getKey());
				values.put("FIELD_DOWNLOAD_URL", info.getNote());
				values.put("FIELD_APP_SCORE", info.getRank());
				values.put("FIELD_APP_TYPE", info.getStatus());
				db.insertOrThrow(getTableName(), null, values);
			}
		} catch (Exception e) {
			FmLog.printError("updateAll e:" + e.getMessage());
		}
		db.close();

		closeCursor(null);
	}
	
	public ArrayList readAll() {
		ArrayList infoList = null;
		SQLiteDatabase db = openWritableDatabase();
		// Returns null, not an empty list, when the database cannot be opened.
		if (db == null)
			return infoList;
		Cursor cursor = null;
		try {
			infoList = new ArrayList();

			cursor = db.rawQuery("SELECT * FROM " + getTableName() + " WHERE "
					+ "1=1", null);

			while (cursor.moveToNext()) {
				AppInfo info = new AppInfo();
				info.setPackageName(cursor.getString(cursor
						.getColumnIndex("FIELD_PACK_NAME")));
				info.setLabel(cursor.getString(cursor
						.getColumnIndex("FIELD_APP_NAME")));
				info.setNote(cursor.getString(cursor
						.getColumnIndex("FIELD_DOWNLOAD_URL")));
				info.setSize(cursor.getInt(cursor.getColumnIndex("FIELD_APP_SIZE")));
				info.setKey(cursor.getString(cursor
						.getColumnIndex("FIELD_ICON_URL")));
				info.setRank(cursor.getInt(cursor
						.getColumnIndex("FIELD_APP_SCORE")));
				info.setStatus(cursor.getString(cursor
						.getColumnIndex("FIELD_APP_TYPE")));
				infoList.add(info);
			}
		} catch (Exception e) {
			FmLog.printError("HotAppsDAO.ReadAll() err:" + e.getMessage());
		}
		db.close();
		closeCursor(cursor);
		return infoList;
	}
}
