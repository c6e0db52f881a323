/*
 * Searches for nearby peers, shows them on fixed ring positions and connects to the one the user
 * picks. onCreate turns any incoming share into ready items, copies the app's file limit into
 * mode, registers the broadcast receiver, binds views and calls refreshState. refreshState picks a
 * panel and fills apList from scanned hotspots, the app's own list and Wi-Fi P2P peers, and
 * updateApViews keeps apViews in step with apList. Picking a peer records a connect step on the
 * app and starts a countdown, and goToTransfer later copies that step into the connect state, may
 * open TransActivity, and finishes.
 */
package com.android.flashmemory.activitys;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.flashmemory.DensityHelper;
import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.R;
import com.android.flashmemory.media.BaseItem;
import com.android.flashmemory.media.JunkItem;
import com.android.flashmemory.media.MediaFile;
import com.android.flashmemory.nfc.NfcManager;
import com.android.flashmemory.util.AirplaneModeUtil;
import com.android.flashmemory.util.BitmapCutout;
import com.android.flashmemory.util.DelayedTask;
import com.android.flashmemory.util.FileUtils;
import com.android.flashmemory.util.FmLog;
import com.android.flashmemory.util.StringUtils;
import com.android.flashmemory.views.EmitRingView;
import com.android.flashmemory.views.UserInfoView;
import com.android.flashmemory.wifi.WifiHotspotManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for its own buttons and as the item-click listener for a list whose
 * positions must match apList.
 */
