/*
 * Holds the views of one image child row, three slots side by side, so a recycled row can be
 * filled without looking them up again; every field starts null until set.
 */
package com.android.flashmemory.adapter;

import android.view.View;
import android.widget.ImageView;

/**
 * Holds the three slots of a child row, each with its overlay, thumbnail and check mark.
 */
class ImageChildViewHolder {
    View slot1;
    View slot2;
    View slot3;
    View slot1Overlay;
    View slot2Overlay;
    View slot3Overlay;
    ImageView image1;
    ImageView image2;
    ImageView image3;
    ImageView mark1;
    ImageView mark2;
    ImageView mark3;
	final ExpandableImageAdapter adapter;
	
    ImageChildViewHolder(ExpandableImageAdapter adapter) {
        this.adapter = adapter;
    }
}
