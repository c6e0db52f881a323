/*
 * Drives the main tabbed screen, where the user picks media on five pager pages, connects to
 * nearby devices and starts sending the picked files to them. onCreate gets the application object
 * and its share manager, builds the views with initViews and initPager, and registers receivers,
 * the sound pool and an environment check in registerActions; it then branches on the app's file
 * limit to start NFC, LAN-scan or P2P callbacks. Two panels are built once and later attached to
 * contentLayout on demand: a share panel with the device list and a receive panel with the
 * selected files. The toggle methods, closePanels and onBackPressed keep the flags
 * sharePanelShown, receivePanelShown and dialogShowing in step with those panels. Connection
 * progress comes in through onStateChanged and onSendFinished, which redraw the radar and
 * selected-device area. A send runs from onConnectClick to sendSelectedFiles, which starts one
 * SubmitListTask for each connected device.
 */
package com.android.flashmemory.activitys;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.nfc.NdefMessage;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.flashmemory.DensityHelper;
import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.R;
import com.android.flashmemory.adapter.RecordListAdapter;
import com.android.flashmemory.adapter.WifiListAdapter;
import com.android.flashmemory.media.BaseItem;
import com.android.flashmemory.media.JunkItem;
import com.android.flashmemory.media.MediaFile;
import com.android.flashmemory.receivers.TransferActionReceiver;
import com.android.flashmemory.services.LanJoinScanService;
import com.android.flashmemory.util.AirplaneModeUtil;
import com.android.flashmemory.util.BackgroundTask;
import com.android.flashmemory.util.BitmapCutout;
import com.android.flashmemory.util.FlipAnimations;
import com.android.flashmemory.util.FmLog;
import com.android.flashmemory.util.IconLoader;
import com.android.flashmemory.util.ImageLoader;
import com.android.flashmemory.util.ScaleMode;
import com.android.flashmemory.util.StorageUtils;
import com.android.flashmemory.util.StringUtils;
import com.android.flashmemory.util.ThumbnailHelper;
import com.android.flashmemory.listener.TabIndicator;
import com.android.flashmemory.wifi.WifiHotspotManager;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.umeng.analytics.MobclickAgent;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own accelerometer listener for shake-to-connect in onSensorChanged, and as the one
 * click handler for the header buttons and every guide close button, which onClick tells apart by
 * identity or id.
 */
public class MainTabActivity extends FragmentActivity implements SensorEventListener, View.OnClickListener {
    /**
     * Per-axis threshold for the scaled accelerometer values in onSensorChanged; at a shake sense
     * of 100 the scale is 1, so a raw reading must pass 15 on at least one axis.
     */
    public static final int SHAKE_LIMIT = 15;
    /**
     * Static, so one watcher is shared across activity instances; startKeepAlive creates it only
     * when null and stopKeepAlive interrupts and clears it.
     */
    private static Thread sKeepAliveThread;
    private View guideMainView = null;
    private View guideTransView = null;
    /**
     * Wall-clock milliseconds of the last panel slide-out or auto-hide schedule; written by
     * toggleSharePanel, showSharePanel and scheduleAutoHide.
     */
    static long sLastAnimTime = 0L;
    private ImageButton transButton;
    private Button connectButton;
    ImageView menuImage;
    FlashMemoryApp flashApp;
    private BroadcastReceiver noticeReceiver;
    WifiHotspotManager shareManager;
    private Thread searchThread;
    private TextView statusText;
    BackgroundTask sendTask;
    private SensorManager sensorManager;
    FrameLayout headerLayout;
    FrameLayout rootLayout;
    private AnimationDrawable scanAnimation;
    private AnimatorSet radarAnimator;
    FrameLayout contentLayout;
    FrameLayout radarLayout;
    /**
     * Created in initPager; onCreate later calls setLastPosition on it, so initPager must run
     * before the guide branch in onCreate.
     */
    TabIndicator pageChangeListener;
    private Button cancelButton;
    TextView dialogText;
    private ListView deviceListView;
    RecordListAdapter deviceAdapter;
    ListView fileListView;
    LinearLayout emptyLayout;
    LinearLayout selectedLayout;
    WifiListAdapter fileAdapter;
    private ImageLoader deviceImageLoader;
    private boolean isSharePlay;
    private Thread shakeThread;
    public SoundPool soundPool;
    private View headerView;
    private View pageIndicatorView;
    private View topBar;
    private TextView titleView;
    private ImageView pageBadge;
    ViewPager viewPager;
    /**
     * Holds the five page fragments in pager order: apk, audio, image, video, other, so index 2 is
     * the image page and index 4 the other page.
     */
    ArrayList pageList;
    private ImageButton backButton;
    ImageButton expandButton;
    /**
     * Starts true and is switched by onResume and onPause through setActive.
     */
    private boolean active = true;
    /**
     * Replaced on each startSendTask, so with several devices only the last started task stays
     * referenced.
     */
    private BackgroundTask currentSendTask = null;
    /**
     * Assigned in initPager; onItemDeselectedDispatch and refreshAllPages read them and only work
     * once initPager has run.
     */
    private BasePage apkPage = null, imagePage = null, audioPage = null, videoPage = null, otherPage = null;
    TextView tabOne = null, tabTwo = null, tabThree = null, tabFour = null, tabFive = null;
    private BroadcastReceiver airplaneReceiver = null;
    private BroadcastReceiver mediaReceiver = null;
    /**
     * Set when a dialog or share prompt opens; showDisconnectDialog opens nothing while this or
     * waitingResult is true, and showSharePanel slides out only while it is true.
     */
    public boolean dialogShowing = false;
    /**
     * Cleared by onActivityResult for request code 9999.
     */
    public boolean waitingResult = false;
    /**
     * While true, onDestroy skips releaseStore on the application.
     */
    private boolean busy = false;
    /**
     * Inflated in initDeviceList and attached to contentLayout only while sharePanelShown is true;
     * receivePanel below follows the same rule with receivePanelShown.
     */
    FrameLayout sharePanel = null;
    private LinearLayout sharePanelList = null;
    boolean sharePanelShown = false;
    FrameLayout receivePanel = null;
    private LinearLayout receivePanelList = null;
    boolean receivePanelShown = false;
    /**
     * Parallel to the children of selectedLayout: each entry is a select_item view tagged with its
     * JunkItem, deduplicated by caption in showTaskItem and removed by caption in
     * updateSelectedItem.
     */
    List selectedViews = new ArrayList();
    int shakeCount = 0;
    /**
     * Keyed by device location; alertNewDevice records a location before deciding on a dialog, so
     * each location is considered once per activity instance.
     */
    protected Map alertedHosts = new HashMap();

    /**
     * Makes a ShakeConnectListener the app-wide listener; onCreate calls it only in file-limit 512
     * mode with the transfer guide done, P2P on and no share-play entry.
     */
    private void setupCallbacks() {
        flashApp.setListener(new ShakeConnectListener(this));
    }

    /**
     * onCreate calls this unless the activity was entered in share-play (connect state 257), so a
     * fresh start begins with no devices, no current device and connect step 0.
     */
    public void resetShareState() {
        shareManager.clearDevices();
        shareManager.setDevice(null);
        flashApp.setConnectStep(0);
    }

    /**
     * Overlays the guide_main_tab layout on the FrameLayout that holds expand_layout; a tap on the
     * guide runs SearchClickListener and its close button reaches completeGuide through onClick.
     * When the anchor is missing or its parent is no FrameLayout, nothing is added and
     * guideMainView stays null.
     */
    private void showMainGuide() {
        View anchor = getWindow().getDecorView().findViewById(R.id.expand_layout);
        if (anchor != null) {
            ViewParent parent = anchor.getParent();
            if (parent instanceof FrameLayout) {
                FrameLayout layout = (FrameLayout) parent;
                // With a null root the inflated view carries no layout params, so addView gives it
                // the FrameLayout default, which fills the parent.
                View guide = ((LayoutInflater) this.getSystemService("layout_inflater"))
                        .inflate(R.layout.guide_main_tab, null);
                guideMainView = guide;
                guide.setOnClickListener(new SearchClickListener(this));
                layout.addView(guide);
                ImageButton closeButton = (ImageButton) guideMainView.findViewById(R.id.guide_close_btn);
                closeButton.setVisibility(View.VISIBLE);
                closeButton.setOnClickListener(this);
            }
        }
    }

