package com.android.flashmemory.activitys;

import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.android.flashmemory.R;
import com.nineoldandroids.view.ViewHelper;

/**
 * Drags the panel horizontally between offsetX (hidden) and 0 (shown) and snaps it to one end on
 * release or cancel; returning false leaves the view's own touch handling in place.
 */
class PanelTouchListener implements View.OnTouchListener {

	final Panel panel;

	private float startX;

	private float startY;

	private VelocityTracker velocityTracker;

	PanelTouchListener(Panel panel) {
		this.panel = panel;
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent ev) {
		switch (MotionEventCompat.getActionMasked(ev)) {
		case MotionEvent.ACTION_DOWN:
			startX = ev.getRawX();
			startY = ev.getRawY();
			// A tracker exists only from DOWN to UP or CANCEL, so MOVE and UP without a prior DOWN
			// are ignored.
			velocityTracker = VelocityTracker.obtain();
			velocityTracker.addMovement(ev);
			if (v.getId() == R.id.noteTab) {
				panel.selectedTab = R.id.noteTab;
				panel.refresh();
			} else if (v.getId() == R.id.fileTab) {
				panel.selectedTab = R.id.fileTab;
				panel.refresh();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (velocityTracker != null) {
				final float xDiff = ev.getRawX() - startX;
				final float yDiff = ev.getRawY() - startY;
				final boolean fingerMovesToRight = xDiff > 0;

				velocityTracker.addMovement(ev);
				// 1000 gives velocities in pixels per second.
				velocityTracker.computeCurrentVelocity(1000);
				final float xVelocity = Math.abs(velocityTracker.getXVelocity());
				final float yVelocity = Math.abs(velocityTracker.getYVelocity());
				// A hidden panel starts from offsetX, so the finger's offset is added to it.
				final float animX = panel.hidden ? xDiff + panel.offsetX
						: xDiff;
				final float translateX = panel.clamp(animX, panel.offsetX, 0);

				// Released past half of offsetX hides; released short of it stays shown.
				boolean shouldHide = (translateX > (panel.offsetX / 2)) ? false
						: true;
				if (panel.hidden) {
					// A hidden panel stays shown after any release with xDiff of -10 or more.
					if (xDiff >= -10) {
						shouldHide = false;
					}
				} else {
					// A shown panel hides when the finger is not moving right and either the fling
					// exceeds 800 px/s and 0.6 of the vertical speed, or the finger moved more than
					// 10 px left and at least twice as far across as up or down; e.g. xVelocity 900
					// with yVelocity 1000 hides, since 900 > 600.
					if ((xVelocity > 800 && xVelocity > yVelocity * 0.6
							|| xDiff < -10 && Math.abs(xDiff / yDiff) >= 2)
							&& !fingerMovesToRight) {
						shouldHide = true;
					}
				}
				Panel.slideTo(panel, shouldHide ? panel.offsetX : 0);

				// The tracker is recycled and cleared so the next gesture needs a fresh DOWN.
				velocityTracker.recycle();
				velocityTracker = null;
				startX = 0;
				startY = 0;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (velocityTracker != null) {
				final float xDiff = ev.getRawX() - startX;
				final float animX = panel.hidden ? xDiff + panel.offsetX
						: xDiff;
				final float translateX = panel.clamp(animX, panel.offsetX, 0);
				ViewHelper.setTranslationX(panel, translateX);
				// hidden changes only at exactly either end; in between it keeps its last value.
				if (translateX == 0) {
					panel.hidden = false;
				} else if (translateX == panel.offsetX) {
					panel.hidden = true;
				}

				velocityTracker.addMovement(ev);
			}
			break;
		}
		return false;
	}

}
