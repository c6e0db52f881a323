/*
 * Background loop that posts an invalidate of the ring view every interval milliseconds until
 * interrupted.
 */
package com.android.flashmemory.views;

class RedrawTask implements Runnable {
	private int interval;		//刷新间隔毫秒
	private EmitRingView view;	//view引用
	
	public RedrawTask(EmitRingView emitRingView, final int interval, final EmitRingView view){
		this.interval=interval;
		this.view=view;
	}
	
	// 重写 run 方法
	@Override
	public void run() {
		while (!Thread.currentThread().isInterrupted()) {
			try {
				Thread.sleep(interval);
			} catch (InterruptedException ex) {
				// Restores the interrupt flag so the loop ends after one last invalidate.
				Thread.currentThread().interrupt();
			}
			view.postInvalidate(); //在线程中刷新主界面
		}
	}
}
