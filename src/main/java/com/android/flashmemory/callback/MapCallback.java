/*
 * Callback interface that hands one raw Map result to its implementer.
 */
package com.android.flashmemory.callback;

import java.util.Map;

public interface MapCallback {
    public void onResult(Map map);
}
