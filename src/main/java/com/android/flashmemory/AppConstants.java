/*
 * Shared constants: a log file path under external storage, four integer states from idle to done,
 * and the component name of a browser activity.
 */
package com.android.flashmemory;

import android.content.ComponentName;
import android.os.Environment;

public class AppConstants {
    public static final String logFilePath = Environment.getExternalStorageDirectory().getPath() + "/mtrans/log.log";
    public static int STATE_IDLE = 0;
    public static int STATE_BUSY = 1;
    public static int STATE_PAUSED = 2;
    public static int STATE_DONE = 3;

    public static final ComponentName browserComponent = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
}
