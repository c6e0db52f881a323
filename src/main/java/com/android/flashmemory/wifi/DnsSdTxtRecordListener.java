/*
 * Callback for TXT records found during Wi-Fi P2P service discovery; it writes straight into
 * WifiP2pAdmin's deviceNames and deviceMacs maps, which other code reads later.
 */
package com.android.flashmemory.wifi;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;

import com.android.flashmemory.util.FmLog;

import java.util.Map;

/**
 * Keeps the user's name and MAC address from a peer's TXT record (see registerService), keyed by
 * the peer's P2P address, for addPeer to read.
 */
class DnsSdTxtRecordListener implements WifiP2pManager.DnsSdTxtRecordListener {
	final WifiP2pAdmin admin;

	DnsSdTxtRecordListener(WifiP2pAdmin p2pAdmin) {
		admin = p2pAdmin;
	}

	public void onDnsSdTxtRecordAvailable(String fullDomainName, Map<String, String> txtRecord,
			WifiP2pDevice srcDevice)
	{
		FmLog.debug("P2P  onDnsSdTxtRecordAvailable " + fullDomainName + " " + txtRecord);
		if (txtRecord.get("name") != null) {
			// A later record from the same address replaces the earlier value; a record without
			// the key leaves the old entry in place.
			admin.deviceNames.put(srcDevice.deviceAddress, txtRecord.get("name"));
		}
		if (txtRecord.get("mac") != null) {
			admin.deviceMacs.put(srcDevice.deviceAddress, txtRecord.get("mac"));
		}
	}

}
