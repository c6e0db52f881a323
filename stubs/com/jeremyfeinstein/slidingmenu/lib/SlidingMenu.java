// Stand-in for the SlidingMenu library's view: the content lies above the menu and slides to the
// right to show it, leaving the behind offset of the content in view.
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	private final FrameLayout behind;
	private final FrameLayout above;
	private int mode; // 0: the menu on the left, the only side this stand-in draws
	private int behindOffset;
	private float fadeDegree;
	private boolean fadeEnabled;
	private int touchModeAbove; // 1: a drag anywhere on the content moves it; else only while the menu shows
	private Drawable shadow;
	private int shadowWidth;
	private float behindScrollScale;
	private boolean showing;
	private final int touchSlop;
	private float downX;
	private float downY;
	private float dragFrom = -1;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		addView(behind);
		addView(above);
		behind.setVisibility(INVISIBLE);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	public void setShadowDrawable(int resId) {
		shadow = getContext().getDrawable(resId);
	}

	public void setShadowWidth(int width) {
		shadowWidth = width;
	}

	public void setFadeEnabled(boolean enabled) {
		fadeEnabled = enabled;
	}

	public void setBehindScrollScale(float scale) {
		behindScrollScale = scale;
	}

	public void showMenu(boolean animate) {
		showing = true;
		slideTo(openOffset(), animate);
	}

	public void showContent() {
		showing = false;
		slideTo(0, true);
	}

	public boolean isMenuShowing() {
		return showing;
	}

	private int openOffset() {
		return Math.max(getWidth() - behindOffset, 0);
	}

	private void slideTo(float x, boolean animate) {
		above.animate().cancel();
		if (animate) {
			above.animate().translationX(x).setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					moved();
				}
			});
		} else {
			above.setTranslationX(x);
			moved();
		}
	}

	// the menu follows the content: shown while the content is aside, faded and scrolled with it
	private void moved() {
		float x = above.getTranslationX();
		int open = openOffset();
		behind.setVisibility(x > 0 ? VISIBLE : INVISIBLE);
		behind.setTranslationX((x - open) * behindScrollScale);
		behind.setAlpha(fadeEnabled && open > 0 ? 1 - fadeDegree * (1 - x / open) : 1);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// the menu is as wide as the part of the screen that the content leaves it
		behind.getLayoutParams().width = Math.max(MeasureSpec.getSize(widthMeasureSpec) - behindOffset, 0);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		slideTo(showing ? openOffset() : 0, false);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int left = (int) above.getTranslationX();
		if (shadow != null && left > 0) {
			shadow.setBounds(left - shadowWidth, 0, left, getHeight());
			shadow.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
			dragFrom = -1;
			// a touch on the content beside the open menu belongs to the menu
			return showing && downX >= above.getTranslationX();
		}
		return event.getActionMasked() == MotionEvent.ACTION_MOVE && startDrag(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			dragFrom = -1;
			return showing || touchModeAbove == 1;
		case MotionEvent.ACTION_MOVE:
			if (dragFrom >= 0 || startDrag(event)) {
				float x = dragFrom + event.getX() - downX;
				above.setTranslationX(Math.min(Math.max(x, 0), openOffset()));
				moved();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// a drag settles on the nearer side; a tap on the content beside the menu closes it
			if (dragFrom >= 0 && above.getTranslationX() > openOffset() / 2) {
				showMenu(true);
			} else if (dragFrom >= 0 || showing) {
				showContent();
			}
			dragFrom = -1;
			return true;
		}
		return false;
	}

	// a sideways drag towards the other state moves the content, when the touch mode allows it
	private boolean startDrag(MotionEvent event) {
		float dx = event.getX() - downX;
		if ((showing ? dx < 0 : touchModeAbove == 1 && dx > 0) && Math.abs(dx) > touchSlop
				&& Math.abs(dx) > Math.abs(event.getY() - downY)) {
			above.animate().cancel();
			dragFrom = above.getTranslationX();
			downX = event.getX();
			return true;
		}
		return false;
	}
}
