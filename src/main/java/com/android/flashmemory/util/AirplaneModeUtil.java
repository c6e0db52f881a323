/*
 * Static checks of device state read through Android system services: the global airplane-mode
 * setting, whether Wi-Fi is connected and the current SSID, plus a text test for the shape of an
 * IPv4 address.
 */
package com.android.flashmemory.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.android.flashmemory.FlashMemoryApp;

/**
 * Airplane mode and Wi-Fi connection state.
 */
public class AirplaneModeUtil {

	public static boolean isAirplaneModeOn(Context context) {
		// An unset setting reads as the default 0, so it counts as off.
		return Settings.Global.getInt(context.getContentResolver(),
				Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
	}

	/**
	 * True when a Wi-Fi network is connected.
	 */
	public static boolean isLanConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A device without Wi-Fi can give null here, which the next line turns into false.
		NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifi != null && wifi.isConnected();
	}

	/**
	 * The SSID of the connected Wi-Fi network, possibly in quotes, or null.
	 */
	public static String getWifiSsid() {
		// Uses the application context from FlashMemoryApp rather than one from the caller, so the
		// method takes no argument.
		WifiManager manager = (WifiManager) FlashMemoryApp.getInstance()
				.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = manager.getConnectionInfo();
		return info == null ? null : info.getSSID();
	}

	/**
	 * True when the text is an IPv4 address such as "192.168.43.1".
	 */
	public static boolean isIpAddress(String ip) {
		// matches() must fit the whole string, so any text before or after the address makes it
		// fail.
		return ip != null && ip.matches("\\d{1,3}(\\.\\d{1,3}){3}");
	}
}
