package com.android.flashmemory.adapter;

import android.content.Intent;
import android.view.View;

import com.android.flashmemory.activitys.PicDetailActivity;
import com.android.flashmemory.util.ImageLoader;

/**
 * groupIndex holds the packed group/child position from getChildView, and childIndex is the slot
 * within the row (0 to 2).
 */
class PicClickListener implements View.OnClickListener {
    int childIndex = -1;
    int groupIndex = -1;
    final ExpandableImageAdapter outer;

    PicClickListener(ExpandableImageAdapter outer, int childIndex, int groupIndex) {
    	this.outer = outer;
        this.childIndex = childIndex;
        this.groupIndex = groupIndex;
    }

    @Override
    public void onClick(View v) {
        int[] positions = ImageLoader.unpackPosition(groupIndex);
        int groupPos = positions[0];
		int position = positions[1];

		// This gives the image's index within the group; for example, row 2, slot 1 gives 2 * 3 +
		// 1 = 7.
		int index = position * 3 + childIndex;
        Intent intent = new Intent(outer.activity.getActivity(), PicDetailActivity.class);
        intent.putExtra("position", index);
        intent.putExtra("groupPosition", groupPos);
        // The detail screen's source is set before starting it so it opens on this fragment's
        // groups.
        outer.activity.app.setShakeSensor(outer.activity);
        outer.activity.getActivity().startActivity(intent);
    }
}
