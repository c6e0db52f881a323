/*
 * Closes the activity when a media mount or unmount broadcast arrives while external storage is
 * not mounted. It resets the app's state, shows a USB storage toast unless consumeExitHints
 * returns true, and finishes. Other actions, or mounted storage, change nothing.
 */
package com.android.flashmemory.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.R;
import com.android.flashmemory.util.FmLog;
import com.android.flashmemory.util.StorageUtils;

class UsbMountReceiver extends BroadcastReceiver {
	final MainTabActivity host;

	UsbMountReceiver(MainTabActivity host) {
		this.host = host;
	}

	public void onReceive(Context context, Intent intent) {
		if (("android.intent.action.MEDIA_MOUNTED"
				.equals(intent.getAction()))
				|| ("android.intent.action.MEDIA_UNMOUNTED"
						.equals(intent.getAction()))) {
			if (StorageUtils.isExternalStorageMounted())
				return;
			FmLog.info("### enter USB mode");
			FlashMemoryApp app = FlashMemoryApp.getInstance();
			if (app != null)
				app.resetAll();
			if (!app.consumeExitHints()) {
				Toast.makeText(host, R.string.usb_storage_mode,
						Toast.LENGTH_SHORT).show();
			}
			host.finish();
		}
	}

}