    final void hideMainGuide() {
        // The guide view is removed and cleared only when the anchor's parent is a FrameLayout;
        // otherwise the field keeps its view.
        if (guideMainView != null) {
            View anchor = getWindow().getDecorView().findViewById(R.id.expand_layout);
            if (anchor != null) {
                ViewParent parent = anchor.getParent();
                if (parent instanceof FrameLayout) {
                    ((FrameLayout) parent).removeView(guideMainView);
                    guideMainView = null;
                }
            }
        }
    }

    /**
     * Shown only until the guide_trans preference is set; the close button leads to completeGuide
     * through onClick.
     */
    final void showGuideHint() {
        if (!this.flashApp.getBoolPref("guide_trans", false)) {
            ((ImageView) findViewById(R.id.guide_hint)).setVisibility(View.VISIBLE);
            ImageButton closeButton = (ImageButton) findViewById(R.id.guide_close_btn);
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(this);
        }
    }

    /**
     * Adds a second overlay with its own refresh_devices button, wired to RefreshClickListener;
     * like the main guide it needs a FrameLayout parent of expand_layout and an unset guide_trans
     * preference.
     */
    private void showGuideBubble() {
        if (!this.flashApp.getBoolPref("guide_trans", false)) {
            View anchor = getWindow().getDecorView().findViewById(R.id.expand_layout);
            if (anchor != null) {
                ViewParent parent = anchor.getParent();
                if (parent instanceof FrameLayout) {
                    // Half the width difference between the decor-level anchor and the activity's
                    // expand_layout, used as the button's right margin.
                    int margin = (anchor.getWidth() - findViewById(R.id.expand_layout).getWidth()) / 2;
                    FrameLayout layout = (FrameLayout) parent;
                    View guide = ((LayoutInflater) this.getSystemService("layout_inflater"))
                            .inflate(R.layout.guide_main_trans_button, null);
                    guideTransView = guide;
                    Button transferButton = (Button) guide.findViewById(R.id.refresh_devices);
                    // The cast needs the button in guide_main_trans_button to sit in a
                    // RelativeLayout.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) transferButton.getLayoutParams();
                    params.rightMargin = margin;
                    transferButton.setLayoutParams(params);
                    transferButton.setOnClickListener(new RefreshClickListener(this));
                    layout.addView(guide);
                    ImageButton closeButton = (ImageButton) guideTransView.findViewById(R.id.guide_close_btn);
                    closeButton.setVisibility(View.VISIBLE);
                    closeButton.setOnClickListener(this);
                }
            }
        }
    }

    /**
     * Mirrors hideMainGuide: the bubble is removed and the field cleared only under a FrameLayout
     * parent.
     */
    final void hideGuideBubble() {
        if (guideTransView != null) {
            View anchor = getWindow().getDecorView().findViewById(R.id.expand_layout);
            if (anchor != null) {
                ViewParent parent = anchor.getParent();
                if (parent instanceof FrameLayout) {
                    ((FrameLayout) parent).removeView(guideTransView);
                    guideTransView = null;
                }
            }
        }
    }

    /**
     * Swaps the hint for the bubble; refreshDeviceList calls it when the expand button first
     * becomes visible, and it does nothing once guide_trans is set.
     */
    final void dismissGuideHint() {
        if (!this.flashApp.getBoolPref("guide_trans", false)) {
            ((ImageView) this.findViewById(R.id.guide_hint)).setVisibility(View.GONE);
            ((ImageButton) this.findViewById(R.id.guide_close_btn)).setVisibility(View.GONE);
            this.showGuideBubble();
        }
    }

    /**
     * Keeps references into the inflated wifi_patch_dialoag layout; the container itself is not
     * attached here, and the share panel is added to contentLayout later by the panel methods.
     */
    private void initDeviceList() {
        View patchContainer = LayoutInflater.from(MainTabActivity.this)
                .inflate(R.layout.wifi_patch_dialoag, null);
        sharePanel = (FrameLayout) patchContainer.findViewById(R.id.progress_layout);
        sharePanelList = (LinearLayout) patchContainer.findViewById(R.id.content_layout);
        cancelButton = (Button) patchContainer
                .findViewById(R.id.wifi_btn_cancel);
        cancelButton.setOnClickListener(new CleanClickListener(this));
        dialogText = (TextView) patchContainer
                .findViewById(R.id.scan_text);
        deviceListView = (ListView) patchContainer
                .findViewById(R.id.candidate_list);
        // The same loader serves the list and, below, is its scroll listener.
        deviceImageLoader = new ImageLoader(0, deviceListView,
                true);
        deviceAdapter = new RecordListAdapter(MainTabActivity.this,
                deviceImageLoader, R.layout.new_device_layout,
                new CleanStateListener(this));
        deviceListView.setAdapter(deviceAdapter);
        deviceListView.setOnScrollListener(deviceImageLoader);
        // refreshDeviceList reads expandButton, which initViews assigns before calling this
        // method.
        refreshDeviceList();
    }

    /**
     * Builds the receive panel from file_list_item; fileAdapter must exist before
     * refreshEmptyState runs, which initViews ensures by its order.
     */
    private void initFileList() {
        fileAdapter = new WifiListAdapter(this, R.layout.share_file_item,
                new MainTabRefreshListener(this));
        View panelView = LayoutInflater.from(this).inflate(
                R.layout.file_list_item, null);
        TextView nameView = (TextView) panelView.findViewById(R.id.name);
        // Name and avatar are bound once here; nothing shown refreshes them later.
        nameView.setText(this.flashApp.getUserData().getName());
        ImageView userIconView = (ImageView) panelView.findViewById(R.id.userIcon);
        BitmapCutout.applyCutout(userIconView, R.drawable.list_pic_bg_h,
                UserInfoNewActivity.getCurrentAvatar());

        receivePanel = (FrameLayout) panelView
                .findViewById(R.id.receive_panel);
        receivePanelList = (LinearLayout) panelView.findViewById(R.id.file_content_list);
        fileListView = (ListView) panelView.findViewById(R.id.cunstom_listview);

        emptyLayout = (LinearLayout) panelView.findViewById(R.id.empty_layout);
        selectedLayout = (LinearLayout) panelView.findViewById(R.id.connection_info);
        radarLayout = (FrameLayout) panelView.findViewById(R.id.radar_layout);
        fileListView.setAdapter(fileAdapter);
    }

    /**
     * Order matters: the header views come first, then the file list (fileAdapter, receive panel,
     * radar), then the device list, and last refreshEmptyState, which reads fileAdapter and
     * statusText.
     */
    private void initViews() {
        headerView = this.findViewById(R.id.top);
        headerLayout = (FrameLayout) this.findViewById(R.id.head_bar);
        rootLayout = (FrameLayout) this.findViewById(R.id.root_view);
        statusText = (TextView) this
                .findViewById(R.id.status_text);
        contentLayout = (FrameLayout) this.findViewById(R.id.content_view);
        contentLayout.setOnTouchListener(new MainTabTouchListener(this));
        backButton = (ImageButton) this
                .findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        expandButton = (ImageButton) this.findViewById(R.id.expand_button);
        expandButton.setOnClickListener(this);
        transButton = (ImageButton) this.findViewById(R.id.open_transfer_button);
        transButton.setOnClickListener(this);
        menuImage = (ImageView) this
                .findViewById(R.id.menu_image);
        menuImage.setOnClickListener(this);
        connectButton = (Button) this
                .findViewById(R.id.refresh_devices);
        connectButton.setOnClickListener(this);
        // Starting text; refreshButtonText and onSendFinished switch it to select_file_button once
        // any device is connected.
        connectButton.setText(R.string.wifi_connect_button);
        pageIndicatorView = this.findViewById(R.id.vps);
        topBar = this.findViewById(R.id.top_bar);
        pageBadge = (ImageView) this.findViewById(R.id.page_badge);
        this.initFileList();
        this.initDeviceList();
        this.refreshEmptyState();
    }

    /**
     * Only connect states 0 and 259 change anything. In state 0 the hint depends on the selected
     * files: with 3 items the text becomes select_model_hint, with none or a null list
     * main_page_hint. In state 259 the share panel is asked to close with animate false, which
     * slides it out only if it is shown and dialogShowing is set.
     */
    final void refreshEmptyState() {
        if (flashApp.getConnectState() == 0) {
            List selected = this.fileAdapter.getItems();
            if ((selected == null) || (selected.size() == 0)) {
                this.statusText.setText(R.string.main_page_hint);
            } else {
                this.statusText.setText(R.string.select_model_hint);
            }
        } else if (this.flashApp.getConnectState() == 259) {
            this.showSharePanel(false, null);
            this.statusText.setText(R.string.select_model_hint);
        }
    }

