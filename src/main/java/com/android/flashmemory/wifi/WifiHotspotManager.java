/*
 * Drives the device's wifi through WifiManager and ConnectivityManager, reaching hidden platform
 * methods and fields by reflection. It can run an open soft AP, with mobile data and wifi turned
 * off first and the previous AP config saved for later restore. It can scan for networks whose
 * SSID starts with "S#T" and join one with a random static address in 192.168.43.x or
 * 192.168.42.x, or with DHCP, chosen by prefixType. A synchronized list of JunkItem peers tracks
 * who has joined. Wifi state is captured at construction or by refreshWifiState so that
 * restoreWifi can put it back.
 */
package com.android.flashmemory.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.NetworkConfigType;
import com.android.flashmemory.media.JunkItem;
import com.android.flashmemory.util.AirplaneModeUtil;
import com.android.flashmemory.util.FmLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class WifiHotspotManager {
	private WifiManager wifiManager; // wifi manager
	/**
	 * Built by createWifiLock and not reference-counted. releaseLock sets it to null, so
	 * acquireLock does nothing until createWifiLock runs again.
	 */
	WifiManager.WifiLock wifiLock;
	private WifiInfo connectionInfo; // connection info
	/**
	 * After scanHotspots this holds only "S#T" networks, or null when none matched or after
	 * stopScan. connectScanResult indexes into it.
	 */
	private List<ScanResult> scanResults; // scan results
	private List<WifiConfiguration> configuredNetworks;

	private StringBuffer buffer = new StringBuffer();

	/**
	 * Wifi state at construction or at the last refreshWifiState call. restoreWifi returns the
	 * radio to this state.
	 */
	private boolean wifiWasEnabled; // wifi was enabled
	/**
	 * Used as the AP name when startHotspot gets null, and with "Gx" appended in the config that
	 * enterAirMode passes when turning the AP off.
	 */
	private String ssid; // hotspot ssid
	private WifiConfiguration hotspotConfig; // hotspot config
	/**
	 * Set from the boolean results of the reflective setWifiApEnabled and setWifiApConfiguration
	 * calls. It is bookkeeping and is never read back from the system.
	 */
	private boolean hotspotEnabled; // hotspot enabled status
	private int scanCount; // wifi scan count
	private JunkItem device;
	/**
	 * Created lazily by addDevice and set back to null by clearDevices, so every reader must
	 * accept null.
	 */
	private List<JunkItem> devices = null;

	private Context context = null;

	private int retryCount = 0;

	/**
	 * Selects the addressing used by connectScanResult and connectToDevice. It starts as
	 * PREFIX_43.
	 */
	private NetworkConfigType prefixType;

	/**
	 * Cached result of the last isMobileDataEnabled call. The cached value is kept when reflection
	 * fails, and restoreMobileData turns data on only when it is true.
	 */
	private boolean mobileDataEnabled = false;

	/**
	 * The AP config captured by loadSavedApConfig before startHotspot replaces it.
	 * restoreSavedApConfig writes it back.
	 */
	private WifiConfiguration savedHotspotConfig = null;

	public static int inetAddressToInt(InetAddress inetAddress)
	{
		byte[] addrBytes;
		int addr;
		addrBytes = inetAddress.getAddress();
		// An IPv6 address has 16 bytes and is rejected here.
		if (addrBytes.length != 4)
			throw new IllegalArgumentException("Not an IPv4 address");

		addr = ((addrBytes[3] & 0xff) << 24) | ((addrBytes[2] & 0xff) << 16)
				| ((addrBytes[1] & 0xff) << 8) | (addrBytes[0] & 0xff);
		return addr;
	}

	@SuppressWarnings("unchecked")
	private List filterScanResults(List scanResults) {
		List filteredResults = new ArrayList();
		Iterator<ScanResult> itr = (Iterator<ScanResult>) scanResults.iterator();

		ScanResult result;
		while (itr.hasNext()) {
			result = itr.next();
			if (isOwnNetwork(result)) {
				filteredResults.add(result);
			}
		}
		// Returns null rather than an empty list when nothing matches, so scanHotspots reports
		// "none found" as null.
		return filteredResults.size() == 0 ? null : filteredResults;
	}

	private boolean isOwnNetwork(ScanResult result) {
		// The SSIDs "S#TD" and "S#TS" that startDirectHotspot and startSmartHotspot pass to
		// setWifiSsid both start with this prefix.
		return result.SSID.startsWith("S#T");
	}

	/**
	 * Only has an effect where WifiConfiguration has a private mWifiApProfile object. It copies
	 * SSID and BSSID into that object, sets dhcpEnable to 1 and secureType to "open". When the
	 * field is missing, the exception is printed and true is still returned.
	 */
	private boolean fillApProfile(WifiConfiguration config) {
		try {
			Field f = WifiConfiguration.class
					.getDeclaredField("mWifiApProfile");
			f.setAccessible(true);
			Object apProfile = f.get(config);
			f.setAccessible(false);
			if (apProfile != null) {
				Field f0 = apProfile.getClass().getDeclaredField("SSID");
				f0.setAccessible(true);
				f0.set(apProfile, config.SSID);
				f0.setAccessible(false);
				f0 = apProfile.getClass().getDeclaredField("BSSID");
				f0.setAccessible(true);
				f0.set(apProfile, config.BSSID);
				f0.setAccessible(false);
				f0 = apProfile.getClass().getDeclaredField("dhcpEnable");
				f0.setAccessible(true);
				f0.setInt(apProfile, 1);
				f0.setAccessible(false);
				f0 = apProfile.getClass().getDeclaredField("secureType");
				f0.setAccessible(true);
				f0.set(apProfile, "open");
				f0.setAccessible(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	public WifiHotspotManager(Context context) {
		// states
		wifiWasEnabled = false;
		hotspotEnabled = false;
		scanCount = 0;
		this.context = context;
		// save wifi state
		wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// The wifi state is read before this class changes anything, so restoreWifi can later
		// return to it.
		connectionInfo = wifiManager.getConnectionInfo();
		wifiWasEnabled = wifiManager.isWifiEnabled();
		prefixType = NetworkConfigType.PREFIX_43;
	}

	public boolean hasMinConnected() {
		List connected = connectedDevices();
		// True when at least three peers in the list are checked.
		return connected.size() >= 3;
	}

	public JunkItem getDevice() {
		return this.device;
	}

	public void removeOwnNetworks() // remove configured network
	{
		configuredNetworks = wifiManager.getConfiguredNetworks();
		// Configured SSIDs are stored in quotes, which is why the prefixes below begin with a
		// quote character. Networks with no SSID are skipped.
		if (configuredNetworks != null && configuredNetworks.size() != 0) {
			Iterator<WifiConfiguration> itr = configuredNetworks.iterator();
			while (itr.hasNext()) {
				WifiConfiguration config = itr.next();
				String ssid = config.SSID;
				if (ssid != null
						&& (ssid.startsWith("\"S#T") || ssid.startsWith("\"DIRECT"))) {
					wifiManager.removeNetwork(config.networkId);
				}
			}
		}
	}

	public boolean isMobileDataEnabled() {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getMobileDataEnabled is reached by reflection. On failure the previous cached value,
			// false at first, is returned.
			Method methodMD = connectivityManager.getClass().getDeclaredMethod("getMobileDataEnabled");
			methodMD.setAccessible(true);
			mobileDataEnabled = ((Boolean) methodMD.invoke(connectivityManager)).booleanValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mobileDataEnabled;
	}

	public void restoreMobileData() {
		// Depends on the flag recorded by the isMobileDataEnabled call in startHotspot, which runs
		// before data is turned off there.
		if (mobileDataEnabled) {
			setMobileDataEnabled(true);
		}
	}

	public NetworkConfigType getPrefixType()
	{
		return this.prefixType;
	}

	public int connectNetwork(WifiConfiguration config)
	{
		int networkId = -1;
		Method m = null;
		// Searches the public methods for one whose name contains "connect" and that has any
		// WifiConfiguration parameter. The first match in getMethods order wins.
		Method[] methods = this.wifiManager.getClass().getMethods();

		// look for a hidden connect method that takes a WifiConfiguration
		search:
		for (Method methodObj : methods) {
			if (methodObj.getName().contains("connect")) {
				Class[] paramTypes = methodObj.getParameterTypes();
				for (Class typeObj : paramTypes) {
					if (typeObj.getName().contains("WifiConfiguration")) {
						FmLog.debug("get connet method successful");
						m = methodObj;
						break search;
					}
				}
			}
		}

		if (m != null) {
			try {
				// Passes null as the second argument. A method of another arity makes invoke
				// throw, and that is only logged. On this path networkId stays -1.
				Boolean result = (Boolean) m.invoke(
						this.wifiManager, config, null);
			} catch (Exception e) {
				FmLog.debug("connect method execute error");
			}
		} else {
			// Without a matching method, the network is added and enabled through the public API.
			// networkId falls back to -1 when enableNetwork fails.
			networkId = this.wifiManager.addNetwork(config);
			FmLog.debug("execute enableNetwork connection wifi");
			if (!this.wifiManager.enableNetwork(networkId, true)) {
				networkId = -1;
			}
		}

		return networkId;
	}

	public void refreshWifiState()
	{
		wifiWasEnabled = wifiManager.isWifiEnabled();
	}

	/**
	 * Shares its lock with removeDevice, findDevice, clearDevices and connectedDevices. A device
	 * equal to one already listed is ignored, so the list holds no equals-duplicates.
	 */
	public synchronized void addDevice(JunkItem newDevice)
	{
		if (devices == null) {
			devices= new ArrayList<JunkItem>();
		}

		Iterator<JunkItem> devItr = devices.iterator();
		JunkItem device;
		while (devItr.hasNext()) {
			device = devItr.next();
			if (device.equals(newDevice)) {
				return;
			}
		}
		Log.i("====", "connect list add : " + newDevice.getName());
		devices.add(newDevice);
	}

	public void setPrefixType(NetworkConfigType prefixType)
	{
		this.prefixType = prefixType;
	}

	public void startHotspot(String ssidName)
	{
		Object result;
		// The whole method does nothing while hotspotEnabled is true. restartHotspot does not
		// clear the flag, so it is cleared only by enterAirMode or a false result elsewhere.
		if (!hotspotEnabled) {
			// Saves the current AP config before this one replaces it, so enterAirMode can restore
			// it.
			loadSavedApConfig();
			// Turn off mobile data and wifi before starting the hotspot
			if (isMobileDataEnabled()) {
				setMobileDataEnabled(false);
			}
			// Turns wifi off and releases the wifi lock before the AP is enabled.
			disableWifi();
			// Create hotspot configuration
			hotspotConfig = new WifiConfiguration();
			// Null means use the name stored by setSsid.
			if (ssidName != null) {
				hotspotConfig.SSID = ssidName;
			} else {
				hotspotConfig.SSID = ssid;
			}
			hotspotConfig.allowedGroupCiphers.clear();
			hotspotConfig.allowedKeyManagement.clear();
			hotspotConfig.allowedPairwiseCiphers.clear();
			hotspotConfig.allowedProtocols.clear();
			hotspotConfig.allowedAuthAlgorithms.clear();
			hotspotConfig.allowedAuthAlgorithms
					.set(WifiConfiguration.AuthAlgorithm.OPEN);
			hotspotConfig.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.TKIP);
			hotspotConfig.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.CCMP);
			hotspotConfig.allowedPairwiseCiphers
					.set(WifiConfiguration.PairwiseCipher.TKIP);
			hotspotConfig.allowedPairwiseCiphers
					.set(WifiConfiguration.PairwiseCipher.CCMP);
			hotspotConfig.allowedProtocols
					.set(WifiConfiguration.Protocol.WPA);
			// KeyMgmt NONE makes the AP open. The cipher and protocol bits set above carry no key.
			hotspotConfig.allowedKeyManagement
					.set(WifiConfiguration.KeyMgmt.NONE);
			hotspotConfig.wepTxKeyIndex = 0;

			fillApProfile(hotspotConfig);

			try {
				// Start the hotspot
				Method method = wifiManager.getClass().getMethod(
						"setWifiApEnabled", WifiConfiguration.class,
						boolean.class);
				try {
					result = Boolean.valueOf(((Boolean) method.invoke(
							wifiManager, hotspotConfig, Boolean.valueOf(true)))
							.booleanValue());
					// The flag follows the call's result. It stays unchanged when the method
					// lookup or the call throws.
					hotspotEnabled = ((Boolean) result).booleanValue();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setMobileDataEnabled(boolean enabled) {
		Method methodMD;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			Class<?> managerClass = connectivityManager.getClass();
			// A hidden ConnectivityManager method. A failure is only printed, and mobile data
			// keeps its state.
			methodMD = managerClass.getDeclaredMethod("setMobileDataEnabled", boolean.class);
			methodMD.setAccessible(true);
			methodMD.invoke(connectivityManager, enabled);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean connectScanResult(int index)
	{
		boolean success=false;
		if ((this.scanResults != null) && (this.scanResults.size() > 0)) {
			// The index must be within scanResults, or get throws.
			ScanResult result = this.scanResults
					.get(index);
			WifiConfiguration config = new WifiConfiguration();
			// WifiConfiguration expects the SSID in quotes.
			config.SSID = "\"" + result.SSID + "\"";
			config.allowedGroupCiphers.clear();
			config.allowedKeyManagement.clear();
			config.allowedPairwiseCiphers.clear();
			config.allowedProtocols.clear();
			config.allowedKeyManagement
					.set(WifiConfiguration.KeyMgmt.NONE);
			config.wepTxKeyIndex = 0;
			if (NetworkConfigType.PREFIX_43 == getPrefixType()) {
				configStaticIp("192.168.43.0", config);
				connectNetwork(config);
			} else if (NetworkConfigType.PREFIX_42 == getPrefixType()) {
				wifiManager.disconnect();
				configStaticIp("192.168.42.0", config);
				connectNetwork(config);
			} else if (NetworkConfigType.DHCP == getPrefixType()) {
				wifiManager.disconnect();
				try {
					// DHCP is chosen by setting the enum field ipAssignment to its DHCP constant
					// by reflection. A failure is logged and the connect still runs.
					setEnumField(config, "DHCP", "ipAssignment");
				} catch (Exception e) {
					FmLog.debug("set dhcp config error");
				}
				connectNetwork(config);
			}
		}
		return success;
	}

	public JunkItem getDeviceAt(int index) {
		if (devices != null) {
			// A negative index throws inside the try and ends up as null, like an index past the
			// end.
			try {
				if (index < devices.size()) {
					return devices.get(index);
				}
			} catch (Exception e) {
			}
		}
		return null;
	}

	public String setSsid(String s) {
		ssid = s;
		return ssid;
	}

	public void refreshConnectionInfo() {
		connectionInfo = wifiManager.getConnectionInfo();
	}

	public synchronized void removeDevice(JunkItem target) {
		int devIndex;
		if (devices != null) {
			devIndex = -1;
			JunkItem device;
			for (int i = 0; i < devices.size(); i++) {
				device = devices.get(i);
				// Matches by caption, not by equals as addDevice does, and removes only the first
				// match.
				if (device.getCaption().equals(target.getCaption())) {
					devIndex = i;
					break;
				}
			}
			if (devIndex != -1) {
				Log.i("====", "connect list remove : "
						+ target.getName() + "=="
						+ target.getCaption());
				devices.remove(devIndex);
			}
		}
	}

	public synchronized JunkItem findDevice(String caption)
	{
		JunkItem device = null;
		if ((this.devices == null) || (this.devices.size() <= 0)) {
			return null;
		}
		Iterator<JunkItem> devItr = this.devices.iterator();
		while (devItr.hasNext()) {
			device = devItr.next();
			// Returns the first peer whose caption equals the argument, or null when none does or
			// the list is empty or null.
			if (device.getCaption().equals(caption)) {
				return device;
			}
		}
		return null;
	}

	public void restoreWifi() {
		// If wifi was on, it is turned back on unless it is already on or the hotspot flag is set.
		// If it was off, disableWifi also releases the wifi lock.
		if (wifiWasEnabled) {
			if (wifiManager.isWifiEnabled() || isHotspotEnabled()) {
				return;
			}
			wifiManager.setWifiEnabled(true);
		} else {
			disableWifi();
		}
	}

	public boolean containsDevice(JunkItem target)
	{
		boolean found=false;
		JunkItem device;
		Iterator it;
		if ((devices != null) && (devices.size() > 0)){
			it=devices.iterator();
			while(it.hasNext()){
				device=(JunkItem)it.next();
				// Identity here is the device location, unlike addDevice (equals) and removeDevice
				// (caption).
				if(device.getLocation().equals(target.getLocation())){
					found=true;
					break;
				}
			}
		}

		return found;
	}

	/**
	 * The saved AP config is restored before anything else. With airplane mode on, which turns the
	 * AP off, hotspotEnabled is cleared. Otherwise mobile data is restored and the AP is turned off.
	 */
	public void enterAirMode() {
		retryCount = 0;
		// The saved AP config is written back before anything else. That call also sets
		// hotspotEnabled, which the branches below then clear.
		restoreSavedApConfig();
		if (AirplaneModeUtil.isAirplaneModeOn(context)) {
			FmLog.info("### 2 AirMode turn-on!");
			hotspotEnabled = false;
		} else {
			restoreMobileData();
			WifiConfiguration config = new WifiConfiguration();
			config.SSID = (ssid + "Gx");
			hotspotEnabled = false;
			try {
				Method methodHP = wifiManager.getClass().getMethod(
						"setWifiApEnabled", new Class[] { WifiConfiguration.class,
								Boolean.TYPE });
				try {
					boolean disabled = ((Boolean) methodHP.invoke(wifiManager, new Object[] {
							config, Boolean.valueOf(false) })).booleanValue();
					hotspotEnabled = false;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setDevice(JunkItem deviceParam) {
		this.device = deviceParam;
	}

	/**
	 * Clears the app's SSID, then restarts the AP. startHotspot(null) names the AP from the ssid
	 * field.
	 */
	public void resetToDefault() {
		FlashMemoryApp.getInstance().setWifiSsid(null);
		restartHotspot();
	}

	public boolean connectToDevice(JunkItem device)
	{
		boolean result = false;
		if (device != null) {
			WifiConfiguration tConfig = new WifiConfiguration();
			// The device key is used as the SSID, quoted as WifiConfiguration requires.
			tConfig.SSID = ("\"" + device.getKey() + "\"");
			tConfig.allowedGroupCiphers.clear();
			tConfig.allowedKeyManagement.clear();
			tConfig.allowedPairwiseCiphers.clear();
			tConfig.allowedProtocols.clear();
			tConfig.allowedAuthAlgorithms.clear();
			tConfig.allowedKeyManagement
					.set(WifiConfiguration.KeyMgmt.NONE);
			tConfig.wepTxKeyIndex = 0;
			if (NetworkConfigType.PREFIX_43 == getPrefixType()) {
				wifiManager.disconnect();
				configStaticIp("192.168.43.0", tConfig);
				connectNetwork(tConfig);
			} else if (NetworkConfigType.PREFIX_42 == getPrefixType()) {
				wifiManager.disconnect();
				configStaticIp("192.168.42.0", tConfig);
				connectNetwork(tConfig);
			} else if (NetworkConfigType.DHCP == getPrefixType()) {
				wifiManager.disconnect();
				try {
					setEnumField(tConfig, "DHCP", "ipAssignment");
				} catch (Exception e) {
					FmLog.debug("set dhcp config error");
				}
				connectNetwork(tConfig);
			}
		}

		return result;
	}

	public void startDirectHotspot() {
		// "S#TD" carries the "S#T" prefix that isOwnNetwork looks for when peers scan.
		FlashMemoryApp.getInstance().setWifiSsid("S#TD");
		restartHotspot();
	}

	public void startSmartHotspot() {
		FlashMemoryApp.getInstance().setWifiSsid("S#TS");
		restartHotspot();
	}

	public void restartHotspot() {
		retryCount = 0;
		startHotspot(null);
	}

	public void loadSavedApConfig() {
		Method methodHP;
		try {
			// Calls the hidden getWifiApConfiguration. On failure savedHotspotConfig keeps its
			// previous value, which may be null.
			methodHP = wifiManager.getClass().getMethod(
					"getWifiApConfiguration", new Class[] {});
			try {
				savedHotspotConfig = ((WifiConfiguration) methodHP.invoke(
						wifiManager, new Object[] {}));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void restoreSavedApConfig() {
		Method method;
		Boolean result;
		if (savedHotspotConfig != null) {
			// Runs only when a config was saved. hotspotEnabled then takes the boolean result of
			// setWifiApConfiguration.
			fillApProfile(savedHotspotConfig);
			try {
				method = wifiManager.getClass().getMethod(
						"setWifiApConfiguration",
						new Class[] { WifiConfiguration.class });
				try {
					result = (Boolean) method.invoke(wifiManager,
							new Object[] { savedHotspotConfig });
					hotspotEnabled = result.booleanValue();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void enableWifi() {
		// Wifi is not turned on while the hotspot flag is set. The lock is acquired only if
		// createWifiLock has run since the last release.
		if (!(wifiManager.isWifiEnabled() || isHotspotEnabled())) {
			wifiManager.setWifiEnabled(true);
		}
		acquireLock();
	}

	// Disable wifi and release the wifi lock.
	public void disableWifi() {
		wifiManager.setWifiEnabled(false);
		releaseLock();
	}

	public List scanHotspots() {
		scanCount = 0;
		// Reads the results of the most recent scan. startScanning only requests a new scan, so
		// results from that request arrive later.
		scanResults = wifiManager.getScanResults();
		configuredNetworks = wifiManager.getConfiguredNetworks();

		if (scanResults != null) {
			scanResults = this.filterScanResults(scanResults);
		}

		return scanResults;
	}

	public void startScanning() {
		scanCount = 0;
		wifiManager.startScan();
	}

	/**
	 * Forgets the last scan, so connectScanResult does nothing until scanHotspots runs again.
	 */
	public void stopScan() {
		scanCount = 0;
		scanResults = null;
	}

	public int getIpAddress() {
		// Uses the cached connection info, refreshed only by refreshConnectionInfo and
		// getConnectionInfo. The address is in the byte order that inetAddressToInt produces, and
		// 0 is returned when no info is cached.
		return connectionInfo == null ? 0 : connectionInfo.getIpAddress();
	}

	public void createWifiLock() {
		if (wifiLock == null) {
			wifiLock = wifiManager.createWifiLock("Test");
			// Not reference-counted, so one release frees the lock however often it was acquired.
			wifiLock.setReferenceCounted(false);
		}
	}

	public void acquireLock() {
		if (wifiLock != null) {
			wifiLock.acquire();
		}
	}

	public void releaseLock() {
		try {
			// A failing release is ignored, and the field is cleared either way.
			if (wifiLock != null && wifiLock.isHeld()) {
				wifiLock.release();
			}
		} catch (Exception ignored) {
		}
		wifiLock = null;
	}

	public String getMacAddress() {
		// Returns the text "NULL" when no connection info is cached.
		return connectionInfo == null ? "NULL" : connectionInfo
				.getMacAddress();
	}

	public String getBssid() {
		return connectionInfo == null ? "NULL" : connectionInfo.getBSSID();
	}

	public WifiInfo getConnectionInfo() {
		refreshConnectionInfo();
		return connectionInfo;
	}

	public String getSsid() {
		return ssid;
	}

	public boolean isHotspotEnabled() {
		return hotspotEnabled;
	}

	public synchronized void clearDevices() {
		if (devices != null) {
			devices.clear();
			devices = null;
		}
	}

	public List getDevices() {
		// Returns the list object itself, which may be null. The caller gets no copy and no lock.
		return this.devices;
	}

	public synchronized List connectedDevices() {
		// Always returns a new list, possibly empty and never null, holding the checked peers.
		List connected = new ArrayList();
		if ((this.devices == null) || (this.devices.size() <= 0)) {
			return connected;
		}
		Iterator<JunkItem> devItr = this.devices.iterator();
		JunkItem device;
		while (devItr.hasNext()) {
			device = devItr.next();
			if (device.isChecked()) {
				connected.add(device);
			}
		}
		return connected;
	}

	public static Object getDeclaredFieldValue(Object target,
								   String fieldName) throws IllegalAccessException,
			NoSuchFieldException {
		// Finds only fields declared on the runtime class itself, not inherited ones, and leaves
		// the field accessible.
		Field f = target.getClass().getDeclaredField(fieldName);
		f.setAccessible(true);
		return f.get(target);
	}

	public static void setEnumField(Object target, String value,
									String name) throws IllegalAccessException,
			NoSuchFieldException {
		Field f = target.getClass().getField(name);
		// The value must be a constant name of the field's enum type, or Enum.valueOf throws.
		f.set(target, Enum.valueOf((Class<Enum>) f.getType(), value));
	}

	public static Object getPublicField(Object target, String fieldName)
			throws IllegalAccessException, NoSuchFieldException {
		Field f = target.getClass().getField(fieldName);

		return f.get(target);
	}

	public static void setDnsServers(InetAddress address, WifiConfiguration config)
			throws IllegalAccessException, NoSuchFieldException {

		// Does nothing when the config has no linkProperties. Otherwise the private DNS list is
		// replaced by this one address.
		Object linkProperties = getPublicField(config, "linkProperties");

		if (linkProperties == null)
			return;

		ArrayList dnsServers = (ArrayList) getDeclaredFieldValue(linkProperties, "mDnses");
		dnsServers.clear();
		dnsServers.add(address);
	}

	public static void setLinkAddress(InetAddress address, int prefixLength,
			WifiConfiguration config) throws ClassNotFoundException,
			IllegalAccessException, InstantiationException,
			NoSuchFieldException, NoSuchMethodException,
			InvocationTargetException {
		Object linkProperties = getPublicField(config, "linkProperties");

		if (linkProperties == null)
			return;

		Class laClass = Class.forName("android.net.LinkAddress");

		Constructor laConstructor = laClass.getConstructor(new Class[] {
				InetAddress.class, int.class });
		// Builds LinkAddress(address, prefixLength) by reflection and makes it the only address in
		// the link properties.
		Object linkAddress = laConstructor.newInstance(address, prefixLength);

		ArrayList mLinkAddresses = (ArrayList) getDeclaredFieldValue(
				linkProperties, "mLinkAddresses");
		mLinkAddresses.clear();
		mLinkAddresses.add(linkAddress);
	}

	public static void setDefaultRoute(InetAddress address,
			WifiConfiguration config) throws ClassNotFoundException,
			IllegalAccessException, InstantiationException,
			NoSuchFieldException, NoSuchMethodException,
			InvocationTargetException {
		Object linkProperties = getPublicField(config, "linkProperties");

		if (linkProperties == null)
			return;

		Class routeInfoClass = Class.forName("android.net.RouteInfo");

		Constructor routeInfoConstructor = routeInfoClass
				.getConstructor(new Class[] { InetAddress.class });
		// RouteInfo built from the gateway address alone becomes the only route.
		Object defaultRoute = routeInfoConstructor.newInstance(address);

		ArrayList mRoutes = (ArrayList) getDeclaredFieldValue(linkProperties,
				"mRoutes");
		mRoutes.clear();
		mRoutes.add(defaultRoute);
	}

	public static void configStaticIp(String prefix, WifiConfiguration config) {
		InetAddress address;
		try {
			Random random;
			random = new Random();
			// nextInt(252) yields 0 to 251, so the host part is 2 to 253 and never .1, the
			// gateway.
			int ipPostfix = 2 + random.nextInt(252);
			address = InetAddress.getByName(prefix.substring(0,prefix.length()-1) + String.valueOf(ipPostfix));
	        int finalA = inetAddressToInt(address);
	        String gatewayAddress = String.valueOf(finalA & 0xFF) + "."
	        					+ String.valueOf(finalA >> 8 & 0xFF) + "."
	        					+ String.valueOf(finalA >> 16 & 0xFF)
					+ ".1";
			setEnumField(config, "STATIC", "ipAssignment");

			// Sets the network prefix length to 24.
			setLinkAddress(address, 24, config);
			setDefaultRoute(InetAddress.getByName(gatewayAddress), config);
			setDnsServers(InetAddress.getByName(gatewayAddress), config);
		} catch (Exception e) {
			e.printStackTrace();
			FmLog.debug("config ip error");
		}
	}
}
