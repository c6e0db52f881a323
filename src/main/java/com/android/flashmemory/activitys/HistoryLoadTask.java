/*
 * Loads the history through BackgroundTask: doInBackground calls the activity's buildGroups, and
 * onPostExecute stores the result, builds a new HistoryAdapter over it, sets that on the list and
 * updates the screen's visibility.
 */
package com.android.flashmemory.activitys;

import com.android.flashmemory.adapter.HistoryAdapter;
import com.android.flashmemory.util.BackgroundTask;

import java.util.List;

/**
 * Reads the history into date sections off the main thread, then shows them in the list.
 */
class HistoryLoadTask extends BackgroundTask<String, Void, List> {

	final HistoryNewActivity activity;

	HistoryLoadTask(HistoryNewActivity activity) {
		this.activity = activity;
	}

	@Override
	protected List doInBackground(String... params) {
		return activity.buildGroups();
	}

	@Override
	protected void onPostExecute(List groups) {
		activity.groups = groups;
		activity.adapter = new HistoryAdapter(activity, groups);
		activity.historyList.setAdapter(activity.adapter);
		activity.updateVisibility(groups);
	}

}
