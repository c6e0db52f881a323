/*
 * Runs one app or media query off the main thread and hands its result to a caller-supplied
 * callback on the main thread. execute must get the listener first and an Integer type code
 * second; doInBackground saves both in fields so that onPostExecute, which AsyncTask runs after
 * it, can read them. Codes 1001 to 1007 each pick one scanner query and fill the map with "errno"
 * set to "0" and "content" set to the returned list. onPostExecute copies errno and content, adds
 * the type, and passes the new map to the listener's onResult.
 */
package com.android.flashmemory.task;

import android.os.AsyncTask;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.callback.MapCallback;
import com.android.flashmemory.media.AppScanner;
import com.android.flashmemory.media.AudioScanner;
import com.android.flashmemory.media.ImageScanner;
import com.android.flashmemory.util.FmLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AppListTask extends AsyncTask<Object, Integer, Object> {
    private FlashMemoryApp context = null;
    private Object listener = null;
    private int type;

    public AppListTask(FlashMemoryApp appContext) {
        context = appContext;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Object doInBackground(Object... params) {
        Map<String, Object> result = new HashMap<String, Object>();

        // params[0] is stored untyped and cast to MapCallback only in onPostExecute. params[1]
        // must be an Integer: another type throws ClassCastException, and null throws
        // NullPointerException on unboxing.
        listener = params[0];
        type = (Integer) params[1];
        switch (type) {
        case 1001: {
            ArrayList items = AppScanner.getInstance().listInstalledApps(context);
            result.put("errno", "0");
            result.put("content", items);
            break;
        }

        case 1002: {
            ArrayList items = ImageScanner.getInstance().queryImages(context);
            result.put("errno", "0");
            result.put("content", items);
            break;
        }

        case 1003: {
            ArrayList items = ImageScanner.getInstance().queryOtherImages(context);
            result.put("errno", "0");
            result.put("content", items);
            break;
        }

        case 1004: {
            ArrayList items = AudioScanner.getInstance().queryAudio(context);
            result.put("errno", "0");
            result.put("content", items);
            break;
        }

        case 1005: {
            ArrayList items = AudioScanner.getInstance().queryVideos(context);
            result.put("errno", "0");
            result.put("content", items);
            break;
        }

        case 1006: {
            ArrayList items = ImageScanner.getInstance().queryGroupedImages(context);
            result.put("errno", "0");
            result.put("content", items);
            break;
        }

        case 1007: {
            // audio tracks grouped by album
            ArrayList items = AudioScanner.getInstance().groupTracks(AudioScanner.getInstance().queryAudio(context), 0);
            result.put("errno", "0");
            result.put("content", items);
            break;
        }

        // An unknown code leaves the map empty, so the callback still fires, with the type but
        // with null errno and null content.
        default:
            break;
        }

        return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);

        // listener is null only when params[0] was null; the error is logged and no callback is
        // made.
        if (listener == null) {
            FmLog.printError("Obj  is null");
        } else {
            Map<String, Object> resultMap = (Map<String, Object>) result;
            String errno = (String) resultMap.get("errno");
            Object content = resultMap.get("content");

            Map<String, Object> info = new HashMap<String, Object>();

            // The type is passed back so that one listener serving several tasks can tell their
            // results apart.
            info.put("type", type);
            info.put("errno", errno);
            info.put("content", content);
            FmLog.debug("Get App List Infof");

            ((MapCallback) listener).onResult(info);
        }
    }
}
