/*
 * Bridges the list's row callbacks to the history adapter: the cell is removed from the adapter,
 * the remaining groups go to updateVisibility, and only then is the adapter told its data changed,
 * so the list redraws without the row.
 */
package com.android.flashmemory.activitys;

import com.android.flashmemory.views.DismissCallback;

/**
 * Removes a history row, given as {group, child}, when it is swiped away or deleted from its
 * popup.
 */
class HistoryListViewListener implements DismissCallback {

	final HistoryNewActivity activity;

	HistoryListViewListener(HistoryNewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismissed(int[] cell) {
		activity.adapter.removeItem(cell[0], cell[1]);
		activity.updateVisibility(activity.adapter.groups);
		activity.adapter.notifyDataSetChanged();
	}

	@Override
	public void onRestored(int[] cell) {
		onDismissed(cell);
	}

}