    /**
     * Builds the five pages and the tab bar; the pager starts on index 2, the image page, and
     * jumps to index 4, the other page, when the app has a last location. All five tab labels
     * share one TabClickListener.
     */
    private void initPager() {
        viewPager = (ViewPager) this.findViewById(R.id.viewpager);
        pageList = new ArrayList();
        this.apkPage = AppListFragment.newInstance();
        this.imagePage = ImagePage.newInstance();
        this.audioPage = AudioPage.getInstance();
        this.videoPage = VideoPage.newInstance();
        this.otherPage = OtherPage.newInstance();
        pageList.add(this.apkPage);
        pageList.add(this.audioPage);
        pageList.add(this.imagePage);
        pageList.add(this.videoPage);
        pageList.add(this.otherPage);
        viewPager.setAdapter(new TabPagerAdapter(this, this.getSupportFragmentManager(), pageList));
        viewPager.setCurrentItem(2);
        tabOne = (TextView) this.findViewById(R.id.tab1);
        tabTwo = (TextView) this.findViewById(R.id.tab2);
        tabThree = (TextView) this.findViewById(R.id.tab3);
        tabFour = (TextView) this.findViewById(R.id.tab4);
        tabFive = (TextView) this.findViewById(R.id.tab5);
        TabClickListener listener = new TabClickListener(this);
        tabOne.setOnClickListener(listener);
        tabTwo.setOnClickListener(listener);
        tabThree.setOnClickListener(listener);
        tabFour.setOnClickListener(listener);
        tabFive.setOnClickListener(listener);
        // Receives pageIndicatorView and pageBadge, which initViews set, so initViews must run
        // first.
        pageChangeListener = new TabIndicator(this,
                pageIndicatorView, titleView,
                pageBadge);
        viewPager.setOnPageChangeListener(pageChangeListener);
        if (flashApp.getLastLocation() != null) {
            viewPager.setCurrentItem(4);
        }

    }

    /**
     * One TransferActionReceiver handles every notice action below, including wifi state and scan
     * results; onDestroy unregisters it.
     */
    private void registerActions() {
        this.noticeReceiver = new TransferActionReceiver(this.shareManager, this, this.flashApp);
        IntentFilter noticeFilter = new IntentFilter();
        noticeFilter.addAction("com.android.flashmemory.ACTION_NOTICE_REQ_CONNECT");
        noticeFilter.addAction("com.android.flashmemory.ACTION_NOTICE_RCV_SHARE");
        noticeFilter.addAction("com.android.flashmemory.intent.ACTION_SENSOR_SEND_TYPE");
        noticeFilter.addAction("com.android.flashmemory.ACTION_NOTICE_DISCONNETCT");
        noticeFilter.addAction("android.net.wifi.STATE_CHANGE");
        noticeFilter.addAction("com.android.flashmemory.intent.ACTION_BT_INVITE_START");
        noticeFilter.addAction("com.android.flashmemory.intent.ACTION_WIFI_INVITE_OK");
        noticeFilter.addAction("com.android.flashmemory.intent.ACTION_CREATE_AP");
        noticeFilter.addAction("com.android.flashmemory.ACTION_NOTICE_JOIN_RESP");
        noticeFilter.addAction("com.android.flashmemory.ACTION_CREATE_CONNECTING_ACTIVITY");
        noticeFilter.addAction("android.net.wifi.SCAN_RESULTS");
        noticeFilter.addAction("com.android.flashmemory.ACTION_AUTO_RECEIVEING_ACTIVITY");
        noticeFilter.addAction("com.android.flashmemory.intent.ACTION_AP_DISABLE");
        noticeFilter.addAction("com.android.flashmemory.ACTION_CLEAN_SELECT_SHAREDATA");
        noticeFilter.addAction("com.android.flashmemory.ACTION_BACK_HOME");
        noticeFilter.addAction("com.android.flashmemory.intent.ACTION_UPDATE_RECV_OFFSET");
        noticeFilter.addAction("com.android.flashmemory.intent.ACTION_UPDATE_RECV_STATE");
        noticeFilter.addAction("com.android.flashmemory.intent.ACTION_DELETE_SELE_FILE");
        noticeFilter.addAction("com.android.flashmemory.ACTION_SHARE_RECEIVE_HIDDEN");
        noticeFilter.addAction("com.android.flashmemory.ACTION_P2P_DEVICE_CHANGE");
        noticeFilter.addAction("com.android.flashmemory.ACTION_P2P_CONNECTED");
        noticeFilter.addAction("com.android.flashmemory.ACTION_NOTICE_LAN_NEW_AP");
        noticeFilter.addAction("com.android.flashmemory.ACTION_NOTICE_LAN_DEL_AP");
        noticeFilter.addAction("com.android.flashmemory.ACTION_NOTICE_LAN_NOTICE");
        noticeFilter.addAction("com.android.flashmemory.ACTION_NOTICE_LAN_CLEAR_AP");
        noticeFilter.addAction("com.android.flashmemory.intent.ACTION_AUTO_SEND_SEL");
        noticeFilter.addAction("com.android.flashmemory.intent.ACTION_NO_STORAGE");
        noticeFilter.addAction("com.android.flashmemory.intent.ACTION_CANCEL_SEND_SEL");
        noticeFilter.addAction("com.android.flashmemory.ACTION_NOTICE_LAN_DISCON_AP");
        noticeFilter.addAction("com.android.flashmemory.ACTION_NOTICE_LAN_STOP_SEARCH");
        noticeFilter.addAction("com.android.flashmemory.ACTION_NOTICE_LAN_START_SEARCH");
        noticeFilter.addAction("com.android.flashmemory.ACTION_TRANS_TASK_STARTED");
        noticeFilter.addAction("com.android.flashmemory.ACTION_TRANS_TASK_END");
        noticeFilter.addAction("com.android.flashmemory.ACTION_NOTICE_CONNECT_STEP_CHANGED");
        // The sensor manager is fetched here, but the listener is registered only in onResume and
        // removed in onPause.
        this.registerReceiver(this.noticeReceiver, noticeFilter);
        this.sensorManager = (SensorManager) this.getSystemService("sensor");
        // One stream at a time on the alarm stream; the sample loaded next is the one
        // onSensorChanged plays as sound id 1.
        this.soundPool = new SoundPool(1, AudioManager.STREAM_ALARM, 5);
        this.soundPool.load(this, R.raw.scan, 1);
        this.flashApp.initSoundPool();
        // May finish the activity; onCreate still goes on after registerActions returns.
        this.checkEnvironment();
    }

    /**
     * Without mounted external storage, or with airplane mode on, it shows a toast and finishes.
     * Otherwise it registers the airplane and media receivers, each guarded by its null check so a
     * repeated call registers nothing twice.
     */
    private void checkEnvironment() {
        if (!StorageUtils.isExternalStorageMounted()) {
            FmLog.info("### enter USB mode");
            Toast.makeText(this, R.string.usb_attached_prompt, Toast.LENGTH_SHORT)
                    .show();
            this.finish();
        } else if (AirplaneModeUtil.isAirplaneModeOn(this)) {
            FmLog.info("### enter airplne mode");
            Toast.makeText(this, R.string.main_tab_airplane_mode_on, Toast.LENGTH_SHORT)
                    .show();
            this.finish();
        } else {
            if (this.airplaneReceiver == null) {
                this.airplaneReceiver = new AirplaneModeReceiver(this);
                IntentFilter airplaneFilter = new IntentFilter();
                airplaneFilter.addAction("android.intent.action.AIRPLANE_MODE");
                this.registerReceiver(this.airplaneReceiver, airplaneFilter);
            }

            if (this.mediaReceiver == null) {
                this.mediaReceiver = new UsbMountReceiver(this);
                IntentFilter mediaFilter = new IntentFilter();
                mediaFilter.addAction("android.intent.action.MEDIA_MOUNTED");
                mediaFilter.addAction("android.intent.action.MEDIA_UNMOUNTED");
                // Media mount broadcasts carry a file: URI, so without this data scheme the filter
                // would match none of them.
                mediaFilter.addDataScheme("file");
                this.registerReceiver(this.mediaReceiver, mediaFilter);
            }
        }
    }

