package com.android.flashmemory.views;

/**
 * Notified, with no arguments, once a reset has taken place.
 */
public interface ResetCallback {

    void onReset();
}
