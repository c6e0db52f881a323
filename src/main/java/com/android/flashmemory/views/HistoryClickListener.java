package com.android.flashmemory.views;

import android.view.View;
import android.widget.ImageView;

import com.android.flashmemory.R;
import com.android.flashmemory.util.ImageLoader;

class HistoryClickListener implements View.OnClickListener {
	final HistoryListView historyList;
	
	HistoryClickListener(final HistoryListView historyList) {
		this.historyList = historyList;
	}

	@Override
	public void onClick(View v) {
		// The row's position comes from the icon's tag, which the adapter sets to an Integer. The
		// row is reported as dismissed via onDismissed.
		historyList.popup.dismiss();
		ImageView markerView = (ImageView) historyList.touchedView.findViewById(R.id.history_item_icon);
		int[] posInfo = ImageLoader.unpackPosition((Integer) markerView.getTag());
		historyList.notifyDismissed(posInfo);
	}
}
