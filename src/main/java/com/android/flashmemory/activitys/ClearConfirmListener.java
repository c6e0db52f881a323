/*
 * Button handler for the history screen's clear dialog; which is ignored, so any button it is set
 * on clears the whole history through clearHistory.
 */
package com.android.flashmemory.activitys;

import android.content.DialogInterface;

/**
 * Confirms the "clear all" dialog of the history screen.
 */
class ClearConfirmListener implements DialogInterface.OnClickListener {

	final HistoryNewActivity activity;

	ClearConfirmListener(HistoryNewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.clearHistory();
	}

}
