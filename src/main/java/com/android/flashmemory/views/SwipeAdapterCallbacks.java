package com.android.flashmemory.views;

import android.view.View;

/**
 * Swipe hooks; getPositionAt maps pixel coordinates to an item position.
 */
public interface SwipeAdapterCallbacks {

    void onSwipeReset();

    int getPositionAt(int x, int y);

    int getItemWidth(int position);

    void onItemRangeChanged(int start, int count);

    void onSwipeLayout(View view, int x, int y, int newY);
}
