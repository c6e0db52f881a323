/*
 * Callback interface that signals completion and carries no result value.
 */
package com.android.flashmemory.callback;

public interface SimpleCallback {
    public void onComplete();

}
