/*
 * Answers device questions for screens and request headers from one application-wide instance.
 * Screen, memory, storage, SIM and cell values are read from the system on each call, while
 * version, channel, project and device ids come from the application's AppConfig through
 * getConfig. The one stored value is the free-space figure: getAvailableSpace returns what the
 * last refreshSpace read, and 0 before the first refresh. Telephony reads that fail come back as
 * empty strings instead of exceptions.
 */
package com.android.flashmemory;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;

import com.android.flashmemory.media.AppConfig;
import com.android.flashmemory.util.StorageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Device and app information for the screens and the request headers: screen size and density,
 * storage and memory sizes, the version, channel and project from the manifest meta-data, and the
 * phone's ids and network codes. The meta-data and ids are the ones FlashMemoryApp gathered once in
 * initAppParams; everything else is read from the system on each call.
 */
public class DensityHelper {
    /**
     * Created on the first getInstance call; the method is synchronized so two threads cannot each
     * build one.
     */
    private static DensityHelper instance = null;
    private final Context context;
    /**
     * Free bytes as of the last refreshSpace; 0 until it runs.
     */
    private long availableSpace = 0;

    private DensityHelper(Context context) {
        // The application context is kept rather than the caller's, so the shared instance does
        // not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized DensityHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DensityHelper(context);
        }
        return instance;
    }

    /**
     * When the application or its appConfig is missing, a new AppConfig is returned, so the
     * getters below never dereference null here; they then give that object's default field
     * values.
     */
    private AppConfig getConfig() {
        FlashMemoryApp app = FlashMemoryApp.getInstance();
        AppConfig config = (app != null) ? app.appConfig : null;
        return (config != null) ? config : new AppConfig();
    }

    private DisplayMetrics getMetrics() {
        return context.getResources().getDisplayMetrics();
    }

    public int dpToPx(float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3dp at density 1.5 is 4.5,
        // plus 0.5 is 5.0, so 5 pixels; without the 0.5 the cast would truncate to 4.
        return (int) (dp * getMetrics().density + 0.5f);
    }

    public int getScreenWidth() {
        return getMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return getMetrics().heightPixels;
    }

    /**
     * Reads the free space on the external storage again for getAvailableSpace.
     */
    public void refreshSpace() {
        availableSpace = getSdcardSize();
    }

    public long getAvailableSpace() {
        return availableSpace;
    }

    /**
     * Free bytes on the external storage, read at each call.
     */
    public long getSdcardSize() {
        return StorageUtils.getAvailableBytes(Environment.getExternalStorageDirectory().getPath());
    }

    /**
     * Total memory in MiB.
     */
    public int getRamSize() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        // Integer division drops the remainder: 3,000,000,000 bytes gives 2861 MiB.
        return (int) (info.totalMem / (1024L * 1024L));
    }

    /**
     * Total internal storage in MiB.
     */
    public int getRomSize() {
        return (int) (StorageUtils.getTotalBytes(Environment.getDataDirectory().getPath()) / (1024L * 1024L));
    }

    public String getVersionName() {
        return getConfig().versionName;
    }

    public int getVersionCode() {
        return getConfig().versionCode;
    }

    public String getAppId() {
        return getConfig().appId;
    }

    public String getProjectId() {
        return getConfig().project;
    }

    public String getChannelId() {
        return getConfig().channel;
    }

    /**
     * The stored IMEI, Wi-Fi MAC, Bluetooth MAC and CPU serial together, which stay the same for
     * this phone.
     */
    public String getDeviceKey() {
        AppConfig config = getConfig();
        // Plain concatenation with no separator; a null field shows up as the text "null".
        return config.imei + config.wifiMac + config.bluetoothMac + config.cpuSerial;
    }

    public List<String> getImeis() {
        // Always a one-element list, even when the stored value is null.
        List<String> list = new ArrayList<String>();
        list.add(getConfig().imei);
        return list;
    }

    public List<String> getImsis() {
        List<String> list = new ArrayList<String>();
        list.add(getConfig().imsi);
        return list;
    }

    private String getSimOperator() {
        String operator = null;
        try {
            operator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                    .getSimOperator();
        } catch (Exception e) {
        }
        // Any exception from the lookup lands in the empty catch, and a null operator also becomes
        // empty, so callers never get null.
        return (operator != null) ? operator : "";
    }

    public String getMcc() {
        String operator = getSimOperator();
        // The first three characters are taken: "12345" gives "123"; a shorter code gives the
        // empty string.
        return operator.length() >= 3 ? operator.substring(0, 3) : "";
    }

    public String getMnc() {
        String operator = getSimOperator();
        // "12345" gives "45"; a code of exactly three characters has nothing after them, so the
        // result is empty.
        return operator.length() > 3 ? operator.substring(3) : "";
    }

    private GsmCellLocation getCellLocation() {
        try {
            Object location = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                    .getCellLocation();
            // Any other location type, such as a CDMA one, and a null result both end as null.
            if (location instanceof GsmCellLocation) {
                return (GsmCellLocation) location;
            }
        } catch (Exception e) {
        }
        return null;
    }

    public String getCid() {
        GsmCellLocation location = getCellLocation();
        return (location != null) ? String.valueOf(location.getCid()) : "";
    }

    public String getLac() {
        GsmCellLocation location = getCellLocation();
        return (location != null) ? String.valueOf(location.getLac()) : "";
    }

    /**
     * Apps cannot read the SMS centre number, so it is always empty.
     */
    public String getSmsCenterNum() {
        return "";
    }

    public String getOsVersionName() {
        return Build.VERSION.RELEASE;
    }

    public String getUserAgent() {
        return Build.MODEL;
    }

    public boolean isSystemApp() {
        // Tests the FLAG_SYSTEM bit of this app's own flags.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }
}
