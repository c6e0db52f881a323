/*
 * Shows a splash layout, stops ShareService if it is running, and schedules GoWelcomeRunnable
 * through a DelayedTask built with 3000. It then creates the Wi-Fi lock and enables Wi-Fi through
 * the P2P manager. onDestroy calls cancel on the task and clears the field; the null check lets
 * that run even if the task was never created.
 */
package com.android.flashmemory.activitys;

import android.content.Intent;
import android.os.Bundle;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.R;
import com.android.flashmemory.services.ShareService;
import com.android.flashmemory.util.DelayedTask;

public class LogoEnterActivity extends BaseActivity {
	DelayedTask splashTimer;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		if (AppSettings.isServiceRunning("com.android.flashmemory"
				+ ".services.ShareService")) {
			stopService(new Intent(this, ShareService.class));
		}

		splashTimer = new DelayedTask(3000,
				new GoWelcomeRunnable(LogoEnterActivity.this));
		splashTimer.start();
		FlashMemoryApp.getInstance().getP2pManager().createWifiLock();
		FlashMemoryApp.getInstance().getP2pManager().enableWifi();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (splashTimer != null) {
			splashTimer.cancel();
			splashTimer = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}
}
