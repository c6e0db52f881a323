/*
 * Callback for DNS-SD service responses during Wi-Fi P2P discovery; it reads only the instance
 * name and updates WifiP2pAdmin's peers through removePeer and addPeer.
 */
package com.android.flashmemory.wifi;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;

import com.android.flashmemory.util.FmLog;

/**
 * Handles the services found by discovery. A peer that advertises "_mytrans_exit_p2p" is removed;
 * a peer whose instance name starts with "_mytrans" plus the searched suffix is added as a P2P
 * peer (level 261).
 */
class DnsSdResponseListener implements WifiP2pManager.DnsSdServiceResponseListener {
	final WifiP2pAdmin admin;
	private final String suffix;

	DnsSdResponseListener(WifiP2pAdmin p2pAdmin, String serviceSuffix) {
		admin = p2pAdmin;
		suffix = serviceSuffix;
	}

	public void onDnsSdServiceAvailable(String instanceName, String registrationType,
			WifiP2pDevice srcDevice)
	{
		FmLog.debug("P2P  onDnsSdServiceAvailable " + instanceName + " from " + srcDevice.deviceAddress);
		// The exit name is checked first, so it wins even when it would also pass the prefix test
		// below.
		if ("_mytrans_exit_p2p".equals(instanceName)) {
			admin.removePeer(srcDevice);
		} else if (instanceName != null && instanceName.startsWith("_mytrans" + suffix)) {
			admin.addPeer(srcDevice, 261);
		}
	}

}
