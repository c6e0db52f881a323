/*
 * Base fragment whose onItemDeselected hook does nothing unless a page overrides it.
 */
package com.android.flashmemory.activitys;

import android.support.v4.app.Fragment;

import com.android.flashmemory.media.MediaFile;

public class BasePage extends Fragment {
	
    public void onItemDeselected(MediaFile target) {
        
    }

}
