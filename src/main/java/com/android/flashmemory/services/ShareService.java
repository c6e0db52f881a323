/*
 * Android service that cannot be bound and hosts a broadcast receiver. onCreate registers a
 * ShareReceiver for five notice actions and onDestroy unregisters it. Each start command first
 * broadcasts ACTION_SHARE_RECEIVE_HIDDEN.
 */
package com.android.flashmemory.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.util.FmLog;
import com.android.flashmemory.wifi.WifiHotspotManager;

public class ShareService extends Service {

	FlashMemoryApp app;

	WifiHotspotManager wifiManager;

	@Override
	public IBinder onBind(Intent intent) {

		// Returning null means no client can bind to this service.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		app = (FlashMemoryApp) getApplication();
		wifiManager = FlashMemoryApp.getInstance().getP2pManager();
		registerNoticeReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Errors are swallowed, including the one raised when the receiver was never
			// registered.
			unregisterReceiver(noticeReceiver);
		} catch (Exception e) {
		}

	}

	@Override
	public void onRebind(Intent intent) {

		super.onRebind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		sendBroadcast(new Intent("com.android.flashmemory.ACTION_SHARE_RECEIVE_HIDDEN"));
		FmLog.printError("shareService onStartCommand");
		return super.onStartCommand(intent, flags, startId);

	}

	@Override
	public boolean onUnbind(Intent intent) {

		return super.onUnbind(intent);
	}

	private BroadcastReceiver noticeReceiver;

	/**
	 * The receiver is kept in a field so that onDestroy unregisters the same instance.
	 */
	private void registerNoticeReceiver() {
		noticeReceiver = new ShareReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.android.flashmemory.ACTION_NOTICE_REQ_CONNECT");
		filter.addAction("com.android.flashmemory.ACTION_NOTICE_DISCONNETCT");
		filter.addAction("com.android.flashmemory.ACTION_NOTICE_RCV_SHARE");
		filter.addAction("com.android.flashmemory.intent.ACTION_UPDATE_RECV_STATE");
		filter.addAction("com.android.flashmemory.ACTION_TRANS_TASK_END");
		registerReceiver(noticeReceiver, filter);
	}

}
