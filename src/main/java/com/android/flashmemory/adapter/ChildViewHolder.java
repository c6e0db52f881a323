/*
 * Caches the views of one child row: three slots, each with a row container, thumbnail, check mark
 * and name.
 */
package com.android.flashmemory.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class ChildViewHolder {
    View row2;
    View row3;
    View row1;
    ImageView thumb1;
    ImageView thumb2;
    ImageView thumb3;
    ImageView check1;
    ImageView check2;
    ImageView check3;
    TextView name1;
    TextView name2;
    TextView name3;
}
