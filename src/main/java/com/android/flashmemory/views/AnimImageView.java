/*
 * ImageView that reads enter and exit animation resource ids from its XML attributes and plays
 * them on request. Each play call loads a fresh Animation from the id. An id of 0, the default
 * when the attribute is absent, makes the call do nothing. The setters replace the ids read from
 * XML.
 */
package com.android.flashmemory.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.android.flashmemory.R;

/**
 * 
 * 支持进出场动画效果的ImageView
 */
public class AnimImageView extends ImageView {

	private int enterAnimation;	//动画资源
	private int exitAnimation;
	
	public AnimImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AnimImageView);
		enterAnimation = a.getResourceId(R.styleable.AnimImageView_enterAnimation, 0);
		exitAnimation = a.getResourceId(R.styleable.AnimImageView_exitAnimation, 0);
		// Both ids are read before the TypedArray goes back to the pool.
		a.recycle();
	}
	
	public void playEnterAnimation(Context context) {
		if(enterAnimation != 0) {
			Animation anim = AnimationUtils.loadAnimation(context, enterAnimation);
			startAnimation(anim);
		}
	}
	
	public void playExitAnimation(Context context) {
		if(exitAnimation != 0) {
			Animation anim = AnimationUtils.loadAnimation(context, exitAnimation);
			startAnimation(anim);
		}
		
	}
	
	public void setEnterAnimation(int enterAnimation) {
		this.enterAnimation = enterAnimation;
	}
	
	public void setExitAnimation(int exitAnimation) {
		this.exitAnimation = exitAnimation;
	}
	
}
