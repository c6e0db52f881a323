package com.android.flashmemory.views;

import android.view.View;

/**
 * Floating group header hooks of IphoneTreeView; getHeaderState maps a group and child position
 * to a header state.
 */
public interface SwipeAdapterCallbacks {

    void onHeaderSelectAllClick();

    int getHeaderState(int groupPosition, int childPosition);

    int getGroupExpandState(int groupPosition);

    void setGroupExpandState(int groupPosition, int state);

    void configureHeader(View header, int groupPosition, int childPosition, int alpha);
}
