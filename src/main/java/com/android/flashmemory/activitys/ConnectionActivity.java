/*
 * Lists Wi-Fi hotspots, entries from the app's list and Wi-Fi P2P peers, then starts a connection
 * to the one the user taps. onCreate copies the app's file limit into connectionState, which
 * decides which of those sources refreshList merges into networks. It registers
 * ConnectionReceiver, builds the views and calls refreshState to reset the hotspot manager and
 * start scanning. A tap picks a connect path from the item's level: the hotspot manager, the P2P
 * admin, or a JoinRequestTask. It then records a connect step in the app and shows a 15-second
 * countdown. finishConnection later chooses the next screen or service from that step.
 */
package com.android.flashmemory.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.R;
import com.android.flashmemory.media.BaseItem;
import com.android.flashmemory.media.JunkItem;
import com.android.flashmemory.services.ShareService;
import com.android.flashmemory.storage.ConnectionStore;
import com.android.flashmemory.util.AirplaneModeUtil;
import com.android.flashmemory.util.BitmapCutout;
import com.android.flashmemory.util.DelayedTask;
import com.android.flashmemory.util.FmLog;
import com.android.flashmemory.util.StringUtils;
import com.android.flashmemory.wifi.WifiHotspotManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ConnectionActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * currentMode is private and only set at its declaration, so getMode returns this value and
	 * startScanning always takes the LAN branch.
	 */
	public static int MODE_LAN = 0x1;
	public static int MSG_SCAN = 0x1000;
	public static int MSG_CONNECT = 0x1001;
	public static int MSG_JOIN = 0x1002;
	public static int MSG_CANCEL = 0x1003;

	/**
	 * Rows shown by the list; onItemClick reads them by position, so their order must match what
	 * the adapter displays.
	 */
	List networks;
	private ImageView avatar;

	private BaseAdapter adapter;

	private ImageButton backButtonTop;

	private ImageButton backButtonBottom;

	private Button cancelButton;

	View searchingView;

	private TextView timerText;

	private TextView nameText;

	View resultView;

	List savedDevices;

	private View stopView;

	private TextView hintText;

	WifiHotspotManager wifiController;

	ListView listView;
	private List scanResults;

	private View exitView;
	private TextView statusText;
	private int currentMode = MODE_LAN;

	FlashMemoryApp app;

	/**
	 * Holds the running countdown, or null when none runs; stopCountdown cancels it and clears the
	 * field.
	 */
	DelayedTask countdown = null;

	/**
	 * Reset to 15 by startCountdown; updateCountdownText shows 15 as 15".
	 */
	int countdownSeconds = 15;
	/**
	 * Copied once from app.getFileLimit() in onCreate and not re-read, so changes to the file
	 * limit while this screen is open do not change which sources refreshList uses.
	 */
	int connectionState = 0x000;
	/**
	 * Stays null until registerStateReceiver runs; startScanning tests it.
	 */
	private BroadcastReceiver receiver = null;

	LayoutInflater inflater;

	/**
	 * When true, connects to the device at index 0 of the hotspot manager, syncing the app's Wi-Fi
	 * state first and sending the app's user data; false does nothing.
	 */
	private void handleAutoConnect(boolean value) {
		if (value) {
			statusText.setText(R.string.connect_server);
			JunkItem item = wifiController.getDeviceAt(0);
			FlashMemoryApp.getInstance().syncWifiState();
			connect(item, FlashMemoryApp.getInstance().getUserData());
		}
	}

	/**
	 * Builds the peer's server URL plus "/5" and saves into the head directory under the peer's
	 * subtitle with a .png extension. FileCopyTask gets the ".tmp" file next to it as well as the
	 * final file.
	 */
	void downloadPhoto(JunkItem peer) {
		String url = StringUtils.buildServerUrl(peer) + "/5";
		File photoFile = new File(FlashMemoryApp.getHeadDir(),
				peer.getSubtitle() + ".png");
		File tempFile = new File(photoFile.getAbsolutePath() + ".tmp");
		FileCopyTask task = new FileCopyTask(this, url, tempFile, photoFile, peer);
		task.execute(new String[0]);
	}

	/**
	 * Sends a join request with state 256; connectVia lets callers choose, as onItemClick does
	 * with 259 for level-260 items.
	 */
	final void connect(JunkItem junkItem, BaseItem user) {
		connectVia(junkItem, user, 256);
	}

	final void connectVia(JunkItem junkItem, BaseItem user, int state) {
		new JoinRequestTask(this, junkItem, user, state).execute(new String[0]);
	}

	/**
	 * Fetches the hotspot manager again, clears its chosen device and device list, enables Wi-Fi
	 * and sets the connect step to 0. It then scans and rebuilds the list. The result view
	 * replaces the searching view only when the rebuilt list has entries.
	 */
	final void refreshState() {
		wifiController = FlashMemoryApp.getInstance().getP2pManager();
		wifiController.setDevice(null);
		wifiController.enableWifi();
		wifiController.clearDevices();
		app.setConnectStep(0);
		stopView.setVisibility(View.VISIBLE);
		exitView.setVisibility(View.VISIBLE);
		startScanning();
		refreshList();
		if ((networks != null) && (networks.size() > 0)) {
			resultView.setVisibility(View.VISIBLE);
			searchingView.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.VISIBLE);
			setupAdapter();
		}
		startScanning();
	}

	/**
	 * Empties networks and tells the adapter before refilling, so no row points at a removed item.
	 * Example: connectionState 0x200 merges hotspots, then app entries, then P2P peers. 0x100 or
	 * 0x103 gives hotspots only, 0x105 app entries only, and 0x104 P2P peers only.
	 */
	final void refreshList() {
		Log.i("====","===="+(connectionState == 0x200));
		if (networks == null) {
			networks = new ArrayList();
		} else {
			networks.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		
		if ((connectionState == 0x200) || (connectionState == 0x103) || (connectionState == 0x100)) {
			scanResults = wifiController.scanHotspots();
			if (scanResults != null) {
				// Each scan result becomes a JunkItem with the BSSID as location and the SSID as
				// key.
				for (ScanResult result : (List<ScanResult>) scanResults) {
					JunkItem junkItem = new JunkItem();
					junkItem.setLocation(result.BSSID);
					junkItem.setKey(result.SSID);
					// The name is taken from the SSID after its dash, and the level from its
					// storage type. Location keeps the BSSID.
					junkItem.setName(StringUtils.substringAfterDash(junkItem.getKey()));
					junkItem.setLevel(StringUtils.getStorageType(junkItem.getKey()));
					networks.add(junkItem);
				}
			}
		}

		if ((this.connectionState == 0x200) || (this.connectionState == 0x105)) {
			List apps = FlashMemoryApp.getInstance().getAppList();
			if ((apps != null) && (!apps.isEmpty())) {
				networks.addAll(apps);
			}
		}
		if ((this.connectionState == 0x200) || (this.connectionState == 0x104)) {

			List devices = null;
			// Peers are read only when the app reports P2P support; otherwise devices stays null
			// and nothing is added.
			if (FlashMemoryApp.getInstance().isP2pSupported()) {
				devices = FlashMemoryApp.getInstance().getWifiP2pAdmin().getPeerList();
			}
			if ((devices != null) && (!devices.isEmpty())) {
				networks.addAll(devices);
			}
		}
	}

	/**
	 * Both back buttons use R.id.back but are looked up inside different parent views, so onClick
	 * tells them apart by reference. The result view starts invisible until refreshState finds
	 * entries, and the cancel button starts hidden.
	 */
	final void initViews() {
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		searchingView = findViewById(R.id.find_indicator);
		resultView = findViewById(R.id.search_result);
		resultView.setVisibility(View.INVISIBLE);
		timerText = (TextView) findViewById(R.id.timer);
		statusText = (TextView) findViewById(R.id.status);
		hintText = (TextView) findViewById(R.id.hint);
		backButtonTop = (ImageButton) resultView.findViewById(R.id.back);
		backButtonTop.setOnClickListener(this);
		backButtonBottom = (ImageButton) searchingView.findViewById(R.id.back);
		backButtonBottom.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.cancel);
		cancelButton.setOnClickListener(this);
		cancelButton.setVisibility(View.GONE);

		avatar = (ImageView) findViewById(R.id.avatar);
		BitmapCutout.applyCutout(avatar, R.drawable.avatar, UserInfoNewActivity.getCurrentAvatar());

		nameText = (TextView) findViewById(R.id.nickname);
		nameText.setText(FlashMemoryApp.getInstance().getUserData().getName());
		listView = (ListView) findViewById(R.id.content);

		timerText.setText(getText(R.string.seconds));
		hintText.setText(R.string.search_hint);
		statusText.setText(R.string.searching);

		stopView = findViewById(R.id.search_more);
		stopView.setOnClickListener(this);
		exitView = findViewById(R.id.next);
		exitView.setOnClickListener(this);
	}

	/**
	 * Pairs with registerStateReceiver in onCreate; called from onDestroy.
	 */
	private void unregisterStateReceiver() {
		unregisterReceiver(receiver);
	}

	/**
	 * Does nothing before the receiver is registered, since scan results arrive through it.
	 */
	final void startScanning() {
		if (receiver == null)
			return;
		if (getMode() == MODE_LAN) {
			wifiController.startScanning();
		}
	}

	private int getMode() {
		return currentMode;
	}

	/**
	 * One receiver handles system Wi-Fi connection, state and scan broadcasts as well as the app's
	 * join, P2P and LAN notices.
	 */
	private void registerStateReceiver() {
		receiver = new ConnectionReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.wifi.supplicant.CONNECTION_CHANGE");
		filter.addAction("android.net.wifi.STATE_CHANGE");
		filter.addAction("android.net.wifi.SCAN_RESULTS");
		filter.addAction("com.android.flashmemory.ACTION_NOTICE_JOIN_RESP");
		filter.addAction("com.android.flashmemory.ACTION_BACK_HOME");
		filter.addAction("com.android.flashmemory.ACTION_P2P_DEVICE_CHANGE");
		filter.addAction("com.android.flashmemory.ACTION_P2P_CONNECTED");
		filter.addAction("com.android.flashmemory.ACTION_CLOSE_WAIT_CONFIRM");
		filter.addAction("com.android.flashmemory.ACTION_NOTICE_REQ_CONNECT");
		filter.addAction("com.android.flashmemory.ACTION_NOTICE_LAN_NEW_AP");
		filter.addAction("com.android.flashmemory.ACTION_NOTICE_LAN_DEL_AP");
		filter.addAction("com.android.flashmemory.ACTION_NOTICE_LAN_NOTICE");
		filter.addAction("com.android.flashmemory.ACTION_NOTICE_LAN_CLEAR_AP");
		registerReceiver(receiver, filter);
	}

	final void sendAutoSendBroadcast() {
		Intent intent = new Intent("com.android.flashmemory.intent.ACTION_AUTO_SEND_SEL");
		sendBroadcast(intent);
	}

	private void startShareService() {
		Intent intent = new Intent(this, ShareService.class);
		startService(intent);
	}

	/**
	 * Restarts the count at 15 and shows it at once, then runs ConnectionCountdownTask through a
	 * DelayedTask with a 1000 ms delay.
	 */
	private void startCountdown() {
		countdownSeconds = 15;
		updateCountdownText();
		countdown = new DelayedTask(1000, new ConnectionCountdownTask(this));
		countdown.start();
	}

	final void stopCountdown() {
		if (countdown != null) {
			countdown.cancel();
			countdown = null;
		}
	}

	/**
	 * OK runs ConnectionExitConfirmListener; Cancel has no listener and only closes the dialog.
	 */
	private void showExitConfirm() {
		DialogBuilder builder = new DialogBuilder(this);
		builder.withTitle(getText(R.string.connection_close_confirm_title));
		builder.withMessage(R.string.cancel_transfer_confirm);
		builder.withPositiveButton(R.string.ok, new ConnectionExitConfirmListener(this));
		builder.withNegativeButton(R.string.cancel, null);
		builder.showDialog(R.style.dialog, R.layout.dialog_info);
	}

	/**
	 * Acts on the file limit. 259 goes home and opens NewConnectSelActivity, and 256 only goes
	 * home. 260 restarts P2P, and 512 restarts P2P and also broadcasts a request to start LAN
	 * search. Any other value does nothing.
	 */
	public void returnToSelection() {
		if (app.getFileLimit() == 259) {
			app.goHome();
			startActivity(new Intent(this, NewConnectSelActivity.class));
		} else if (app.getFileLimit() == 256) {
			app.goHome();
		} else if ((app.getFileLimit() == 260) || (app.getFileLimit() == 512)) {
			app.restartP2p();
		}
		if (app.getFileLimit() == 512) {
			Intent restartIntent = new Intent().setAction("com.android.flashmemory.ACTION_NOTICE_LAN_START_SEARCH");
			app.sendBroadcast(restartIntent);
		}
	}

	/**
	 * Plays the sound, copies the connect step into the connect state, and dispatches on the step.
	 * 256 sends the auto-send broadcast and may open MainTabActivity; 258 opens TransActivity; 257
	 * starts ShareService. Any other step sends auto-send and stops LAN search unless the step is
	 * 260. The activity finishes in every case.
	 */
	public void finishConnection() {
		app.playSound();
		app.setConnectState(app.getConnectStep());
		if (app.getConnectStep() == 256) {
			// The line above has just copied the step into the state, so this compares the step as
			// stored by the app.
			if (app.getConnectState() == 256) {
				startActivity(new Intent(this, MainTabActivity.class));
			}
			sendAutoSendBroadcast();
		} else if (app.getConnectStep() == 258) {
			startActivity(new Intent(this, TransActivity.class));
		} else if (app.getConnectStep() == 257) {
			startShareService();
		} else {
			sendAutoSendBroadcast();
			if (app.getConnectStep() != 260) {
				Intent stopIntent = new Intent().setAction("com.android.flashmemory.ACTION_NOTICE_LAN_STOP_SEARCH");
				sendBroadcast(stopIntent);
			}
		}
		finish();
	}

	/**
	 * Creates the PeerListAdapter once; later calls only refresh it. The click listener is set
	 * again on each call.
	 */
	protected void setupAdapter() {
		listView.setOnItemClickListener(this);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			return;
		}
		adapter = new PeerListAdapter(this);
		listView.setAdapter(adapter);
	}

	protected void updateCountdownText() {
		timerText.setText(new StringBuilder(String.valueOf(countdownSeconds)).append("\"").toString());
	}

	/**
	 * Leaves directly only while no connect step is set and the state is not 256; otherwise the
	 * user must confirm. The back buttons in onClick use the same test.
	 */
	public void onBackPressed() {
		if ((app.getConnectStep() == 0) && (app.getConnectState() != 256)) {
			super.onBackPressed();
		} else {
			showExitConfirm();
		}
	}

	@Override
	public void onClick(View v) {
		if ((backButtonTop == v) || (backButtonBottom == v)) {
			if ((app.getConnectStep() != 0) || (app.getConnectState() == 256)) {
				showExitConfirm();
				return;
			}
			super.onBackPressed();
			return;
		} else {
			// Stop and exit both set connect state 256 and file limit 258, reset the hotspot
			// manager, and broadcast a stop of LAN search. They stop P2P discovery when an admin
			// exists, then close the screen.
			if ((stopView == v) || (exitView == v)) {
				app.setConnectState(256);
				app.setFileLimit(258);
				wifiController.resetToDefault();
				Intent intent = new Intent()
						.setAction("com.android.flashmemory.ACTION_NOTICE_LAN_STOP_SEARCH");
				sendBroadcast(intent);
				if (app.getWifiP2pAdmin() != null) {
					app.getWifiP2pAdmin().stopPeerDiscovery();
				}
				finish();
				return;
			}
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connect_sel);
		app = (FlashMemoryApp) getApplication();
		// finishConnection plays the app's sound, as NewConnectionActivity's refreshState prepares it
		app.initSoundPool();
		// Read before refreshState, because refreshList filters on it.
		connectionState = app.getFileLimit();
		// Registered before refreshState, because startScanning does nothing while receiver is
		// null.
		registerStateReceiver();
		initViews();
		refreshState();
		// Paired with the false set in onDestroy.
		app.setConnectScreenOpen(true);
		FmLog.printError("!!!!!!!!!!!!!ConnectionActivity create!!!!!!!");
	}

	protected void onDestroy() {
		super.onDestroy();
		app.setConnectScreenOpen(false);
		stopCountdown();
		// The countdown is stopped before the receiver goes, so no tick or broadcast reaches a
		// destroyed screen.
		unregisterStateReceiver();
	}

	/**
	 * Finds a display name: the item's own name, else the stored friend's name for its location,
	 * else its key. A scanned hotspot's key is its SSID. It then connects by level and switches to
	 * the searching view with a countdown.
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		JunkItem item = (JunkItem) networks.get(position);
		if (item != null) {
			String name = item.getName();
			if (name == null) {
				String key = ((JunkItem) networks.get(position)).getLocation();
				JunkItem devicesItem = ConnectionStore.getInstance(getApplicationContext())
						.getFriend(key);
				if (devicesItem != null) {
					name = devicesItem.getName();
				}
				if (name == null) {
					name = ((JunkItem) networks.get(position)).getKey();
				}
			}
			// Refreshed before comparing BSSIDs and reading the IP below.
			wifiController.refreshConnectionInfo();
			int level = item.getLevel();
			if ((level == 256) || (level == 257) || (level == 258)) {
				app.stopP2p();
				if (item.getLocation().equals(wifiController.getBssid())) {
					// 连接到当前热点
					FlashMemoryApp.getInstance().addWifiPeer(item);
					int ip = wifiController.getIpAddress();
					// An IP of 0 means no address yet, so only the device and step 258 are
					// recorded. A nonzero IP is set as the caption, and the join request goes out
					// at once with step 257.
					if (ip != 0) {
						item.setCaption(StringUtils.intToIp(ip));
						wifiController.setDevice(item);
						handleAutoConnect(true);
						app.setConnectStep(257);
					} else {
						wifiController.setDevice(item);
						app.setConnectStep(258);
					}
				} else {
					// 连接到非当前热点
					wifiController.connectScanResult(position);
					wifiController.setDevice(item);
					app.setConnectStep(258);
				}
			} else if ((level == 259) || (level == 261)) {
				app.getWifiP2pAdmin().connectNow(item.getLocation(), true);
				wifiController.setDevice(item);
				app.setConnectStep(258);
			} else if (level == 260) {
				app.stopP2p();
				app.addWifiPeer(item);
				wifiController.setDevice(item);
				connectVia(item, FlashMemoryApp.getInstance().getUserData(), 259);
				app.setConnectStep(257);
			}
			// Each matched branch sets step 257 or 258, so this broadcast goes out unless the step
			// already was 260 and the level matched no branch.
			if (app.getConnectStep() != 260) {
				Intent stopIntent = new Intent()
						.setAction("com.android.flashmemory.ACTION_NOTICE_LAN_STOP_SEARCH");
				sendBroadcast(stopIntent);
			}
			resultView.setVisibility(View.INVISIBLE);
			searchingView.setVisibility(View.VISIBLE);
			stopView.setVisibility(View.INVISIBLE);
			exitView.setVisibility(View.INVISIBLE);
			String message = String.format(getText(R.string.connect_hint).toString(),name);
			hintText.setText(message);
			statusText.setText(R.string.conn_connecting_intro);
			startCountdown();
		}
	}
}
