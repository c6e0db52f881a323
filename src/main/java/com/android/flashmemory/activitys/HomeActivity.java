/*
 * Hosts the app's home screen: a drawer of tools and user details plus entry buttons that start
 * the file-sharing, scanning, chat and offline screens. onCreate must run initServices before
 * initViews, since the view setup reads the app object and Wi-Fi manager that initServices stores.
 * Clicks, the menu key and a shake of the device all feed into the same drawer toggle or screen
 * launches, and each launch sets a file-limit and connect-state pair on the app first. Shake
 * sensing is on only between onResume and onPause. onDestroy releases the receiver, sound pool and
 * peer-to-peer links, and resets the app unless skipCleanup is set.
 */
package com.android.flashmemory.activitys;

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
import android.os.Vibrator;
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
import com.android.flashmemory.media.BaseItem;
import com.android.flashmemory.nfc.NfcManager;
import com.android.flashmemory.util.AirplaneModeUtil;
import com.android.flashmemory.util.BitmapCutout;
import com.android.flashmemory.util.FmLog;
import com.android.flashmemory.util.StringUtils;
import com.android.flashmemory.wifi.WifiHotspotManager;
import com.umeng.analytics.MobclickAgent;
import com.tendcloud.tenddata.TCAgent;

/**
 * Acts as its own click listener and accelerometer listener, so onClick and onSensorChanged
 * compare the event source against the fields below.
 */
public class HomeActivity extends BaseActivity implements SensorEventListener, View.OnClickListener {
    private SensorManager sensorManager;
    private Vibrator vibrator;
    private String pushId;
    public DrawerLayout drawerLayout;
    public View slidingPanel; // 左拉面板
    private Button menuButton;
    private ImageButton menuIcon; 
    private View userInfoView;
    private View inviteView; // 邀请扫描，按钮
    private View historyView;
    private View connectView;
    // 快速分享
    private View activateView; // 免费使用
    private View connectionView; // 收文件
    public SoundPool soundPool;
    // 综合右拉面板
    private View rewardView; // 奖励，按钮
    private View feedbackView; // 意见反馈
    private View drawerToggleView; // 关闭
    private View hotAppView; // 综合小工具
    private View mainTabView; // 进入聊天页
    private View tabEntryView; // 进入离线版
    // 当前用户信息
    private ImageView avatarView; // 用户头像
    private TextView nameView; // 用户名
    private TextView signatureView; // 用户签名
    private TextView versionView; // app版本
    private TextView wifiNameView; // 连接的热点名

    FlashMemoryApp app;
    WifiHotspotManager wifiController;
    /**
     * Read once when the activity is built and re-read on each refreshUserInfo call.
     */
    private BaseItem currentUser = FlashMemoryApp.getInstance().getUserData();
    /**
     * Set only through setVisibleState, false in onPause and true in onResume.
     */
    private boolean visible = true;
    /**
     * Registered in onCreate and set back to null in onDestroy after unregistering, so it is never
     * unregistered twice.
     */
    private BroadcastReceiver shareReceiver = null;
    /**
     * Held in whole seconds, not milliseconds; starting at 0 lets the first qualifying shake fire
     * at once.
     */
    private long lastShakeTime = 0;
    
    // 不释放 app 资源
    boolean skipCleanup = false;
    /**
     * 显示指引
     */
    final void showGuide() {
        // With NFC ready a dialog guide is shown; otherwise the on-screen overlay is used instead.
        if (FlashMemoryApp.getInstance().isNfcReady()) {
            DialogBuilder dialogBuilder = new DialogBuilder(this);
            dialogBuilder.withPanelBackground(R.drawable.logo);
            dialogBuilder.withPositiveButton(R.string.button_got_it, null);
            dialogBuilder.withOnDismissListener(new GuideDialogListener(this));
            dialogBuilder.showDialog(R.style.alert_dialog, R.layout.home_guide);
        } else {
            showOverlay();
        }
        // The flag is saved on both paths, so onCreate skips the guide on later launches even if
        // showOverlay found nothing to attach to.
        app.setBoolPref("guide_home", true);
    }
    /**
     * 显示覆盖层
     */
    final void showOverlay() {
        // The cover is added to the FrameLayout that holds the sliding tabs, so it is drawn above
        // them; if that view is missing or its parent is another layout type, no overlay appears.
        View root = getWindow().getDecorView().findViewById(R.id.slidingTabs);
        if (root != null) {                
            ViewParent parent = root.getParent();
            if (parent instanceof FrameLayout) {
                FrameLayout frame = (FrameLayout) parent;
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View cover = inflater.inflate(R.layout.home_cover, null);
                // Both listeners get the frame and the cover, so the cover can be detached from
                // that frame when it or its activate button is tapped.
                cover.setOnClickListener(new OverlayClickListener(this, frame, cover)); 
                View activate = cover.findViewById(R.id.activate_button);
                activate.setOnClickListener(new HomeGuideClickListener(this, frame, cover)); 
                frame.addView(cover);
            }
        }
    }
    /**
     * Must run before initViews, since refreshUserInfo and the click handlers use app and
     * wifiController.
     */
    private void initServices() {
        // init services
        app = (FlashMemoryApp) getApplication();
        wifiController = FlashMemoryApp.getInstance().getP2pManager();
        // The Wi-Fi lock is created and Wi-Fi enabled here, and onResume enables Wi-Fi again each
        // time the screen returns.
        wifiController.createWifiLock();
        wifiController.enableWifi();
        // clear devices
        wifiController.clearDevices();
    }

