/*
 * Fetches the hot app list in the background, and a fetch exception yields null. On completion it
 * records the list event and clears the app's list task. When the list is non-empty and differs
 * from the saved one, it stores the list, resets the icon state and starts the icon downloads,
 * then sets the update flag and shows a notice.
 */
package com.android.flashmemory;

import android.content.Intent;

import com.android.flashmemory.storage.HotAppStore;
import com.android.flashmemory.util.BackgroundTask;
import com.android.flashmemory.util.FmLog;
import com.stats.agent.StatsAgent;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

/**
 * Loads the hot app list and starts the icon downloads when it changed.
 */
class HotAppListLoadTask extends BackgroundTask<String, Object, List> {
    final FlashMemoryApp app;

    HotAppListLoadTask(FlashMemoryApp app) {
        this.app = app;
    }

    @Override
    protected List doInBackground(String... params) {
        return loadHotAppList(params);
    }

    protected List loadHotAppList(String... params) {
        List hotAppList = null;
        try {
            hotAppList = app.fetchHotAppList();
        } catch (Exception e) {
        }
        return hotAppList;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected void onListLoaded(List appInfos) {
        super.onPostExecute(appInfos);
        StatsAgent.onEvent(app.getApplicationContext(), "DOWN_LIST_SUCCESS");
        TCAgent.onEvent(app.getApplicationContext(), "DOWN_LIST_SUCCESS");
        FmLog.printError("MobclickAgent.onEvent DOWN_LIST_SUCCESS");
        // The app's task reference is cleared on every result.
        app.hotAppListTask = null;
        // A null or empty list, including one from a failed fetch, turns the hot apps flag off
        // without any comparison.
        if (appInfos != null && appInfos.size() > 0) {

            if (app.isHotAppListChanged(appInfos)) {
                FmLog.info("isHotAppListChanged true!");
                HotAppStore.getInstance(app.getApplicationContext()).updateAll(appInfos);
                // The icon state is reset to the new list before the first icon download starts.
                app.iconApps = appInfos;
                app.iconIndex = 0;
                app.downloadNextIcon();
                app.setSavedHotAppUpdate(true);
                app.showHotAppNotice();
            } else {
                FmLog.info("isHotAppListChanged false!");
                app.setSavedHotAppUpdate(false);
            }
        } else {
            app.setHotAppsFlag(false);
        }
        // Sent once on every path.
        app.sendBroadcast(new Intent("com.android.flashmemory.ACTION_HOTAPP_UPDATE_FINISHED"));
    }

    @Override
    protected void onPostExecute(List results) {
        onListLoaded(results);
    }
}
