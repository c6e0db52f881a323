/*
 * Runs one tick of the connection countdown for NewConnectionActivity, and does nothing once
 * countDownTimer is null. Each tick decrements countdownSeconds and restarts the timer. When the
 * count reaches 0, it shakes contentView, resets the views and state, cancels the timer, and
 * restarts searching for some file limits.
 */
package com.android.flashmemory.activitys;

import android.content.Intent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;

import com.android.flashmemory.R;

class CountdownTask implements Runnable {

	final NewConnectionActivity activity;

	CountdownTask(NewConnectionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.countDownTimer != null) {
			activity.countdownSeconds--;
			if (activity.countdownSeconds <= 0) {
				if (activity.contentView != null) {
					activity.contentView.clearAnimation();
					final Animation wave = AnimationUtils.loadAnimation(
							activity, R.anim.ring_wave);
					// CycleInterpolator(5) repeats the ring-wave motion five times within the
					// animation.
					wave.setInterpolator(new CycleInterpolator(5));
					activity.contentView.startAnimation(wave);
				}
				// 时间到了还是没有连上
				activity.initViews();
				
				activity.refreshState();
				activity.cancelTimer();
				
				// File limit 512 both broadcasts the LAN start-search notice and restarts P2P
				// below.
				if (activity.app.getFileLimit() == 512) {
					final Intent intent = new Intent()
							.setAction("com.android.flashmemory.ACTION_NOTICE_LAN_START_SEARCH");
					activity.app.sendBroadcast(intent);
				}
				if (activity.app.getFileLimit() == 260
						|| activity.app.getFileLimit() == 512	
						|| activity.app.getFileLimit() == 514
						) {
					activity.app.restartP2p();
				} 

			} else {
				activity.countDownTimer.restart();
			}
		}

	}

}
