/*
 * Opens PicDetailActivity for a tapped thumbnail. It turns the packed row position and the slot
 * back into a group position and an image index within that group. The page is registered with the
 * app's shake sensor before the activity starts.
 */
package com.android.flashmemory.adapter;

import android.content.Intent;
import android.view.View;

import com.android.flashmemory.activitys.PicDetailActivity;
import com.android.flashmemory.util.ImageLoader;

/**
 * packedPosition holds the packed group/child position from getChildView, and slot is the slot
 * within the row (0 to 2).
 */
class PicClickListener implements View.OnClickListener {
    int slot = -1;
    int packedPosition = -1;
    final ExpandableImageAdapter adapter;

    PicClickListener(ExpandableImageAdapter adapter, int slot, int packedPosition) {
    	this.adapter = adapter;
        this.slot = slot;
        this.packedPosition = packedPosition;
    }

    @Override
    public void onClick(View v) {
        int[] positions = ImageLoader.unpackPosition(packedPosition);
        int groupPos = positions[0];
		int position = positions[1];

		// Three images per row: row 2, slot 1 gives index 2 * 3 + 1 = 7, which matches getChild's
		// layout.
		int index = position * 3 + slot;
        Intent intent = new Intent(adapter.activity.getActivity(), PicDetailActivity.class);
        intent.putExtra("position", index);
        intent.putExtra("groupPosition", groupPos);
        adapter.activity.app.setShakeSensor(adapter.activity);
        adapter.activity.getActivity().startActivity(intent);
    }
}
