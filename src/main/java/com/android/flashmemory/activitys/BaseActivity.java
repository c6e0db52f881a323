/*
 * Common setup for the app's plain screens. onCreate caches the application object, registers an
 * airplane-mode receiver and a storage mount receiver, and ends the screen at once when storage is
 * missing or airplane mode is already on; onDestroy unregisters both receivers. The open and play
 * helpers all funnel into viewFile, which sends an ACTION_VIEW intent and turns a missing viewer
 * into a toast.
 */
package com.android.flashmemory.activitys;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.R;
import com.android.flashmemory.util.AirplaneModeUtil;
import com.android.flashmemory.util.FmLog;
import com.android.flashmemory.util.StorageUtils;
import com.android.flashmemory.util.StringUtils;

import java.io.File;

/**
 * Base of the app's plain screens: holds the application object, closes the screen when storage
 * is unmounted or airplane mode turns on, and opens received files with the matching viewer.
 */
public abstract class BaseActivity extends Activity {

	/**
	 * app, flashApp and appSettings hold the same application object, set in onCreate; subclasses
	 * can use them only after calling super.onCreate.
	 */
	FlashMemoryApp app;
	FlashMemoryApp flashApp;
	FlashMemoryApp appSettings;
	private BroadcastReceiver airplaneReceiver;
	private BroadcastReceiver storageReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (FlashMemoryApp) getApplication();
		flashApp = app;
		appSettings = app;
		airplaneReceiver = new BaseAirplaneModeReceiver(this);
		// Each receiver is registered here and unregistered in onDestroy; the two must stay
		// paired, since unregistering a receiver that was never registered throws.
		registerReceiver(airplaneReceiver, new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED));
		storageReceiver = new UsbStateReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// Media mount broadcasts carry a file: URI, so the filter needs this scheme to match them.
		filter.addDataScheme("file");
		registerReceiver(storageReceiver, filter);
		// As SlideHomeActivity and MainTabActivity do for themselves: without storage or with
		// airplane mode on the screen says why and leaves (subclasses still build their views).
		if (!StorageUtils.isExternalStorageMounted()) {
			showToast(R.string.usb_storage_mode);
			finish();
		} else if (AirplaneModeUtil.isAirplaneModeOn(this)) {
			showToast(R.string.airplane_mode);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// A finish() in onCreate still leads here, and both receivers were registered before it,
		// so these calls always match a registration.
		unregisterReceiver(airplaneReceiver);
		unregisterReceiver(storageReceiver);
		super.onDestroy();
	}

	public void showToast(int resId) {
		showToast(getText(resId));
	}

	public void showToast(CharSequence text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Starts an installed package through its launcher entry.
	 */
	public void launchApp(String packageName) {
		// Null when the package is not installed or has no launcher activity, which becomes the
		// open-failed toast.
		Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			startActivity(intent);
		} else {
			showToast(R.string.err_open_failed);
		}
	}

	/**
	 * Opens a file with the viewer for the MIME type of its extension.
	 */
	public void openFile(File file) {
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				StringUtils.getFileExtension(file.getName()).toLowerCase());
		viewFile(file, type != null ? type : "*/*");
	}

	public void openImage(String path) {
		viewFile(new File(path), "image/*");
	}

	public void playAudio(String path) {
		viewFile(new File(path), "audio/*");
	}

	public void playVideo(String path) {
		viewFile(new File(path), "video/*");
	}

	private void viewFile(File file, String type) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), type);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			FmLog.error("no viewer for " + file, e);
			showToast(R.string.err_open_failed);
		}
	}
}
