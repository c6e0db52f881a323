/*
 * Runs the home screen. onCreate prepares Wi-Fi through the P2P manager, stops ShareService, wires
 * the drawer entries, registers HomeReceiver for four actions and loads one shake sound. While the
 * guide_shake preference is false a guide overlay appears; otherwise, with NFC ready, NDEF push
 * callbacks are registered. onResume registers the accelerometer and onPause removes it. In
 * between, a strong shake starts MainTabActivity just as tapping rl_nfc does. onDestroy undoes the
 * registrations and, unless keepData is set, releases the app's shared state.
 */
package com.android.flashmemory.activitys;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.flashmemory.DensityHelper;
import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.R;
import com.android.flashmemory.nfc.NfcManager;
import com.android.flashmemory.services.ShareService;
import com.android.flashmemory.storage.UserConfigDao;
import com.android.flashmemory.util.AirplaneModeUtil;
import com.android.flashmemory.util.FmLog;
import com.android.flashmemory.util.StringUtils;
import com.android.flashmemory.wifi.WifiHotspotManager;
import com.stats.agent.StatAgent;
import com.tendcloud.tenddata.TCAgent;

public class NewHomeActivity extends BaseActivity implements
		SensorEventListener, View.OnClickListener {

	/**
	 * True while the activity is resumed: onResume sets it and onPause clears it. refreshStatus
	 * reads it through isActive.
	 */
	private boolean active = true;
	private Button normalModeButton;
	public DrawerLayout drawerLayout;
	public SoundPool soundPool;
	private Button menuButton;
	public View drawerContentView;
	private ImageButton menuImageButton;
	private TextView versionText;
	private TextView freeSpaceText;
	private View freeSpaceLayout;
	private View settingsView;
	private View inviteView;
	private View historyView;
	private View hotAppTipView;
	private View hotAppView;
	private View mainTabView;
	private View feedbackView;
	private View drawerToggleView;
	FlashMemoryApp app;
	private WifiHotspotManager shareManager;
	private SensorManager sensorManager;
	private BroadcastReceiver networkReceiver = null;
	AnimatorSet animatorSet;
	/**
	 * When false, onDestroy also releases the store and resources, cancels notices and resets the
	 * application.
	 */
	boolean keepData = false;
	boolean guideShown = false;

	/**
	 * Five-character random id that onCreate passes to the NDEF push callback.
	 */
	private String shareId;

	public boolean isActive() {
		return this.active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Inflates guide_mode and adds it on top of the content through the FrameLayout parent of
	 * main_content. If that view is missing or its parent is not a FrameLayout, nothing is shown
	 * and guideView is not set. The guide's button gets GuideToTabListener with that layout.
	 */
	final void showGuide() {
		View targetView = getWindow().getDecorView().findViewById(
				R.id.main_content);
		if (targetView != null) {
			ViewParent parent = targetView.getParent();
			if (parent instanceof FrameLayout) {
				final FrameLayout frameLayout = (FrameLayout) parent;
				guideView = ((LayoutInflater) getSystemService("layout_inflater"))
						.inflate(R.layout.guide_mode, null);
				View guideToTabButton = this.guideView
						.findViewById(R.id.btn_go_to_tab_ui);
				guideToTabButton.setOnClickListener(new GuideToTabListener(
						this, frameLayout));
				frameLayout.addView(this.guideView);
			}
		}
	}

	/**
	 * Set only by showGuide. hideGuide does nothing while it is null.
	 */
	View guideView = null;

	/**
	 * The FrameLayout cast matches showGuide, which sets guideView only after finding a
	 * FrameLayout parent. Called after a shake has started MainTabActivity.
	 */
	private void hideGuide() {
		if (null != guideView) {
			View targetView = getWindow().getDecorView().findViewById(
					R.id.main_content);
			if (targetView != null) {
				((FrameLayout) targetView.getParent()).removeView(guideView);
			}
		}
	}

	/**
	 * Must run before initViews, because refreshVersion and checkReward there use app; onResume
	 * later uses shareManager. The steps run in order: refresh the Wi-Fi state, create the lock,
	 * enable Wi-Fi, clear the device list.
	 */
	private void initServices() {
		this.app = (FlashMemoryApp) getApplication();
		shareManager = FlashMemoryApp.getInstance().getP2pManager();
		shareManager.refreshWifiState();
		shareManager.createWifiLock();
		shareManager.enableWifi();
		shareManager.clearDevices();
	}

	/**
	 * Adds the guide_home overlay over the content the same way showGuide does, but keeps no
	 * reference to it. GuideCloseListener gets the layout and the overlay, and the share icon gets
	 * ToggleIconListener.
	 */
	private void showHomeHint() {
		guideShown = false;
		View targetView = getWindow().getDecorView().findViewById(
				R.id.main_content);
		if (targetView != null) {
			ViewParent parent = targetView.getParent();
			if (parent instanceof FrameLayout) {
				final FrameLayout frameLayout = (FrameLayout) parent;
				final View view = ((LayoutInflater) getSystemService("layout_inflater"))
						.inflate(R.layout.guide_home, null);
				Button closeButton = (Button) view
						.findViewById(R.id.btn_home_guide);
				closeButton.setOnClickListener(new GuideCloseListener(this,
						frameLayout, view));
				ImageView shareImageView = (ImageView) view
						.findViewById(R.id.iv_share_in);
				shareImageView.setOnClickListener(new ToggleIconListener(this,
						shareImageView));
				frameLayout.addView(view);
			}
		}

	}

	private void initViews() {
		this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		this.drawerContentView = findViewById(R.id.drawer_content);
		this.menuButton = (Button) findViewById(R.id.b_home_menu_ex);
		this.menuButton.setOnClickListener(this);
		this.freeSpaceText = (TextView) this.findViewById(R.id.tv_space);
		this.freeSpaceLayout = this.findViewById(R.id.ll_space);
		this.normalModeButton = ((Button) findViewById(R.id.b_normal_mode));
		this.normalModeButton.setOnClickListener(this);
		this.mainTabView = this.findViewById(R.id.rl_nfc);
		this.mainTabView.setOnClickListener(this);

		// rl_nfc is the same view stored as mainTabView. It rotates while the split image, hidden
		// at first, runs the inverted animation alongside it.
		ImageView imageView = (ImageView) findViewById(R.id.rl_nfc);
		
		
		Animator imageViewAnimator = AnimatorInflater.loadAnimator(this, R.animator.icon_rorate);
		imageViewAnimator.setTarget(imageView);
		
		ImageView imageViewSplit = (ImageView) findViewById(R.id.iv_nfc_split);
		Animator imageViewSplitAnimator = AnimatorInflater.loadAnimator(this, R.animator.icon_rorate_invert);
		imageViewSplitAnimator.setTarget(imageViewSplit);
		imageViewSplit.setVisibility(View.INVISIBLE);
		
		
		// Both animators play together. onWindowFocusChanged starts the set on focus and ends and
		// cancels it on loss, and onDestroy ends and cancels it again.
		animatorSet = new AnimatorSet();
		animatorSet.play(imageViewAnimator).with(imageViewSplitAnimator);
		animatorSet.addListener(new HomeAnimatorListener(this));

		this.hotAppTipView = this.findViewById(R.id.iv_hot_app_tip);
		this.hotAppTipView.setOnClickListener(this);
		this.feedbackView = this.findViewById(R.id.rl_feedback);
		this.feedbackView.setOnClickListener(this);
		this.drawerToggleView = this.findViewById(R.id.rl_more);
		this.drawerToggleView.setOnClickListener(this);
		this.hotAppView = this.findViewById(R.id.rl_hot_app);
		this.hotAppView.setOnClickListener(this);
		this.settingsView = this.findViewById(R.id.rl_settings);
		this.settingsView.setOnClickListener(this);
		this.versionText = (TextView) this.findViewById(R.id.tv_version);
		this.refreshVersion();

		this.inviteView = findViewById(R.id.rl_invite);
		this.inviteView.setOnClickListener(this);
		this.historyView = findViewById(R.id.rl_history);
		this.historyView.setOnClickListener(this);
		this.app.checkReward(this);
		DensityHelper.getInstance(this.getApplicationContext()).refreshSpace();
		// 31457280 is 30 × 1024 × 1024. Below that much available space, the low-space dialog
		// appears as soon as the views are built.
		if (DensityHelper.getInstance(this.getApplicationContext()).getAvailableSpace() < 31457280L)
			showLowSpaceDialog();
		this.refreshStatus();
	}

	/**
	 * Shows V plus the version name. On a LAN connection, the free-space line is shown unless the
	 * value from getWifiSsid matches the pattern: an optional quote, then S#T, then at least one
	 * character. For example "S#T01" hides the line, while Home shows space_msg formatted with
	 * Home. With no LAN connection the line is hidden.
	 */
	final void refreshVersion() {
		this.versionText.setText("V"
				+ DensityHelper.getInstance(app).getVersionName());

		if (AirplaneModeUtil.isLanConnected(getApplicationContext())) {
			String sdcardPath = AirplaneModeUtil.getWifiSsid();
			if ((sdcardPath != null)
					&& (sdcardPath.matches("[\"]?S#T.+"))) {
				freeSpaceLayout.setVisibility(View.INVISIBLE);
			} else {
				String spaceMessage = String.format(this.getText(
						R.string.space_msg).toString(),
						new Object[] { sdcardPath });
				this.freeSpaceLayout.setVisibility(View.VISIBLE);
				this.freeSpaceText.setText(spaceMessage);
			}

		} else {
			this.freeSpaceLayout.setVisibility(View.INVISIBLE);
		}
	}

	private void refreshStatus() {
		boolean isActive = this.isActive();

	}

	/**
	 * The available space is turned into a decimal string, which formatFileSize formats into the
	 * dialog_space title. The confirm button runs LowSpaceDismissListener.
	 */
	private void showLowSpaceDialog() {
		DialogBuilder builder = new DialogBuilder(this);
		String spaceText = StringUtils
				.formatFileSize(Long.valueOf(
						DensityHelper.getInstance(this.getApplicationContext())
								.getAvailableSpace()).toString());
		StringBuilder sb = new StringBuilder(String.format(
				this.getText(R.string.dialog_space).toString(),
				spaceText));

		builder.withTitle(sb.toString());
		builder.withPositiveButton(R.string.home_page_uploading_file_confirm,
				new LowSpaceDismissListener(this));
		builder.showDialog(R.style.dialog, R.layout.osd_pic_dialog_tip);

	}

	private void updateHotAppBadge() {
		ImageView updateBadge = (ImageView) findViewById(R.id.iv_hot_app_badge);
		if (FlashMemoryApp.getInstance().hasHotAppUpdate()) {
			updateBadge.setVisibility(View.VISIBLE);
		} else {
			updateBadge.setVisibility(View.GONE);
		}
	}

	/**
	 * The entry is visible only while isHotAppsFlag holds, and only then is the update badge
	 * refreshed. Otherwise the entry is INVISIBLE, so it keeps its layout space.
	 */
	final void updateHotAppEntry() {
		if (FlashMemoryApp.getInstance().isHotAppsFlag()) {
			this.hotAppView.setVisibility(View.VISIBLE);
			this.updateHotAppBadge();
		} else {
			this.hotAppView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Compares weeks since last use with the value stored at key 292. With weeks 3 and a stored 2,
	 * USED_FEW_WEEKS_AGO goes to both stat agents; with weeks 1 the event is USED_ONE_WEEK_AGO.
	 * For weeks of 1 or more the stored value is reset to 0, even when no event was sent. Below 1
	 * nothing is stored.
	 */
	private void reportUsageStats() {
		int weeks = FlashMemoryApp.getInstance().getWeeksSinceLastUse();
		int dataWeeks = UserConfigDao.getInstance(this).readInt(292);
		StringBuilder message;
		if (weeks > 1) {
			if (dataWeeks > 0) {
				StatAgent.onEvent(this.getApplicationContext(),"USED_FEW_WEEKS_AGO");
				TCAgent.onEvent(this.getApplicationContext(), "USED_FEW_WEEKS_AGO");

				message = new StringBuilder("MobclickAgent.onEvent: ");
				message.append("CNZZ_USED_ONE_WEEK_AGO");
				FmLog.info(message.toString());
			} else {
				FmLog.info("no data weeks ago");
			}
			UserConfigDao.getInstance(this).saveInt(292,
					0);
		} else if (weeks == 1) {
			if (dataWeeks > 0) {
				StatAgent.onEvent(this.getApplicationContext(),"USED_ONE_WEEK_AGO");
				TCAgent.onEvent(this.getApplicationContext(), "USED_ONE_WEEK_AGO");

				message = new StringBuilder("MobclickAgent.onEvent: ");
				message.append("CNZZ_USED_IN_ONE_WEEK");
				FmLog.info(message.toString());
			} else {
				FmLog.info("no data in a week");
			}
			UserConfigDao.getInstance(this).saveInt(292,
					0);
		} else {
			FmLog.info("less than a week");
		}
	}


	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the settings screen started from onClick. The version line is
		// refreshed whatever the result code is.
		if (requestCode == 1) {
			refreshVersion();
		}
	}

	@Override
	public void onClick(View view) {
		// The menu button toggles the drawer. Any other view is matched by identity against the
		// stored entries, and an unmatched view does nothing.
		if ((this.menuButton != view) && (this.menuImageButton != view)) {
			if (this.hotAppTipView == view) {
				if (!FlashMemoryApp.getInstance().checkReward(this)) {
					DialogHelper.showAlert(this, null,
							getText(R.string.need_more_data), 0);
				}
			} else if (feedbackView == view) {
				this.startActivity(new Intent(this, FeedbackActivity.class));
			} else if (drawerToggleView == view) {
				// The drawer is closed first, then GuideResetTask is posted on the drawer layout
				// 100 ms later.
				this.drawerLayout.closeDrawer(this.drawerContentView);
				this.drawerLayout.postDelayed(new GuideResetTask(this), 100);
			} else if (this.settingsView == view) {
				this.startActivityForResult(new Intent(this,
						SettingsActivity.class), 1);
			} else if (this.inviteView == view) {
				this.startActivity(new Intent(this, InviteNewActivity.class));
			} else if (this.historyView == view) {

				startActivity(new Intent(this, HistoryNewActivity.class));
			} else if (this.hotAppView == view) {
				startActivity( new Intent(this, HotAppActivity.class));
				StatAgent.onEvent(this,
						"ENTRY_HOT_APP_ACTIVITY");
				TCAgent.onEvent(this,
						"ENTRY_HOT_APP_ACTIVITY");
				FmLog.printError("MobclickAgent.onEvent ENTRY_HOT_APP_ACTIVITY");
			} else if (this.normalModeButton == view) {
				this.startActivity(new Intent(this, NormalModePageActivity.class));
			} else if (this.mainTabView == view) {
				Intent intent = new Intent(this, MainTabActivity.class);
				// A tap opens MainTabActivity with file limit 512, connect state 0 and
				// shakeConnect false. The shake path in onSensorChanged sets the same values
				// except shakeConnect true.
				this.app.setFileLimit(512);
				app.setConnectState(0);
				app.setShakeConnect(false);
				this.startActivity(intent);
			}
		} else if (this.drawerLayout.isDrawerOpen(this.drawerContentView))
			this.drawerLayout.closeDrawer(this.drawerContentView);
		else
			this.drawerLayout.openDrawer(this.drawerContentView);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_home);
		this.initServices();
		if (this.app.isServiceRunning("com.android.flashmemory"
				+ ".services.ShareService")) {
			stopService(new Intent(this, ShareService.class));
		}

		initViews();
		// Registered here and unregistered in onDestroy, which also clears the field so the
		// receiver is removed only once.
		this.networkReceiver = new HomeReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		filter.addAction("com.android.flashmemory.ACTION_SHARE_RECEIVE_HIDDEN");
		filter.addAction("com.android.flashmemory.ACTION_HOTAPP_UPDATE_FINISHED");
		filter.addAction("com.android.flashmemory.ACTION_UPDATE_RESULT");
		this.registerReceiver(this.networkReceiver, filter);
		this.sensorManager = ((SensorManager) getSystemService("sensor"));
		// One stream of AudioManager.STREAM_ALARM. A shake plays sound id 1 when the ring setting
		// is on.
		this.soundPool = new SoundPool(1, AudioManager.STREAM_ALARM, 5);
		this.soundPool.load(this, R.raw.tui, 1);
		// The guide_shake preference decides. When false, the shake guide is shown. When true and
		// NFC is ready, the NDEF push and push-complete callbacks are registered if the adapter
		// exists, then the home hint is shown if guide_home is still false.
		if (!app.getBoolPref("guide_shake", false))
			this.showGuide();
		else if (FlashMemoryApp.getInstance().isNfcReady()) {
			final NfcManager helper = app.getNfcManager();

			if (helper.getNfcAdapter() != null) {
				shareId = NfcManager.randomString(5);
				helper.getNfcAdapter().setNdefPushMessageCallback(
						helper.createNdefMessageCallback(
								"application/com.android.flashmemory.home",
								shareId), this);
				helper.getNfcAdapter().setOnNdefPushCompleteCallback(
						helper.createPushCompleteCallback(this), this);
			}

			if (!app.getBoolPref("guide_home", false))
				this.showHomeHint();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		animatorSet.end();
		animatorSet.cancel();
		if (null != this.networkReceiver) {
			this.unregisterReceiver(this.networkReceiver);
			this.networkReceiver = null;
		}
		if (null != this.sensorManager) {
			this.sensorManager.unregisterListener(this);
		}
		this.soundPool.release();
		// HotAppActivity.reset and stopP2p run on every destroy; the release steps below run only
		// when keepData is false.
		HotAppActivity.reset(this);
		app.stopP2p();
		if (!this.keepData) {
			this.app.releaseStore();
			this.app.releaseResources();
			this.app.cancelAllNotices();
			FlashMemoryApp application = FlashMemoryApp.getInstance();
			if (null != application) {
				application.resetAll();
			}
		}
		FmLog.info("NewHomeActivity.onDestroy");
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key toggles the drawer, and the event is still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (this.drawerLayout.isDrawerOpen(this.drawerContentView)) {
				this.drawerLayout.closeDrawer(this.drawerContentView);
			} else {
				this.drawerLayout.openDrawer(this.drawerContentView);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatAgent.onPause(this);
		this.setActive(false);
		// Paired with the registration in onResume, so no readings arrive while the activity is
		// paused.
		this.sensorManager.unregisterListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatAgent.onResume(this);
		this.setActive(true);
		this.refreshVersion();
		this.shareManager.enableWifi();
		// The accelerometer is read at SENSOR_DELAY_NORMAL.
		this.sensorManager.registerListener(this,
				this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);

		this.refreshStatus();
		FlashMemoryApp.getInstance().checkConnectionToUpdate();
		this.reportUsageStats();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		int type = event.sensor.getType();
		// The sensitivity scales all three axes by (shakeSense / 100)^1.5. A setting of 100 gives
		// 1.0 and 25 gives 0.125, so a lower setting needs a harder shake.
		float shakeScale = (float) Math.pow(
				this.app.getShakeSense() / 100.0F,
				1.5D);
		// values is the event's own array, so the scaled values are written back into it.
		float[] values = event.values;
		values[0] *= shakeScale;
		values[1] *= shakeScale;
		values[2] *= shakeScale;
		// A shake needs an accelerometer event, more than 5 seconds since getLastCheckSec, any
		// scaled axis above SHAKE_LIMIT, and |x|·|y| above 60. For example, x 10 and y 7 give 70
		// and pass, while x 12 and y 4 give 48 and fail.
		if ((type == Sensor.TYPE_ACCELEROMETER)
				&& (System.currentTimeMillis() / 1000L - this.app
						.getLastCheckSec() > 5L)
				&& ((Math.abs(values[0]) > MainTabActivity.SHAKE_LIMIT)
						|| (Math.abs(values[1]) > MainTabActivity.SHAKE_LIMIT) || (Math
							.abs(values[2]) > MainTabActivity.SHAKE_LIMIT))
				&& (Math.abs(values[0]) * Math.abs(values[1]) > 60.0F)) {
			this.app.updateLastCheck();

			Intent intent = new Intent(this, MainTabActivity.class);
			this.app.setFileLimit(512);
			this.app.setConnectState(0);
			this.app.setShakeConnect(true);
			this.startActivity(intent);
			// The guide overlay is removed once the shake has started MainTabActivity, and the
			// sound plays only when isRingOn.
			this.hideGuide();
			if (this.app.isRingOn()) {
				this.soundPool.play(1, 1.0F, 1.0F, 0, 0, 1.0F);
			}
		}
	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The rotation runs only while the window has focus.
		if(hasFocus){
		        
		        animatorSet.start();
		}else{
			animatorSet.end();
	        animatorSet.cancel();
		}
	}
}