    /**
     * In connect state 0 back goes straight home; in any other state a confirm dialog opens and
     * dialogShowing is set first.
     */
    private void handleBack() {
        if (flashApp.getConnectState() == 0) {
            flashApp.goHome();
        } else {
            dialogShowing = true;
            DialogBuilder builder = new DialogBuilder(this);
            builder.withTitle(this.getText(R.string.exit_msg_title));
            builder.withMessage(R.string.exit_msg_content);
            builder.setPositiveButton(R.string.ok, new ConfirmCloseListener(this));
            builder.setNegativeButton(R.string.cancel, new DismissCloseListener(this));
            builder.showDialog(R.style.dialogStyle, R.layout.dialog_close_window);
        }
    }

    /**
     * Marks the transfer guide done, removes all three guide overlays and goes home; every guide
     * close button leads here.
     */
    private void completeGuide() {
        flashApp.setBoolPref("guide_trans", true);
        hideMainGuide();
        ((ImageView) findViewById(R.id.guide_hint)).setVisibility(View.GONE);
        ((ImageButton) findViewById(R.id.guide_close_btn)).setVisibility(View.GONE);
        hideGuideBubble();
        flashApp.goHome();
    }

    private void openTransActivity() {
        this.startActivity(new Intent(this, TransActivity.class));
    }

    /**
     * Needs a current device on the share manager. Three 3dp dots slide along x from a quarter of
     * the screen width to the full width, forever, in 3500 ms runs with an accelerating
     * interpolator of factor 2.
     */
    private void showScanning() {
        radarLayout.setVisibility(View.VISIBLE);
        selectedLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        // Requires a current device on the share manager; getDevice() is dereferenced
        // twice.
        statusText.setText(
                String.format(this.getText(R.string.share_send_info).toString(),
                        this.shareManager.getDevice().getName()));
        this.showTaskItem(this.shareManager.getDevice(), null);
        // A repeated scanning state replaces the dots and the animator of the earlier sweep.
        radarLayout.removeAllViews();
        if (radarAnimator != null) {
            radarAnimator.end();
        }
        List<Animator> animators = new ArrayList<>();
        DensityHelper density = DensityHelper.getInstance(this);
        int screenWidth = density.getScreenWidth();
        int i = 0;
        while (i < 3) {
            ImageView dot = new ImageView(this);
            dot.setLayoutParams(
                    new FrameLayout.LayoutParams(density.dpToPx(3.0f), density.dpToPx(3.0f), Gravity.CENTER_HORIZONTAL));
            dot.setImageResource(R.drawable.point);
            radarLayout.addView(dot);
            ObjectAnimator animator = ObjectAnimator
                    .ofFloat(dot, "x", new float[] {screenWidth / 4, screenWidth});
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setDuration(3500L);
            // Staggers the dots at 0, 800 and 1600 ms so they sweep one after another.
            animator.setStartDelay(i * 800);
            animator.setInterpolator(new AccelerateInterpolator(2.0f));
            animators.add(animator);
            ++i;
        }

        this.radarAnimator = new AnimatorSet();
        this.radarAnimator.playTogether(animators);
        this.radarAnimator.start();
    }

    /**
     * HideTipRunnable runs on contentLayout 3 s later; the timestamp is stored first.
     */
    private void scheduleAutoHide() {
        sLastAnimTime = System.currentTimeMillis();
        contentLayout.postDelayed(new HideTipRunnable(this), 3000L);
    }

    /**
     * Shares the panel with the connect-failed text and a hidden cancel button; nothing changes if
     * the panel is already shown, though dialogShowing is still set.
     */
    private void promptScanStart() {
        dialogShowing = true;
        this.showSharePanel(true, this.getText(R.string.connect_failed_prompt_top_text).toString());
    }

