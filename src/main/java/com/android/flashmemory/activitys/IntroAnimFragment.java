/*
 * Intro page of SlideHomeActivity that loops an animation on the start button, starts
 * MainTabActivity on a tap or a hard shake, and opens the invite screen from its invite button.
 * onCreateView builds the views, the sound pool and the looping AnimatorSet; onResume registers
 * the accelerometer and starts the animation, onPause and onDestroyView unregister it and stop the
 * animation, and onDestroyView also releases the sound pool. Shakes are spaced out through the
 * app's last-check time, which each accepted shake renews.
 */
package com.android.flashmemory.activitys;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.BroadcastReceiver;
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
import android.widget.TextView;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.R;

public class IntroAnimFragment extends Fragment implements SensorEventListener, View.OnClickListener{
	/**
	 * Package-visible so AnimatorLoopListener can restart it; null until onCreateView has run.
	 */
	AnimatorSet animator;
	
	private boolean animationStarted = false;
	private boolean animationPaused = false;
	
	public FlashMemoryApp app;
	public SoundPool soundPool;
	private BroadcastReceiver receiver = null;
	
	private View rootView;
	private TextView hintText;
	private View hintView;
	private View startButton;
	private ImageView startImage;
	private Button inviteButton;
	private SlideHomeActivity homeActivity;
	private SensorManager sensorManager;

	@Override
    public View onCreateView(LayoutInflater  inflater, ViewGroup container, Bundle savedInstanceState) {
		 rootView = inflater.inflate(R.layout.fragment_intro_anim, container, false);
		 initViews();
		 return rootView;
    }
	
	private void initViews(){
		hintText = (TextView)rootView.findViewById(R.id.hintText);
		hintView = rootView.findViewById(R.id.hintView);
		startButton = rootView.findViewById(R.id.startButton);
		startButton.setOnClickListener(this);
		startImage = (ImageView)rootView.findViewById(R.id.startImage);
		startImage.setClickable(true);
		startImage.setOnClickListener(this);
		inviteButton = (Button)rootView.findViewById(R.id.inviteButton);
		inviteButton.setOnClickListener(this);
        sensorManager = (SensorManager)getActivity().getSystemService(Context.SENSOR_SERVICE);
        
        // One stream at most, so only one shake sound plays at a time.
        soundPool = new SoundPool(1, AudioManager.STREAM_ALARM,5);
        soundPool.load(getActivity(), R.raw.shake, 1);
		ImageView startButtonImage = (ImageView)rootView.findViewById(R.id.startButton);
		Animator anim = AnimatorInflater.loadAnimator(getActivity(), R.anim.redintro_anim);
		// The loaded animation drives the start button view.
		anim.setTarget(startButtonImage);
        
		ImageView guideCircleSmall = (ImageView)rootView.findViewById(R.id.guideCircleSmall);

        AnimatorSet set = new AnimatorSet();
        set.play(anim);
        // The listener restarts the set whenever it ends, which makes it loop.
        set.addListener(new AnimatorLoopListener(this));
        animator = set;
	}
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		app = FlashMemoryApp.getInstance();
		// The cast requires the host activity to be a SlideHomeActivity; the shake path calls
		// removeSlideGuide on it.
		homeActivity = (SlideHomeActivity)getActivity();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume(){
		super.onResume();
	    // Registered on every resume and matched by the unregister in onPause.
	    sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
	    try{
	    	animator.start();
	    } catch(Exception e){
	    	
	    }
	}
    
	@Override
    public void onPause(){
    	super.onPause();
    	if(sensorManager != null){
    		sensorManager.unregisterListener(this);
    	}
    	
    	try{
    		animator.end();
    		animator.cancel();
    	} catch(Exception e){
    		
    	}
    }
    
    @Override
    public void onDestroyView(){
     	super.onDestroyView();
     	if(sensorManager != null){
     		sensorManager.unregisterListener(this);
    	}
     	soundPool.release();
     	
     	try{
     		animator.end();
     		animator.cancel();
    	} catch(Exception e){
    		
    	}
     }

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	
	@Override
	public void onClick(View v) {
        if(startButton == v || startImage == v){
			Intent connectIntent = new Intent(getActivity(), MainTabActivity.class);
    		// Sets the same values as the shake path except shake connect, which is false for a
    		// tap.
    		app.setFileLimit(512);
    		app.setConnectState(0);
    		app.setShakeConnect(false);
			startActivity(connectIntent);
        }
        else if(inviteButton == v){
        	startActivity(new Intent(getActivity(), InviteNewActivity.class));
        }
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		float x, y, z;
		
		int sensorType = event.sensor.getType();
		// Sense 200 gives 2^1.5, about 2.83, and 50 gives about 0.354; the event values are scaled
		// in place before any test below.
		float shakeScale = (float) Math.pow(app.getShakeSense()/100f, 1.5f);
		event.values[0] *= shakeScale;
		event.values[1] *= shakeScale;
		event.values[2] *= shakeScale;
		
		// Compares whole seconds: with a last check at 100, a shake at 105 is ignored and one at
		// 106 passes.
		if(sensorType == Sensor.TYPE_ACCELEROMETER && System.currentTimeMillis()/1000 - app.getLastCheckSec() > 5 ){
			x = event.values[0];
			y = event.values[1];
			z = event.values[2];
			// The product test needs both x and y to be large: |x| 10 and |y| 5 give 50 and fail,
			// 12 and 6 give 72 and pass.
			if((Math.abs(x) > MainTabActivity.SHAKE_LIMIT ||Math.abs(y) > MainTabActivity.SHAKE_LIMIT ||Math.abs(z) > MainTabActivity.SHAKE_LIMIT)&&Math.abs(x)*Math.abs(y) > 60){
				// Renewed before launching, so further events in the next five seconds are
				// ignored.
				app.updateLastCheck();
				Intent connectIntent = new Intent(getActivity(), MainTabActivity.class);
				app.setFileLimit(512);
				app.setConnectState(0);
				app.setShakeConnect(true);
				startActivity(connectIntent);
				homeActivity.removeSlideGuide();
				if(app.isRingOn()){
					// Plays the shake sample once at full left and right volume, priority 0, no
					// loop, normal rate.
					soundPool.play(1, 1, 1, 0, 0, 1);
				}
			}
		}
	}
}