    private void initViews() {
        // 抽屉面板
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        slidingPanel = findViewById(R.id.sliding_panel);
        
        // header
        menuButton = (Button) findViewById(R.id.button_menu);
        menuButton.setOnClickListener(this);
        if (menuIcon != null) {
            menuIcon.setOnClickListener(this);
        }
        
        // 综合面板:我的奖励
        rewardView = findViewById(R.id.reward_button);
        rewardView.setOnClickListener(this);
        // 综合面板：意见反馈
        feedbackView = findViewById(R.id.feedback_button);
        feedbackView.setOnClickListener(this);
        // 综合面板：关闭面板
        drawerToggleView = findViewById(R.id.more_button);
        drawerToggleView.setOnClickListener(this);
        // 综合面板：显示小工具箱
        hotAppView = findViewById(R.id.setting_button);
        hotAppView.setOnClickListener(this);
        
        // 进入熟人圈网络版的标示
        if (app.isAutoUpdate()) {
            // The chat entry is looked up only when auto update is on; otherwise the field stays
            // null and its onClick branch can never match.
            mainTabView = findViewById(R.id.mainTabsItem);
            mainTabView.setOnClickListener(this);
            mainTabView.setVisibility(View.VISIBLE);
            mainTabView.setClickable(true);
        }
        
        // 进入离线版
        tabEntryView = findViewById(R.id.tab_entry);
        tabEntryView.setOnClickListener(this);
        tabEntryView.setClickable(true);
        
        // user info
        userInfoView = findViewById(R.id.settings_button);
        userInfoView.setOnClickListener(this);
        avatarView = (ImageView) findViewById(R.id.settings_avatar);
        nameView = (TextView) findViewById(R.id.settings_name);
        signatureView = (TextView) findViewById(R.id.settings_signature);
        versionView = (TextView) findViewById(R.id.version_text);
        wifiNameView = (TextView) findViewById(R.id.connect_text);
        // The text views must be found first, since refreshUserInfo writes into all of them.
        refreshUserInfo();
        
        // 穿墙扫描：收文件
        inviteView = findViewById(R.id.invite_button);
        inviteView.setOnClickListener(this);
        // 穿墙扫描：发文件
        historyView = findViewById(R.id.scan_button);
        historyView.setOnClickListener(this);
        // 穿墙扫描：附近的人
        connectView = findViewById(R.id.near_button);
        connectView.setOnClickListener(this);
        
        // 快速分享:免费使用
        activateView = findViewById(R.id.activate_button);
        activateView.setOnClickListener(this);
        // 快速分享:收文件
        connectionView = findViewById(R.id.connect_button);
        connectionView.setOnClickListener(this);
        // The reward check runs at startup as well as from the reward button in onClick.
        app.checkReward(this);
        // 检测存储容量
        DensityHelper.getInstance(getApplicationContext()).refreshSpace();
        // The threshold is 30 * 1024 * 1024 = 31,457,280 bytes. refreshSpace must run first so
        // this reads a current value.
        if(DensityHelper.getInstance(getApplicationContext()).getAvailableSpace() < 30 * 1024 * 1024 ) {
            showStorageWarning();
        }
    }
    
    private void refreshUserInfo() {
        currentUser = FlashMemoryApp.getInstance().getUserData();
        
        // The avatar from the user info screen is drawn through a cutout shape taken from the
        // presence background drawable.
        BitmapCutout.applyCutout(avatarView, R.drawable.list_avatar_bg_presence, UserInfoNewActivity.getCurrentAvatar());
        
        nameView.setText(currentUser.getName());
        // The signature line is filled with the app's save location, not a user signature.
        signatureView.setText(app.getSaveLocation());
        versionView.setText("V" + DensityHelper.getInstance(app).getVersionName());
        // The hotspot name is shown only while a LAN link is up; otherwise an error string takes
        // its place.
        if(AirplaneModeUtil.isLanConnected(getApplicationContext())) {
            String hotName = AirplaneModeUtil.getWifiSsid();
            wifiNameView.setText(hotName);
        } else {
            wifiNameView.setText(R.string.show_connect_error); 
        }
    }

