/*
 * Once a second it checks connected devices for a stale last-seen timestamp and treats any older
 * than three polling periods as disconnected. Such a device gets a disconnect broadcast carrying
 * its address and level, and its transfer is cancelled. It is then removed from the manager.
 */
package com.android.flashmemory.services;

import android.content.Intent;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.media.JunkItem;
import com.android.flashmemory.util.FmLog;

import java.util.Iterator;

class TimeoutChecker implements Runnable {

	final ApMonitor owner;

	TimeoutChecker(ApMonitor owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		try {
			while (!owner.stopped) {
				if (owner.wifiManager.connectedDevices() != null) {
					Iterator apIterator = owner.wifiManager
							.connectedDevices().iterator();
					// Holds the last stale device of a pass, so one device is removed per pass.
					JunkItem timeoutAp = null;
					while (apIterator.hasNext()) {
						JunkItem item = (JunkItem) apIterator.next();
						// 异常开始计时
						if (item.getSize() <= 0 || item.isHidden()
								|| item.getLevel() == 260)
							item.setSize(System.currentTimeMillis());
						// Hidden and level-260 devices were just stamped above, so they never time
						// out; with intervalMs 10000, the others time out after 30000 ms.
						if (!item.isHidden()
								&& item.getLevel() != 260
								&& System.currentTimeMillis() - item.getSize() >= 3 * owner.intervalMs) {
							FmLog.printError("recv alive timeout "
									+ item.getName());
							// 接受端掉线,发起掉线通知
							Intent intent = new Intent(
									"com.android.flashmemory.ACTION_NOTICE_DISCONNETCT");
							intent.putExtra("ip", item.getCaption());
							intent.putExtra("DISCONNETCT_USER_TYPE",
									item.getLevel());
							FlashMemoryApp.getInstance().sendBroadcast(intent);
							FlashMemoryApp.getInstance().cancelTransfer(item.getCaption());
							timeoutAp = item;

						}
					}

					if (timeoutAp != null) {
						owner.wifiManager.removeDevice(timeoutAp);
						if (FlashMemoryApp.getInstance().getDataService() != null)
							timeoutAp.setChecked(false);
					}
				}
				Thread.sleep(1000);
			}
		} catch (Exception ex) {
		}
	}
}
