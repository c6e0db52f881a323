/*
 * Handles a tap on one access-point view in NewConnectionActivity. When the app's connect step is
 * 0, it reports the JunkItem to the activity and records the tapped view as the activity's
 * contentView. It then plays a selection animation on the tapped view while every other view in
 * apViews plays a disappear animation, all together. Taps at any other step do nothing.
 */
package com.android.flashmemory.activitys;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.android.flashmemory.R;
import com.android.flashmemory.media.JunkItem;

import java.util.ArrayList;
import java.util.List;

class AnimateSelectionListener implements View.OnClickListener {
	
	final NewConnectionActivity activity;
	
	private final JunkItem info;

	AnimateSelectionListener(NewConnectionActivity activity, JunkItem info) {
		this.activity = activity;
		this.info = info;
	}

	private void animateOthers(final View clicked) {
		final List<Animator> list = new ArrayList<Animator>();
		
		final Animation selectedAnimation = AnimationUtils.loadAnimation(
				activity, R.anim.ap_selected);
		clicked.startAnimation(selectedAnimation);

		// The cast expects apViews to hold only Views, and the comparison is by reference, so only
		// the tapped view itself is skipped.
		for (View view : (List<View>) activity.apViews) {
			if (view != clicked) {
				final Animator animator = AnimatorInflater.loadAnimator(
						activity, R.animator.ap_disappear);
				animator.setTarget(view);
				list.add(animator);
			}
		}
		if (list.size() > 0) {
			final AnimatorSet others = new AnimatorSet();
			others.playTogether(list);
			others.start();
		}
	}

	@Override
	public void onClick(View view) {
		if (activity.app.getConnectStep() != 0) {
			return;
		}

		
		activity.onApSelected(info);
		activity.contentView = view;
		animateOthers(view);
	}

}