    private void showStorageWarning() {
        DialogBuilder dialogBuilder = new DialogBuilder(this);
        // The byte count is turned into a string before formatting, because formatFileSize is
        // called with a string here; the result fills the placeholder in the warning title.
        String minStoreSize = StringUtils.formatFileSize(Long.valueOf(DensityHelper.getInstance(getApplicationContext()).getAvailableSpace()).toString());
        dialogBuilder.withTitle(String.format(getText(R.string.sliding_user_warning).toString(), minStoreSize));
        dialogBuilder.withPositiveButton(R.string.cancel_btn_text, new DismissDialogListener(this));
        dialogBuilder.showDialog(R.style.alert_dialog, R.layout.storage_warning);
    }
    
    private void updateBadge() {
        // The badge view is looked up on each call, not cached in a field.
        ImageView icon = (ImageView) findViewById(R.id.badge_icon);
        if (FlashMemoryApp.getInstance().hasHotAppUpdate()) {
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }
    }
    
    private void refreshHotAppVisibility() {
        // INVISIBLE keeps the tool button's layout space when hidden, and the badge is updated
        // only when the button is shown.
        if (FlashMemoryApp.getInstance().isHotAppsFlag()) {
          hotAppView.setVisibility(View.VISIBLE);
          updateBadge();
        } else {
          hotAppView.setVisibility(View.INVISIBLE);
        }
    }
    
    public void setVisibleState(boolean visible) {
        this.visible = visible;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the one used when the user info screen is started from onClick,
        // so the header is refreshed after editing.
        if(requestCode == 1) {
            refreshUserInfo();
        }
    }

