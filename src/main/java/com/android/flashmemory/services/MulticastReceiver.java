package com.android.flashmemory.services;

import android.content.Intent;
import android.util.Log;

import com.android.flashmemory.media.JunkItem;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

class MulticastReceiver implements Runnable {
	private InetAddress group;
	private MulticastSocket socket;
	final LanJoinScanService owner;

	/**
	 * Binding and joining happen here, so a busy port makes the owning service's constructor fail.
	 */
	public MulticastReceiver(LanJoinScanService owner) throws IOException {
		this.owner = owner;
		group = InetAddress.getByName("224.224.224.224");
		socket = new MulticastSocket(14445);
		socket.joinGroup(group);
	}

	void close() {
		socket.close();
	}

	private void replyToAp(JunkItem ap) {
		if (ap != null)
			new Thread(new LocationPoster(this, ap)).start();
	}

	@Override
	public void run() {
		try {
			while (!owner.stopped) {
				try {
					// A datagram longer than 512 bytes is cut to the buffer size.
					byte[] buffer = new byte[512];
					DatagramPacket packet = new DatagramPacket(buffer,
							buffer.length);
					socket.receive(packet);
					// While the connect step is not 0, packets are still read but dropped.
					if (owner.app.getConnectStep() == 0) {
						String message = new String(packet.getData(), 0,
								packet.getLength(), "UTF-8");
						Log.i("====", "received :" + message);
						if (message.startsWith("1;")) {
							JunkItem ap = owner.onApFound(message);
							replyToAp(ap);
						} else if (message.startsWith("0;")) {
							String arrMsg[] = message.split(";");
							JunkItem ap = owner.parseAp(arrMsg);
							if (ap != null) {
								owner.app.removeApp(ap);
								owner.wifiManager.removeDevice(ap);
								Intent intent = new Intent()
										.setAction("com.android.flashmemory.ACTION_NOTICE_LAN_DEL_AP");
								LanJoinScanService.appContext.sendBroadcast(intent);
							}
						}

					}
				} catch (IOException err) {
					// A closed socket also lands here; after stopScan the thread's interrupt flag
					// makes the next sleep throw, which ends the loop.
					Log.e("====", "LAN RECIVE IOE:", err);
				}
				Thread.sleep(1000);
			}
		} catch (Exception e) {
			if (e instanceof InterruptedException) {
				Log.w("====", "lan join recive service interrupted");
			} else {
				Log.w("====",
						"lan join recive service interrupted : ", e);
			}
		} finally {
			// Leaving the group on an already closed socket throws, and that is swallowed.
			if (socket != null) {
				try {
					socket.leaveGroup(group);
					socket.close();
				} catch (IOException e) {
				}
			}
		}
	}

}
