package com.android.flashmemory.views;

/**
 * Notified, with no arguments, when a touch is released.
 */
public interface ResetCallback {

    void onTouchUp();
}
