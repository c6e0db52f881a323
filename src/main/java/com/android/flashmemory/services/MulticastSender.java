package com.android.flashmemory.services;

import android.util.Log;

import com.android.flashmemory.media.BaseItem;
import com.android.flashmemory.FlashMemoryApp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.URLEncoder;

class MulticastSender implements Runnable {
	final LanJoinScanService owner;
	private final boolean update;
	private final boolean resend;

	MulticastSender(LanJoinScanService owner, boolean update, boolean resend) {
		this.owner = owner;
		this.update = update;
		this.resend = resend;
	}

	@Override
	public void run() {
		InetAddress group = null;
		MulticastSocket socket = null;
		try {
			group = InetAddress.getByName("224.224.224.224");
			socket = new MulticastSocket();
			// true asks the socket to disable loopback, so this device normally does not receive
			// its own message.
			socket.setLoopbackMode(true);
			socket.joinGroup(group);
			BaseItem user = owner.app.getUserData();
			String returnIp = FlashMemoryApp.getInstance().getLocalIp();
			String userMac = owner.wifiManager.getMacAddress();
			String userName = user.getName();
			StringBuilder builder = new StringBuilder();
			builder.append(update ? 1 : 0).append(";").append(returnIp)
					.append(";").append(URLEncoder.encode(userMac, "UTF-8"))
					.append(";").append(URLEncoder.encode(userName, "UTF-8"));
			byte[] buffer = builder.toString().getBytes("UTF-8");
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length,
					group, 14445);
			socket.send(packet);
			Log.i("====", "send " + (update ? "U" : "D") + " ok:"
					+ builder.toString());
		} catch (Exception ex) {
			// When resend is set, a failure spawns one more send with resend cleared, so a call
			// makes at most two attempts.
			if (!(ex instanceof InterruptedException) && resend) {
				owner.broadcastHello(update, false);
			}
		} finally {
			if (socket != null)
				try {
					socket.leaveGroup(group);
					socket.close();
				} catch (IOException e) {
				}
		}
	}

}