    /**
     * Returns false and does nothing when no device is connected. Otherwise the transfer stats are
     * reset once, then for each device the app's task list is attached as the device's children,
     * file states are set to 1, task ids are computed, a send task starts and the built transfer
     * items are queued as transfers and pending. It returns true even when the task list is empty.
     */
    final boolean sendSelectedFiles() {
        FlashMemoryApp.getInstance().addWeeklyUseTimes();
        List deviceList = shareManager.connectedDevices();
        if (deviceList != null && deviceList.size() > 0) {
            flashApp.resetTransferStats();
            Iterator iterator = deviceList.iterator();
            while (iterator.hasNext()) {
                JunkItem device = (JunkItem) iterator.next();
                List mediaFiles = FlashMemoryApp.getInstance().getTaskList();
                FlashMemoryApp.getInstance().setAllStates(1);
                device.setChildren(mediaFiles);
                if (mediaFiles != null && mediaFiles.size() > 0) {
                    for (int j = 0; j < mediaFiles.size(); j++) {
                        MediaFile file = (MediaFile) mediaFiles.get(j);

                        // Each file's taskId field is overwritten with a CRC32 of device id +
                        // path + dateAdded. This happens per device, before that device's send
                        // task starts.
                        file.taskId = StringUtils.computeCrc32(
                                device.getId() + file.path + Long
                                        .valueOf(file.dateAdded).toString());
                    }
                    // Runs after the ids are set, because SubmitListTask gets the same list
                    // objects.
                    this.startSendTask(device, mediaFiles);
                    List transferRequestItems = flashApp.buildTransferList(device, mediaFiles);
                    if (transferRequestItems != null) {
                        flashApp.addTransfer(transferRequestItems);
                        flashApp.addPending(transferRequestItems);
                    }
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Scans only when the hotspot is off and no device is connected; a null device list counts as
     * none.
     */
    final void searchIfEmpty() {
        if (!this.shareManager.isHotspotEnabled()) {
            List readyDevices = this.shareManager.connectedDevices();
            if (readyDevices == null || readyDevices.size() == 0) {
                shareManager.startScanning();
            }
        }
    }

    private void stopSearchThread() {
        if (searchThread != null) {
            searchThread.interrupt();
            searchThread = null;
        }
    }

    /**
     * Reads the first NDEF message and takes the payloads of records 0, 1 and 2 as transport, name
     * and network, decoded with the platform default charset. Fewer than three records throws an
     * ArrayIndexOutOfBoundsException.
     */
    private void handleNfcIntent(Intent intent) {
        NdefMessage inMessage = (NdefMessage) intent.getParcelableArrayExtra(
                "android.nfc.extra.NDEF_MESSAGES")[0];
        String transport = new String(inMessage.getRecords()[0].getPayload());

        String name = new String(inMessage.getRecords()[1].getPayload());
        String network = new String(inMessage.getRecords()[2]
                .getPayload());
        // Replaces any app listener set earlier with one bound to the NFC transport value.
        flashApp.setListener(new LanCallbackListener(this, transport));
        if (name != null && network != null) {
            JunkItem node = new JunkItem();
            node.setName(name);
            node.setLocation(network);
            node.setCaption(network);
            node.setLevel(259);
            // The built item gets level 259, caption and location equal to the network value, and
            // becomes the current P2P device before connect step 258 and the connect call.
            flashApp.getP2pManager().setDevice(node);
            flashApp.setConnectStep(258);
            flashApp.getWifiP2pAdmin().connectNow(name, true);
        }

        // Set after the connect attempt; onCreate then sees file limit 260 and connect state 259.
        flashApp.setFileLimit(260);
        flashApp.setConnectState(259);
    }

    /**
     * With rawView null a new select_item is inflated, bound to the node and appended only if no
     * shown item has the same caption. With rawView given, the existing view is only rebound to
     * the node and keeps its old tag. The caption compare needs each tagged item to have a
     * non-null caption.
     */
    private void showTaskItem(JunkItem node, View rawView) {
        View item;
        if (rawView == null) {
            item = LayoutInflater.from(this).inflate(R.layout.select_item, null);
        } else {
            item = rawView;
        }
        ImageView icon = (ImageView) item.findViewById(R.id.device_icon);
        TextView name = (TextView) item.findViewById(R.id.device_name);
        if (item == null || icon == null || name == null) {
            return;
        }
        BitmapCutout.applyCutout(icon, R.drawable.list_pic_bg_h, IconLoader.loadIcon(node));

        name.setText(node.getName());
        item.setClickable(true);
        item.setOnClickListener(new DeleteDeviceClickListener(this, node));
        // A rebound view is already in selectedViews and selectedLayout, so it skips the add.
        if (rawView != null) return;
        // only add a device that is not shown yet
        boolean contains = false;
        Iterator selectIterator = this.selectedViews.iterator();
        while (selectIterator.hasNext()) {
            View peer = (View) selectIterator.next();
            JunkItem peerItem = (JunkItem) peer.getTag();
            if (peerItem.getCaption().equals(node.getCaption())) {
                contains = true;
            }
        }
        if (contains) return;
        this.selectedViews.add(item);
        this.selectedLayout.addView(item);
        // Tagged after the add; the dedupe loop above and updateSelectedItem read this tag.
        item.setTag(node);
    }

    private void startSendTask(JunkItem node, List mediaFiles) {
        this.currentSendTask = new SubmitListTask(this, node, mediaFiles);
        this.currentSendTask.execute(new String[0]);
    }

    /**
     * Acts only in two cases: it slides the panel out when it is shown, animate is false and
     * dialogShowing is set, and it attaches and slides it in when it is hidden and animate is
     * true. Unlike toggleSharePanel it calls no closePanels, dims with dark_light_color, hides the
     * cancel button when a title is given and always schedules the auto-hide.
     */
    private void showSharePanel(boolean animate, String title) {
        if ((sharePanelShown) && (!animate) && (this.dialogShowing)) {
            sLastAnimTime = System.currentTimeMillis();
            Animation slide = AnimationUtils.loadAnimation(this,
                    R.anim.slide_out_from_bottom);
            slide.setAnimationListener(new SlideOutAnimationListenerAlt(this));
            sharePanelList.startAnimation(slide);
        } else if ((!sharePanelShown) && (animate)) {
            this.dialogShowing = true;
            this.sharePanelShown = true;
            FrameLayout.LayoutParams params1 =
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
            // Pins the panel to the bottom of contentLayout.
            params1.gravity = Gravity.BOTTOM;
            contentLayout.addView(this.sharePanel, params1);
            Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
            // The one slide-in animation drives both the panel and its device list.
            sharePanel.setLayoutAnimation(new LayoutAnimationController(fadeIn));
            deviceListView.setLayoutAnimation(new LayoutAnimationController(fadeIn));
            this.refreshDeviceList();
            if (title != null) {
                dialogText.setText(title);
                cancelButton.setVisibility(View.INVISIBLE);
            }
            this.rootLayout.setBackgroundResource(R.color.dark_light_color);
            this.scheduleAutoHide();
        }
    }

    /**
     * Each call first clears the radar dots and ends the animator, so showScanning's sweep stops.
     * With animate true the selected-device area shows and, when exactly one device is connected,
     * its item is added if none is shown or the first shown view is rebound. With animate false
     * the screen returns to the empty layout and every selected item is dropped.
     */
    final void setScanState(boolean animate) {
        radarLayout.removeAllViews();
        if (radarAnimator != null) {
            radarAnimator.end();
            radarAnimator = null;
        }

        if (animate) {
            statusText.setText(R.string.select_model_hint);
            radarLayout.setVisibility(View.VISIBLE);
            selectedLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            if (this.hasConnectedDevices() && shareManager.connectedDevices().size() == 1) {
                if (this.selectedViews.size() == 0) {
                    JunkItem device = (JunkItem) shareManager.connectedDevices()
                            .get(0);
                    this.showTaskItem(device, null);
                } else {
                    this.showTaskItem(
                            (JunkItem) shareManager.connectedDevices().get(0),
                            (View) this.selectedViews.get(0));
                }
            }
        } else {
            this.statusText.setText(R.string.main_page_hint);
            this.radarLayout.setVisibility(View.GONE);
            this.selectedViews.clear();
            this.selectedLayout.removeAllViews();
            this.selectedLayout.setVisibility(View.GONE);
            this.emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hiding starts a flip-out on the panel's list with ShowTabAnimationListener; the shown flag
     * is not cleared here. Showing first closes the share panel, removes the menu overlay, selects
     * all files, attaches the panel with a flip-bounce layout animation, gives the file list a
     * fall-down animation and dims the background. Other combinations do nothing.
     */
    final void toggleReceivePanel(boolean shownRequest) {
        Animation flip;
        if (this.receivePanelShown && !shownRequest) {
            flip = FlipAnimations.createFlipOutAnimation(
                    contentLayout.getWidth(),
                    new ShowTabAnimationListener(this));
            this.receivePanelList.startAnimation(flip);
            return;
        }

        if (this.receivePanelShown || !shownRequest) {
            return;
        }

        // receivePanelShown is false here, so this closes the share panel if it is open.
        this.closePanels();

        this.receivePanelShown = true;
        ThumbnailHelper.removeOverlay(menuImage);

        this.fileAdapter.selectAll();

        FrameLayout.LayoutParams viewLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.addView(receivePanel, viewLayoutParams);

        flip = FlipAnimations.createFlipBounceAnimation(
                contentLayout.getWidth(),
                new FadeInAnimationListener(this));
        receivePanel.setLayoutAnimation(new LayoutAnimationController(flip));

        Animation animationAlt = AnimationUtils.loadAnimation(this,
                R.anim.layout_fall_down);
        LayoutAnimationController controller = new LayoutAnimationController(animationAlt);
        this.fileListView.setLayoutAnimation(controller);
        this.rootLayout.setBackgroundResource(R.color.dark_light_color);
    }

    /**
     * Same states as showSharePanel's two cases, but driven by the caller's request: showing
     * closes the receive panel first, shows the cancel button, dims with half_black, and schedules
     * the auto-hide only when nothing is ready to send.
     */
    final void toggleSharePanel(boolean shownRequest) {
        if ((this.sharePanelShown) && (!shownRequest)) {
            sLastAnimTime = System.currentTimeMillis();
            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.slide_out_from_bottom);
            animation.setAnimationListener(new SlideOutAnimationListener(this));
            this.sharePanelList.startAnimation(animation);
        } else if ((!this.sharePanelShown) && (shownRequest)) {
            // sharePanelShown is false here, so this closes the receive panel if it is open.
            this.closePanels();
            this.sharePanelShown = true;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM;
            this.contentLayout.addView(this.sharePanel, params);
            Animation slideIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
            this.sharePanel
                    .setLayoutAnimation(new LayoutAnimationController(slideIn));
            this.deviceListView
                    .setLayoutAnimation(new LayoutAnimationController(slideIn));
            this.refreshDeviceList();
            this.cancelButton.setVisibility(View.VISIBLE);
            this.rootLayout.setBackgroundResource(R.color.half_black);
            if (this.flashApp.getReadySendCount() == 0) {
                this.scheduleAutoHide();
            }
        }
    }

    /**
     * Starts a ConnectTimeoutWatcher thread unless the static field already holds one.
     */
    public static void startKeepAlive() {
        if (sKeepAliveThread == null) {
            sKeepAliveThread = new Thread(new ConnectTimeoutWatcher());
            sKeepAliveThread.start();
        }
    }

    /**
     * Interrupts the watcher and clears the field, so a later startKeepAlive creates a fresh
     * thread.
     */
    public static void stopKeepAlive() {
        if (sKeepAliveThread == null) return;
        try {
            sKeepAliveThread.interrupt();
            sKeepAliveThread = null;
        } catch (Exception ignored) {
        }
    }

    /**
     * Maps connect states to the scanning area: 0 resets it, 257 and 258 show the radar for the
     * current device, 259 shows the selected-device state, and other values are ignored.
     */
    public void onStateChanged(int state) {
        switch (state) {
            case 0: {
                this.setScanState(false);
                break;
            }
            case 257:
            case 258: {
                this.showScanning();
                break;
            }
            case 259: {
                this.setScanState(true);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Posts RefreshRunnable on the connect button after the delay, only once the transfer guide is
     * done and the file limit is neither 260 nor 261; onResume passes 6000 ms in 512 mode and 2000
     * ms otherwise.
     */
    public void scheduleGuideHint(long delay) {
        if (flashApp.getBoolPref("guide_trans", false)
                && 260 != flashApp.getFileLimit()
                && 261 != flashApp.getFileLimit()) {
            flashApp.getFileLimit();
            this.connectButton.postDelayed(new RefreshRunnable(this), delay);
        }
    }

    // Flies a copy of the given view onto the expand button.
    public void animateAddItem(ImageView view) {
        ImageView flyingView = new ImageView(this);
        Rect frame = new Rect();
        this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int[] fromLocation = new int[2];
        int[] toLocation = new int[2];
        View target = this.findViewById(R.id.expand_button);
        target.getLocationOnScreen(toLocation);
        view.getLocationOnScreen(fromLocation);
        // A zero screen x falls back to the view's left edge inside its parent.
        if (fromLocation[0] == 0) {
            fromLocation[0] = view.getLeft();
        }

        // A zero screen y is rebuilt from the view's top plus the header, top bar and status-area
        // heights.
        if (fromLocation[1] == 0) {
            fromLocation[1] = view.getTop() + this.headerView.getHeight() + this.topBar.getHeight() +
                    frame.top;
        }

        flyingView.setLayoutParams(new FrameLayout.LayoutParams(view.getWidth(), view.getHeight()));
        flyingView.setTranslationX(fromLocation[0]);
        // Subtracting the visible frame's top turns the screen y into a y below the status area.
        flyingView.setTranslationY(fromLocation[1] - frame.top);
        // The copy is a bitmap of the view scaled 10 px larger on each side with CROP.
        flyingView.setImageBitmap(
                ThumbnailHelper.scaleViewBitmap(view, view.getWidth() + 10, view.getHeight() + 10,
                        ScaleMode.CROP));
        // When the expand button is still gone, it is made visible under a layout transition, and
        // LayoutTransitionListener gets both locations so the flight can start once expand_layout
        // has moved. Otherwise the flight starts now.
        if (this.expandButton.getVisibility() == View.GONE) {
            LinearLayout expandLayout = (LinearLayout) this.findViewById(R.id.expand_layout);
            LayoutTransition layoutTransition = new LayoutTransition();
            layoutTransition.addTransitionListener(
                    new LayoutTransitionListener(this, toLocation, flyingView, fromLocation, view));
            expandLayout.setLayoutTransition(layoutTransition);
            this.expandButton.setVisibility(View.VISIBLE);
        } else {
            // Scaling keeps the center, so moving by target center minus view center lands the
            // copy on the button: from x 100, view width 200, to x 900, target width 60 gives 900
            // - 100 - 100 + 30 = 730 px.
            ViewPropertyAnimator animator = ViewPropertyAnimator.animate(flyingView).scaleY(0.1f).scaleX(0.1f)
                    .translationXBy(toLocation[0] - fromLocation[0] - view.getWidth() / 2 + target.getWidth() / 2);
            // The y move follows the same rule: target y plus half its height minus view y plus
            // half its height.
            int delta = toLocation[1] - fromLocation[1] - view.getHeight() / 2;
            animator.translationYBy(target.getHeight() / 2 + delta).rotation(360f).setDuration(850L).setListener(new FlyToTabAnimatorAlt(this, flyingView));
        }
    }

    /**
     * Builds the server URL plus "/5" and a head file named by the device id, for example abc.png,
     * with abc.png.tmp beside it. The device is marked checked; in connect state 258 TransActivity
     * opens and the file limit becomes 256, else onSendFinished runs at once with success.
     * FileRenameTask then starts with the URL, temp and head files.
     */
    public void sendFile(JunkItem deviceNode) {
        String url = StringUtils.buildServerUrl(deviceNode) + "/5";
        File head = new File(FlashMemoryApp.getHeadDir(), deviceNode.getId() + ".png");
        File temp = new File(head.getAbsolutePath() + ".tmp");
        deviceNode.setChecked(true);
        if (this.flashApp.getConnectState() == 258) {
            startActivity(new Intent(this, TransActivity.class));
            this.flashApp.setFileLimit(256);
        } else {
            onSendFinished(deviceNode, Boolean.valueOf(true));
        }
        sendTask = new FileRenameTask(this, url, temp, head, deviceNode);
        sendTask.execute(new String[0]);
    }

    public void startTransfer(JunkItem deviceNode, BaseItem item, int state) {
        new PostUserDataTask(this, deviceNode, item, state).execute(new String[0]);
    }

    /**
     * success is unboxed, so a null Boolean throws at the first check. On success the LAN scan
     * service stops unless the device level is 260, and back-home is turned off. Every call then
     * sets connect step 259, updates the selected item by caption, asks for peers and reloads the
     * file list.
     */
    public void onSendFinished(JunkItem deviceNode, Boolean success) {
        if (success && deviceNode.getLevel() != 260) {
            LanJoinScanService.shutdown();
        }
        if (success) {
            flashApp.setBackHome(false);
        }

        if (this.shareManager.connectedDevices() != null && this.shareManager.connectedDevices().size() != 0) {
            connectButton.setText(R.string.select_file_button);
        } else {
            connectButton.setText(R.string.wifi_connect_button);
        }

        flashApp.setConnectStep(259);
        this.updateSelectedItem(deviceNode.getCaption(), success.booleanValue());
        this.refreshDevices();
        if (this.fileAdapter != null) {
            this.fileAdapter.reload();
        }
    }

    public void startTaskWithMessage(JunkItem peerNode, String message) {
        new SendResultTask(this, message, peerNode).execute(new String[0]);
    }

    /**
     * Routes by the artist field: apk and INSTALLED go to the apk page; image, audio and video to
     * their pages; any other value to the other page. Exceptions are swallowed, so a null artist
     * or a page not yet built leaves everything unchanged.
     */
    public void onItemDeselectedDispatch(MediaFile mediaItem) {
        try {
            if (mediaItem.getArtist().equals("apk")) {
                this.apkPage.onItemDeselected(mediaItem);
            } else if (mediaItem.getArtist().equals("image")) {
                this.imagePage.onItemDeselected(mediaItem);
            } else if (mediaItem.getArtist().equals("audio")) {
                this.audioPage.onItemDeselected(mediaItem);
            } else if (mediaItem.getArtist().equals("video")) {
                this.videoPage.onItemDeselected(mediaItem);
            } else if (mediaItem.getArtist().equals("INSTALLED")) {
                this.apkPage.onItemDeselected(mediaItem);
            } else {
                this.otherPage.onItemDeselected(mediaItem);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Blank messages post nothing; otherwise NoopRunnable runs on the header after the delay, and
     * the message itself is not passed on.
     */
    public void scheduleHint(String message, long delay) {
        if (StringUtils.isNotBlank(message)) {
            this.headerView.postDelayed(new NoopRunnable(this), delay);
        }
    }

    /**
     * Acts only in connect state 259 with the hotspot on. added true shows the device found by
     * label, deduplicated by caption in showTaskItem. added false removes the first view whose tag
     * caption equals the label: the layout child goes inside the loop, the list entry after it, so
     * the list is never changed while iterated. For captions A, B, C and label B, index 1 goes.
     */
    public void updateSelectedItem(String label, boolean added) {
        if (this.flashApp.getConnectState() == 259 && this.shareManager.isHotspotEnabled()) {
            if (!added) {
                Iterator iterator = this.selectedViews.iterator();
                int index = 0;
                while (true) {
                    if (!iterator.hasNext()) {
                        index = -1;
                        break;
                    }
                    View view = (View) iterator.next();
                    JunkItem item = (JunkItem) view.getTag();
                    if (item != null && item.getCaption().equals(label)) {
                        this.selectedLayout.removeView(view);
                        break;
                    }
                    ++index;
                }

                if (index != -1) {
                    this.selectedViews.remove(index);
                }
                return;
            }
            this.showTaskItem(this.shareManager.findDevice(label), null);
        }
    }

    /**
     * The location is recorded before the other checks, so a device already known or seen outside
     * connect state 0 is never alerted for that location later. The dialog offers
     * DeviceSelectListener on OK.
     */
    public void alertNewDevice(JunkItem device) {
        if (!this.alertedHosts.containsKey(device.getLocation()) && !this.flashApp.isConnectScreenOpen()) {
            this.alertedHosts.put(device.getLocation(), "alerted");
            if (!this.shareManager.containsDevice(device) && this.flashApp.getConnectState() == 0) {
                DialogBuilder builder = new DialogBuilder(this);
                String msg = String.format(this.getText(R.string.new_device_found_msg)
                        .toString(), device.getName());
                builder.withTitle(R.string.new_device_found_title);
                builder.withMessage(msg);
                builder.setNegativeButton(R.string.cancel, new NoopDialogListener(this));
                builder.setPositiveButton(R.string.ok, new DeviceSelectListener(this, device));
                builder.setOnDismissListener(new NoopDismissListener(this));
                builder.showDialog(R.style.dialogStyle, R.layout.dialog_close_window);
            }
        }
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isSharePlay() {
        return isSharePlay;
    }

    /**
     * P2P stops whenever the activity finishes itself, including when checkEnvironment finishes it
     * during onCreate.
     */
    @Override
    public void finish() {
        super.finish();
        this.flashApp.stopP2p();
    }

    public WifiListAdapter getFileAdapter() {
        return fileAdapter;
    }

    public boolean isBusy() {
        return busy;
    }

    /**
     * Resets the shake count, turns on P2P auto-accept, makes the shake thread when none exists
     * and starts it; start failures are swallowed.
     */
    public void startShake() {
        shakeCount = 0;
        this.flashApp.getWifiP2pAdmin().setAutoAccept(true);

        if (shakeThread == null) {
            try {
                this.shakeThread = new Thread(new ShakeRunnable(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            this.shakeThread.start();
        } catch (Exception ignored) {
        }
    }

    public void stopShake() {
        // If no shake thread exists, the interrupt throws. The exception is logged and
        // setAutoAccept(false) is skipped.
        try {
            this.shakeThread.interrupt();
            this.shakeThread = null;
            this.flashApp.getWifiP2pAdmin().setAutoAccept(false);
        }
        catch (Exception e) {
            FmLog.printError("stop shake thread");
        }
    }

    /**
     * Asks the P2P admin for peers; any exception is ignored.
     */
    public void refreshDevices() {
        try {
            this.flashApp.getWifiP2pAdmin().requestPeers();
        }
        catch (Exception ignored) {
        }
    }

    /**
     * Opens only when no dialog is showing and no settings result is awaited. On a connected LAN
     * the message names the current SSID and retry just closes it; otherwise a manual-connect tip
     * with a stop-search button is shown. ResetFlagDismissListener gets the dismiss.
     */
    public void showDisconnectDialog() {
        if (!this.dialogShowing && !this.waitingResult) {
            this.dialogShowing = true;
            DialogBuilder builder = new DialogBuilder(this);
            builder.withTitle(this.getText(R.string.dailog_title));
            if (AirplaneModeUtil.isLanConnected(this.getApplicationContext())) {
                String cardPath = AirplaneModeUtil.getWifiSsid();
                String prompt = String.format(this.getText(R.string.promopt_boot_wifi_card).toString(), cardPath);
                builder.withMessage(prompt + "\n" + this.getText(R.string.let_user_select));
                builder.setNegativeButton(R.string.retry, null);
            } else {
                builder.withMessage(R.string.manual_connect_tip);
                builder.setNegativeButton(R.string.dialog_btn_labe_stop_search, new StopSearchDialogListener(this));
            }
            builder.setPositiveButton(R.string.setAp, new WifiSettingsListener(this));
            builder.setOnDismissListener(new ResetFlagDismissListener(this));
            builder.showDialog(R.style.dialogStyle, R.layout.dialog_close_window);
        }
    }

    /**
     * Each cast matches the class initPager created; after reloading all pages the ready-send list
     * is cleared.
     */
    public void refreshAllPages() {
        ((ImagePage) this.imagePage).reloadData();
        ((AppListFragment) this.apkPage).refreshList();
        ((AudioPage) this.audioPage).refreshSelection();
        ((VideoPage) this.videoPage).reload();
        ((OtherPage) this.otherPage).reloadFiles();
        this.flashApp.clearReadySendList();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for request code 9999 restarts the LAN scan service and clears waitingResult,
        // whatever the result code.
        if (requestCode == 9999) {
            LanJoinScanService.init(this);
            this.waitingResult = false;
        }

        // FragmentActivity forwards results to its fragments in this call.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // With a panel open, back closes it; both toggles are called, and each does nothing for a
        // panel that is not shown.
        if (!sharePanelShown && !receivePanelShown) {
            handleBack();
        } else {
            toggleSharePanel(false);
            toggleReceivePanel(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (backButton == v) {
            this.handleBack();
            return;
        }

        if (expandButton == v) {
            this.toggleSharePanel(!sharePanelShown);
            return;
        }

        if (connectButton == v) {
            this.onConnectClick();
            return;
        }

        if (menuImage == v) {
            this.toggleReceivePanel(!receivePanelShown);
            return;
        }

        if (transButton == v) {
            openTransActivity();
            return;
        }

        // Guide close buttons exist in the hint, the main guide and the bubble, all with this id,
        // so they are matched by id.
        if (v.getId() == R.id.guide_close_btn) {
            completeGuide();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main_tab);
        this.flashApp = (FlashMemoryApp) this.getApplication();

        // Restores the saved entertype; 256 is the default and is not written back, so only a
        // saved value such as 512 changes the file limit.
        int enterType;
        if (savedInstanceState != null) {
            enterType = savedInstanceState.getInt("entertype", 256);
        } else {
            enterType = 256;
        }

        if (enterType != 256) {
            this.flashApp.setFileLimit(enterType);
        }

        // Must be read before resetShareState, which runs only when this is false.
        this.isSharePlay = flashApp.getConnectState() == 257;
        this.flashApp.setTabActivity(this);
        this.shareManager = this.flashApp.getP2pManager();
        this.shareManager.createWifiLock();
        this.shareManager.enableWifi();
        this.flashApp.initStore();
        if (!this.isSharePlay) {
            this.resetShareState();
        }

        // initViews comes before initPager, whose TabIndicator uses views from initViews, and
        // registerActions comes after shareManager is set for TransferActionReceiver.
        initViews();
        initPager();
        registerActions();

        if (this.getIntent() != null && "android.nfc.action.NDEF_DISCOVERED".equals(this.getIntent()
                .getAction())) {
            this.handleNfcIntent(this.getIntent());
            // Clearing the intent stops a second pass; it also makes getIntent null for the
            // nfc_enter check below.
            this.setIntent(null);
        }

        this.flashApp.setDataService(null);

        // File limit 260 shows an invite after the NFC push, 261 starts the LAN scan service, and
        // 512 starts P2P callbacks and the LAN scan only once the transfer guide is done and no
        // share-play entry is open.
        if (260 == this.flashApp.getFileLimit()) {
            if (this.getIntent() != null
                    && this.getIntent().getStringExtra("nfc_enter") != null
                    && this.flashApp.isNfcReady()) {
                this.flashApp.getNfcManager().runAfterPush(this, new InviteDialogRunnable(this));
            }
        }
        else if (261 == this.flashApp.getFileLimit()) {
            LanJoinScanService.init(this);
        }
        else if (512 == this.flashApp.getFileLimit()) {
            Log.i("====", "SUPER MODE");
            if (this.flashApp.getBoolPref("guide_trans", false)) {
                if (this.flashApp.isP2pOn() && !this.isSharePlay) {
                    this.setupCallbacks();
                }

                if (this.flashApp.isWlanOn() && !this.isSharePlay) {
                    LanJoinScanService.init(this);
                }
            }
        }

        if (this.flashApp.getBoolPref("guide_trans", false)) {
            this.flashApp.startServer();
        }

        // The main guide shows until it has been seen once; then, until the guide is completed,
        // the guide hint shows. Otherwise the tab listener gets the current time.
        if (!this.flashApp.getBoolPref("guide_main_tab", false)) {
            this.showMainGuide();
            this.flashApp.setBoolPref("guide_main_tab", true);
        }
        else if (!this.flashApp.getBoolPref("guide_trans", false)) {
            this.showGuideHint();
        }
        else {
            this.pageChangeListener.setLastPosition(Long.valueOf(System.currentTimeMillis()));
        }

        // The flag is saved first, so the ACTIVITED event goes to MobclickAgent and TCAgent once.
        if (!FlashMemoryApp.getInstance().isAutoUpdate()) {
            FlashMemoryApp.getInstance().setSavedAutoUpdate(true);
            MobclickAgent.onEvent(this, "ACTIVITED");
            TCAgent.onEvent(this, "ACTIVITED");
            FmLog.info("MobclickAgent.onEvent: ACTIVITED");
        }

    }

    @Override
    protected void onDestroy() {
        // Tears down in turn: peers, shake thread, server, search thread, transfers and notices,
        // the store unless busy, then receivers and sensor listener, sound pool, cache, LAN scan
        // and NFC context.
        super.onDestroy();
        this.refreshDevices();
        this.stopShake();
        this.flashApp.stopServer();
        this.stopSearchThread();
        this.flashApp.stopTransfers();
        this.flashApp.cancelAllNotices();
        if (!this.isBusy()) {
            this.flashApp.releaseStore();
        }

        if (this.noticeReceiver != null) {
            this.unregisterReceiver(this.noticeReceiver);
        }

        if (this.sensorManager != null) {
            this.sensorManager.unregisterListener(this);
        }
        this.soundPool.release();

        this.flashApp.clearCache();
        // checkEnvironment may finish before these receivers are made, so the null checks keep
        // unregisterReceiver from getting one never registered.
        if (this.airplaneReceiver != null) {
            this.unregisterReceiver(this.airplaneReceiver);
        }

        if (this.mediaReceiver != null) {
            this.unregisterReceiver(this.mediaReceiver);
        }

        LanJoinScanService.shutdown();
        if (this.flashApp.isNfcReady()) {
            this.flashApp.getNfcManager().clearContext();
        }

        // Cleared last, after every teardown step that goes through the application.
        this.flashApp.setTabActivity(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops shake detection when the activity leaves the foreground.
        this.setActive(false);
        if (this.sensorManager != null) {
            this.sensorManager.unregisterListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.setActive(true);
        // onPause unregisters the accelerometer, so shake detection runs only while in the
        // foreground.
        this.sensorManager.registerListener(this, this.sensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        // The delay is 6000 ms in file-limit 512 mode and 2000 ms in every other mode.
        if (this.flashApp.getFileLimit() == 512) {
            this.scheduleGuideHint(6000L);
        } else {
            this.scheduleGuideHint(2000L);
        }
        this.refreshEmptyState();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Read back as entertype in onCreate after a re-creation.
        outState.putInt("entertype", this.flashApp.getFileLimit());
        super.onSaveInstanceState(outState);
    }

    // A strong enough shake, at most once every five seconds, acts like the connect button.
    @Override
    public void onSensorChanged(SensorEvent event) {
        int sensorType = event.sensor.getType();
        // Scale is (sense / 100) raised to 1.5: sense 100 gives 1.0, sense 400 gives 8, so a raw 2
        // counts as 16.
        float shakeSense = (float) Math.pow(this.flashApp.getShakeSense() /
                100f, 1.5);
        float[] values = event.values;
        // The event's own array is scaled in place before the test.
        values[0] = values[0] * shakeSense;
        values[1] = values[1] * shakeSense;
        values[2] = shakeSense * values[2];
        // Needs an accelerometer event, more than 5 s since the app's last check, one axis over
        // SHAKE_LIMIT and |x| times |y| over 60. At scale 1, x 16 and y 4 give 64 and pass; y 3
        // gives 48 and fails.
        if (sensorType == Sensor.TYPE_ACCELEROMETER && System.currentTimeMillis() / 1000L - this
                .flashApp.getLastCheckSec() > 5L && (Math
                .abs(values[0]) > SHAKE_LIMIT || Math
                .abs(values[1]) > SHAKE_LIMIT || Math
                .abs(values[2]) > SHAKE_LIMIT) && Math
                .abs(values[0]) * Math.abs(values[1]) > 60.0F) {
            // Stamped before onConnectClick, so a burst of events starts one connect per 5 s
            // window.
            this.flashApp.updateLastCheck();
            this.onConnectClick();
            if (this.flashApp.isRingOn()) {
                this.soundPool.play(1, 1f, 1f, 0, 0, 1f);
            }
        }

    }

    @Override
    public void onWindowFocusChanged(boolean focus) {
        super.onWindowFocusChanged(focus);
        if (focus) {
            // Refreshed on focus gain so the button matches connections made in other screens.
            this.refreshButtonText();
        }
    }

    /**
     * The label depends only on whether any device is connected; a null list counts as none.
     */
    public void refreshButtonText() {
        if (this.shareManager.connectedDevices() != null && this.shareManager.connectedDevices().size() != 0) {
            connectButton.setText(R.string.select_file_button);
        } else {
            connectButton.setText(R.string.wifi_connect_button);
        }
        if (this.fileAdapter != null) {
            this.fileAdapter.reload();
        }
    }

    public void refreshDeviceList() {
        // The expand button appears the first time the ready-send list is non-empty, and then the
        // guide hint gives way to the bubble.
        if (this.expandButton.getVisibility() == View.GONE &&
                this.flashApp.getReadySendList() != null &&
                this.flashApp.getReadySendList().size() > 0) {
            this.expandButton.setVisibility(View.VISIBLE);
            this.dismissGuideHint();
        }
        if (deviceAdapter != null) {
            deviceAdapter.reload();
        }
    }

    public void startScanAnim() {
        // Restarts only when no animation exists or it is stopped; the drawable cast needs
        // scan_anim to be an animation-list.
        if (scanAnimation == null || !this.scanAnimation.isRunning()) {
            this.transButton.setVisibility(View.VISIBLE);
            this.transButton.setImageResource(R.drawable.scan_anim);
            this.transButton.setBackgroundResource(R.drawable.scan_btn_background);
            this.scanAnimation = (AnimationDrawable) this.transButton.getDrawable();
            this.scanAnimation.start();
        }

    }

    /**
     * Keeps the drawable reference; once stopped, isRunning is false, so startScanAnim sets it up
     * again.
     */
    public void stopScanAnim() {
        if (scanAnimation != null) this.scanAnimation.stop();
        this.transButton.setBackgroundResource(R.drawable.button1_background);
        this.transButton.setImageDrawable(null);
    }

    /**
     * Closes at most one panel, the share panel first, and returns whether a close was started.
     */
    public boolean closePanels() {
        boolean closed = true;
        if (this.sharePanelShown) {
            this.toggleSharePanel(false);
        }
        else if (this.receivePanelShown) {
            this.toggleReceivePanel(false);
        }
        else {
            closed = false;
        }
        return closed;

    }

    public void scheduleDelayedShake() {
        // Posts PostCleanRunnable 1 s later only when files are ready to send.
        if (this.flashApp.getReadySendCount() > 0) {
            this.connectButton.postDelayed(new PostCleanRunnable(this), 1000L);
        }
    }

    /**
     * Chooses by guide, devices and state. With the guide unfinished and nothing ready, it prompts
     * a scan. With devices connected it prompts when nothing is ready, else moves ready files to
     * the task list and sends them. With no device, states other than 0 and 259 show the
     * pending-send panel, state 0 opens NewConnectionActivity with entry type 256, and state 259
     * opens it plainly.
     */
    public void onConnectClick() {
        if ((!this.flashApp.getBoolPref("guide_trans", false)) && (this.flashApp.getReadySendCount() == 0)) {
            this.promptScanStart();
        }
        else if (this.hasConnectedDevices()) {
            if (this.flashApp.getReadySendCount() == 0) {
                this.promptScanStart();
            }
            else {
                this.flashApp.moveReadyToTask();
                this.refreshDeviceList();
                // This activity's own receiver also listens for this action, registered in
                // registerActions.
                this.sendBroadcast(new Intent().setAction("com.android.flashmemory.ACTION_CLEAN_SELECT_SHAREDATA"));
                // Runs after moveReadyToTask, so getTaskList holds the files just moved.
                this.sendSelectedFiles();
                this.flashApp.notifyTransferState(false, this.flashApp.getPendingAppList());
            }
        }
        else {
            if (this.flashApp.getConnectState() != 0 && this.flashApp.getConnectState() != 259) {
                this.showPendingSendDialog();
            }
            else if (this.flashApp.getConnectState() == 0) {
                Intent intent = new Intent(this, NewConnectionActivity.class);
                intent.putExtra("com.android.flashmemory.KEY_ENTER_CONNECTION_TYPE", 256);
                this.startActivity(intent);
            }
            else if (258 == this.flashApp.getConnectState()) {
                this.startActivity(new Intent(this, NewConnectionActivity.class));
            }
            else if (256 == this.flashApp.getConnectState()) {
                if (this.flashApp.getReadySendCount() > 0) {
                    this.startActivity(new Intent(this, TransActivity.class));
                }
                else {
                    this.startActivity(new Intent(this, NewConnectionActivity.class));
                }
            }
            else if (259 == this.flashApp.getConnectState()) {
                this.startActivity(new Intent(this, NewConnectionActivity.class));
            }

            // Checked apart from the chain above: in state 260 the pending-send panel opens first
            // and then NewConnectionActivity.
            if (260 == this.flashApp.getConnectState()) {
                this.startActivity(new Intent(this, NewConnectionActivity.class));
            }
        }
    }

    public void showPendingSendDialog() {
        // Needs a current device; any error while formatting or showing the panel is swallowed.
        if (this.shareManager.getDevice() != null) {
            try {
                String title = this.shareManager.getDevice().getName();
                this.showSharePanel(true, String.format(this.getText(R.string.share_send_info).toString(), title));
            }
            catch (Exception ignored) {
            }
        }
    }

    public boolean hasConnectedDevices() {
        // Checks ready devices on the share manager. Null and empty both count as none.
        List readyDevices = this.shareManager.connectedDevices();
        return readyDevices == null || readyDevices.size() <= 0 ? false : true;
    }

    public boolean isActive() {
        return this.active;
    }

    /**
     * Broadcasts the clean-selection action, refreshes the device list and hides the share panel
     * if it is shown.
     */
    public void resetSelection() {
        this.sendBroadcast(new Intent().setAction("com.android.flashmemory.ACTION_CLEAN_SELECT_SHAREDATA"));
        this.refreshDeviceList();
        this.toggleSharePanel(false);
    }
}
