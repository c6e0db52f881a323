/*
 * Queues package transfer and install records in the transferinfo table for later reporting.
 * saveInstalled upserts an "install" row keyed by package name, while the two add methods always
 * insert a new "not_install" row. readAll turns the rows into TransferUploadInfo objects whose
 * action is derived from the stored direction. The write methods swallow exceptions silently, so
 * the caller is never told that a write failed.
 */
package com.android.flashmemory.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.flashmemory.media.HistoryItem;
import com.android.flashmemory.media.MediaFile;
import com.android.flashmemory.net.TransferUploadInfo;
import com.android.flashmemory.util.FmLog;

import java.util.ArrayList;

public class PendingStore extends BaseDao {
	private static PendingStore instance = null;
	
	public PendingStore(Context context) {
		super(context, DatabaseSchema.tableTransferInfo);
	}
	
	/**
	 * Created lazily on the first call and reused after that; the first context passed is the one
	 * kept.
	 */
	public static PendingStore getInstance(Context context) {
		if (instance == null) {
			instance = new PendingStore(context);
		}
		return instance;
	}
	
	public void saveInstalled(HistoryItem item) {
		SQLiteDatabase db = openWritableDatabase();
		if (db == null)
			return;
		Cursor cursor = null;
		StringBuilder sql;
		try {

			ContentValues values = new ContentValues();
			if (item != null) {
				values.clear();
				// The package name is the row key. When it is null the item name is used instead,
				// and when both are null nothing is written.
				String pname = item.getPackageName();
				if (pname == null)
					pname = item.getName();
				if (pname != null) {
					values.put("FIELD_PACK_NAME", pname);
					String direction = item.direction;
					// Direction "0" is stored as send and any other value as recv. A null
					// direction throws here, and the empty catch drops the write.
					if (direction.equals("0"))
						direction = "send";
					else
						direction = "recv";
					values.put("fm_direction", direction);
					values.put("fm_nickname", item.getNickname());
					// The modification time is stored as its decimal string; for example, 1500
					// becomes "1500".
					Long time = new Long(item.getDateModified());
					String timeStr = time.toString();
					values.put("time", timeStr);
					values.put("state", "install");
					sql = new StringBuilder();
					sql.append("SELECT * FROM ").append(getTableName()).append(
							" WHERE ").append("FIELD_PACK_NAME").append("=?");
					cursor = db.rawQuery(sql.toString(), new String[] {pname});
					// When a row already exists for the package name, every row with that name is
					// updated to these values; otherwise one new row is inserted.
					if (cursor.moveToNext()) {
						sql.delete(0, sql.length());
						sql.append("FIELD_PACK_NAME").append("=?");
						db.update(getTableName(), values, sql.toString(), new String[] {pname});
					} else {
						db.insertOrThrow(getTableName(), null, values);

					}
				}
			}
		} catch (Exception e) {
		}
		db.close();

		closeCursor(cursor);
	}
	
	public void addNotInstalled(HistoryItem item, String from) {
		SQLiteDatabase db = openWritableDatabase();
		if (db == null)
			return;
		try {

			ContentValues values = new ContentValues();
			if (item != null) {
				values.clear();
				String pname = item.getPackageName();
				if (pname == null)
					pname = item.getName();
				if (pname != null) {
					values.put("FIELD_PACK_NAME", pname);
					// The direction is stored exactly as passed, unlike in saveInstalled, which
					// converts it to send or recv. readAll treats only send and hist specially.
					values.put("fm_direction", from);
					values.put("fm_nickname", item.getNickname());
					Long time = new Long(item.getDateModified());
					String timeStr = time.toString();
					values.put("time", timeStr);
					values.put("state", "not_install");
					db.insertOrThrow(getTableName(), null, values);
				}
			}
		} catch (Exception e) {
		}
		db.close();

		closeCursor(null);
	}
	
	public void addPackageNotInstalled(MediaFile mediaFile, String direction, String nickname) {
		SQLiteDatabase db = openWritableDatabase();
		if (db == null)
			return;
		try {

			ContentValues values = new ContentValues();
			if (mediaFile != null) {
				values.clear();
				// The media file's MIME type is used as the package name, with its display name as
				// the fallback. The stored time is the moment of the call.
				String pname = mediaFile.getMimeType();
				if (pname == null) {
					pname = mediaFile.getDisplayName();
				}
				if (pname != null) {
					values.put("FIELD_PACK_NAME", pname);
					values.put("fm_direction", direction);
					values.put("fm_nickname", nickname);
					Long time = System.currentTimeMillis();
					String timeStr = time.toString();
					values.put("time", timeStr);
					values.put("state", "not_install");
					db.insertOrThrow(getTableName(), null, values);
				}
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
			db.delete(getTableName(), null, null);
		} catch (Exception e) {
		}
		db.close();
	}

	public ArrayList readAll() {
		ArrayList infos = new ArrayList();
		SQLiteDatabase db = openWritableDatabase();
		if (db == null)
			return infos;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT * FROM " + getTableName() + " WHERE "
					+ "1=1", null);
			while (cursor.moveToNext()) {
				String packageName;
				TransferUploadInfo info = new TransferUploadInfo();
				String direction = cursor.getString(cursor
						.getColumnIndex("fm_direction"));
				// A direction of send, in any case, gives the send action, and hist gives the
				// history-install action. Every other value, including recv and null, gives the
				// receive action.
				if (direction != null && direction.equalsIgnoreCase("send"))
					info.setAction("TRANSFER_SEND_INFO");
				else if (direction != null && direction.equalsIgnoreCase("hist"))
					info.setAction("HISTORY_INSTALL_INFO");
				else

					info.setAction("TRANSFER_RECV_INFO");
				
				info.setFriendId(cursor.getString(cursor
						.getColumnIndex("fm_nickname")));
				info.setPackageName(cursor.getString(cursor
						.getColumnIndex("FIELD_PACK_NAME")));
				info.setTime(cursor.getString(cursor.getColumnIndex("time")));
				info.setState(cursor.getString(cursor.getColumnIndex("state")));
				packageName = info.getPackageName();
				// Rows without a package name are skipped.
				if(packageName != null)
					infos.add(info);
			}

		} catch (Exception e) {
			FmLog.printError("TransferInfoDAO.ReadAll() Exp:" + e.getMessage());
		}
		db.close();
		closeCursor(cursor);
		return infos;
	}

}
