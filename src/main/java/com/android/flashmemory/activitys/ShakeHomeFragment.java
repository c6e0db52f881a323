/*
 * Home page of SlideHomeActivity with buttons for the main tab, a new connection and invites, plus
 * the avatar, which opens the user info screen and is redrawn when that screen returns with
 * request code 1. A hard shake does what the connect button does, but only after the "guide_trans"
 * preference is true and more than five whole seconds after the app's last shake check. The sound
 * pool is built together with the view and released in onDestroyView.
 */
package com.android.flashmemory.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.R;
import com.android.flashmemory.util.BitmapCutout;

public class ShakeHomeFragment extends Fragment implements SensorEventListener, View.OnClickListener{
	
	public FlashMemoryApp app;
	public SoundPool soundPool;
	
	private View rootView;
	private ImageView userIcon;
	private View mainTabButton;
	private View connectButton;
	private Button inviteButton;
	private SlideHomeActivity homeActivity;
	private SensorManager sensorManager;

	@Override
    public View onCreateView(LayoutInflater  inflater, ViewGroup container, Bundle savedInstanceState) {
		 rootView = inflater.inflate(R.layout.fragment_shake, container, false);
		 initViews();
		 return rootView;
    }
	
	private void initViews(){
		mainTabButton = rootView.findViewById(R.id.mainTabButton);
		mainTabButton.setOnClickListener(this);
		connectButton = rootView.findViewById(R.id.connectButton);
		connectButton.setOnClickListener(this);
		inviteButton = (Button)rootView.findViewById(R.id.inviteButton);
		inviteButton.setOnClickListener(this);
		userIcon = (ImageView)rootView.findViewById(R.id.homeLogo);
		userIcon.setOnClickListener(this);
		// Draws the avatar as soon as the view exists.
		refreshUserIcon();
        sensorManager = (SensorManager)getActivity().getSystemService(Context.SENSOR_SERVICE);
        
        // One stream at most, so only one shake sound plays at a time.
        soundPool=new SoundPool(1, AudioManager.STREAM_ALARM,5);
        soundPool.load(getActivity(), R.raw.shake, 1);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1 is the request code used when opening UserInfoNewActivity in onClick.
		if(requestCode == 1){
			refreshUserIcon();
		}
	}
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		app = FlashMemoryApp.getInstance();
		homeActivity = (SlideHomeActivity)getActivity();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume(){
		super.onResume();
	    // Registered here and removed in both onPause() and onDestroyView(), so no events arrive while the page is
	    // not active.
	    sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
	}
    
	@Override
    public void onPause(){
    	super.onPause();
    	if(sensorManager != null){
    		sensorManager.unregisterListener(this);
    	}
    }
    
    @Override
    public void onDestroyView(){
     	super.onDestroyView();
     	if(sensorManager != null){
     		sensorManager.unregisterListener(this);
    	}
     	// A new pool is built by initViews the next time the view is created.
     	soundPool.release();
     }

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	
	@Override
	public void onClick(View v) {
        if(mainTabButton == v){
        	startActivity(new Intent(getActivity(), MainTabActivity.class));
    		// The main tab path uses file limit 513 and connect state 0.
    		app.setFileLimit(513);
    		app.setConnectState(0);
        }
		else if(connectButton == v){
			Intent connectIntent = new Intent(getActivity(), NewConnectionActivity.class);
			// The connect button and an accepted shake set the same values, launch
			// NewConnectionActivity and then start scanning.
			app.setFileLimit(256);
			app.setConnectState(256);
			startActivity(connectIntent);
			app.getP2pManager().startScanning();
		}
        else if(inviteButton == v){
        	startActivity(new Intent(getActivity(), InviteNewActivity.class));
        }
		else if(userIcon == v){
			startActivityForResult(new Intent(getActivity(), UserInfoNewActivity.class), 1);
		}
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		float x, y, z;
		
		int senType = event.sensor.getType();
		// The sensitivity setting scales all axes in place by (sense/100)^1.5. For example,
		// 100 gives 1, 400 gives 8 and 25 gives 0.125.
		float scale = (float) Math.pow(app.getShakeSense()/100f, 1.5f);
		event.values[0] *= scale;
		event.values[1] *= scale;
		event.values[2] *= scale;
		
		// The default is false, so no shake acts until the preference has been stored as true.
		if(app.getBoolPref("guide_trans", false)){
				// Compares whole seconds: with a last check at 100, a shake at 105 is ignored and
				// one at 106 passes.
				if(senType == Sensor.TYPE_ACCELEROMETER && System.currentTimeMillis()/1000 - app.getLastCheckSec() > 5 ){
					x = event.values[0];
					y = event.values[1];
					z = event.values[2];
					// |x| 16 and |y| 4 pass (16 > 15, product 64); 20 and 2 fail on the product 40
					// even though x is past 15; 8 and 8 fail, with product 64 but no axis past 15.
					if((Math.abs(x) > 15 ||Math.abs(y) > 15 ||Math.abs(z) > 15)&&Math.abs(x)*Math.abs(y) > 60){
						// Renewed before launching, so further events in the next five seconds are
						// ignored.
						app.updateLastCheck();
						Intent connectIntent = new Intent(getActivity(), NewConnectionActivity.class);
						app.setFileLimit(256);
						app.setConnectState(256);
						startActivity(connectIntent);
						app.getP2pManager().startScanning();
						if(app.isRingOn()){
							soundPool.play(1, 1, 1, 0, 0, 1);
						}
					}
				}
		}
	}
	
	public void refreshUserIcon(){
		// Passes the default head drawable and the avatar from
		// UserInfoNewActivity.getCurrentAvatar() to BitmapCutout for userIcon.
		BitmapCutout.applyCutout(userIcon, R.drawable.head_default, UserInfoNewActivity.getCurrentAvatar());
	}
}
