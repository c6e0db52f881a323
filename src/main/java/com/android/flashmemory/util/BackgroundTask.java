package com.android.flashmemory.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Defines a task that runs in background
 * 
 */
public abstract class BackgroundTask<Params, Progress, Result> {

	/**
	 * Results are always delivered on the main thread, whichever thread called execute.
	 */
	Handler handler = new Handler(Looper.getMainLooper());
	Thread thread = null;
	Object[] params = null;
	volatile boolean cancelled = false;
	volatile boolean running = false;
	Object result = null;

	/***
	 * cancels the task by interrupting its thread
	 * 
	 * @param mayInterrupt
	 *            whether the thread may be interrupted
	 * @return true if the task was cancelled by this call
	 */
	public final boolean cancel(boolean mayInterrupt) {

		// There is nothing to cancel before execute, or after delivery, which clears thread.
		if (null == thread) {
			return false;
		}
		if (!mayInterrupt) {
			return false;
		}
		if (cancelled) {
			return false;
		}
		// Delivery is routed to onCancelled instead of onPostExecute. doInBackground keeps running
		// unless it reacts to the interrupt.
		cancelled = mayInterrupt;
		thread.interrupt();
		return true;
	}

	/***
	 * Called if the task was cancelled
	 */
	protected void onCancelled() {

	}

	/***
	 * starts the task in background
	 */
	public final void execute(Params... params) {
		// A second execute while a run is in progress is ignored.
		if (running && null != thread) {
			FmLog.info("mioAsynTask already running.... thread_id="
					+ thread.getId());
			return;
		}
		// Runs on the caller's thread before the worker starts.
		onPreExecute();
		this.params = params;
		TaskRunnable r = new TaskRunnable(this);
		running = true;
		thread = new Thread(r);
		thread.start();
	}

	/**
	 * this is the background work that's done
	 * 
	 * @param params
	 *            task params
	 * @return the result
	 */
	protected abstract Result doInBackground(Params... params);

	/**
	 * This method is called just before the work is started
	 */
	protected void onPreExecute() {

	}

	/**
	 * calls once the result was delivered
	 * 
	 * @param result
	 *            the result
	 */
	protected void onPostExecute(Result result) {

	}

	private Object[] spareArgs = null;
}
