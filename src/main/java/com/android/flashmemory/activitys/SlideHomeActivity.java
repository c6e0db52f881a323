/*
 * Hosts the main screen: a content pane that swaps between two fragments, a sliding side menu
 * holding a HomeFragment, and a bottom bar with menu and history buttons. onCreate first prepares
 * Wi-Fi through the application's P2P manager, then finishes at once if external storage is not
 * mounted or airplane mode is on. Otherwise it registers airplane-mode and media-mount receivers
 * and builds the layout, fragments, buttons and first-run guide overlays in that order. Guide
 * overlays are added to the FrameLayout parent of the home_root view and removed by click
 * handlers. onResume re-enables Wi-Fi and reports usage statistics, and onDestroy unregisters
 * receivers and stops P2P.
 */
package com.android.flashmemory.activitys;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.R;
import com.android.flashmemory.storage.UserConfigDao;
import com.android.flashmemory.util.AirplaneModeUtil;
import com.android.flashmemory.util.FmLog;
import com.android.flashmemory.util.StorageUtils;
import com.android.flashmemory.wifi.WifiHotspotManager;
import com.umeng.analytics.MobclickAgent;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.tendcloud.tenddata.TCAgent;

public class SlideHomeActivity extends SlidingFragmentActivity implements View.OnClickListener {

	protected SlidingMenu slidingMenu;
	private Button menuButton;
	private Button historyButton;
	private Fragment currentFragment;
	private Fragment primaryFragment;
	private ShakeHomeFragment secondaryFragment;
    private HomeFragment menuFragment;
	FlashMemoryApp flashApp;
    private WifiHotspotManager wifiHelper;
    private ImageView guideImage;
	/**
	 * Only read in onDestroy; while false, destruction also releases the application's store,
	 * resources and notices and resets the application.
	 */
	private boolean finishing = false;
	private boolean unusedFlag = false;
    private BroadcastReceiver airplaneReceiver = null;
    private BroadcastReceiver mediaReceiver = null;

	/**
	 * The null checks let each receiver be registered at most once, so calling this again adds no
	 * second registration.
	 */
	private void registerReceivers() {
		if (airplaneReceiver == null) {
			airplaneReceiver = new SlideHomeAirplaneModeReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
			registerReceiver(airplaneReceiver, filter);
		}
		if (mediaReceiver == null) {
			mediaReceiver = new MediaMountReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
			filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			// Media mount broadcasts carry a file: data URI, so the filter needs this scheme for
			// them to match.
			filter.addDataScheme("file");
			registerReceiver(mediaReceiver, filter);
		}
	}
	/**
	 * Both receivers stay null when onCreate finished early, so nothing is unregistered in that
	 * case.
	 */
	private void unregisterReceivers() {
		if (airplaneReceiver != null) {
			unregisterReceiver(airplaneReceiver);
		}
		if (mediaReceiver != null) {
			unregisterReceiver(mediaReceiver);
		}
	}
	/**
	 * onCreate calls this first, even on the paths that then finish the activity, so onDestroy can
	 * rely on flashApp being set.
	 */
	private void initApp(){
		flashApp = (FlashMemoryApp) getApplication();
        // init Wifi as soon as possible
        wifiHelper = FlashMemoryApp.getInstance().getP2pManager();
        wifiHelper.refreshWifiState();
        wifiHelper.createWifiLock();
        wifiHelper.enableWifi();
        wifiHelper.clearDevices();
	}
	private void initButtons() {
		menuButton = (Button)findViewById(R.id.button_menu);
		menuButton.setOnClickListener(this);
		historyButton = (Button)findViewById(R.id.button_history);
		historyButton.setOnClickListener(this);
        flashApp.setMainActivity(this);
        guideImage = (ImageView)findViewById(R.id.guide_image);
        // The guide image is shown while the guide_slide preference is unset or true;
        // hideGuideImage hides it once that preference is false.
        if(flashApp.getBoolPref("guide_slide", true)) {
            guideImage.setVisibility(View.VISIBLE);
        }
		// This depends on currentFragment, so initFragments must already have run.
		updateButtonBackgrounds();
	}

