/*
 * Gallery that moves by exactly one item per fling by turning the fling into a left or right key
 * press, and reports each touch release to a ResetCallback when one is set.
 */
package com.android.flashmemory.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 每次快速滑动只切换一项的Gallery
 */
public class MyGallery extends Gallery{
	
	private ResetCallback touchUpListener;
	
	public MyGallery(Context context) {
		super(context);
	}

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MyGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private boolean isFlingRight(MotionEvent e1, MotionEvent e2) {
		return (e2.getX() > e1.getX());
	}
	
	@Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	    // Flings slower than 1000 px/s also run the Gallery's own fling before the single-item key
	    // step.
	    if(Math.abs(velocityX) < 1000) {
	    	super.onFling(e1,e2,velocityX, velocityY);
	    }
	    // A rightward fling goes to the previous item via DPAD_LEFT, and a leftward one goes to
	    // the next.
	    int keyCode = isFlingRight(e1, e2) ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
	    onKeyDown(keyCode, null);
	    return true;
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        // The callback runs before the Gallery handles the release.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (touchUpListener != null) {
            	touchUpListener.onTouchUp();
            }
        }
        return super.onTouchEvent(event);
    }
	
	public void setTouchUpListener(ResetCallback listener) {
		this.touchUpListener = listener;
	}
}
