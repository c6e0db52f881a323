/*
 * One ring of EmitRingView: a radius and a paint whose alpha fade changes, clamped to 0 through
 * 255.
 */
package com.android.flashmemory.views;

import android.graphics.Paint;

class RingWave {
	private int alpha;		//绘制半径和透明度
	private int radius;
	private Paint paint;
	
	public RingWave(EmitRingView emitRingView, int alpha,int width,int radius,int color){
		this.alpha=alpha;
		this.radius=radius;
		this.paint=new Paint();
		this.paint.setAntiAlias(true);
		this.paint.setColor(color);
		this.paint.setAlpha(alpha);
		this.paint.setStrokeWidth(width);
		this.paint.setStyle(Paint.Style.FILL);
	}
	
	//获取半径
	public int getRadius(){
		return radius;
	}
	
	//淡化
	public void fade(int step){
		alpha+=step;
		
		// Example: alpha 250 with step 10 clamps to 255; a negative step fades toward 0.
		if(alpha>255)
		{
			alpha=255;
		}else if(alpha<0)
		{
			alpha=0;
		}
		
		paint.setAlpha(alpha);
	}
	
	//获取画笔
	public Paint getPaint(){
		return paint;
	}
	
	//扩散
	public void expand(int step){
		radius+=step;
	}
}
