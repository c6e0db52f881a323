/*
 * Callbacks reporting a cell, as an int array, dismissed or restored.
 */
package com.android.flashmemory.views;

public interface DismissCallback {

    void onDismissed(int[] sourceCell);

    void onRestored(int[] dismissedCell);
}
