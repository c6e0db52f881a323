/*
 * Reports the external storage as mounted whenever Robolectric's state says removed, and passes
 * any other state a test sets through unchanged.
 */
package com.android.flashmemory;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The device's external storage is mounted unless a test unmounts it (Robolectric's own default
 * is "removed", which no phone running this app has).
 */
@Implements(Environment.class)
public class MountedStorage extends ShadowEnvironment {

    @Implementation
    protected static String getExternalStorageState() {
        String state = ShadowEnvironment.getExternalStorageState();
        // Only the removed state is rewritten, so a test that unmounts the storage still sees that
        // state.
        return Environment.MEDIA_REMOVED.equals(state) ? Environment.MEDIA_MOUNTED : state;
    }
}
