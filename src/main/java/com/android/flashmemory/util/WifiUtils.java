/*
 * One static check that compares two dotted addresses as text.
 */
package com.android.flashmemory.util;

/**
 * Wi-Fi helpers.
 */
public class WifiUtils {

	/**
	 * True when both IPv4 addresses are in the same /24 network, e.g. 192.168.1.5 and
	 * 192.168.1.9. A null address gives false.
	 */
	public static boolean isSameSubnet(String localIp, String peerIp) {
		if (localIp == null || peerIp == null) {
			return false;
		}
		// Compares everything up to and including the last dot, e.g. "192.168.1."; the numbers are
		// never parsed.
		return localIp.substring(0, localIp.lastIndexOf('.') + 1).equals(
				peerIp.substring(0, peerIp.lastIndexOf('.') + 1));
	}
}
