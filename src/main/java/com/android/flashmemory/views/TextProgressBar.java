/*
 * ProgressBar whose constructors each build an anti-aliased white Paint with text size 30;
 * setProgress defers to ProgressBar unchanged.
 */
package com.android.flashmemory.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/*
 * 带有文字画笔的ProgressBar
 */
public class TextProgressBar extends ProgressBar {
	private Paint paint;
	
	public TextProgressBar(Context context) {
		super(context);
		initPaint();
	}
	
	public TextProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}
	
	public TextProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}
	
	/**
	 * Called after the superclass constructor returns, so the paint exists once construction
	 * finishes.
	 */
	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setTextSize(30);
	}
	
	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
	}
	
}
