/*
 * Drives the home panel inside SlideHomeActivity's side menu. onAttach caches the app and the host
 * activity, and onCreateView inflates the layout. initViews then binds click targets and registers
 * one broadcast receiver on the application, which onDestroyView unregisters. Clicks are routed by
 * comparing the clicked view with stored fields. The shake mode lives in FlashMemoryApp and is
 * mirrored by swapping bar images between the on and off rows.
 */
package com.android.flashmemory.activitys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.flashmemory.DensityHelper;
import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.R;
import com.android.flashmemory.util.BitmapCutout;
import com.android.flashmemory.util.FmLog;
import com.analytics.agent.AnalyticsAgent;
import com.tendcloud.tenddata.TCAgent;

public class HomeFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private View rootView;
    
    private View userInfoView;

    private ImageView avatarView;

    private View inviteView;

    private TextView versionText;

    private TextView nameText;
    
    private Switch beamSwitch;
    
    /**
     * Null means not registered, which lets initViews skip a second registration and onDestroyView
     * skip unregistering.
     */
    private BroadcastReceiver updateReceiver = null;
    
    /**
     * Cast from getActivity() in onAttach. It is used to switch fragments, hide the guide image
     * and reach the sliding menu.
     */
    private SlideHomeActivity slideActivity;
    
    private View shareView;
    
    private View feedbackView;
    
    private View shakeView;
    
    private View hotAppView;
    
    private View settingsRow;
    
    private View onView;
    
    private View offView;
    
    private ImageView onImage;
    
    private ImageView offImage;
    
    public FlashMemoryApp app;
    
    /**
     * Set when the share-wait toast is shown and cleared by ResetShareFlagRunnable 3000 ms later,
     * so repeated taps show at most one toast per window.
     */
    boolean shareCooldown = false;
    
    /**
     * Needs rootView and app to be set first, which onCreateView does before calling it.
     */
    private void initViews() {
         
        shareView = rootView.findViewById(R.id.share_container);
        shareView.setOnClickListener(this);
        
        feedbackView = rootView.findViewById(R.id.feedback_container);
        feedbackView.setOnClickListener(this);
        
        shakeView = rootView.findViewById(R.id.guide_container);
        shakeView.setOnClickListener(this);
        
        hotAppView = rootView.findViewById(R.id.hotapp_container);
        hotAppView.setOnClickListener(this);
        
        userInfoView = rootView.findViewById(R.id.info_item_container);
        userInfoView.setOnClickListener(this);

        avatarView = (ImageView) rootView.findViewById(R.id.id_avatar);
        
        versionText = (TextView) rootView.findViewById(R.id.id_version);
        
        nameText = (TextView) rootView.findViewById(R.id.id_user_name);
        
        refreshUserInfo();
        
        inviteView = rootView.findViewById(R.id.id_invite);
        inviteView.setOnClickListener(this);

        settingsRow = rootView.findViewById(R.id.settings_row);
        
        // The invite title stays green until the invite row is clicked, which stores guide_invite
        // as false and turns the title gray.
        if (app.getBoolPref("guide_invite", true)) {
        	TextView titleView = (TextView) rootView.findViewById(R.id.id_invite_title);
        	titleView.setTextColor(getResources().getColor(R.color.green_cool));
        }
        
        // Without P2P support the toggle views are never looked up, so onView, offView, onImage
        // and offImage stay null and the settings row is hidden.
        if (app.isP2pSupported()) {
        	offView = rootView.findViewById(R.id.off_container);
        	offView.setOnClickListener(this);
        	onView = rootView.findViewById(R.id.on_container);
        	onView.setOnClickListener(this);
        	
        	offImage = (ImageView) rootView.findViewById(R.id.off_img);
        	onImage = (ImageView) rootView.findViewById(R.id.on_img);
        	
        	// The active row gets bar_left and the other gets no_bar_left; applyBeamState repeats
        	// this swap after each change.
        	if (app.isModeShake()) {
        		onImage.setImageResource(R.drawable.bar_left);
        		offImage.setImageResource(R.drawable.no_bar_left);
        	} else {
        		onImage.setImageResource(R.drawable.no_bar_left);
        		offImage.setImageResource(R.drawable.bar_left);
        	}
        } else {
        	settingsRow.setVisibility(View.GONE);
        }
        
        if (updateReceiver == null) {
        	updateReceiver = new BroadcastReceiver() {
				
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if("com.android.flashmemory.ACTION_HOTAPP_UPDATE_FINISHED".equals(action)){
						
						refreshHotAppVisibility();
					} else if ("com.android.flashmemory.ACTION_UPDATE_RESULT".equals(action)) {
						app.showUpdateIfNeeded(getActivity());
					}
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.android.flashmemory.ACTION_HOTAPP_UPDATE_FINISHED");
			filter.addAction("com.android.flashmemory.ACTION_UPDATE_RESULT");
			// Registered on the application rather than the activity and removed in onDestroyView.
			// A hot-app finish broadcast refreshes the row, and an update result lets the app
			// decide whether to show an update prompt.
			app.registerReceiver(updateReceiver, filter);
        }
        
    }
    
    /**
     * The badge is looked up on each call and shown only while the app reports a pending hot-app
     * update.
     */
    private void updateHotAppBadge() {
        ImageView hotAppBadge = (ImageView) rootView.findViewById(R.id.hotapp_update_id);
    	if (FlashMemoryApp.getInstance().hasHotAppUpdate()) {
    		hotAppBadge.setVisibility(View.VISIBLE);
    	} else {
    		hotAppBadge.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Hides the whole hot-app row when the feature flag is off, and updates the badge only while
     * the row is visible. Called from onResume and from the finish broadcast.
     */
    final void refreshHotAppVisibility() {
        if (FlashMemoryApp.getInstance().isHotAppsFlag()) {
        	hotAppView.setVisibility(View.VISIBLE);
        	updateHotAppBadge();
        } else {
        	hotAppView.setVisibility(View.GONE);
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        app = FlashMemoryApp.getInstance();
        initViews();
        return rootView;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	super.onActivityResult(requestCode, resultCode, intent);

    	// Request code 1 is the one onClick uses for UserInfoNewActivity, so returning from it
    	// reloads the avatar, name and version.
    	if (requestCode == 1) { // 修改
    		refreshUserInfo();
    	}
    }
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	app = FlashMemoryApp.getInstance();
    	// Throws ClassCastException unless getActivity() returns a SlideHomeActivity.
    	slideActivity = (SlideHomeActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    }
    
    /**
     * Needs onImage and offImage, which initViews binds only when isP2pSupported() is true.
     */
    public void applyBeamState(boolean shakeMode) {
    	// The host switches fragments first, then the mode is stored and the images are swapped to
    	// match.
    	slideActivity.selectFragment(shakeMode);
    	app.setModeShake(shakeMode);
    	if (shakeMode) {
    		onImage.setImageResource(R.drawable.bar_left);
    		offImage.setImageResource(R.drawable.no_bar_left);
    	} else {
    		onImage.setImageResource(R.drawable.no_bar_left);
    		offImage.setImageResource(R.drawable.bar_left);
    	}
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	
    	refreshHotAppVisibility();
    }
    
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	
    	if (updateReceiver != null) {
			app.unregisterReceiver(updateReceiver);
			updateReceiver = null;
		}
    }
    
    /**
     * Stores the checked state as the shake mode and switches the host's fragment, leaving the row
     * images as they are.
     */
    @Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == beamSwitch) {
    		slideActivity.selectFragment(isChecked);
    		app.setModeShake(isChecked);
    	}
	}
    
    /**
     * Matches by identity against the views bound in initViews. onView and offView are null
     * without P2P support, so those branches match only when it is on.
     */
    @Override
    public void onClick(View view) {
        if (view == userInfoView) {
            Intent intent = new Intent(getActivity(), UserInfoNewActivity.class);
            startActivityForResult(intent, 1);
        }  else if (view == inviteView) {
        	TextView titleView = (TextView) rootView.findViewById(R.id.id_invite_title);
        	titleView.setTextColor(getResources().getColor(R.color.gray_cool));
        	// Clearing guide_invite and guide_slide makes later views skip both hints.
        	app.setBoolPref("guide_invite", false);
        	app.setBoolPref("guide_slide", false);
        	slideActivity.hideGuideImage();
            Intent intent = new Intent(getActivity(), InviteNewActivity.class);
            startActivity(intent);
        } else if (view == shareView) {
        	// The share row starts nothing itself. It only warns when the app reports sharing
        	// unavailable, and it returns early in every case.
        	if (!FlashMemoryApp.getInstance().isShareAvailable(getActivity())) {
        		if (!shareCooldown) {
        			Toast.makeText(getActivity(), getString(R.string.share_wait), 3000).show();
        			shareCooldown = true;
        			shareView.postDelayed(new ResetShareFlagRunnable(this), 3000);
        		}
        	}
        	return;
        } else if (view == feedbackView) {
            Intent intent = new Intent(getActivity(), FeedbackActivity.class);
            startActivity(intent);
        }  else if (view == shakeView) {
        	// Closes the menu and clears these five flags before showGuideIfNeeded runs.
        	slideActivity.getSlidingMenu().showContent();
    		app.setBoolPref("guide_shake", false);
    		app.setBoolPref("guide_trans", false);
    		app.setBoolPref("guide_main_tab", false);
    		app.setBoolPref("guide_sel_file", false);
    		app.setBoolPref("guide_to_next", false);
    		slideActivity.showGuideIfNeeded();
        } else if (view == hotAppView) {
        	Intent intent = new Intent(getActivity(), HotAppActivity.class);
            startActivity(intent);
            
            // Opening the hot-app screen clears the saved update flag, and the event is sent to
            // both analytics agents under the same name.
            FlashMemoryApp.getInstance().setSavedHotAppUpdate(false);
            
            AnalyticsAgent.onEvent(getActivity(), "ENTRY_HOT_APP_ACTIVITY");
            
            TCAgent.onEvent(getActivity(), "ENTRY_HOT_APP_ACTIVITY");
            FmLog.printError("MobclickAgent.onEvent ENTRY_HOT_APP_ACTIVITY");
        } else if (view == onView) {
        	applyBeamState(true);
        } else if (view == offView) {
        	applyBeamState(false);
        }
    }
    
    /**
     * Reads the avatar from UserInfoNewActivity and the name from the app's user data, and
     * prefixes the version name with V. Called from initViews and after the profile editor
     * returns.
     */
    public void refreshUserInfo() {
        BitmapCutout.applyCutout(avatarView, R.drawable.icon_loading_default, UserInfoNewActivity.getCurrentAvatar());
        nameText.setText(app.getUserData().getName());
        versionText.setText("V" + DensityHelper.getInstance(app).getVersionName());
    }
}
