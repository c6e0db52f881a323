/*
 * Draws concentric ring waves that grow and fade around a point offset from the view's center. A
 * RedrawTask thread, started on attach and interrupted on detach, calls postInvalidate every
 * interval milliseconds. Each onDraw paints every ring in the list and then advances them.
 * Advancing moves each radius by speed and alpha by alphaStep, adds a ring behind the newest once
 * it has moved a stroke width past the start radius, and drops the oldest past the end radius. A
 * negative speed makes the rings shrink instead.
 */
package com.android.flashmemory.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.android.flashmemory.R;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * 动态扩散的波纹效果控件
 */
public class EmitRingView extends View {
	private int strokeWidth;	//波纹宽度
	private int alpha;			//波纹透明度
	private Thread animThread;	//控件重绘线程
	private LinkedList<RingWave> rings=null;	//波纹列表
	private int viewWidth;
	private int viewHeight;
	private int startRadius;	//起始半径
	private int endRadius;		//消失半径
	private int centerX;		//中心位置
	private int centerY;
	private int speed;			//扩展速率
	private int alphaStep;		//淡化阶梯
	private int spacing;		//间距
	private int interval;		//刷新间隔
	private int color;
	
	public EmitRingView(Context context) {
		super(context);
		// With no attributes every field stays 0, speed included, so the single ring never moves.
		initRings();
	}

	public EmitRingView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EmitRingView);
		strokeWidth = a.getDimensionPixelSize(R.styleable.EmitRingView_ringWidth, 0);
		alpha = a.getInt(R.styleable.EmitRingView_ringAlpha, 0);
		startRadius = a.getDimensionPixelSize(R.styleable.EmitRingView_startRadius, 0);
		endRadius = a.getDimensionPixelSize(R.styleable.EmitRingView_endRadius, 0);
		centerX = a.getDimensionPixelSize(R.styleable.EmitRingView_centerOffestX, 0);
		centerY = a.getDimensionPixelSize(R.styleable.EmitRingView_centerOffestY, 0);
		speed = a.getInt(R.styleable.EmitRingView_dietRadius, 0);
		alphaStep = a.getInt(R.styleable.EmitRingView_dietAlpha, 0);
		spacing = a.getInt(R.styleable.EmitRingView_gapRingWidth, 0);
		interval = a.getInt(R.styleable.EmitRingView_drawDelay, 20);
		color = a.getColor(R.styleable.EmitRingView_ringColor, 0xFF303537);
		// Runs after the attributes are read, because the first ring copies alpha, width, start
		// radius and color.
		initRings();
		a.recycle();
	}

	public EmitRingView(final Context context, final AttributeSet attrs,final int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EmitRingView);
		strokeWidth = a.getDimensionPixelSize(R.styleable.EmitRingView_ringWidth, 0);
		alpha = a.getInt(R.styleable.EmitRingView_ringAlpha, 0);
		startRadius = a.getDimensionPixelSize(R.styleable.EmitRingView_startRadius, 0);
		endRadius = a.getDimensionPixelSize(R.styleable.EmitRingView_endRadius, 0);
		centerX = a.getDimensionPixelSize(R.styleable.EmitRingView_centerOffestX, 0);
		centerY = a.getDimensionPixelSize(R.styleable.EmitRingView_centerOffestY, 0);
		speed = a.getInt(R.styleable.EmitRingView_dietRadius, 0);
		alphaStep = a.getInt(R.styleable.EmitRingView_dietAlpha, 0);
		spacing = a.getInt(R.styleable.EmitRingView_gapRingWidth, 0);
		interval = a.getInt(R.styleable.EmitRingView_drawDelay, 20);
		color = a.getColor(R.styleable.EmitRingView_ringColor, 0xFF303537);
		initRings();
		a.recycle();
	}

	//初始化RingWave列表
	private void initRings(){
		rings = new LinkedList<RingWave>();
		RingWave ring = new RingWave(this, alpha, strokeWidth, startRadius, color);
		rings.add(ring);
	}
	
	//绘制波纹
	private void drawRings(Canvas canvas){
		Iterator iter = rings.iterator();
		while(iter.hasNext()){
			RingWave ring = (RingWave) iter.next();
			// The center is the view's middle plus the offsets; each ring is drawn with its own
			// paint, whose alpha fade sets.
			canvas.drawCircle(viewWidth/2+centerX, viewHeight/2+centerY, ring.getRadius(), ring.getPaint());
		}
	}
	
	//波纹动画更新
	private void updateRings(){
		Iterator<RingWave> it=rings.iterator();
		while(it.hasNext())
		{
			RingWave ring=it.next();
			ring.expand(speed);
			ring.fade(alphaStep);
		}
		
		// Rings are appended at the tail and removed from the head, so the last is the newest and
		// the first the oldest.
		int radius=rings.get(rings.size()-1).getRadius();

		int firstR=rings.get(0).getRadius();
		if(speed>0)
		{
			// Example: start 100, stroke 10, spacing 5, speed 2; once the newest ring reaches 112,
			// a new ring starts at 112-10-5 = 97 and follows it outward.
			if(radius>startRadius+strokeWidth){
				RingWave ring=new RingWave(this, alpha, strokeWidth, radius-strokeWidth-spacing, color);
				rings.add(ring);
			}
			if(firstR>endRadius){
				rings.remove(0);
			}
		}else if(speed<0)
		{
			// Mirrors the growing case: the new ring starts stroke plus spacing outside the
			// newest, and the oldest goes once it is below the end radius.
			if(radius<startRadius-strokeWidth)
			{
				RingWave ring=new RingWave(this, alpha, strokeWidth, radius+strokeWidth+spacing, color);
				rings.add(ring);
			}
			if(firstR<endRadius){
				rings.remove(0);
			}
		}
	}

	/**
	 * 设置波纹扩散中心的相对位置
	 * @param x 相对偏移x
	 * @param y 相对偏移y
	 */
	public void setCenter(int x, int y) {
		this.centerX = x;
		this.centerY = y;
	}
	
	//view引用时开启重绘线程
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Starts a thread only when none is kept; detach nulls the field, so reattaching starts a
		// fresh one.
		if (animThread == null || animThread.isInterrupted()) {
			animThread = new Thread(new RedrawTask(this, interval, EmitRingView.this));
			animThread.start();
		}
	}
	
	//view引用结束时结束重绘线程
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(animThread != null){
			animThread.interrupt();
			animThread = null;
		}
	}
	
	//重写onDraw方法
	@Override
	protected void onDraw(Canvas canvas) {
		// The size is read on each draw, so the center follows layout changes.
		viewWidth = getWidth();
		viewHeight = getHeight();

		drawRings(canvas);
		// Updating after drawing means each frame shows the state from the previous update; the
		// first frame shows the initial ring.
		updateRings();
	}
}
