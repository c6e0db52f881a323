package com.android.flashmemory.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.util.FmLog;
import com.android.flashmemory.util.StorageUtils;

class UsbMountReceiver extends BroadcastReceiver {
	final MainTabActivity host;

	UsbMountReceiver(MainTabActivity paramMainTabActivity) {
		this.host = paramMainTabActivity;
	}

	public void onReceive(Context paramContext, Intent paramIntent) {
		if (("android.intent.action.MEDIA_MOUNTED"
				.equals(paramIntent.getAction()))
				|| ("android.intent.action.MEDIA_UNMOUNTED"
						.equals(paramIntent.getAction()))) {
			// Both actions land here. While external storage still reports mounted nothing
			// happens, so the reset and finish run only once it is gone.
			if (StorageUtils.isExternalStorageMounted())
				return;
			FmLog.info("### enter USB mode");
			FlashMemoryApp fmapp = FlashMemoryApp.getInstance();
			if (fmapp != null)
				fmapp.resetAll();
			// The toast is skipped when exit was already handled; the activity finishes either
			// way.
			if (!fmapp.consumeExitHints()) {
				Toast.makeText(host, 2131230897,
						Toast.LENGTH_SHORT).show();
			}
			host.finish();
		}
	}

}
