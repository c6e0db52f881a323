/*
 * Waits for a LAN connection before starting the scan. It checks after a growing delay and
 * broadcasts a no-LAN notice on each miss; an interrupt or any error ends it.
 */
package com.android.flashmemory.services;

import android.content.Intent;
import android.util.Log;

import com.android.flashmemory.util.AirplaneModeUtil;

class ScanInitTask implements Runnable {
	long retryDelayMs = 6000;

	@Override
	public void run() {
		while (true) {

			try {
				Thread.sleep(retryDelayMs);
				if (AirplaneModeUtil.isLanConnected(LanJoinScanService.appContext)) {
					LanJoinScanService.startLanScan();
					break;
				} else {
					Log.i("====", "NO LAN");
					Intent intent = new Intent()
							.setAction("com.android.flashmemory.ACTION_NOTICE_LAN_NOTICE");
					LanJoinScanService.appContext.sendBroadcast(intent);
					// The delay goes 6, 7, 8 seconds and so on, and stops growing at 20 seconds
					// after 14 misses.
					retryDelayMs += 1000;
					if (retryDelayMs > 20000)
						retryDelayMs = 20000;

				}
			} catch (Exception ex) {
				if (!(ex instanceof InterruptedException))
					Log.e("", "", ex);
				else {
					Log.e("====", "LanJoinScanServiceInitThread Interrupted");
				}
				break;
			}
		}
	}

}
