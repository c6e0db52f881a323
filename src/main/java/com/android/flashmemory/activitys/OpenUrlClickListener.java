package com.android.flashmemory.activitys;

import android.content.DialogInterface;

class OpenUrlClickListener implements DialogInterface.OnClickListener {
	
	final HotAppActivity activity;
	
	private final String path;
	
	OpenUrlClickListener(HotAppActivity hotactivity, String strpath) {
		activity = hotactivity;
		
		path = strpath;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		// Opens the stored path through the activity. Nothing is deleted here.
		activity.openUrl(path);
	}

}
