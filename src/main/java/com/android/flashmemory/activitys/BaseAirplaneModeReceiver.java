/*
 * Airplane-mode listener registered by BaseActivity. The broadcast fires on both switches, so
 * onReceive re-reads the current setting and acts only when it is on: it resets the whole app
 * through the FlashMemoryApp singleton, shows a toast unless consumeExitHints returns true, and
 * finishes the owning activity.
 */
package com.android.flashmemory.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.R;
import com.android.flashmemory.util.AirplaneModeUtil;
import com.android.flashmemory.util.FmLog;

/**
 * When airplane mode turns on, resets all app state and closes the activity; turning it off does
 * nothing.
 */
class BaseAirplaneModeReceiver extends BroadcastReceiver {
	
	final BaseActivity activity;
	
	BaseAirplaneModeReceiver(BaseActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(intent.getAction())
				&& AirplaneModeUtil.isAirplaneModeOn(activity)) {
			FmLog.info("### enter airplne mode");

			final FlashMemoryApp app = FlashMemoryApp.getInstance();
			// getInstance may give null; then no reset happens and the toast is always shown.
			if (app != null) {
				app.resetAll();
			}
			// The toast is shown only while the app is in the foreground.
			if (app == null || !app.consumeExitHints()) {
				Toast.makeText(activity, R.string.tip_airplane_open,
						Toast.LENGTH_SHORT).show();
			}
			activity.finish();
		}
	}

}
