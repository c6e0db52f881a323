/*
 * Refreshes the share panel summary after a clean completes, counting the adapter's media files
 * and summing their sizes into the share_summary text.
 */
package com.android.flashmemory.activitys;

import com.android.flashmemory.R;
import com.android.flashmemory.callback.SimpleCallback;
import com.android.flashmemory.media.MediaFile;
import com.android.flashmemory.util.StringUtils;

import java.util.List;

class CleanStateListener implements SimpleCallback  {
	
	final MainTabActivity activity;
	
	CleanStateListener(MainTabActivity activity) {
		this.activity = activity;
	}

	@Override
    public void onComplete() {
		int selected = 0;
		if (activity.sharePanelShown) {
			long size = 0;
			for (MediaFile f : (List<MediaFile>) activity.deviceAdapter.getItems()) {
				selected++;
				size += f.getSize();
			}
			
			String text = String.format(activity.getText(R.string.share_summary).toString(),
					selected,
					StringUtils.formatSize(size));
			activity.dialogText.setText(text);
			
			// Every adapter item counts as selected, so an empty adapter gives 0 files and 0 bytes
			// and closes the panel.
			if (selected == 0) {
				activity.toggleSharePanel(false);
			}
		}
    }

}
