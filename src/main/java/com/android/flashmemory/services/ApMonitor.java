/*
 * Keeps the last-seen timestamps of connected devices fresh so that a second thread can drop the
 * ones that go silent. A heartbeat thread calls checkAps about every 10 to 14 seconds. A timeout
 * thread reads the same timestamps, which are stored through setSize. Both threads loop until
 * stopped is set.
 */
package com.android.flashmemory.services;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.media.JunkItem;
import com.android.flashmemory.wifi.WifiHotspotManager;

import java.util.Iterator;
import java.util.List;

public class ApMonitor {

	private Thread pollThread;
	private Thread timeoutThread;

	boolean stopped = false;

	WifiHotspotManager wifiManager;

	/**
	 * Base period shared by the heartbeat and timeout threads; with 10000 a device counts as stale
	 * after 30000 ms.
	 */
	long intervalMs = 10000;

	public ApMonitor() {
		super();
		wifiManager = FlashMemoryApp.getInstance().getP2pManager();
		pollThread = new Thread(new HeartbeatTask(ApMonitor.this));
		timeoutThread = new Thread(new TimeoutChecker(this));
	}

	private void probeAp(JunkItem ap) {
		// The probe URL is the device's address with port 5678, and only a successful reply
		// refreshes the timestamp.
		new ApProbeTask(this, ap).execute(new String[] { "http://" + ap.getCaption() + ":5678" });
	}

	public void startThreads() {
		if (pollThread == null) {
			try {
				pollThread = new Thread(new HeartbeatTask(ApMonitor.this));
				timeoutThread = new Thread(new TimeoutChecker(this));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			pollThread.start();
			timeoutThread.start();
		} catch (Exception ex) {
		}
	}

	public void stopThreads() {
		try {
			pollThread.interrupt();
			pollThread = null;
			timeoutThread.interrupt();
			timeoutThread = null;
		} catch (Exception ex) {
		}
	}

	public void checkAps() {
		List ready = wifiManager.connectedDevices();
		if (ready == null || ready.size() <= 0)
			return;

		int connectState = FlashMemoryApp.getInstance().getConnectState();
		for (Iterator apIterator = ready.iterator(); apIterator
				.hasNext();) {
			JunkItem ap = (JunkItem) apIterator.next();
			// These devices are stamped as alive without any network probe.
			if (ap.isHidden() || connectState == 260
					|| connectState == 259
					|| connectState == 261) {
				ap.setSize(System.currentTimeMillis());
				continue;
			}
			// check ap
			probeAp(ap);
		}
	}
}
