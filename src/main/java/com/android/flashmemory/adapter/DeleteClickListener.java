/*
 * Handles the delete button of a RecordListAdapter row. The button's tag holds the row's
 * MediaFile; that record is removed, then the adapter is notified and reloaded from the app.
 */
package com.android.flashmemory.adapter;

import android.view.View;

import com.android.flashmemory.media.MediaFile;

class DeleteClickListener implements View.OnClickListener {
    final RecordListAdapter adapter;

    DeleteClickListener(RecordListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        MediaFile record = (MediaFile) view.getTag();
        if (record != null) {
            adapter.removeRecord(record);
            adapter.notifyDataSetChanged();
            adapter.reload();
        }
    }
}
