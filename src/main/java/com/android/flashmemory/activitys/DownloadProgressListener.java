/*
 * Turns byte counts reported during a download copy into a percentage, stores it on the AppInfo
 * and broadcasts it through the owning task's activity.
 */
package com.android.flashmemory.activitys;

import com.android.flashmemory.media.AppInfo;
import com.android.flashmemory.util.ResultCallback;

class DownloadProgressListener implements ResultCallback {
	
	private final AppInfo appInfo;
    
    private final long totalSize;
    final HotAppDownloadTask owner;
    
    DownloadProgressListener(HotAppDownloadTask owner, long totalSize, AppInfo appInfo) {
    	this.owner = owner;
        this.totalSize = totalSize;
        this.appInfo = appInfo;
    }

	@Override
	public void onPathResult(String resultPath) {
		
	}

	@Override
	public void onIdResult(long copiedBytes) { // 已拷贝的字节数
		
		// For example, 512 of 2048 bytes gives 100*512/2048 = 25. The product is computed as a
		// long before truncating, and totalSize must not be zero.
		int count = (int) (100 * copiedBytes / totalSize);
    	appInfo.setCount(count);
        owner.activity.sendDownloadBroadcast(1, appInfo.getLabel(), count);
	}

}
