/*
 * Downloads one hot app in the background, reports its progress and state to HotAppActivity, then
 * chains to the next queued app. doInBackground copies the URL into a temp file with a
 * DownloadProgressListener attached. onPostExecute or onCancelled records the final state, clears
 * the activity's current task and drops the head of selectedApps.
 */
package com.android.flashmemory.activitys;

import com.android.flashmemory.media.AppInfo;
import com.android.flashmemory.util.BackgroundTask;
import com.android.flashmemory.util.FileCopier;
import com.android.flashmemory.util.FmLog;
import com.analytics.agent.AnalyticsAgent;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.util.HashMap;

class HotAppDownloadTask extends BackgroundTask<String, Void, Boolean> {
	
	/**
	 *  	下载任务
	 */
	
		final HotAppActivity activity;

	    private final AppInfo appInfo;

	    private final String url;
	    
	    private final File tempFile;
	    
	    private final File targetFile;
	    
	    private final long totalSize;

	    HotAppDownloadTask(HotAppActivity activity, AppInfo appInfo, String url, File tempFile, File targetFile, long totalSize) {
	    	this.activity = activity;
	    	
	        this.appInfo = appInfo;
	        this.url = url;
	        this.tempFile = tempFile;
	        this.targetFile = targetFile;
	        this.totalSize = totalSize;
	    }
	    
	    @Override
	    protected Boolean doInBackground(String... strings) {
	    	// Type 1 is set before copying. onPostExecute later sets 2 on success or 9 on failure,
	    	// and onCancelled sets 9.
	    	appInfo.setType(1);
	        activity.notifyDownloadProgress(true, appInfo.getLabel(), appInfo.getType());
	        
	    	boolean result = false;
	    	
	        try {
	            if (FileCopier.copy(url, tempFile, true, false, new DownloadProgressListener(this, totalSize, appInfo))) {
            	FmLog.info("download success!");
            	// The file is written under the temp name and moved to the target only after the
            	// copy reports success, so a partial download never sits at the target path.
            	tempFile.renameTo(targetFile);
            	result = true;
            }else {
            	FmLog.info("download failed!");
            }
	        } catch (Exception e) {
	        	// Any exception leaves result false, so onPostExecute handles it like a failed
	        	// copy.
	        	FmLog.printError("taskDownloadHotAppIcon err!");
	        }
	        
	        return result;
	    }
	    
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        activity.notifyDownloadProgress(true, appInfo.getLabel(), appInfo.getType());
	    }
	    
	    @Override
	    protected void onPostExecute(Boolean result) {
	        super.onPostExecute(result);
	        if(result){
	        	appInfo.setType(2);
	        	
	        	//统计（下载APP）
	        	HashMap map = new HashMap();
	        	map.put("packageName", appInfo.getPackageName());
				AnalyticsAgent.onEvent(activity, "DOWN_APP_SUCCESS_", map);
				
				TCAgent.onEvent(activity, "DOWN_APP_SUCCESS_", "", map);
				FmLog.printError("MobclickAgent.onEvent DOWN_APP_SUCCESS_" + appInfo.getPackageName());
	        } else {
	        	appInfo.setType(9);
	        }
	        
	        activity.notifyDownloadProgress(true, appInfo.getLabel(), appInfo.getType());
	        // The broadcast reports a count of 100 on both success and failure.
	        activity.sendDownloadBroadcast(appInfo.getType(), appInfo.getLabel(), 100);

	        activity.currDownTask = null;
	        
	        // Removing index 0 and then reading index 0 again starts the next queued app, so the
	        // queue drains one task at a time. A null or empty list ends the chain.
	        if(activity.selectedApps != null && activity.selectedApps.size() > 0){
	        	activity.selectedApps.remove(0);
	        }
	        
	        if(activity.selectedApps != null && activity.selectedApps.size() > 0){
	        	AppInfo aInfo = activity.selectedApps.get(0);
	        	activity.startDownload(aInfo);
	        }
	    }
	    
	    @Override
	    protected void onCancelled() {
	        super.onCancelled();
	        
	        appInfo.setType(9);
	        
	        activity.sendDownloadBroadcast(appInfo.getType(), appInfo.getLabel(), -1);
	        activity.notifyDownloadProgress(true, appInfo.getLabel(), appInfo.getType());
	        
	        // Unlike onPostExecute, a cancel broadcasts -1 as the count and does not start the
	        // next queued app.
	        activity.currDownTask = null;
	        
	        if(activity.selectedApps != null && activity.selectedApps.size() > 0){
	        	activity.selectedApps.remove(0);
	        }
	    }

}
