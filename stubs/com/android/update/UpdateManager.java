package com.android.update;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;

/**
 * Stand-in for the app-update SDK (com.android.update). startUpdate asks the update server named by
 * the manifest meta-data "update_url" (its stand-in is stubs/server/RemoteServers) whether a
 * version newer than the app's exists: GET update_url?appId=..&projectId=..&versionCode=<the
 * installed one>, answered with JSON {"resultCode":210} or {"resultCode":211|212,
 * "versionCode":n, "md5":.., "description":.., "url":..}. The answer is kept for loadInfo until
 * saveNoUpdate. checkUpdate downloads the kept APK into the public Download folder, or starts the
 * installer once it is there.
 * All results reach the ErrorCallback on the main thread (codes in ErrorCallback).
 */
public class UpdateManager {
	private static final String TAG = "UpdateManager";
	private static final String DEFAULT_URL = "http://updates.example/check.action";
	private static final String PREFS = "com.android.update";

	private final Context context;
	private final UpgradeInfo info;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public UpdateManager(Context context) {
		this(context, null);
	}

	public UpdateManager(Context context, UpgradeInfo info) {
		this.context = context;
		this.info = info;
	}

	/**
	 * Checks in the background and reports the result code to callback.
	 */
	public void startUpdate(final ErrorCallback callback, final String appId,
			final String projectId, final String versionCode) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int code;
				try {
					code = check(appId, projectId, versionCode);
				} catch (JSONException e) {
					code = 600;
				} catch (IOException e) {
					code = 4000;
				}
				report(callback, code, null);
			}
		}).start();
	}

	private int check(String appId, String projectId, String versionCode)
			throws IOException, JSONException {
		String url = updateUrl() + "?appId=" + encode(appId) + "&projectId="
				+ encode(projectId) + "&versionCode=" + encode(versionCode);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		try {
			if (conn.getResponseCode() != 200) {
				return 500;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			copy(conn.getInputStream(), body, null);
			JSONObject answer = new JSONObject(body.toString("UTF-8"));
			int code = answer.getInt("resultCode");
			if (code == 211 || code == 212) {
				context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
						.putString("md5", answer.getString("md5"))
						.putString("name", String.valueOf(answer.getInt("versionCode")))
						.putInt("versionCode", code)
						.putString("description", answer.optString("description"))
						.putString("url", answer.getString("url")).commit();
			} else if (code == 210) {
				saveNoUpdate(context);
			}
			return code;
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * The update the last check found, or null when none is kept.
	 */
	public static UpgradeInfo loadInfo(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (!prefs.contains("md5")) {
			return null;
		}
		UpgradeInfo info = new UpgradeInfo();
		info.md5 = prefs.getString("md5", null);
		info.name = prefs.getString("name", null);
		info.versionCode = prefs.getInt("versionCode", 0);
		info.description = prefs.getString("description", null);
		info.url = prefs.getString("url", null);
		return info;
	}

	/**
	 * Forgets the kept update.
	 */
	public static void saveNoUpdate(Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit();
	}

	/**
	 * Downloads the kept APK, reporting to the context when it is an ErrorCallback; when the whole
	 * APK is already there, starts the installer instead.
	 */
	public void checkUpdate() {
		final ErrorCallback callback = context instanceof ErrorCallback ? (ErrorCallback) context
				: null;
		if (info == null || info.md5 == null || info.url == null) {
			report(callback, 4002, "no update");
			return;
		}
		final File apk = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DOWNLOADS), context.getPackageName() + "-" + info.name + ".apk");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (apk.exists() && info.md5.equalsIgnoreCase(md5(apk))) {
						install(apk);
						return;
					}
					download(callback, apk);
				} catch (Exception e) {
					Log.e(TAG, "download failed", e);
					report(callback, 4002, String.valueOf(e.getMessage()));
				}
			}
		}).start();
	}

	private void download(final ErrorCallback callback, File apk) throws Exception {
		report(callback, 1000, null);
		File tmp = new File(apk.getPath() + ".tmp");
		apk.getParentFile().mkdirs();
		HttpURLConnection conn = (HttpURLConnection) new URL(info.url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		try {
			if (conn.getResponseCode() != 200) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			final long total = conn.getContentLength();
			OutputStream out = new FileOutputStream(tmp);
			try {
				copy(conn.getInputStream(), out, new Progress() {
					int percent = -1;

					@Override
					public void onBytes(long done) {
						int now = total > 0 ? (int) (done * 100 / total) : 0;
						if (now != percent) {
							percent = now;
							report(callback, 1002, String.valueOf(now));
						}
					}
				});
			} finally {
				out.close();
			}
		} finally {
			conn.disconnect();
		}
		if (!info.md5.equalsIgnoreCase(md5(tmp))) {
			tmp.delete();
			throw new IOException("md5 mismatch");
		}
		apk.delete();
		if (!tmp.renameTo(apk)) {
			throw new IOException("cannot write " + apk);
		}
		report(callback, 1001, apk.getPath());
	}

	private void install(File apk) {
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		handler.post(new Runnable() {
			@Override
			public void run() {
				context.startActivity(intent);
			}
		});
	}

	private void report(final ErrorCallback callback, final int code, final String message) {
		if (callback == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onError(code, message);
			}
		});
	}

	private String updateUrl() {
		try {
			Bundle data = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			if (data != null && data.getString("update_url") != null) {
				return data.getString("update_url");
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "no application info", e);
		}
		return DEFAULT_URL;
	}

	private static String encode(String value) throws IOException {
		return value == null ? "" : URLEncoder.encode(value, "UTF-8");
	}

	private interface Progress {
		void onBytes(long done);
	}

	private static void copy(InputStream in, OutputStream out, Progress progress)
			throws IOException {
		try {
			byte[] buffer = new byte[8192];
			long done = 0;
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				done += len;
				if (progress != null) {
					progress.onBytes(done);
				}
			}
		} finally {
			in.close();
		}
	}

	private static String md5(File file) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : digest.digest()) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
