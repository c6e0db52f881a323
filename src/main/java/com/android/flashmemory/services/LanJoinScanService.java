/*
 * Runs LAN peer discovery as a single static instance. init starts scanning at once if a LAN is
 * up; otherwise it starts a thread that waits for one. startLanScan builds the instance, whose
 * constructor binds the multicast receiver, then starts the receive, announce-retry and
 * status-check threads. onApFound adds or refreshes a peer, and stopScan announces departure and
 * stops the threads, all of which watch the shared stopped flag.
 */
package com.android.flashmemory.services;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.adapter.WifiListAdapter;
import com.android.flashmemory.media.JunkItem;
import com.android.flashmemory.util.AirplaneModeUtil;
import com.android.flashmemory.util.StringUtils;
import com.android.flashmemory.util.WifiUtils;
import com.android.flashmemory.wifi.WifiHotspotManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;

public class LanJoinScanService {
	/**
	 * Used by the worker classes to send broadcasts; shutdown sets it to null.
	 */
	static Context appContext = null;

	private static LanJoinScanService instance = null;
	private static Thread initThread = null;
	private Thread receiveThread;
	private MulticastReceiver receiver;
	private Thread checkThread;
	boolean stopped = false;

	FlashMemoryApp app;
	WifiHotspotManager wifiManager;

	public LanJoinScanService() throws IOException {
		this.app = FlashMemoryApp.getInstance();
		wifiManager = app.getP2pManager();
		receiver = new MulticastReceiver(this);
		receiveThread = new Thread(receiver);
		checkThread = new Thread(new ApStatusChecker(this));
		stopped = false;
	}

	/**
	 * Matches by address only, skipping entries with a null caption; an empty or null list yields
	 * null.
	 */
	private JunkItem findSameAp(JunkItem current, List apList) {
		if (apList != null && !apList.isEmpty()) {
			for (Iterator apIterator = apList.iterator(); apIterator
					.hasNext();) {
				JunkItem known = (JunkItem) apIterator.next();
				if (known.getCaption() != null
						&& known.getCaption().equals(current.getCaption()))
					return known;
			}
		}

		return null;
	}

	JunkItem parseAp(String[] arrMsg) {
		String ip, userMac, userName;

		try {
			if (arrMsg.length == 4) {
				ip = arrMsg[1];
				userMac = URLDecoder.decode(arrMsg[2], "UTF-8");
				userName = URLDecoder.decode(arrMsg[3], "UTF-8");
				if (AirplaneModeUtil.isIpAddress(ip)
						&& StringUtils.isNotBlank(userMac)
						&& StringUtils.isNotBlank(userName)) {
					JunkItem ap = new JunkItem();
					ap.setCaption(ip);
					ap.setId(userMac);
					ap.setLocation(userMac);
					ap.setKey(userName);
					ap.setName(userName);
					ap.setLevel(260);
					return ap;
				}
			}
		} catch (UnsupportedEncodingException e) {
		}
		return null;
	}

	public static void init(Context context) {
		appContext = context;
		if (AirplaneModeUtil.isLanConnected(context))
			startLanScan();
		else if (initThread == null) {
			initThread = new Thread(new ScanInitTask());
			initThread.start();
		} else {
			Log.i("====", "lan join scan service init thread is not null");
		}
	}

	public static void shutdown() {
		appContext = null;
		if (instance != null) {
			instance.stopScan();
			instance = null;
		}

		if (initThread != null && initThread.isAlive()) {
			initThread.interrupt();
			initThread = null;
		}

		FlashMemoryApp.getInstance().setDataService(null);
	}

	static void startLanScan() {
		Log.i("====", "init lan join scan service");
		try {
			FlashMemoryApp.getInstance().clearAppList();
			// An existing instance only re-announces and clears stopped; its threads are not
			// recreated.
			if (instance != null) {
				instance.restart();

			} else {
				instance = new LanJoinScanService();
				FlashMemoryApp.getInstance().setDataService(instance);
				instance.startThreads();
			}
		} catch (Exception e) {
			// Constructing the instance binds the multicast port, so a busy port lands here and
			// instance stays null.
			Log.e("====",
					"init lan join scan service error : port in using :", e);
		}
	}

	/**
	 * Accepts an announcement only from the same subnet. A new peer starts with zero misses, a
	 * fresh timestamp and unchecked, is added to the app list and announced. A known peer keeps
	 * its entry, takes the new name and type and has its misses reset. Returns the entry so the
	 * caller can reply to it, or null.
	 */
	public synchronized JunkItem onApFound(String message) {

		String arrMsg[] = message.split(";");
		JunkItem ap = parseAp(arrMsg);
		if (ap != null
				&& WifiUtils.isSameSubnet(FlashMemoryApp.getInstance().getLocalIp(),
						ap.getCaption())) {
			JunkItem theSame = findSameAp(ap, WifiListAdapter.loadItems());
			if (theSame == null) {
				ap.setPosition(0);
				ap.setSize(System.currentTimeMillis());
				ap.setChecked(false);
				app.addApp(ap);

				Intent intent = new Intent()
						.setAction("com.android.flashmemory.ACTION_NOTICE_LAN_NEW_AP");
				appContext.sendBroadcast(intent);
				return ap;
			} else {
				theSame.setName(ap.getName());
				theSame.setType(ap.getType());
				theSame.setPosition(0);

				return theSame;
			}
		} else {
			return null;
		}

	}

	public void startThreads() {

		stopped = false;

		receiveThread.start();

		new Thread(new ScanRetryTask(this)).start();

		// 10秒后开始轮询
		checkThread.start();
	}

	public void broadcastHello(boolean isUpdate, boolean resend) {
		new Thread(new MulticastSender(this, isUpdate, resend)).start();
	}

	public void restart() {
		broadcastHello(true, true);
		stopped = false;
	}

	public void stopScan() {

		// Sends a single 0; message with no resend so that peers remove this device.
		broadcastHello(false, false);

		if (receiveThread != null) {
			receiveThread.interrupt();
			// The interrupt does not end a blocked receive; closing the socket does
			receiver.close();
			receiveThread = null;
		}
		if (checkThread != null) {
			checkThread.interrupt();
			checkThread = null;
		}

		app.clearAppList();

		stopped = true;
		Log.i("====", "LAN SEARCH STOPED");
	}
}
