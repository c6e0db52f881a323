/*
 * Shared base for the storage classes, each bound to one table name given at construction. Every
 * operation opens a fresh writable database through DatabaseSchema, runs its statement and closes
 * it again, so no connection is held between calls.
 */
package com.android.flashmemory.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.flashmemory.util.FmLog;

public class BaseDao {
	protected Context mContext = null;
	private String mTableName = null;

	public BaseDao(Context context, String tableName){
		mContext = context;
		mTableName = tableName;
	}

	//删除指定id的记录
	public int deleteById(long id){
		int ret = 0;
		SQLiteDatabase db = openWritableDatabase();
		if (db == null) {
			return ret;
		}
		try {
			// Deletes by primary key and returns the row count. It returns 0 when the database
			// could not be opened and -1 if the delete throws.
			ret = db.delete(mTableName, "_id=?", new String[] {String.valueOf(id)});
			FmLog.info("delete rows:" + ret);
		} catch (Exception e) {
			ret = -1;
		}
		db.close();
		return ret;
		
	}
	
	protected String getTableName(){
		return mTableName;
	}
	
	/**
	 * Any exception is swallowed, so a null cursor is accepted.
	 */
	protected void closeCursor(Cursor cursor) {
	    try {
	        cursor.close();
	    } catch (Exception e) {
	 
	    }
	}
	
	protected SQLiteDatabase openWritableDatabase()
	{
		FmLog.info("BaseDAO::openWritableDb()");
		DatabaseSchema dbSchema = new DatabaseSchema(mContext);
		SQLiteDatabase db = dbSchema.getWritableDatabase();
		if (db == null) {
			FmLog.info("openWritableDb failure");
		}
		return db; 	
	}
	
	//删除表中所有记录
	public int deleteAll() {
		int ret = 0;
		SQLiteDatabase db = openWritableDatabase();
		if (db == null) {
			return ret;
		}
		ret = db.delete(mTableName, null, null);
		db.close();
		FmLog.info("deleteAll rows:" + ret);
		return ret;
	}
}
