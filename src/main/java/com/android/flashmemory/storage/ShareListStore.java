/*
 * Keeps feedback text in the suggest table. addSuggest appends one row and clearAll empties the
 * table. readAll wraps each stored text in a GlobalFeedbackInfo with action Global_FEEDBACK and
 * from set to TRANSFER.
 */
package com.android.flashmemory.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.flashmemory.net.GlobalFeedbackInfo;
import com.android.flashmemory.util.FmLog;

import java.util.ArrayList;

public class ShareListStore extends BaseDao {
	
	private static ShareListStore instance = null;
	
	public ShareListStore(Context context) {
		super(context, DatabaseSchema.tableSuggest);
	}
	
	/**
	 * Created on the first call and reused afterwards.
	 */
	public static ShareListStore getInstance(Context context) {
		if (instance == null) {
			instance = new ShareListStore(context);
		}
		return instance;
	}
	
	public void addSuggest(String suggest) {
		SQLiteDatabase db = openWritableDatabase();
		if (db == null)
			return;
		try {

			ContentValues values = new ContentValues();

			// Text of two or more characters is stored. Null, empty or one-character input such as
			// "a" is dropped silently.
			if (suggest != null && suggest.length() > 1) {
				values.clear();
				values.put("suggest", suggest);

				db.insertOrThrow(getTableName(), null, values);
			}
		} catch (Exception e) {
		}
		db.close();

		closeCursor(null);
	}
	
	public void clearAll() {

		SQLiteDatabase db = openWritableDatabase();
		if (db == null)
			return;
		try {
			// Removes all rows, and any failure is ignored.
			db.delete(getTableName(), null, null);
		} catch (Exception e) {
		}
		db.close();
	}
	
	public ArrayList readAll() {
		ArrayList array = new ArrayList();
        
		SQLiteDatabase db = openWritableDatabase();
		if (db == null)
			return array;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT * FROM " + getTableName() + " WHERE "
					+ "1=1", null);
			while (cursor.moveToNext()) {
				GlobalFeedbackInfo info = new GlobalFeedbackInfo();
				info.setContent(cursor.getString(cursor
						.getColumnIndex("suggest")));
				// Action and source are fixed for every row; only the content comes from the
				// table.
				info.setAction("Global_FEEDBACK");
				info.setFrom("TRANSFER");
		        if(info!=null){
		        	array.add(info);
		        }				
			}
		} catch (Exception e) {
			FmLog.printError("SugguestDAO.ReadAll() Exp:" + e.getMessage());
		}
		db.close();
		closeCursor(cursor);
		return array;
	}

}