	private void initFragments() {
		primaryFragment = new IntroAnimFragment();
		secondaryFragment = new ShakeHomeFragment();
		// Shake mode starts on primaryFragment, otherwise on secondaryFragment; both instances are
		// kept so that later switches and checks compare by identity.
		if(flashApp.isModeShake()) {
			currentFragment = primaryFragment;
		}else {
			currentFragment = secondaryFragment;
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, currentFragment).commit();
		// The menu pane is installed through the sliding-menu base class and filled with a
		// HomeFragment in its own transaction.
		setBehindContentView(R.layout.menu_frame2);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		menuFragment = new HomeFragment();
		transaction.replace(R.id.menu_frame2, menuFragment);
		transaction.commit();
		slidingMenu = getSlidingMenu();
		slidingMenu.setMode(0);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.setTouchModeAbove(1);
		slidingMenu.setShadowDrawable(R.drawable.shadow);
        slidingMenu.setShadowWidth(10);
        slidingMenu.setFadeEnabled(true);
        slidingMenu.setBehindScrollScale(0.333f);
	}

	private void updateButtonBackgrounds() {
		// Picks the button backgrounds, mode icon and bottom-bar color according to which of the
		// two fragments is shown.
		if(currentFragment == primaryFragment) {
			menuButton.setBackgroundResource(R.drawable.gray_btn_background);
			historyButton.setBackgroundResource(R.drawable.bottom_left_btn_background);
			((ImageView)findViewById(R.id.mode_icon)).setImageResource(R.drawable.slide_icon);
			findViewById(R.id.bottom_bar).setBackgroundColor(getResources().getColor(R.color.yellow_btn_background_normal));
		}else {
			menuButton.setBackgroundResource(R.drawable.btn_background_right);
			historyButton.setBackgroundResource(R.drawable.btn_background_left);
			((ImageView)findViewById(R.id.mode_icon)).setImageResource(R.drawable.shake_icon);
			findViewById(R.id.bottom_bar).setBackgroundColor(getResources().getColor(R.color.orange_btn_background_normal));
		}
	}

	// reports a usage event depending on how many weeks have passed since the last use
	private void trackUsage() {
		// With weekCount 3 and a stored counter of 5, the few-weeks event goes to both analytics
		// services and the counter is reset to 0, so a second call in the same state only logs
		// that there is no data.
		int weekCount = FlashMemoryApp.getInstance().getWeeksSinceLastUse();
		// for stats
		int value = UserConfigDao.getInstance(this).readInt(292);
		if (weekCount > 1) {
			if (value > 0) {
                MobclickAgent.onEvent(getApplicationContext(), "USED_FEW_WEEKS_AGO");
                TCAgent.onEvent(getApplicationContext(), "USED_FEW_WEEKS_AGO");
                FmLog.info("MobclickAgent.onEvent: CNZZ_USED_ONE_WEEK_AGO");
			} else {
				FmLog.info("no data weeks ago");
			}
			// The counter is cleared whenever a week or more has passed, whether or not an event
			// was sent.
			UserConfigDao.getInstance(this).saveInt(292, 0);
		} else if (weekCount == 1){
			if (value > 0) {
                MobclickAgent.onEvent(getApplicationContext(), "USED_ONE_WEEK_AGO");
                TCAgent.onEvent(getApplicationContext(), "USED_ONE_WEEK_AGO");
                FmLog.info("MobclickAgent.onEvent: CNZZ_USED_IN_ONE_WEEK");
			} else {
				FmLog.info("no data in a week");
			}
			UserConfigDao.getInstance(this).saveInt(292, 0);

		} else {
			FmLog.info("less than a week");
		}
	}

