/*
 * Polls LAN peers and removes those that stop answering. After a 10 second start delay it loops
 * every 5 seconds until the service stops. Each loop picks the devices to check and sends each one
 * an HTTP heartbeat, counting misses in the position field. After two misses it removes the peer,
 * cancels its transfer and broadcasts a notice. Every fourth loop it also re-announces this device
 * through broadcastHello.
 */
package com.android.flashmemory.services;

import android.content.Intent;
import android.util.Log;

import com.android.flashmemory.R;
import com.android.flashmemory.media.JunkItem;
import com.android.flashmemory.net.ServerApi;
import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.util.WifiUtils;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.HttpHostConnectException;

class ApStatusChecker implements Runnable {

	/**
	 * Loop counter for the periodic announcement: 4 loops of 5 seconds gives one announcement
	 * about every 20 seconds.
	 */
	private long ticks = 0;
	final LanJoinScanService owner;

	ApStatusChecker(LanJoinScanService owner) {
		this.owner = owner;
	}

	private void removeAp(JunkItem ap) {
		Log.i("====",
				"lan remove ap : " + ap.getName() + ":" + ap.getLevel());
		owner.app.removeApp(ap);
		owner.wifiManager.removeDevice(ap);
	}

	@Override
	public void run() {
		try {

			Thread.sleep(10 * 1000);
			while (!owner.stopped) {
				List<JunkItem> checkList = new ArrayList<JunkItem>();

				List apList = owner.app.getAppList();
				if (apList != null && !apList.isEmpty())
					checkList.addAll(apList);

				List existingAps = owner.wifiManager
						.connectedDevices();
				// With no connected devices the app list is checked and the announcement carries
				// the update flag; otherwise the connected devices replace the app list as the set
				// to check.
				if (existingAps == null || existingAps.isEmpty()) {
					ticks++;
					if (ticks >= 4) {
						owner.broadcastHello(true, true);
						ticks = 0;
					}

				} else {
					ticks++;
					if (ticks >= 4) {
						owner.broadcastHello(false, true);
						ticks = 0;
					}
					checkList.clear();

					checkList.addAll(existingAps);

				}

				if (checkList != null && checkList.size() > 0) {

					StringBuffer disconnectedNames = new StringBuffer();
					boolean changed = false;
					for (JunkItem ap : checkList) {
						// Only entries with an address and level 260, as parseAp sets them, are
						// checked.
						if (ap.getCaption() == null || ap.getLevel() != 260) {
							continue;
						}
						String url = "http://" + ap.getCaption() + ":5678";
						String ssid = ap.getCaption();
						boolean sameSSID = WifiUtils.isSameSubnet(
								FlashMemoryApp.getInstance().getLocalIp(), ssid);
						boolean aliveAp = true;
						try {
							// A peer outside this subnet is removed at once, without a heartbeat.
							if (sameSSID) {
								if (ap.isHidden()) {
									ap.setPosition(0);
								} else {
									aliveAp = ServerApi.postHeartbeat(url);
									if (aliveAp) {
										ap.setPosition(0);
									} else {
										// Position counts consecutive misses: 0, then 1 after a
										// failed heartbeat, then 2, which triggers removal below,
										// so a peer goes after two failures about 5 seconds apart.
										ap.setPosition(ap.getPosition() + 1);
									}

								}
							} else {
								removeAp(ap);
								changed = true;
							}
						} catch (Exception ex) {

							if (ex instanceof HttpHostConnectException) {
								Log.e("====",
										"HttpHostConnectException");
							} else if (ex instanceof SocketTimeoutException) {
								Log.e("====",
										"SocketTimeoutException");
							} else if (ex instanceof InterruptedException) {
								// Rethrown so that the outer catch ends the thread on interrupt.
								throw ex;
							} else {
								Log.e("", "", ex);

							}

							// Connection errors and timeouts count as a miss, the same as a false
							// reply.
							int times = ap.getPosition() + 1;
							ap.setPosition(times);

						}
						if (ap.getPosition() >= 2) {
							if (disconnectedNames.length() > 0) {
								// Names of removed peers are joined with '、' and formatted into
								// the notice template.
								disconnectedNames.append("、");
							}
							disconnectedNames.append(ap.getName());
							removeAp(ap);
							owner.app.cancelTransfer(ap.getCaption());
							changed = true;

						}

					}
					if (changed) {
						Intent intent;
						// A named disconnect notice goes out when heartbeats failed; a plain
						// removal notice goes out when the only change was a peer leaving the
						// subnet.
						if (disconnectedNames.length() > 0) {
							intent = new Intent()
									.setAction("com.android.flashmemory.ACTION_NOTICE_LAN_DISCON_AP");
							intent.putExtra(
									"TAG_LAN_DISCON_AP_NOTICE",
									String.format(LanJoinScanService.appContext
											.getText(
													R.string.notice_lan_her_apps_dis_template)
											.toString(), disconnectedNames.toString()));
						} else {
							intent = new Intent()
									.setAction("com.android.flashmemory.ACTION_NOTICE_LAN_DEL_AP");
						}
						LanJoinScanService.appContext.sendBroadcast(intent);
					}
				} else {
					// There is nothing to check, but the manager still lists devices, so a clear
					// notice is sent.
					List devs = owner.wifiManager
							.getDevices();
					if (devs != null && devs.size() > 0) {
						Intent intent = new Intent()
								.setAction("com.android.flashmemory.ACTION_NOTICE_LAN_CLEAR_AP");
						LanJoinScanService.appContext.sendBroadcast(intent);
					}
				}
				Thread.sleep(5000);
			}
		} catch (Exception e) {
			if (!(e instanceof InterruptedException)) {
				Log.e("====", "OUT CHECK ERROR:", e);
			}
		}
	}

}
