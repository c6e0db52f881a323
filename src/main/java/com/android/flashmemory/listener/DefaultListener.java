/*
 * No-op ResultCallback, so subclasses override only the result method they need.
 */
package com.android.flashmemory.listener;

import com.android.flashmemory.util.ResultCallback;

public class DefaultListener implements ResultCallback {

	@Override
	public void onIdResult(long id) {

	}

	@Override
	public void onPathResult(String resultPath) {

	}

}