    /**
     * Holds the inflated slide guide so removeSlideGuide and onClick can detach it; it is null
     * when the guide is not shown.
     */
    View slideGuideView = null;
	private void showSlideGuide() {
        // The overlay is added only when home_root exists and its parent is a FrameLayout, so it
        // is drawn over the home content; otherwise nothing happens.
        View content = getWindow().getDecorView().findViewById(R.id.home_root);
        if(content != null) {
            ViewParent vp = content.getParent();
            if(vp instanceof FrameLayout) {
                FrameLayout parent = (FrameLayout)vp;
                slideGuideView = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.guide_slide, null);
                slideGuideView.findViewById(R.id.guide_slide_mask).
                    setOnClickListener(new FirstShortcutClickListener(this, parent));
                parent.addView(slideGuideView);
                ImageButton closeButton = (ImageButton)slideGuideView.findViewById(R.id.guide_slide_close_button);
                closeButton.setVisibility(View.VISIBLE);
                closeButton.setOnClickListener(this);
            }
        }
	}

    View transGuideView = null;
	private void showTransGuide() {
        View content = getWindow().getDecorView().findViewById(R.id.home_root);
        if(content != null) {
            ViewParent vp = content.getParent();
            if(vp instanceof FrameLayout) {
                FrameLayout parent = (FrameLayout)vp;
                transGuideView = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.guide_trans, null);
                transGuideView.findViewById(R.id.guide_trans_mask).
                    setOnClickListener(new SecondShortcutClickListener(this, parent));
                parent.addView(transGuideView);
                // The trans guide reuses the slide guide's close-button id, so the same branch in
                // onClick closes either overlay.
                ImageButton closeButton = (ImageButton)transGuideView.findViewById(R.id.guide_slide_close_button);
                closeButton.setVisibility(View.VISIBLE);
                closeButton.setOnClickListener(this);
            }
        }
	}

	public void switchFragment(Fragment fragment) {
		// The fragment is replaced only when it differs, avoiding a redundant transaction, while
		// the menu is closed in both cases.
		if (currentFragment != fragment) {
			currentFragment = fragment;
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, currentFragment)
					.commit();
			updateButtonBackgrounds();
		}
		getSlidingMenu().showContent();// 收回menu
	}

	public void selectFragment(boolean mode) {
		try {
			// true selects primaryFragment and false selects secondaryFragment.
			if(mode) {
				switchFragment(primaryFragment);
			}else {
				switchFragment(secondaryFragment);
			}
		} catch (Exception e) {
		}
	}

    public void hideGuideImage() {
        // The image is hidden only after the guide_slide preference has been set to false; with
        // the default of true it stays visible.
        if(!flashApp.getBoolPref("guide_slide", true)) {
            guideImage.setVisibility(View.INVISIBLE);
        }
    }

    public void removeSlideGuide() {
        if(slideGuideView != null) {
            View content = getWindow().getDecorView().findViewById(R.id.home_root);
            if(content != null) {
                ViewParent vp = content.getParent();
                ((FrameLayout)vp).removeView(slideGuideView);
                // Clearing the field turns later calls into no-ops.
                slideGuideView = null;
            }
        }
    }

    public void showGuideIfNeeded() {
        // guide_trans defaults to false, so a guide appears on each launch until a close button
        // sets it to true; the current fragment decides which guide.
        if(!flashApp.getBoolPref("guide_trans", false)) {
            if (currentFragment == primaryFragment) {
                showSlideGuide();
            } else {
                showTransGuide();
            }
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned result refreshes the menu's user info, but the user icon on
		// secondaryFragment is refreshed only while that fragment is shown.
		menuFragment.refreshUserInfo();
		if(currentFragment == secondaryFragment) {
			secondaryFragment.refreshUserIcon();
		}
	}

	@Override
	public void onClick(View view) {
		if(view == menuButton) {
			slidingMenu.showMenu(true);
		}else if(view == historyButton) {
            startActivity(new Intent(this, HistoryNewActivity.class));
		}else if(view.getId() == R.id.guide_slide_close_button) {
			// Setting guide_trans stops showGuideIfNeeded from showing either guide on later
			// launches; both overlays are then detached from their shared parent.
			flashApp.setBoolPref("guide_trans", true);
            View content = getWindow().getDecorView().findViewById(R.id.home_root);
            if(content != null) {
                ViewParent vp = content.getParent();
                if(vp instanceof FrameLayout) {
                    FrameLayout parent = (FrameLayout)vp;
                    parent.removeView(slideGuideView);
                    parent.removeView(transGuideView);
                }
            }
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initApp();
		if (!StorageUtils.isExternalStorageMounted()) {
			FmLog.info("### enter USB mode");
            Toast.makeText(this, R.string.usb_storage_mode, Toast.LENGTH_SHORT).show();
            finish();
		} else if (AirplaneModeUtil.isAirplaneModeOn(this)) {
			FmLog.info("### enter airplne mode");
            Toast.makeText(this, R.string.airplane_mode, Toast.LENGTH_SHORT).show();
            finish();
		}else {
			registerReceivers();
			setContentView(R.layout.activity_slide_main);
			initFragments();
            initButtons();
            showGuideIfNeeded();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceivers();
		HotAppActivity.reset(this);
		flashApp.stopP2p();
		if (!finishing) {
			flashApp.releaseStore();
			flashApp.releaseResources();
			flashApp.cancelAllNotices();
			FlashMemoryApp app = FlashMemoryApp.getInstance();
			if (app != null) {
				app.resetAll();
			}
		}
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key toggles the sliding menu, and the event is still passed on to the
        // base class.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (slidingMenu.isMenuShowing()) {
                slidingMenu.showContent();
            } else {
                slidingMenu.showMenu(true);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
	protected void onPause() {
		super.onPause();
        MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
        // Wi-Fi is re-enabled on every resume, not only at creation.
        wifiHelper.enableWifi();

		FlashMemoryApp.getInstance().checkConnectionToUpdate();

        MobclickAgent.onResume(this);

		// Runs on every resume, so the weeks-since-last-use check happens each time the screen
		// returns to the foreground.
		trackUsage();
	}
}
