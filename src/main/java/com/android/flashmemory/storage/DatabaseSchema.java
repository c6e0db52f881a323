/*
 * Defines the single SQLite database file and its six tables, and opens it for the storage classes
 * through SQLiteOpenHelper. SQLiteOpenHelper runs onCreate on a fresh install and onUpgrade when
 * the stored version is below the one passed here. The public table-name fields are what each
 * store passes to BaseDao, so renaming one changes the table that store reads and writes.
 */
package com.android.flashmemory.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.flashmemory.util.FmLog;

public class DatabaseSchema extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "mtrans.db";
	
	public static String tableUserConfig = "userconfig";
	public static String tableHistory = "history";
	public static String tableFriends = "friends";
	public static String tableHotApps = "hotapps";
	public static String tableSuggest = "suggest";
	public static String tableTransferInfo = "transferinfo";



	public DatabaseSchema(Context context) {
		// Schema version 4. Raising it makes SQLiteOpenHelper call onUpgrade with the new number
		// on existing installs.
		super(context, DATABASE_NAME, null, 4);		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		FmLog.info("create db");
		db.execSQL("CREATE TABLE "+tableUserConfig+" ("+"_id INTEGER PRIMARY KEY AUTOINCREMENT,"+"FIELD_ID INTEGER,"+"FIELD_INFO TEXT);");
		db.execSQL("CREATE TABLE "+tableHistory+" ("
				+"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+"fm_device_id TEXT,"
				+"fm_nickname TEXT,"
				+"fm_direction INTEGER,"
				+"fm_path TEXT,"
				+"fm_name TEXT,"
				+"fm_size INTEGER,"
				+"fm_type TEXT,"
				+"fm_version_code TEXT,"
				+"fm_status INTEGER,"
				+"fm_taskid INTEGER,"
				+"fm_date_modified INTEGER" 				
				+");");

		// bssid holds the key that ConnectionStore looks up, and auto_accept is read as an integer
		// where any value above 0 means enabled.
		db.execSQL("CREATE TABLE "+tableFriends+" ("+"_id INTEGER PRIMARY KEY AUTOINCREMENT,"+"name TEXT,"+
				"ssid TEXT,"+"bssid TEXT,"+"mac TEXT,"+"head_id INTEGER,"+"head_path TEXT,"+"auto_accept INTEGER);");
		
		db.execSQL("CREATE TABLE "+tableHotApps+" ("+"_id INTEGER PRIMARY KEY AUTOINCREMENT,"+"FIELD_PACK_NAME TEXT,"+
				"FIELD_APP_NAME TEXT,"+"FIELD_VER_NAME TEXT,"+"FIELD_VER_CODE TEXT,"+"FIELD_APP_UID TEXT,"+								 				
			     "FIELD_APP_SIZE TEXT,"+"FIELD_ICON_URL TEXT,"+"FIELD_DOWNLOAD_URL TEXT,"+
			     "FIELD_APP_SCORE INTEGER,"+"FIELD_APP_TYPE TEXT"+");");	
	
		db.execSQL("CREATE TABLE "+tableSuggest+" ("+"_id INTEGER PRIMARY KEY AUTOINCREMENT,"+"suggest TEXT);");
		//Transfer Info
		db.execSQL("CREATE TABLE "+tableTransferInfo+" ("
				+"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+"FIELD_PACK_NAME TEXT,"
				+"fm_nickname TEXT,"
				+"fm_direction TEXT," 
				+"time TEXT,"
				+"state TEXT"
				+");");
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		FmLog.info("drop db");
		// Version 4 adds transferinfo columns step by step. From version 2, all four of
		// fm_direction, fm_nickname, time and state are added; from version 3, only time and state
		// are added, since the first two came with the version 3 path below.
		if (newVersion == 4) {
			if (oldVersion < 3) {
				db.execSQL("ALTER TABLE "+tableTransferInfo+" ADD "+"fm_direction"+" TEXT NULL;");
				db.execSQL("ALTER TABLE "+tableTransferInfo+" ADD "+"fm_nickname"+" TEXT NULL;");
			}
			db.execSQL("ALTER TABLE "+tableTransferInfo+" ADD "+"time"+" TEXT NULL;");
			db.execSQL("ALTER TABLE "+tableTransferInfo+" ADD "+"state"+" TEXT NULL;");
		} else if (newVersion == 3) {
			db.execSQL("ALTER TABLE "+tableTransferInfo+" ADD "+"fm_direction"+" TEXT NULL;");
			db.execSQL("ALTER TABLE "+tableTransferInfo+" ADD "+"fm_nickname"+" TEXT NULL;");
		} else {
			db.execSQL("DROP TABLE IF EXISTS "+tableUserConfig+";");
			db.execSQL("DROP TABLE IF EXISTS "+tableHistory+";");
			db.execSQL("DROP TABLE IF EXISTS "+tableFriends+";");
			db.execSQL("DROP TABLE IF EXISTS "+tableHotApps+";");
			db.execSQL("DROP TABLE IF EXISTS "+tableSuggest+";");
			db.execSQL("DROP TABLE IF EXISTS "+tableTransferInfo+";");
			onCreate(db);
		}
		
	}
	
}