public class NewConnectionActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Also the starting value of currentState, which is never reassigned here, so resumeScan's
	 * state check always passes once the receiver is registered.
	 */
	public static int STATE_SEARCH = 0x01;

	public static int REQ_PICK_FILE = 0x1000;
	public static int REQ_SELECT_PEER = 0x1001;
	public static int REQ_CONFIRM = 0x1002;
	public static int REQ_RESULT = 0x1003;

	/**
	 * Five-character random string made in pushShareMessage and handed to the NFC callback as the
	 * NDEF payload.
	 */
	String sharePayload;
	FlashMemoryApp app;

	/**
	 * Copy of app.getFileLimit() taken in onCreate after share handling; it decides which sources
	 * loadApList merges and which panel refreshState shows.
	 */
	int mode = 0;

	private LinearLayout peerListLayout;
	private ImageButton backButton;
	private Button actionButton;
	private ImageView avatarImage;
	private ImageButton inviteButton;

	private FrameLayout apContainer;
	View searchingPanel;
	private View connectedPanel;
	private View idlePanel;
	private View inviteLayout;

	View contentView;

	/**
	 * Raw result of the last scanHotspots call, each entry turned into a JunkItem by loadApList.
	 */
	private List scanResults;
	private BroadcastReceiver wifiReceiver = null;
	/**
	 * Set when refreshState shows the searching panel; updateApViews measures its 2000 ms and
	 * 15000 ms thresholds from here.
	 */
	private long lastScanTime = 0L;
	private int currentState = STATE_SEARCH;
	private BaseAdapter apAdapter;
	/**
	 * Peers currently found; created lazily by loadApList, cleared and refilled on each load.
	 */
	List apList;
	/**
	 * Ring views now in apContainer, each keyed-tagged with its JunkItem and its slot array; never
	 * more than ringPositions.length.
	 */
	List apViews = new ArrayList();

	WifiHotspotManager wifiHelper;
	/**
	 * Views in peerListLayout added by addApView, found again by removePeerView through their
	 * plain tag.
	 */
	private List<UserInfoView> peerViews = new ArrayList<UserInfoView>();
	/**
	 * Six fixed coordinates for ring views; slots are matched by array reference, so a view's
	 * position tag must be one of these exact arrays.
	 */
	private static final float[][] ringPositions = { { 323f, 412f },
			{ 454f, 607f }, { 50f, 507f }, { 571f, 358f }, { 112f, 286f },
			{ 332f, 175f } };

	/**
	 * At most one countdown runs; startTimer cancels the old one before assigning a new one.
	 */
	DelayedTask countDownTimer = null;
	private static final int MAX_SECONDS = 15;
	int countdownSeconds = MAX_SECONDS;

	/**
	 * Set in onCreate when the "guide_trans" preference is false and the file limit is not 514; it
	 * makes refreshState show the guide instead of loading peers, and goBack ask before leaving.
	 */
	boolean showGuide = false;

	/**
	 * Nulling the field after cancel makes a second call a no-op, so onDestroy can call this
	 * safely after startTimer.
	 */
	final void cancelTimer() {
		if (this.countDownTimer != null) {
			this.countDownTimer.cancel();
			this.countDownTimer = null;
		}
	}

	/**
	 * Must run after setContentView and before refreshState, which uses actionButton and the three
	 * panels bound here.
	 */
	final void initViews() {
		apContainer = (FrameLayout) findViewById(R.id.ap_container);
		searchingPanel = findViewById(R.id.searching_panel);
		idlePanel = findViewById(R.id.idle_panel);
		connectedPanel = findViewById(R.id.connected_panel);

		peerListLayout = (LinearLayout) findViewById(R.id.layout_peer_list);

		backButton = ((ImageButton) findViewById(R.id.btn_back));
		backButton.setOnClickListener(this);
		// The back button inside the searching panel gets the same listener; onClick accepts
		// either one.
		searchingPanel.findViewById(R.id.btn_back).setOnClickListener(this);
		avatarImage = ((ImageView) findViewById(R.id.img_my_avatar));
		BitmapCutout.applyCutout(avatarImage, R.drawable.profile_mask,
				UserInfoNewActivity.getCurrentAvatar());

		actionButton = ((Button) findViewById(R.id.btn_action));
		actionButton.setOnClickListener(this);
		inviteButton = ((ImageButton) findViewById(R.id.btn_invite));
		inviteButton.setOnClickListener(this);

		// Relies on apContainer having been bound above.
		clearApViews();
	}

	/**
	 * ConnectionEventReceiver gets both the system Wi-Fi broadcasts and the app's own notices;
	 * resumeScan only scans while this receiver field is non-null.
	 */
	private void registerWifiReceiver() {
		this.wifiReceiver = new ConnectionEventReceiver(this);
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
		filter.addAction("com.android.flashmemory.ACTION_NOTICE_LAN_START_SEARCH");
		filter.addAction("com.android.flashmemory.ACTION_NOTICE_LAN_STOP_SEARCH");
		filter.addAction("com.android.flashmemory.ACTION_NOTICE_RCV_SHARE");
		filter.addAction("com.android.flashmemory.ACTION_NOTICE_DISCONNETCT");
		registerReceiver(this.wifiReceiver, filter);
	}

	/**
	 * Clearing the field stops a second call from unregistering again, which Android rejects with
	 * an exception.
	 */
	private void unregisterWifiReceiver() {
		if (this.wifiReceiver != null) {
			unregisterReceiver(this.wifiReceiver);
			this.wifiReceiver = null;
		}
	}

	/**
	 * Sent by goToTransfer right after TransActivity is started.
	 */
	final void broadcastAutoSend() {
		Intent autoSel = new Intent(
				"com.android.flashmemory.intent.ACTION_AUTO_SEND_SEL");
		sendBroadcast(autoSel);
	}

	// First ring position that no shown access point view occupies yet.
	private float[] findFreeSlot() {
		// With views holding slots 0 and 1 this returns ringPositions[2]; with all six held it
		// returns null.
		for (int i = 0; i < ringPositions.length; i++) {
			boolean eligible = true;
			for (UserInfoView item : (List<UserInfoView>) apViews) {
				float[] slot = (float[]) item.getTag(R.id.TAG_USER_POSITION);
				// Reference comparison, which works because views are tagged with the very arrays
				// in ringPositions.
				if (slot == ringPositions[i]) {
					eligible = false;
					break;
				}
			}
			if (eligible) {
				return ringPositions[i];
			}
		}
		return null;
	}

	/**
	 * Removes every ring view from the container, then empties the list; apViews is never null
	 * since it is initialised at declaration.
	 */
	private void clearApViews() {
		if ((apViews != null) && (apViews.size() > 0)) {
			for (View item : (List<View>) apViews) {
				apContainer.removeView(item);
			}
		}
		apViews.clear();
	}

	/**
	 * Fixed user type 256 for the connect task.
	 */
	void sendFileTo(JunkItem peer, BaseItem userData) {
		startConnect(peer, userData, 256);
	}

	/**
	 * ConnectTask runs asynchronously, so this returns before any connection is made.
	 */
	final void startConnect(JunkItem peer, BaseItem userData,
			int userType) {
		ConnectTask task = new ConnectTask(this, peer, userData,
				userType);
		task.execute(new String[0]);
	}

	/**
	 * Works on a copy so the caller's list is untouched, and adds only items with no isSameAs
	 * match in apList. Example: apList holds A, input holds A2 and B with A2 same as A, so only B
	 * is added. Needs apList non-null, which loadApList ensures.
	 */
	private void mergeAps(List appList) {
		List src = new ArrayList();
		src.addAll(appList);
		List dupList = new ArrayList<JunkItem>();
		for (JunkItem item : (List<JunkItem>) src) {
			for (JunkItem dest : (List<JunkItem>) apList) {
				if (dest.isSameAs(item)) {
					dupList.add(item);
				}
			}
		}
		// Dropping duplicates first keeps apList free of entries that already match.
		if (dupList.size() > 0)
			src.removeAll(dupList);
		if (src.size() > 0)
			apList.addAll(src);
	}

	/**
	 * True shows the invite row and a red 140 dp action button; false hides the invite row and
	 * uses a light 120 dp button.
	 */
	private void setSearchingState(boolean searching) {
		if (searching) {
			// Looked up on each call; onClick compares clicks against this field, so invite clicks
			// match only after a first call here.
			this.inviteLayout = findViewById(R.id.layout_invite);
			// The listener is attached only on the switch to visible, so repeated calls do not
			// reattach it.
			if (inviteLayout.getVisibility() != View.VISIBLE) {
				inviteLayout.setVisibility(View.VISIBLE);
				inviteLayout.setClickable(true);
				inviteLayout.setOnClickListener(this);
			}
			actionButton.setBackgroundResource(R.drawable.button_red);
			actionButton.setTextColor(getResources().getColor(
					R.color.color_red_button_fore));
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) actionButton
					.getLayoutParams();
			// dpToPx scales the width to screen density.
			params.width = DensityHelper.getInstance(this).dpToPx(140.0F);
			actionButton.setLayoutParams(params);
			showWaitingText();
		} else {
			showWaitingAvatar();
			this.inviteLayout = findViewById(R.id.layout_invite);
			inviteLayout.setVisibility(View.GONE);
			actionButton.setBackgroundResource(R.drawable.button_light);
			actionButton.setTextColor(getResources().getColor(
					R.color.color_button_fore_blue));
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) actionButton
					.getLayoutParams();
			params.width = DensityHelper.getInstance(this).dpToPx(120.0F);
			actionButton.setLayoutParams(params);
		}
	}

	/**
	 * False for an empty or null list or an untagged view; otherwise matches the tagged item by
	 * equals.
	 */
	private boolean isInApList(View v) {
		if ((apList == null) || (apList.size() <= 0))
			return false;
		JunkItem tag = (JunkItem) v.getTag(R.id.TAG_USER_ITEM);
		for (JunkItem item : (List<JunkItem>) apList) {
			if ((tag != null) && (tag.equals(item)))
				return true;
		}
		return false;
	}

	/**
	 * Writes the connecting caption into the connected panel and hides its tip.
	 */
	private void showConnectingStatus(JunkItem user) {
		String format = getText(R.string.search_nfc_waiting).toString();
		String msg = String.format(format, new Object[] { user.getName() });
		TextView text = (TextView) connectedPanel
				.findViewById(R.id.text_caption);
		text.setText(msg);
		TextView hint = (TextView) connectedPanel
				.findViewById(R.id.text_tip);
		hint.setVisibility(View.INVISIBLE);
	}

	/**
	 * Writes into the searching panel, where peers are picked.
	 */
	private void showConnectedStatus(JunkItem user) {
		String format = getText(R.string.search_nfc_connected).toString();
		String msg = String.format(format, new Object[] { user.getName() });
		TextView text = (TextView) this.searchingPanel
				.findViewById(R.id.text_caption);
		text.setText(msg);
		TextView hint = (TextView) this.searchingPanel
				.findViewById(R.id.text_tip);
		hint.setVisibility(View.INVISIBLE);
	}

	private void showSearchHint() {
		TextView hint = (TextView) this.searchingPanel
				.findViewById(R.id.text_search_hint);
		hint.setVisibility(View.VISIBLE);
		// Shake mode shows the relay hint, any other mode the generic one.
		if (app.isModeShake()) {
			hint.setText(getText(R.string.hint_search_relay));
		} else {
			hint.setText(getText(R.string.hint_search_other));
		}
	}

	/**
	 * Downloads the peer's head image from the server URL plus "/5" into a .tmp file next to the
	 * target PNG named after the subtitle.
	 */
	void startSendFile(JunkItem user) {
		String url = StringUtils.buildServerUrl(user) + "/5";
		File head = new File(FlashMemoryApp.getHeadDir(), user.getSubtitle() + ".png");
		File temp = new File(head.getAbsolutePath() + ".tmp");
		user.setChecked(true);
		// Must be set before goToTransfer, which copies the connect step into the connect state.
		app.setConnectStep(259);
		if (app.getFileLimit() != 256) {
			app.getFileLimit();
		}
		// goToTransfer finishes the activity, yet the copy task below is still started.
		goToTransfer();

		new CopyFileTask(this, url, temp, head, user).execute(new String[0]);
	}

	/**
	 * Resets the device, Wi-Fi, store, device list and connect step before choosing a panel.
	 */
	final void refreshState() {
		wifiHelper = app.getP2pManager();
		wifiHelper.setDevice(null);
		wifiHelper.enableWifi();
		app.initStore();
		wifiHelper.clearDevices();
		app.setConnectStep(0);
		actionButton.setVisibility(View.VISIBLE);

		this.app.initSoundPool();
		// An active hotspot or mode 256 skips searching and waits on the connected panel.
		if ((wifiHelper.isHotspotEnabled()) || (mode == 256)) {
			showPanel(connectedPanel);
			showAutoConnecting();
		} else {
			showPanel(searchingPanel);
			lastScanTime = System.currentTimeMillis();
			if (mode == 514) {
				showJoinText();
			} else {
				showWaitingAvatar();
			}

			// While the guide shows, peers are neither loaded nor scanned.
			if (this.showGuide) {
				showGuideView();
			}else {
				loadApList();
				// Ring views are built only when something was loaded.
				if ((apList != null) && (apList.size() > 0)) {
					showPanel(searchingPanel);
					updateApViews();
				}
				resumeScan();
				// The share message is pushed only in mode 514 and only with P2P support.
				if ((mode == 514) && (app.isP2pSupported())) {
					pushShareMessage();
				}
			}
		}
	}

	/**
	 * Hides the other two known panels and shows the given one; any other view is just made
	 * visible.
	 */
	private void showPanel(View panel) {
		if (searchingPanel == panel) {
			idlePanel.setVisibility(View.INVISIBLE);
			connectedPanel.setVisibility(View.INVISIBLE);
		} else if (idlePanel == panel) {
			searchingPanel.setVisibility(View.INVISIBLE);
			connectedPanel.setVisibility(View.INVISIBLE);
		} else if (connectedPanel == panel) {
			idlePanel.setVisibility(View.INVISIBLE);
			searchingPanel.setVisibility(View.INVISIBLE);
		}
		panel.setVisibility(View.VISIBLE);
	}

	/**
	 * DelayedCheckRunnable runs 2000 ms later on the connected panel's message queue.
	 */
	final void showAutoConnecting() {
		ImageView avatarView = (ImageView) connectedPanel
				.findViewById(R.id.img_avatar);
		BitmapCutout.applyCutout(avatarView, R.drawable.profile_mask,
				UserInfoNewActivity.getCurrentAvatar());
		TextView text = (TextView) connectedPanel
				.findViewById(R.id.text_caption);
		text.setText(R.string.transfer_waiting_connect);
		Runnable r = new DelayedCheckRunnable(this);
		connectedPanel.postDelayed(r, 2000L);
	}

	final void showConnectedText() {
		TextView text = (TextView) connectedPanel
				.findViewById(R.id.text_caption);
		text.setText(R.string.nfc_connected);
	}

	private void showJoinText() {
		TextView text = (TextView) connectedPanel
				.findViewById(R.id.text_caption);
		text.setText(R.string.search_join_waiting);
	}

	private void showWaitingAvatar() {
		ImageView avatarView = (ImageView) searchingPanel
				.findViewById(R.id.img_avatar);
		BitmapCutout.applyCutout(avatarView, R.drawable.profile_mask,
				UserInfoNewActivity.getCurrentAvatar());
		TextView text = (TextView) searchingPanel
				.findViewById(R.id.text_caption);
		text.setText(R.string.search_join_waiting);
	}

	private void showWaitingText() {
		TextView text = (TextView) searchingPanel
				.findViewById(R.id.text_caption);
		text.setText(R.string.search_join_waiting);
	}

	/**
	 * Matches the keyed item tag by equals; false when no ring view exists.
	 */
	private boolean isApShown(JunkItem user) {
		if ((apViews != null) && (apViews.size() > 0)) {
			for (View item : (List<View>) apViews) {
				JunkItem ap = (JunkItem) item.getTag(R.id.TAG_USER_ITEM);
				if ((ap != null) && (ap.equals(user))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns true only when a share gave nothing usable and the activity is finishing, which
	 * makes onCreate stop. A usable share sets file limit 514 before onCreate reads mode; any
	 * other action returns false with the limit unchanged.
	 */
	public boolean handleIncomingIntent() {
		Intent intent = getIntent();
		if (intent == null) {
			return false;
		}
		if (intent.getAction() == null) {
			return false;
		}

		String action = intent.getAction();
		if (action.equals(Intent.ACTION_SEND)) {
			// A missing stream gives a null Uri, which parseSharedFile rejects through its catch.
			Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
			MediaFile mediaFile = parseSharedFile(
					this.getApplicationContext(), uri);
			if (mediaFile != null) {
				this.app.addReadyItem(mediaFile);
			} else {
				showUnavailableToast();
				finish();
				return true;
			}

		} else if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
			ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			// A missing list is treated as empty and so leads to the toast and finish.
			if (uris == null) {
				uris = new ArrayList<Uri>();
			}
			List<MediaFile> list = new ArrayList<MediaFile>();
			for (Uri uri : uris) {
				MediaFile mediaFile = parseSharedFile(
						this.getApplicationContext(), uri);
				if (mediaFile != null) {
					list.add(mediaFile);
					this.app.addReadyItem(mediaFile);
				}
			}
			// Example: three Uris with one valid one give a list of size one, and the share goes
			// on.
			if (list.size() <= 0) {
				showUnavailableToast();
				finish();
				return true;
			}
		} else {
			return false;
		}

		this.app.setFileLimit(514);

		return false;
	}

	/**
	 * A file Uri uses its path directly; any other Uri is queried for the MediaStore DATA column.
	 */
	public MediaFile parseSharedFile(Context appContext, Uri uri) {
		ContentResolver resolver = appContext.getContentResolver();
		String[] filePathProjection = { MediaStore.MediaColumns.DATA };
		MediaFile mediaFile = new MediaFile();

		try {
			String filePath = null;

			if (uri.getScheme().equals("file")) {
				filePath = uri.getPath();
			} else {
				Cursor cursor = resolver.query(uri, filePathProjection, null,
						null, null);
				try {
					// An empty cursor makes getString throw, which is caught below.
					cursor.moveToFirst();
					filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
				} finally {
					cursor.close();
				}
			}
			if (filePath != null) {
				mediaFile.setPath(filePath);
				mediaFile.setDisplayName(StringUtils.getFileName(filePath));
				File file = new File(filePath);
				mediaFile.setSize(file.length());
				mediaFile.setArtist(FileUtils.getFileType(filePath));
			}
		} catch (Exception e) {
			// An unresolvable share is rejected by the checks below.
		}

		// A path whose file is missing or empty reports length 0 and is rejected here.
		if ((mediaFile.getPath() != null)
				&& (mediaFile.getDisplayName() != null)
				&& (mediaFile.getArtist() != null) && (mediaFile.getSize() > 0))
			return mediaFile;

		return null;
	}

	private void showUnavailableToast() {
		Toast.makeText(getApplicationContext(), getText(R.string.file_unavailable), Toast.LENGTH_SHORT).show();
	}

	/**
	 * A peer without description is added to the peer list; one with a description gets the file
	 * send. The "ok" join request goes out in both cases.
	 */
	public void onApClicked(JunkItem user) {
		this.app.playSound();

		if (user.getDescription() == null) {
			user.setChecked(true);
			addApView(user);
		} else {
			startSendFile(user);
		}
		sendJoinRequest(user, "ok");
	}

	/**
	 * Branches on the peer's level. For 256 to 258, if its
	 * BSSID is the current Wi-Fi BSSID, the device is already on that network: with an IP it sends
	 * at once (step 257), otherwise it waits (258). If not, it connects and waits. For 259 and 261
	 * the P2P peer is deselected; for 260 it connects directly. For any other level nothing
	 * connects, but the button is still hidden, the status shown and the timer started.
	 */
	final void onApSelected(JunkItem user) {
		if (user == null)
			return;

		this.wifiHelper.refreshConnectionInfo();
		int level = user.getLevel();

		// These three levels go over plain Wi-Fi, so P2P is stopped first.
		if ((level == 256) || (level == 257) || (level == 258)) {
			this.app.stopP2p();
			this.app.refreshP2pStatus();
			if (user.getLocation().equals(this.wifiHelper.getBssid())) {
				this.app.addWifiPeer(user);
				int ipAddress = this.wifiHelper.getIpAddress();
				// A zero address sends nothing yet and records step 258.
				if (ipAddress != 0) {
					String gateWay = StringUtils
							.intToIp(ipAddress);
					// The dotted address becomes the caption that removePeerView later matches on.
					user.setCaption(gateWay);
					this.wifiHelper.setDevice(user);
					this.app.syncWifiState();
					sendFileTo(user, FlashMemoryApp.getInstance().getUserData());
					app.setConnectStep(257);
				} else {
					this.wifiHelper.setDevice(user);
					app.setConnectStep(258);
				}
			} else {
				this.wifiHelper.connectToDevice(user);
				this.wifiHelper.setDevice(user);
				app.setConnectStep(258);
			}
		} else if ((level == 259) || (level == 261)) {
			app.getWifiP2pAdmin().connectNow(user.getLocation(), false);
			this.wifiHelper.setDevice(user);
			app.setConnectStep(258);
		} else if (level == 260) {
			this.app.stopP2p();
			this.app.refreshP2pStatus();
			this.app.addWifiPeer(user);
			this.wifiHelper.setDevice(user);
			startConnect(user, this.app.getUserData(), 260);
			app.setConnectStep(257);
		}
		// Steps set above are 257 or 258, so the broadcast is skipped only when an unhandled level
		// leaves an earlier step of 260 in place.
		if (app.getConnectStep() != 260) {
			sendBroadcast(new Intent().setAction("com.android.flashmemory.ACTION_NOTICE_LAN_STOP_SEARCH"));
		}
		this.actionButton.setVisibility(View.GONE);
		showConnectedStatus(user);
		startTimer();
	}

	/**
	 * countdownSeconds restarts at MAX_SECONDS on every call, and an earlier countdown is cancelled.
	 */
	private void startTimer() {
		cancelTimer();
		this.countdownSeconds = MAX_SECONDS;
		this.countDownTimer = new DelayedTask(1000, new CountdownTask(this));
		this.countDownTimer.start();
	}

	/**
	 * Not clickable and tagged with the plain tag, which removePeerView reads.
	 */
	public void addApView(JunkItem user) {
		UserInfoView item = new UserInfoView(this);
		item.setUserAvatarAndName(user);
		item.setClickable(false);
		item.setTag(user);
		this.peerListLayout.addView(item);
		this.peerViews.add(item);
		showConnectingStatus(user);
	}

	/**
	 * Shares the activity monitor with loadApList, so the two never run at once.
	 */
	protected synchronized void updateApViews() {
		List<UserInfoView> removeViews = new ArrayList<UserInfoView>();
		long now = System.currentTimeMillis();
		if (now - this.lastScanTime > 2000L) {
			// Example: limit 514 in shake mode updates the hint; limit 514 without shake, or limit
			// 513, takes the empty branch.
			if ((this.app.getFileLimit() != 513)
					&& ((this.app.getFileLimit() != 514) || this.app.isModeShake())) {
				updateHint();
			} else {
				onEmptyUpdate();
			}
		}

		// An empty list clears the ring, and after 15 s without peers the searching look returns.
		if ((this.apList == null) || (this.apList.size() == 0)) {
			if (now - this.lastScanTime > 15000L) {
				setSearchingState(true);
			}
			clearApViews();
			this.apViews.clear();
			TextView text = (TextView) this.searchingPanel
					.findViewById(R.id.text_caption);
			text.setText(R.string.search_join_waiting);
			return;
		}
		setSearchingState(false);
		TextView text = (TextView) this.searchingPanel
				.findViewById(R.id.text_caption);
		text.setText(R.string.search_manual_select_found);

		// Views whose item left apList are collected, then removed with removeAll so the list is
		// not changed while iterating.
		if ((this.apViews != null) && (this.apViews.size() > 0)) {
			for (UserInfoView view : (List<UserInfoView>) this.apViews) {
				if (isInApList(view)) {
					continue;
				}
				removeViews.add(view);
				this.apContainer.removeView(view);
			}
		}
		if (removeViews.size() > 0) {
			this.apViews.removeAll(removeViews);
		}
		for (JunkItem user : (List<JunkItem>) this.apList) {
			// New views are added only for unshown items and only while fewer than six exist.
			if ((isApShown(user)) || (this.apViews.size() >= ringPositions.length)) {
				continue;
			}
			float[] slot = findFreeSlot();
			if (slot == null) {
				continue;
			}
			UserInfoView view = new UserInfoView(this);
			view.setViewLocation(slot);
			view.setUserAvatarAndName(user);

			view.setClickable(true);
			// The keyed tags feed isInApList, isApShown and findFreeSlot.
			view.setTag(R.id.TAG_USER_ITEM, user);
			view.setTag(R.id.TAG_USER_POSITION, slot);
			view.setOnClickListener(new AnimateSelectionListener(this, user));
			this.apContainer.addView(view);
			this.apViews.add(view);
			FmLog.info("loadApItem pos:" + slot + ">>curname:"
					+ user.getName() + ">>bssid:" + user.getLocation()
					+ ">>mac:" + user.getId());
			user.setPinned(true);
		}
	}

	private void onEmptyUpdate() {
	}

	/**
	 * Mode 514 shows the search hint; otherwise a LAN link to an SSID not matching the pattern
	 * shows problem_hint1 with that SSID, and a matching SSID or no LAN hides the hint.
	 */
	private void updateHint() {
		TextView text = (TextView) this.searchingPanel.findViewById(R.id.text_search_hint);
		if (this.mode == 514) {
			showSearchHint();
		} else if (AirplaneModeUtil.isLanConnected(getApplicationContext())) {
			String path = AirplaneModeUtil.getWifiSsid();
			// The pattern allows one leading quote, then the literal "S#T" and at least one more
			// character.
			if ((path != null) && (path.matches("[\"]?S#T.+"))) {
				text.setVisibility(View.GONE);
			} else {
				String format = getText(R.string.problem_hint1).toString();
				String msg = String.format(format, new Object[] { path });
				text.setVisibility(View.VISIBLE);
				text.setText(msg);
			}
		} else {
			text.setVisibility(View.GONE);
		}
	}

	final void resumeScan() {
		// Scans only once the receiver is registered.
		if ((this.wifiReceiver != null) && (getCurrentState() == STATE_SEARCH)) {
			this.wifiHelper.startScanning();
		}
	}

	private int getCurrentState() {
		return this.currentState;
	}

	private void pushShareMessage() {
		// Records connect state 257 before any listener is installed.
		app.setConnectState(257);
		if (app.isP2pSupported()) {
			this.sharePayload = NfcManager.randomString(5);
			P2pShareListener listener = new P2pShareListener(this);
			app.setListener(listener);
		}
		app.initStore();
		// The NDEF push callback needs P2P, NFC ready and a non-null adapter; the payload is the
		// random string set above.
		if (app.isP2pSupported() && app.isNfcReady()) {
			NfcManager helper = app.getNfcManager();
			if (helper.getNfcAdapter() != null) {
				helper.getNfcAdapter().setNdefPushMessageCallback(
						helper.createNdefMessageCallback(
								"application/com.android.flashmemory.share", this.sharePayload),
						this);
			}
		}
	}

	/**
	 * Scanned hotspots are loaded for modes 512, 259, 513 and 514, the app list for 512 and 261,
	 * and P2P peers for 512, 260 and 514, so mode 512 merges all three.
	 */
	final synchronized void loadApList() {
		if (this.apList == null) {
			this.apList = new ArrayList();
		} else {
			this.apList.clear();
			// Notifies the adapter right after clearing so it never shows removed rows.
			if (this.apAdapter != null) {
				this.apAdapter.notifyDataSetChanged();
			}
		}

		if ((mode == 512) || (mode == 259)
				|| (mode == 513) || (mode == 514)) {
			scanResults = this.wifiHelper.scanHotspots();
			if (scanResults != null) {
				// Scanned entries are appended without a duplicate check; only the later sources
				// go through mergeAps.
				for (ScanResult item : (List<ScanResult>) this.scanResults) {
					JunkItem user = new JunkItem();
					user.setLocation(item.BSSID);
					user.setKey(item.SSID);
					// The name is the SSID after its dash, and the level its storage type.
					user.setName(StringUtils.substringAfterDash(user.getKey()));
					user.setLevel(StringUtils.getStorageType(user.getKey()));
					apList.add(user);
				}
			}
		}
		if ((mode == 512) || (mode == 261)) {
			List appList = this.app.getAppList();
			if ((appList != null) && (!appList.isEmpty())) {
				mergeAps(appList);
			}
		}
		if ((this.mode == 512)
				|| (this.mode == 260)
				|| (this.mode == 514)) {
			List p2pList = null;
			if (this.app.isP2pSupported()) {
				p2pList = this.app.getWifiP2pAdmin().getPeerList();
			}
			if ((p2pList != null) && (!p2pList.isEmpty())) {
				mergeAps(p2pList);
			}
		}
	}

	void goBack(){
		// The guide and file limit 256 confirm a search exit, limit 514 confirms a transfer exit,
		// and anything else falls back to the default back action.
		if (showGuide) {
			confirmLeaveSearch();
		} else if (app.getFileLimit() == 256) {
			confirmLeaveSearch();
		} else if (app.getFileLimit() == 514) {
			confirmLeaveTransfer();
		}else {
			super.onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	@Override
	public void onClick(View v) {
		// Both back buttons and the activity back button lead to goBack.
		if ((backButton == v) || (connectedPanel.findViewById(R.id.btn_back) == v) || searchingPanel.findViewById(R.id.btn_back) == v) {
			goBack();
		} else if (actionButton == v) {
			// With ready items a smart hotspot starts and TransActivity opens; without them the
			// connect state becomes 256 and Wi-Fi is reset. The activity finishes in both cases.
			if (app.getReadySendCount() > 0) {
				app.setConnectState(257);
				wifiHelper.startSmartHotspot();
				sendBroadcast(new Intent().setAction("com.android.flashmemory.ACTION_NOTICE_LAN_STOP_SEARCH"));
				if (app.getWifiP2pAdmin() != null) {
					app.getWifiP2pAdmin().stopPeerDiscovery();
				}
				startActivity(new Intent(this, TransActivity.class));
			} else {
				app.setConnectState(256);
				this.wifiHelper.resetToDefault();
			}
			sendBroadcast(new Intent().setAction("com.android.flashmemory.ACTION_NOTICE_LAN_STOP_SEARCH"));
			if (app.getWifiP2pAdmin() != null) {
				app.getWifiP2pAdmin().stopPeerDiscovery();
			}
			finish();
		}
		else if ((inviteButton == v) || (inviteLayout == v)) {
			startActivity(new Intent(this, InviteNewActivity.class));
		}
	}

	/**
	 * SendRequestTask runs asynchronously with the given label.
	 */
	public void sendJoinRequest(JunkItem peer, String label) {
		SendRequestTask task = new SendRequestTask(this, label, peer);
		task.execute(new String[0]);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// app must be set before handleIncomingIntent, which adds ready items to it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connection_manual_new);

		app = (FlashMemoryApp) getApplication();
		if (handleIncomingIntent()) {
			return;
		}
		this.wifiHelper = app.getP2pManager();
		if (app.getFileLimit() == 514) {
			this.wifiHelper.refreshWifiState();
		}

		// Checked after share handling, so a share never brings up the guide.
		if (!app.getBoolPref("guide_trans", false) && app.getFileLimit() != 514) {
			this.showGuide = true;
		}

		// Read after share handling, so a share always gives mode 514.
		this.mode = this.app.getFileLimit();
		// Registered before refreshState so resumeScan finds a receiver.
		registerWifiReceiver();
		initViews();
		if ((app.getFileLimit() == 514 )|| (app.getFileLimit() == 513)) {
			showSearchHint();
		}

		refreshState();

		app.setConnectScreenOpen(true);
	}

	@Override
	protected void onDestroy() {
		// Clears the open flag, stops the countdown and unregisters the receiver set up in
		// onCreate.
		super.onDestroy();
		app.setConnectScreenOpen(false);
		cancelTimer();
		unregisterWifiReceiver();
	}

	/**
	 * Limit 259 goes home and reopens the selection screen, 256 only goes home, and 260 and 512
	 * restart P2P.
	 */
	public void handleSendState() {
		if (app.getFileLimit() == 259) {
			app.goHome();
			startActivity(new Intent(this, NewConnectSelActivity.class));
		} else if (app.getFileLimit() == 256) {
			app.goHome();
		} else if ((app.getFileLimit() == 260) || (app.getFileLimit() == 512)) {
			app.restartP2p();
		}

		// Only limit 512 restarts the LAN search.
		if (app.getFileLimit() == 512) {
			Intent intent = new Intent().setAction("com.android.flashmemory.ACTION_NOTICE_LAN_START_SEARCH");
			app.sendBroadcast(intent);
		}
	}

	/**
	 * Each branch but the last opens TransActivity; the last opens it only with ready items and
	 * stops the LAN search unless the step is 260. Example: limit 513, step 0 and no ready items
	 * open nothing, broadcast the stop, and finish.
	 */
	public void goToTransfer() {
		app.playSound();
		app.setConnectState(app.getConnectStep());
		if (app.getFileLimit() == 514) {
			startActivity(new Intent(this, TransActivity.class));
			broadcastAutoSend();
		} else if (app.getConnectStep() == 258) {
			startActivity(new Intent(this, TransActivity.class));
		} else if ((app.getConnectStep() == 257)
				|| (app.getFileLimit() == 256)) {
			startActivity(new Intent(this, TransActivity.class));
		} else {
			if (app.getReadySendCount() > 0) {
				startActivity(new Intent(this, TransActivity.class));
				broadcastAutoSend();
			}
			if (app.getConnectStep() != 260) {
				sendBroadcast(new Intent().setAction("com.android.flashmemory.ACTION_NOTICE_LAN_STOP_SEARCH"));
			}
		}
		finish();
	}

	/**
	 * Removes the first peer view whose item caption equals the given one; the index is kept and
	 * removed after the loop.
	 */
	public void removePeerView(String caption) {
		if ((this.peerViews == null) || (this.peerViews.size() <= 0)) {
			return;
		}
		int delIndex = -1;
		int index = 0;
		for (UserInfoView view : this.peerViews) {
			JunkItem user = (JunkItem) view.getTag();
			if ((user != null) && (user.getCaption().equals(caption))) {
				delIndex = index;
				this.peerListLayout.removeView(view);
				break;
			}
			index++;
		}
		if (delIndex != -1)
			this.peerViews.remove(delIndex);
	}

	/**
	 * Asks for confirmation only while devices are connected; either way the same teardown runs in
	 * the same order.
	 */
	private void confirmLeaveTransfer() {
		List peers = this.wifiHelper.connectedDevices();
		if (peers.size() > 0) {
			DialogBuilder builder = new DialogBuilder(this);
			builder.withTitle(getText(R.string.exit));
			builder.withMessage(R.string.exit_confirm);
			builder.withPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							app.goHome();
							app.stopP2p();
							app.releaseStore();
							app.releaseWakeLock();
							app.cancelAllNotices();
							app.resetAll();
						}
					});
			builder.withNegativeButton(R.string.cancel, null);
			builder.showDialog(R.style.dialogFullscreen, R.layout.dialog_confirm_panel);
		} else {
			this.app.goHome();
			this.app.stopP2p();
			this.app.releaseStore();
			this.app.releaseWakeLock();
			app.cancelAllNotices();
			this.app.resetAll();
		}
	}

	/**
	 * With ready devices, confirming stops P2P before clearing; without them only goHome
	 * runs.
	 */
	private void confirmLeaveSearch() {
		List peers = this.wifiHelper.connectedDevices();
		if (peers.size() > 0) {
			DialogBuilder builder = new DialogBuilder(this);
			builder.withTitle(getText(R.string.exit));
			builder.withMessage(R.string.exit_confirm);
			builder.withPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							app.stopP2p();
							app.goHome();
						}
					});
			builder.withNegativeButton(R.string.cancel, null);
			builder.showDialog(R.style.dialogFullscreen, R.layout.dialog_confirm_panel);
		} else {
			this.app.goHome();
		}
	}

	/**
	 * Indexes apList directly, so list positions must match it.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		JunkItem user = (JunkItem) this.apList.get(position);
		if (user != null)
			onApSelected(user);
	}

	/**
	 * The close button is handed the guide layout so it can hide it.
	 */
	private void showGuideView() {
		View guideLayout = findViewById(R.id.transfer_guide_layout);
		guideLayout.setVisibility(View.VISIBLE);

		View guideAction = findViewById(R.id.btn_guide_start);
		guideAction.setClickable(true);
		guideAction.setOnClickListener(new StartTransClickListener(this));

		((ImageButton) findViewById(R.id.btn_guide_close))
				.setOnClickListener(new GuideClickListener(this, guideLayout));
	}

	/**
	 * View heights are only known after layout, so positioning waits for window focus.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus) {
			if (connectedPanel.getVisibility() == View.VISIBLE) {
				View title = connectedPanel
						.findViewById(R.id.container_activity);
				ImageView avatar = (ImageView) connectedPanel
						.findViewById(R.id.img_avatar);

				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) avatar.getLayoutParams();
				// Example: title 800 px and avatar 200 px give a top margin of 100 and a ring
				// center offset of (0, -200).
				params.topMargin = title.getHeight() / 4 - avatar.getHeight()/2;
				avatar.setLayoutParams(params);
				EmitRingView ring = (EmitRingView) connectedPanel
						.findViewById(R.id.ring_view);
				ring.setCenter(0, -title.getHeight() / 4);
				avatar.setVisibility(View.VISIBLE);
			} else if (idlePanel.getVisibility() == View.VISIBLE) {

			} else if (searchingPanel.getVisibility() == View.VISIBLE) {
				ImageView avatar = (ImageView) searchingPanel.findViewById(R.id.img_avatar);
				TextView textTip = (TextView) searchingPanel.findViewById(R.id.text_tip);
				View header = searchingPanel.findViewById(R.id.container_action);

				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) avatar.getLayoutParams();
				// Example: header 300 px, avatar 200 px and tip 40 px give an avatar margin of
				// 200, a tip margin of 120 and a ring center offset of (0, 150).
				params.topMargin = header.getHeight() - avatar.getHeight() / 2;
				avatar.setLayoutParams(params);

				RelativeLayout.LayoutParams tipParams = (RelativeLayout.LayoutParams) textTip.getLayoutParams();
				tipParams.topMargin = params.topMargin - textTip.getHeight()*2;
				textTip.setLayoutParams(tipParams);

				EmitRingView ring = (EmitRingView) searchingPanel.findViewById(R.id.ring_view);
				ring.setCenter(0, header.getHeight() / 2);
				avatar.setVisibility(View.VISIBLE);
				textTip.setVisibility(View.VISIBLE);
			}
		}
	}
}
