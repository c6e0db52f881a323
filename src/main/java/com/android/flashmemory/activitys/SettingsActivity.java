/*
 * Lets the user view and change app settings: three switches and a shake-strength seek bar are
 * loaded from AppSettings in initViews, which onCreate calls after setting the layout, and each
 * later user change is written straight back through the listener callbacks this activity
 * implements.
 */
package com.android.flashmemory.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;

import com.android.flashmemory.R;

public class SettingsActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
	private SeekBar shakeBar;
	private Switch switchP2pSearch;
	private Switch switchRing;
	private Switch switchLanSearch;
    private View warningView;
	
	public void initViews(){
        warningView = findViewById(R.id.warning_text);
        switchP2pSearch = (Switch)findViewById(R.id.switch_entry);
		// When P2P is unsupported, only the warning view is hidden and the switch keeps the
		// checked state from the layout.
		if(!AppSettings.isP2pSupported()){
            warningView.setVisibility(View.GONE);
		}else{
            switchP2pSearch.setChecked(AppSettings.isP2pSearchEnabled());
		}
        switchRing = (Switch)findViewById(R.id.checkbox_after_storage);
        switchRing.setChecked(AppSettings.isRingEnabled());

        switchLanSearch = (Switch)findViewById(R.id.checkbox_something);
        switchLanSearch.setChecked(AppSettings.isLanSearchEnabled());
		
		// Listeners are attached after the setChecked calls above, so loading the stored values
		// does not write them back.
		switchP2pSearch.setOnCheckedChangeListener(this);
        switchRing.setOnCheckedChangeListener(this);
        switchLanSearch.setOnCheckedChangeListener(this);
		shakeBar = (SeekBar)findViewById(R.id.shake_strength_seekBar);
		shakeBar.setOnSeekBarChangeListener(this);		
		// map the stored sensitivity back to the bar's range
		int shakeSense = AppSettings.getShakeSensitivity();
		// This reverses the mapping in onProgressChanged: stored 120 gives progress 60, stored 80
		// gives 30, and stored 100 gives 50.
		if(shakeSense > 100){
			shakeSense /= 2;
		}else{
			shakeSense -= 50;
		}
		// The listener is already set, but this programmatic change arrives with fromUser false,
		// so nothing is saved again.
		shakeBar.setProgress(shakeSense);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == switchP2pSearch) {
            AppSettings.setP2pSearchEnabled(isChecked);
		} else if(buttonView == switchRing) {
            AppSettings.setRingEnabled(isChecked);
		} else if(buttonView == switchLanSearch) {
            AppSettings.setLanSearchEnabled(isChecked);
        }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
        initViews();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if(fromUser){
			// Progress up to 50 is shifted up by 50 (30 becomes 80) and progress above 50 is
			// doubled (60 becomes 120), so stored values above 100 come only from the doubled
			// branch.
			if(progress > 50){
				progress *= 2;
			}else{
				progress += 50;
			}
			AppSettings.setShakeSensitivity(progress);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
}
