/*
 * Reacts only to media mount and unmount broadcasts that arrive while external storage is not
 * mounted. In that case it resets all app state, shows a USB toast and finishes the activity. Any
 * other broadcast is ignored.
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

class UsbStateReceiver extends BroadcastReceiver {

	final BaseActivity activity;

	UsbStateReceiver(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		if ((Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction()) || Intent.ACTION_MEDIA_UNMOUNTED
				.equals(intent.getAction())) && !StorageUtils.isExternalStorageMounted()) {
			FmLog.info("### enter USB mode");

			final FlashMemoryApp app = FlashMemoryApp.getInstance();
			if (app != null) {
				app.resetAll();
			}
			// The toast is shown only when consumeExitHints returns false.
			if (!app.consumeExitHints()) {
				Toast.makeText(activity, R.string.tip_usb_open, Toast.LENGTH_SHORT).show();
			}
			activity.finish();
		}
	}

}