    @Override
    public void onClick(View v) {
        // Same toggle as the hardware menu key in onKeyDown; the tool button's visibility is
        // refreshed just before the drawer opens, not while it closes.
        if (menuButton == v || menuIcon == v) {
            if (drawerLayout.isDrawerOpen(slidingPanel)) {
                drawerLayout.closeDrawer(slidingPanel);
            } else {
                refreshHotAppVisibility();
                drawerLayout.openDrawer(slidingPanel);
            }
        } else if (rewardView == v) { // 综合面板:我的奖励
            // A dialog is shown only when checkReward returns false.
            if (!FlashMemoryApp.getInstance().checkReward(this)) {
                DialogHelper.showAlert(this, null, getText(R.string.no_reward), 0);
            }
        } else if (feedbackView == v) { // 综合面板：意见反馈
            Intent intent = new Intent(this, FeedbackActivity.class);
            startActivity(intent);
        } else if (drawerToggleView == v) { // 综合面板：关闭面板
            drawerLayout.closeDrawer(slidingPanel);
            // The guide task runs 100 ms after the close request instead of at once.
            drawerLayout.postDelayed(new HomeGuideTask(this), 100);
        } else if (userInfoView == v) { // 个人信息设置
            Intent intent = new Intent(this, UserInfoNewActivity.class);
            startActivityForResult(intent, 1);
        } else if (inviteView == v) { // 穿墙扫描：收文件（逆向）
            Intent intent = new Intent(this, InviteNewActivity.class);
            startActivity(intent);
        } else if (historyView == v) { // 穿墙扫描：发文件(正向)
            Intent intent = new Intent(this, HistoryNewActivity.class);
            startActivity(intent);
        } else if (connectView == v) { // 穿墙扫描：附近的人
            Intent intent = new Intent(this, NewConnectSelActivity.class);
            startActivity(intent);
        } else if (activateView == v) { // 快速分享：发文件
            // The analytics events fire only the first time, because the saved auto-update flag
            // then stays true.
            if (!FlashMemoryApp.getInstance().isAutoUpdate()) {
                FlashMemoryApp.getInstance().setSavedAutoUpdate(true);
                MobclickAgent.onEvent(this, "ACTIVITED");
                TCAgent.onEvent(this, "ACTIVITED");
                FmLog.info("MobclickAgent.onEvent: ACTIVITED");
            }
            Intent intent = new Intent(this, MainTabActivity.class);
            startActivity(intent);
            // Each entry sets its own file-limit and connect-state pair; here they are set after
            // the chat screen is started, and the direct hotspot is started last.
            app.setFileLimit(257);
            app.setConnectState(258);
            wifiController.startDirectHotspot();
        } else if (connectionView == v) { // 快速分享：收文件
            Intent intent = new Intent(this, ConnectionActivity.class);
            // Unlike the other entries, this one sets the pair before starting the screen; the
            // same pair and screen are used by the shake handler.
            app.setFileLimit(256);
            app.setConnectState(0);
            startActivity(intent);
        } else if (hotAppView == v) { // 综合面板：显示小工具箱
            Intent intent = new Intent(this, HotAppActivity.class);
            startActivity(intent);
            MobclickAgent.onEvent(this, "ENTRY_HOT_APP_ACTIVITY");
            TCAgent.onEvent(this, "ENTRY_HOT_APP_ACTIVITY");
            FmLog.printError("MobclickAgent.onEvent ENTRY_HOT_APP_ACTIVITY");
        } else if (mainTabView == v) { // 进入聊天窗
            Intent intent = new Intent(this, MainTabActivity.class);
            startActivity(intent);
            // Only this entry installs a user-data callback on the app before setting its pair.
            app.setListener(new UserDataCallback(this));
            app.setFileLimit(260);
            app.setConnectState(259);
        } else if (tabEntryView == v) { // 进入离线版
            Intent intent = new Intent(this, MainTabActivity.class);
            startActivity(intent);
            app.setFileLimit(261);
            app.setConnectState(260);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // initialize services
        initServices();
        // initialize view
        initViews();
        // 初始化
        shareReceiver = new ShareReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        // This receiver listens for this one action only.
        intentFilter.addAction("com.android.flashmemory.ACTION_SHARE_RECEIVE_HIDDEN");
        registerReceiver(shareReceiver, intentFilter);
        // sensor
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // The pool plays at most one stream at a time on the alarm stream; only the tips sample is
        // loaded, and the shake handler plays it.
        soundPool = new SoundPool(1, AudioManager.STREAM_ALARM, 5);
        soundPool.load(this, R.raw.tips, 1);
        if (FlashMemoryApp.getInstance().isNfcReady()) {
            NfcManager nfcManager = app.getNfcManager();
            if (nfcManager.getNfcAdapter() != null) {
                // A random 5-character id is made for each creation of the activity and passed to
                // the NDEF message callback along with the home MIME type.
                pushId = NfcManager.randomString(5);
                nfcManager.getNfcAdapter().setNdefPushMessageCallback(nfcManager.createNdefMessageCallback("application/com.android.flashmemory.home", pushId), this);
                nfcManager.getNfcAdapter().setOnNdefPushCompleteCallback(nfcManager.createPushCompleteCallback(this), this);
            }
        }
        // The guide is shown only until showGuide has saved its flag.
        if (!app.getBoolPref("guide_home", false)) {
            showGuide();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shareReceiver != null) {
            unregisterReceiver(shareReceiver);
            shareReceiver = null;
        }
        if (sensorManager != null) {
            // The listener is also removed in onPause; this covers the case where that did not
            // happen.
            sensorManager.unregisterListener(this);
        }
        soundPool.release();
        
        HotAppActivity.cancelNotifications(this);
        
        // Peer-to-peer links are stopped on every destroy, whatever skipCleanup says.
        app.stopP2p();
        if (!skipCleanup) {
            app.releaseStore();
            // 重置 app
            FlashMemoryApp app = FlashMemoryApp.getInstance();
            if (app != null) app.resetAll();
        }
        FmLog.info("HomeActivity.onDestroy");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key toggles the drawer as the menu button does, and the event is still passed
        // on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (drawerLayout.isDrawerOpen(slidingPanel)) {
                drawerLayout.closeDrawer(slidingPanel);
            } else {
                refreshHotAppVisibility();
                drawerLayout.openDrawer(slidingPanel);
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        setVisibleState(false);
        // Shake sensing stops while the screen is not in the foreground; onResume registers it
        // again.
        sensorManager.unregisterListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        setVisibleState(true);
        // The header is refreshed on every resume, so changes made on other screens show up here.
        refreshUserInfo();
        wifiController.enableWifi();
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int sensorType = event.sensor.getType();
        float[] values = event.values;
        if (sensorType == Sensor.TYPE_ACCELEROMETER) {
            // 摇一摇：每 5 秒最多触发一次
            if (System.currentTimeMillis() / 1000 - lastShakeTime > 5) {
                // The x or y reading must exceed 15 and their product must exceed 100: x=16, y=7
                // gives 112 and fires; x=16, y=5 gives 80 and does not.
                if ((Math.abs(values[0]) > 15 || Math.abs(values[1]) > 15) && 
                        Math.abs(values[0]) * Math.abs(values[1]) > 100) {
                    lastShakeTime = System.currentTimeMillis() / 1000;
                    Intent intent = new Intent(this, ConnectionActivity.class);
                    // A shake opens the same receive screen with the same pair as the receive
                    // button, then plays the loaded tip sound by id 1.
                    app.setFileLimit(256);
                    app.setConnectState(0);
                    startActivity(intent);
                    soundPool.play(1, 1, 1, 0, 0, 1);
                }
            }
        }
    }
}
