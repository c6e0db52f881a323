package com.android.flashmemory.activitys;

import android.content.DialogInterface;

class DeletePathClickListener implements DialogInterface.OnClickListener {
	
	final HotAppActivity activity;
	
	private final String url;
	
	DeletePathClickListener(HotAppActivity activity, String url) {
		this.activity = activity;
		
		this.url = url;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Opens the stored URL through the activity. Nothing is deleted here.
		activity.openUrl(url);
	}

}
