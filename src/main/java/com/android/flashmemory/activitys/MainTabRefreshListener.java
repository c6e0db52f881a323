/*
 * Updates the main tab's menu icon and panels after a refresh. An empty receive list closes the
 * receive panel and removes the overlay, while pending unselected files add the receive overlay. A
 * connected device puts its icon on the menu image and sets the scan state, and the empty state is
 * refreshed last.
 */
package com.android.flashmemory.activitys;

import com.android.flashmemory.R;
import com.android.flashmemory.callback.SimpleCallback;
import com.android.flashmemory.util.BitmapCutout;
import com.android.flashmemory.util.IconLoader;
import com.android.flashmemory.util.ThumbnailHelper;

class MainTabRefreshListener implements SimpleCallback {
	
	final MainTabActivity activity;
	
	MainTabRefreshListener(MainTabActivity activity) {
		this.activity = activity;
	}

	@Override
    public void onComplete() {
		//for receive panel
		if (activity.fileAdapter != null && activity.fileAdapter.getCount() == 0) {
			activity.toggleReceivePanel(false);
			ThumbnailHelper.removeOverlay(activity.menuImage);
		} else if (activity.fileAdapter != null &&
				activity.fileAdapter.getCount() > 0 &&
				!activity.fileAdapter.allSelected()) {
			ThumbnailHelper.addOverlay(activity.menuImage, R.drawable.overlay_receive);
		}
		//for icon
		if (activity.hasConnectedDevices()) {
			BitmapCutout.applyCutout(activity.menuImage, R.drawable.icon_loading_default,
					IconLoader.loadIcon(activity.shareManager.getDeviceAt(0)));
			activity.setScanState(true);
		} else {
			// With no connected device the plain menu drawable is restored.
			activity.menuImage.setImageResource(R.drawable.menu);
		}
		
		activity.refreshEmptyState();
    }

}
