/*
 * Ends the main tab screen when the device enters airplane mode. On the airplane-mode broadcast it
 * resets the shared app state, shows a no-connection toast unless an exit hint was consumed
 * (always when the app instance is null), and finishes the activity.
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

class AirplaneModeReceiver extends BroadcastReceiver {
	final MainTabActivity activity;
	
	AirplaneModeReceiver(MainTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(intent.getAction())) {
        	// The broadcast fires in both directions, so the setting is read again; switching
        	// airplane mode off does nothing.
        	if (AirplaneModeUtil.isAirplaneModeOn(activity)) {
        		FmLog.info("### enter airplne mode");
        		
        		final FlashMemoryApp app = FlashMemoryApp.getInstance();
        		if (app != null) {
        			app.resetAll();
        		}
        		
        		if (app == null || !app.consumeExitHints()) {
        			Toast.makeText(activity, R.string.no_connection, Toast.LENGTH_SHORT).show();
        		}
        		
        		activity.finish();
        	}
        }
	}
}
