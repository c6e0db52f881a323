/*
 * Application object that holds the process-wide state of a device-to-device file transfer app and
 * serves as the hub its screens and services reach through getInstance. initialize runs once, on
 * demand, and creates the storage folders, reads device and build parameters, restores the user
 * profile and settings, and builds the hotspot, Wi-Fi Direct and NFC helpers; most getters call it
 * first. Outgoing files move from the ready list through addTask into the task list. Incoming
 * files are queued with addDownloadList and fetched one at a time by downloadNext. Both kinds are
 * tracked as HistoryItem rows in the transfer list, which drives notifications and the batch
 * status. Counters, flags and timestamps persist through UserConfigDao and a shared preferences
 * file, and update checks, hot-app fetches and uploads start as background tasks when a network is
 * up.
 */
package com.android.flashmemory;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.storage.StorageManager;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.android.update.ErrorCallback;
import com.android.update.UpdateManager;
import com.android.update.UpgradeInfo;
import com.android.flashmemory.activitys.ImagePage;
import com.android.flashmemory.activitys.DialogBuilder;
import com.android.flashmemory.activitys.HotAppActivity;
import com.android.flashmemory.activitys.MainTabActivity;
import com.android.flashmemory.activitys.SlideHomeActivity;
import com.android.flashmemory.activitys.TransActivity;
import com.android.flashmemory.activitys.UpdateActivity;
import com.android.flashmemory.media.AppConfig;
import com.android.flashmemory.media.AppInfo;
import com.android.flashmemory.media.BaseItem;
import com.android.flashmemory.media.FileItem;
import com.android.flashmemory.media.HistoryItem;
import com.android.flashmemory.media.JunkItem;
import com.android.flashmemory.media.LabeledItem;
import com.android.flashmemory.media.MediaFile;
import com.android.flashmemory.media.TransferGroupMatch;
import com.android.flashmemory.media.SelectionCounter;
import com.android.flashmemory.storage.HistoryStore;
import com.android.flashmemory.storage.HotAppStore;
import com.android.flashmemory.storage.PendingStore;
import com.android.flashmemory.storage.ShareListStore;
import com.android.flashmemory.storage.UserConfigDao;
import com.android.flashmemory.xml.FileStore;
import com.android.flashmemory.nfc.NfcManager;
import com.android.flashmemory.net.AppItem;
import com.android.flashmemory.net.CommonHeader;
import com.android.flashmemory.net.HttpUtil;
import com.android.flashmemory.net.IntervalListResponse;
import com.android.flashmemory.net.UploadPackage;
import com.android.flashmemory.util.AirplaneModeUtil;
import com.android.flashmemory.util.BackgroundTask;
import com.android.flashmemory.util.FileUtils;
import com.android.flashmemory.util.FmLog;
import com.android.flashmemory.util.StorageUtils;
import com.android.flashmemory.util.StringUtils;
import com.android.flashmemory.receivers.P2pStateListener;
import com.android.flashmemory.receivers.WifiP2pReceiver;
import com.android.flashmemory.services.ApMonitor;
import com.android.flashmemory.services.LanJoinScanService;
import com.android.flashmemory.wifi.WifiHotspotManager;
import com.android.flashmemory.wifi.WifiP2pAdmin;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.zip.CRC32;

public class FlashMemoryApp extends Application implements ErrorCallback
{

    /**
     * Set in onCreate before its early return, so getInstance works even when initialize has not
     * run yet.
     */
    private static FlashMemoryApp instance = null;

    public static boolean debugMode = false;

    /**
     * Set by createDirs only while external storage is mounted; otherwise these stay null.
     */
    static File homeDir, mytransDir, headDir, thumbDir;

    /**
     * Outgoing files queued by addTask; created lazily, so it is null until the first task is
     * added.
     */
    private List taskList;

    /**
     * Tasks added while no Wi-Fi peer is connected; created lazily and emptied by
     * clearFinishedList.
     */
    private List finishedList;

    /**
     * Files picked for sending, kept unique by path; moveReadyToTask turns them into tasks.
     */
    private List readySendList;

    /**
     * Incoming files waiting to be fetched; downloadNext takes the first one whose state is 1.
     */
    private List downloadList;

    /**
     * Shared partial wake lock that is not reference counted, so one release undoes any number of
     * acquires.
     */
    private static PowerManager.WakeLock wakeLock;

    /**
     * Start of the current transfer batch in milliseconds; zero after resetTransferStats.
     */
    private static long startTime = 0;

    /**
     * Milliseconds from startTime to the last updateElapsed call, which runs when the whole batch
     * has ended.
     */
    private static long transferElapsed = 0;

    private boolean transScreenOpen;

    private boolean connectScreenOpen;

    private boolean shakeConnect;

    private BaseItem userData;

    FileStore store = null;

    /**
     * Port handed to FileStore; getServerUrl writes the same number out in its address.
     */
    int port = 5678;

    /**
     * Guards initialize so its setup runs once; it becomes true before the saved update flags are
     * loaded.
     */
    private boolean initialized = false;

    AppConfig appConfig = null;

    /**
     * Each element is a List of HistoryItem rows belonging to one transfer; findTransferGroup
     * searches these lists.
     */
    private List groupList = new ArrayList();

    private List appList;

    List iconList = null;

    private BackgroundTask uploadTask = null;

    BackgroundTask hotAppListTask = null;

    BackgroundTask iconTask = null;

    private boolean hotAppUpdate = false;

    private boolean autoUpdate = true;

    WifiHotspotManager hotspotManager = null;

    private WifiP2pAdmin wifiP2pAdmin = null;

    private LanJoinScanService dataService;

    /**
     * Rows passed to notifyTransferState when cancelTransfer marks items as failed.
     */
    private List pendingAppList = new ArrayList();

    /**
     * HistoryItem rows of every transfer in the current batch; the list object also serves as the
     * lock for batch updates.
     */
    private List transferList = new ArrayList();

    /**
     * Set by downloadNext when a download starts, and lastProgress is reset to zero at the same
     * time.
     */
    long lastStartTime;

    private int counter = 0;

    /**
     * True while a download runs; tryStartDownload starts nothing while it is set, and
     * clearDownloadList clears it.
     */
    boolean busy = false;
    /**
     * The download that downloadNext started last, which stopTransfers cancels.
     */
    private FileDownloadTask downloadTask;

    long lastProgress = 0;

    public boolean checkFlag = false;

    public boolean defaultFlag = true;

    private BroadcastReceiver stateReceiver = null;

    private BroadcastReceiver p2pReceiver = null;

    private boolean hintShown = false;

    private String feedbackUrl = null;

    UpdateManager updateChecker;

    UpgradeInfo updateInfo;

    private boolean exitHintsShown = false;

    private boolean exitHintsEnabled = true;

    /**
     * Named string values handed between screens; putExtra creates the map if initialize has not.
     */
    public Map extras;

    public SoundPool soundPool;

    private NfcManager nfcManager;

    List iconApps = null;

    int iconIndex = 0;

    /**
     * Connection state; it returns to 0 whenever no Wi-Fi peer remains or the session is reset.
     */
    private int connectState = 0;

    /**
     * Changed through setConnectStep, which announces each change by broadcast; resetSessionState
     * sets it directly.
     */
    private int connectStep = 0;

    /**
     * Per-session limit, restored to 256 by resetSessionState.
     */
    private int fileLimit = 256;

    private boolean notifyEnabled = true;

    private P2pStateListener listener;

    public long transferredBytes = 0;

    public long transferCount = 0;

    private boolean p2pConnected = false;

    /**
     * Peer-facing server that startServer creates once and reuses.
     */
    private ApMonitor httpServer = null;

    private int randomOffset = new Random().nextInt(5);

    /**
     * Seconds since the epoch at the last updateLastCheck call.
     */
    private long lastCheckSec = 0;

    private ImagePage shakeSensor = null;

    private MainTabActivity tabActivity = null;

    private int shakeSense = 100;

    private boolean ringOn = true;

    private boolean wlanOn = true;

    private boolean p2pOn = true;

    private boolean modeShake = true;

    private boolean backHome = false;

    private String lastLocation = null;

    /**
     * dialogShowing, dialogContext and dialog together keep at most one busy dialog, for one
     * context at a time.
     */
    boolean dialogShowing = false;

    Context dialogContext = null;

    AlertDialog dialog = null;

    // Stored IMEI, Wi-Fi MAC, Bluetooth MAC and CPU serial; collected once if none is stored yet
    private void fillDeviceIds(AppConfig config) throws Exception
    {
        // A null config is reported as an exception, which initAppParams catches and logs.
        if (config == null)
        {
            throw new Exception("getAfUidParam mDataManager is null");
        }
        config.imei = UserConfigDao.getInstance(getApplicationContext())
                .readConfig(277);
        config.wifiMac = UserConfigDao.getInstance(getApplicationContext())
                .readConfig(278);
        config.bluetoothMac = UserConfigDao.getInstance(getApplicationContext()).readConfig(
                279);
        config.cpuSerial = UserConfigDao.getInstance(getApplicationContext()).readConfig(
                280);

        // If any of the four IDs was stored earlier, the stored values are kept as loaded and
        // nothing is queried, so the IDs stay fixed across launches.
        if (config.imei != null || config.wifiMac != null
                || config.bluetoothMac != null || config.cpuSerial != null)
        {
            return;
        }

        StringBuilder sb = new StringBuilder();

        TelephonyManager telephonyMgr = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        // A null device ID is turned into an empty string so the comparison below cannot throw.
        config.imei = telephonyMgr.getDeviceId();
        if (config.imei == null)
        {
            config.imei = "";
        }

        String noImei = "000000000000000";
        // When the reported ID is fifteen zeros, a separately stored replacement is used, or one
        // is generated and stored for later launches.
        if (config.imei.equals(noImei))
        {
            config.imei = UserConfigDao.getInstance(getApplicationContext()).readConfig(
                    276);
            if (config.imei == null || config.imei.length() == 0)
            {
                sb.delete(0, sb.length());
                // Each CRC32 of a random UUID adds up to ten decimal digits, so the loop usually
                // runs twice; for example, values of nine and ten digits give nineteen characters,
                // cut to the first fifteen.
                while (sb.length() < 15)
                {
                    sb.append(crc32Of(UUID.randomUUID().toString()));
                }
                config.imei = sb.substring(0, 15);
                UserConfigDao.getInstance(FlashMemoryApp.this.getApplicationContext())
                        .saveString(276, config.imei);
            }
        }

        try
        {
            // A missing Wi-Fi address or any failure falls back to a fixed sixteen-character
            // string, so the value saved below is never null.
            WifiManager wifiManager = (WifiManager) this
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            config.wifiMac = wifiInfo.getMacAddress();
            if (config.wifiMac == null)
            {
                config.wifiMac = "0000000000000000";
            }
        } catch (Exception ex)
        {
            config.wifiMac = "0000000000000000";
        }

        try
        {
            // getDefaultAdapter returns null on a device without Bluetooth; the resulting
            // exception lands in the same fallback as a null address.
            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            config.bluetoothMac = btAdapter.getAddress();
            if (config.bluetoothMac == null)
            {
                config.bluetoothMac = "0000000000000000";
            }
        } catch (Exception ex)
        {
            config.bluetoothMac = "0000000000000000";
        }

        config.cpuSerial = readCpuSerial();

        // All four values are saved together, which makes the early return above take effect on
        // every later launch.
        UserConfigDao.getInstance(FlashMemoryApp.this.getApplicationContext()).saveString(
                277, config.imei);

        UserConfigDao.getInstance(FlashMemoryApp.this.getApplicationContext()).saveString(
                278, config.wifiMac);

        UserConfigDao.getInstance(FlashMemoryApp.this.getApplicationContext()).saveString(
                279, config.bluetoothMac);

        UserConfigDao.getInstance(FlashMemoryApp.this.getApplicationContext()).saveString(
                280, config.cpuSerial);
    }

    private void initNfcManager()
    {
        // Below API 17 nfcManager stays null, and isNfcReady checks the version before touching
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            nfcManager = new NfcManager(this);
        } else
        {
            return;
        }
    }

    private void initAppParams()
    {
        // An existing config is reused, so calling this again only refreshes its fields.
        if (appConfig == null)
        {
            appConfig = new AppConfig();
        }
        try
        {

            TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

            // The meta-data flag is needed for appInfo.metaData, read further down, to be filled
            // in.
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA);
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay()
                    .getMetrics(dm);

            appConfig.screenHeight = dm.heightPixels;
            appConfig.screenWidth = dm.widthPixels;
            appConfig.imsi = mTelephonyManager.getSubscriberId();
            appConfig.language = Locale.getDefault().getLanguage();

            try
            {

                int operatorType = 0;
                String operator = mTelephonyManager.getSimOperator();
                // parseIntSafe turns a null or non-numeric operator code into 0, which shares a
                // case with 46000, 46002 and 46007 and gives type 1; 46001 gives 2, 46003 gives 3,
                // and any other code leaves 0.
                switch (parseIntSafe(operator))
                {
                case 0:
                case 46000:
                case 46002:
                case 46007:
                {
                    operatorType = 1;
                    break;
                }
                case 46001:
                    operatorType = 2;
                    break;
                case 46003:
                    operatorType = 3;
                    break;
                }
                appConfig.operatorType = operatorType;
            } catch (Exception ex)
            {
                appConfig.operatorType = 1;
            }

            if (appConfig.imsi == null)
            {
                appConfig.imsi = "";
            }
            // A missing or empty IMSI is replaced by a fixed fifteen-digit value, so later code
            // always has one.
            if (appConfig.imsi.length() == 0)
            {
                appConfig.imsi = "469912345678912";
            }
            if (appConfig.language == null)
            {
                appConfig.language = "";
            }
            // Device IDs are filled before the manifest meta-data is read; an exception in either
            // ends the method with the remaining fields unset and is logged below.
            fillDeviceIds(appConfig);

            Bundle data = appInfo.metaData;

            // Version, channel, project and server addresses come from the manifest meta-data; a
            // missing key leaves a string field null and the version code 0.
            appConfig.versionName = data.getString("af_version_name");
            appConfig.versionCode = data.getInt("af_version_code");

            appConfig.channel = data.getString("af_channel");
            appConfig.project = data.getString("af_project");
            appConfig.serverUrl = data.getString("server_url");
            appConfig.upgradeUrl = data.getString("update_url");

            feedbackUrl = data.getString("feedback_url");
            // The footer text is the project name.
            appConfig.footer = appConfig.project;
        } catch (Exception ex)
        {
            FmLog.printError("doInitParam 2 err:" + ex.getMessage());
        }

    }

    private boolean isHotAppTimeout()
    {
        // The stored value is the millisecond time written by fetchHotAppList; a missing value
        // counts as timed out.
        String nextTime = UserConfigDao.getInstance(getApplicationContext()).readConfig(
                282);

        String nowTime = String.valueOf(System.currentTimeMillis());
        FmLog.info("isGetAppListTimeout nextTime=" + nextTime + ", nowTime=" + nowTime);

        boolean isTimeout = true;
        if (nextTime != null)
        {
            // A stored time greater than now, compared as text, means the list is still fresh and
            // no fetch is due.
            int compareTo = nextTime.compareTo(nowTime);
            if (compareTo > 0)
            {
                isTimeout = false;
                FmLog.info("isGetAppListTimeout false");
            } else
            {
                FmLog.info("isGetAppListTimeout true");
            }
        }

        return isTimeout;
    }

    private void saveUpdateTime()
    {
        // Stores now plus 24 hours as yyyyMMddkkmmss, the pattern parseDate reads, so
        // isUpdateTimeout stays false until that moment passes.
        Calendar c = Calendar.getInstance();

        c.add(Calendar.HOUR, 24);
        String time = DateFormat.format("yyyyMMddkkmmss", c).toString();

        UserConfigDao.getInstance(getApplicationContext()).saveString(
                283, time);
    }

    private boolean isUpdateTimeout()
    {
        boolean ret = true;
        // No stored time means a check is due; otherwise it is due once the stored moment lies
        // before now.
        String updateTime = UserConfigDao.getInstance(getApplicationContext())
                .readConfig(283);
        if (updateTime != null)
        {
            Date updateDate = parseDate(updateTime);
            Date nowDate = new Date();
            if (updateDate.before(nowDate))
            {
                ret = true;
            } else
            {
                ret = false;
            }
        }
        return ret;
    }

    private void fetchHotApps()
    {
        iconApps = null;
        // iconApps is dropped so icon downloads wait for the new list, and a second list task is
        // not started while the field still holds one.
        if (hotAppListTask == null)
        {
            hotAppListTask = new HotAppListLoadTask(this);
            hotAppListTask.execute(new String[0]);
        }
    }

    /**
     * Makes the blocking request for the hot-app list, stores when the next fetch is allowed and
     * turns each returned entry into an AppInfo.
     */
    final List fetchHotAppList()
    {

        List list = null;

        IntervalListResponse appListResp = HttpUtil.getIntervalList(
                this.getApplicationContext());

        if (appListResp != null)
        {
            // 保存恢复时间
            long nextTime = System.currentTimeMillis()
                    + (Long.valueOf(appListResp.getInterval()) * 1000);

            UserConfigDao.getInstance(getApplicationContext()).saveString(
                    282, String.valueOf(nextTime));
            // A disabled list clears the stored hot-app flag and leaves the result null.
            if (appListResp.getEnable() == 0)
            {
                setHotAppsFlag(false);

            } else
            {
                AppItem apps[] = appListResp.getHallApplications();
                int len = apps.length;
                if (len > 0)
                {
                    list = new ArrayList();
                    for (int i = 0; i < len; ++i)
                    {
                        // The note holds the package URL and the key holds the icon URL;
                        // downloadNextIcon names icon files after the MD5 of that key.
                        AppInfo appInfo = new AppInfo();

                        appInfo.setIcon(null);
                        appInfo.setLabel(apps[i].getName());
                        appInfo.setPackageName(apps[i].getPackageName());
                        appInfo.setNote(apps[i].getPackageURL());
                        appInfo.setSize(apps[i].getPackageSize());
                        appInfo.setKey(apps[i].getIconURL());
                        appInfo.setRank(apps[i].getAppLevel());
                        appInfo.setStatus(apps[i].getType());

                        list.add(appInfo);
                    }
                }
                // The flag is set even when the list came back empty, in which case null is
                // returned.
                setHotAppsFlag(true);
            }
        }
        // Null means no response, a disabled list or a list with no entries.
        return list;
    }

    /**
     * Fetches icons for iconApps one at a time and skips icons already on disk.
     */
    final void downloadNextIcon()
    {
        if (iconApps != null && iconApps.size() > 0 && iconIndex >= 0)
        {
            // Only the first 20 apps get icons; once the index reaches the end of the list or 20,
            // it goes back to 0 and the pass ends.
            if (iconIndex < iconApps.size() && iconIndex < 20)
            {
                AppInfo appInfo = (AppInfo) iconApps.get(iconIndex);
                String iconName = StringUtils.md5(appInfo.getKey());
                // Icons live in the .icon folder, named by the MD5 of the icon URL, and are
                // written to a .tmp file first; for example key K is saved as md5(K), with
                // md5(K).tmp while in progress.
                File iconFile = new File(getDownloadDir(".icon"),
                        iconName);
                File tempFile = new File(getDownloadDir(".icon"),
                        iconFile.getName() + ".tmp");

                FmLog.info("iconName" + iconName);
                // The index moves on before any task starts, so the next call continues with the
                // following app.
                iconIndex++;
                if (iconFile.exists())
                {
                    // An icon already present is skipped by recursing straight to the next index,
                    // at most 20 levels deep because of the limit above.
                    downloadNextIcon();
                } else
                {
                    iconTask = new HotAppIconTask(this, appInfo, tempFile, iconFile);
                    iconTask.execute(new String[0]);
                }
            } else
            {
                iconIndex = 0;
            }
        }
    }

    private void cancelIconTask()
    {
        // Drops the shown icon list and cancels the running icon task with interruption.
        if (iconList != null)
        {
            iconList.clear();
            iconList = null;
        }

        if (iconTask != null)
        {
            iconTask.cancel(true);
            iconTask = null;
        }
    }

    final void showHotAppNotice()
    {
        // Builds a custom-layout notice that opens HotAppActivity when tapped and clears itself
        // once tapped.
        final Notification notification = new Notification();
        notification.when = System.currentTimeMillis();
        notification.contentView = new RemoteViews(getPackageName(),
                R.layout.layout_notification);

        notification.icon = R.drawable.icon;
        notification.contentView.setTextViewText(R.id.task_title,
                getString(R.string.prompt_new_application_found));
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        NotificationManager notificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);

        notification.contentView.setTextViewText(R.id.task_status,
                getString(R.string.desc_prompt_new_application_found));

        final Intent intent = new Intent(this, HotAppActivity.class);
        notification.contentIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Id 10 is reused, so at most one such notice is shown; the old one is cancelled before
        // the new one is posted.
        notificationManager.cancel(10);
        notificationManager.notify(10, notification);
    }

    final boolean isP2pConnected()
    {
        return p2pConnected;
    }

    /**
     * Creates the shared wake lock on first use and acquires it; because it is not reference
     * counted, repeated calls from initStore still hold a single lock.
     */
    private void acquireWakeLock()
    {
        if (wakeLock == null)
        {
            try
            {
                PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyTransWakeLock");
                wakeLock.setReferenceCounted(false);
            } catch (Exception ex)
            {
                FmLog.info("Couldn't get wake lock error= " + ex.getMessage());
            }
        }
        wakeLock.acquire();
    }

    public void releaseWakeLock()
    {

        // The object is dropped after release, so the next acquireWakeLock creates a fresh one.
        if (wakeLock != null)
        {
            wakeLock.release();
            wakeLock = null;
        } else
        {
            FmLog.info("Couldn't release null wake lock");
        }
    }

    /**
     * Returns 0 instead of throwing for null, empty or non-numeric text; for example "46001" gives
     * 46001 and "abc" gives 0.
     */
    public static int parseIntSafe(String text)
    {
        int ret = 0;
        try
        {
            ret = Integer.parseInt(text);
        } catch (Exception ex)
        {
        }
        return ret;
    }

    /**
     * CRC32 of the text's UTF-8 bytes, as an unsigned value from 0 to 4294967295; any failure
     * yields 0.
     */
    public static long crc32Of(String text)
    {
        long ret = 0;
        try
        {
            CRC32 crc = new java.util.zip.CRC32();
            byte bb[] = text.getBytes("UTF-8");
            if (bb != null)
            {
                crc.update(bb);
            }
            ret = crc.getValue();
        } catch (Exception ex)
        {
        }
        return ret;
    }

    /**
     * Starts a new task for one device and returns at once; resetAll calls it for each connected
     * device.
     */
    private void startDisconnectRequest(JunkItem device)
    {
        new FileExistsTask(this, device).execute(new String[0]);
    }

    /**
     * disconnect calls this once for each device being dropped.
     */
    private void startDisconnectTask(JunkItem device)
    {
        new DisconnectTask(this, device).execute(new String[0]);
    }

    public static FlashMemoryApp getInstance()
    {
        return instance;
    }

    /**
     * Creates the Mytrans folder and its subfolders on external storage and records them in the
     * static fields; does nothing when storage is not mounted.
     */
    public static void createDirs()
    {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            File dirMytrans = new File(Environment.getExternalStorageDirectory(),
                    "Mytrans");

            if (!dirMytrans.exists())
            {
                dirMytrans.mkdir();
            }

            /* home dir */
            homeDir = new File(dirMytrans, ".home");
            // A plain file holding a folder's name is deleted first, because mkdir cannot create
            // the folder while it exists.
            if (homeDir.exists() && !homeDir.isDirectory())
            {
                homeDir.delete();
            }

            if (!homeDir.exists())
            {
                homeDir.mkdir();
            }

            /* head dir */
            headDir = new File(dirMytrans, ".head");
            if (headDir.exists() && !headDir.isDirectory())
            {
                headDir.delete();
            }

            if (!headDir.exists())
            {
                headDir.mkdir();
            }

            mytransDir = dirMytrans;
            // One folder per kind of received file under Mytrans, each checked the same way.
            final String[] dirTypes = new String[]
            {
                    "app", "img", "music", "video", "files"
            };

            for (String dirType : dirTypes)
            {
                File dir = new File(mytransDir, dirType);
                if (dir.exists() && !dir.isDirectory())
                {
                    dir.delete();
                }

                if (!dir.exists())
                {
                    dir.mkdir();
                }
            }
            /* thumbnail dir */
            thumbDir = new File(dirMytrans, ".thum");
            if (thumbDir.exists() && !thumbDir.isDirectory())
            {
                thumbDir.delete();
            }

            if (!thumbDir.exists())
            {
                thumbDir.mkdir();
            }

        }
    }

    public static File getMytransDir()
    {
        return mytransDir;
    }

    public static File getHeadDir()
    {
        return headDir;
    }

    private void setP2pConnected(boolean connected)
    {
        this.p2pConnected = connected;
    }

    /**
     * Reads /proc/cpuinfo through a shell cat and returns the text after the first colon of the
     * first line containing Serial, trimmed; for example "Serial : 0123abcd" yields "0123abcd". It
     * stops after 99 lines or at end of output and then returns the sixteen-nines default.
     */
    public static String readCpuSerial()
    {
        String ret = "9999999999999999";
        Process process = null;
        try
        {
            process = Runtime.getRuntime().exec("cat /proc/cpuinfo");

            InputStreamReader ir = new InputStreamReader(process.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            String line;
            for (int i = 1; i < 100; i++)
            {
                line = input.readLine();
                if (line == null)
                {
                    break;
                }

                int index = line.indexOf("Serial");
                if (index > -1)
                {
                    ret = line.substring(line.indexOf(":") + 1, line.length()).trim();
                    break;
                }
            }
        } catch (IOException ex)
        {
            ex.printStackTrace();
        } finally
        {
            // Ends the process and closes its streams, which the reader wraps
            if (process != null)
            {
                process.destroy();
            }
        }
        return ret;
    }

    /**
     * Initializes first, so userData exists even when onCreate returned early.
     */
    public BaseItem getUserData()
    {
        initialize();
        return userData;
    }

    /**
     * Uses the device's current Wi-Fi MAC as the profile id; needs initialize to have run, since
     * both fields are created there.
     */
    public void syncWifiState()
    {
        hotspotManager.refreshConnectionInfo();
        userData.setId(hotspotManager.getMacAddress());
    }

    /**
     * Sends the stored feedback and pending transfer records in one package, and only when at
     * least one store holds entries.
     */
    public void startUploadTask()
    {
        List feedbackInfos = ShareListStore.getInstance(this.getApplicationContext()).readAll();

        List transferInfos = PendingStore.getInstance(this.getApplicationContext()).readAll();

        if ((feedbackInfos != null && feedbackInfos.size() > 0)
                || (transferInfos != null && transferInfos.size() > 0))
        {
            UploadPackage uploadPackage = new UploadPackage();
            uploadPackage.setHeader(new CommonHeader(this.getApplicationContext()));

            uploadPackage.setGlobalFeedbackInfos(feedbackInfos);
            uploadPackage.setTransferUploadInfos(transferInfos);

            uploadTask = new UpdateInstallTask(this, uploadPackage);
            uploadTask.execute(new String[0]);
        }

    }

    /**
     * Starts an update check only once the time saved by saveUpdateTime has passed.
     */
    public void checkUpdate()
    {
        if (isUpdateTimeout())
        {
            startUpdateCheck();
        }
    }

    public void fetchHotAppsIfConnected()
    {
        // Fetches the hot-app list only when its stored next-fetch time has passed and Wi-Fi, not
        // mobile data, is connected.
        if (isHotAppTimeout())
        {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo.State wifiState = wifi.getState();
            if (NetworkInfo.State.CONNECTED == wifiState)
            {
                fetchHotApps();
            }
        }
    }

    /**
     * Returns whole weeks since the stored last-use time and stores now as the new last-use time,
     * so a second call returns 0.
     */
    public int getWeeksSinceLastUse()
    {
        long lastUseTime = UserConfigDao.getInstance(this).readLong(
                291); // 上次使用时间

        long nowTime = System.currentTimeMillis();
        FmLog.info("isWeekTimeout lastUseTime=" + lastUseTime + ", nowTime=" + nowTime);

        UserConfigDao.getInstance(this).saveLong(291, nowTime);

        // 时间间隔
        int iWeeks = 0;
        // No stored time yet counts as 0 weeks.
        if (lastUseTime <= 0)
        {
            FmLog.info("getIntervalToWeeks 0");
            iWeeks = 0;

        } else
        {
            long diff = nowTime - lastUseTime;
            // 换成周数
            iWeeks = (int) (diff / (1000L * 60L * 60L * 24L * 7L));
            FmLog.info("getIntervalToWeeks iWeeks=" + iWeeks);
        }

        return iWeeks;
    }

    /**
     * Counts uses within a week: the count rises while less than a week has passed since the last
     * use and restarts at 1 after a gap of a week or more.
     */
    public void addWeeklyUseTimes()
    {
        int useTimes = UserConfigDao.getInstance(getApplicationContext()).readInt(
                292);
        FmLog.info("addUseTimesWeekly useTimes=" + useTimes);

        // The first count starts at 1 without touching the last-use time, so the week is first
        // measured from the next call.
        if (useTimes <= 0)
        {
            UserConfigDao.getInstance(getApplicationContext()).saveInt(
                    292, 1);

        } else
        {
            int iWeeks = getWeeksSinceLastUse();
            if (iWeeks < 1)
            {
                useTimes++;
                UserConfigDao.getInstance(getApplicationContext()).saveInt(
                        292, useTimes);
            } else
            {
                UserConfigDao.getInstance(getApplicationContext()).saveInt(
                        292, 1);
            }
        }
    }

    /**
     * Loads the stored hot-app list, makes it the icon list and returns it; an empty store gives
     * null and clears the hot-app flag.
     */
    public ArrayList getLocalHotApps()
    {
        ArrayList appsList = HotAppStore.getInstance(getApplicationContext()).readAll();
        if (appsList != null && appsList.size() > 0)
        {
            // ok
        } else
        {
            appsList = null;
            setHotAppsFlag(false);
        }
        setIconList(appsList);
        return appsList;
    }

    public List getIconList()
    {
        // An empty icon list is reported, and kept, as null so callers test only one case.
        if (iconList != null && iconList.size() == 0)
        {
            iconList = null;
        }

        return iconList;
    }

    public boolean hasHotAppUpdate()
    {
        return hotAppUpdate;
    }

    public WifiHotspotManager getP2pManager()
    {
        initialize();
        return hotspotManager;
    }

    public WifiP2pAdmin getWifiP2pAdmin()
    {
        initialize();
        return wifiP2pAdmin;
    }

    public NfcManager getNfcManager()
    {
        initialize();
        return nfcManager;
    }

    public List getTaskList()
    {
        return taskList;
    }

    public synchronized void clearFinishedList()
    {
        if (finishedList != null)
        {
            finishedList.clear();
        }
    }

    public int getReadySendCount()
    {
        return readySendList != null ? readySendList.size() : 0;
    }

    /**
     * Replaces the task list with copies of the ready items and empties the ready list;
     * synchronized with addReadyItem and removeReadyItem on this object.
     */
    public synchronized void moveReadyToTask()
    {

        if (taskList != null)
        {
            taskList.clear();
        }

        if (readySendList != null)
        {
            FmLog.printError("ShareDate size=" + readySendList.size());
            for (int i = 0; i < readySendList.size(); ++i)
            {
                MediaFile oldItem = (MediaFile) readySendList.get(i);

                // A fresh copy is queued so the ready item itself is left untouched; addTask then
                // gives the copy a new date, task id and state.
                MediaFile copy = new MediaFile();
                copy.displayName = oldItem.getDisplayName();
                copy.size = oldItem.size;
                copy.path = oldItem.getPath();
                copy.peerIp = oldItem.getPeerIp();
                copy.taskId = oldItem.getTaskId();
                copy.mimeType = oldItem.getMimeType();
                copy.artist = oldItem.getArtist();
                copy.setState(0);
                addTask(copy);
            }
            readySendList.clear();
            // The selection count restarts because the ready list is now empty.
            SelectionCounter.reset();
        }
    }

    public List getDownloadList()
    {
        return downloadList;
    }

    /**
     * Clearing the queue also clears busy, which lets tryStartDownload start again.
     */
    public void clearDownloadList()
    {
        try
        {
            downloadList.clear();
            busy = false;
        } catch (Exception ex)
        {
        }
    }

    /**
     * Starts the download chain only when none is running and files are queued; createDirs runs
     * first so the target folders exist.
     */
    public void tryStartDownload()
    {
        if (!busy && downloadList != null && downloadList.size() > 0)
        {
            createDirs();
            downloadNext();
        }
    }

    /**
     * Picks the first queued file whose state is 1 and starts a FileDownloadTask for it, or clears
     * the queue when no such file is left.
     */
    public void downloadNext()
    {
        MediaFile next = null;

        if (downloadList != null && downloadList.size() > 0)
        {
            for (Iterator it = downloadList.iterator(); it.hasNext();)
            {
                MediaFile candidate = (MediaFile) it.next();
                if (candidate.getState() == 1)
                {
                    next = candidate;
                    break;
                }
            }
        }

        // With nothing in state 1 left, the queue is cleared and busy goes false, which ends the
        // chain.
        if (next == null)
        {
            clearDownloadList();
            return;
        }

        // The device is null when no known peer has the file's IP; the URL below is still built
        // from it.
        JunkItem device = hotspotManager.findDevice(next.getPeerIp());
        // 检测可用空间
        if (next.getSize() > DensityHelper.getInstance(getApplicationContext())
                .getSdcardSize())
        { // no storage
            // A file larger than the free space on the card is marked failed with state 3 and
            // reported by two broadcasts; the method returns without moving on to the next file.
            sendBroadcast(new Intent("com.android.flashmemory.intent.ACTION_NO_STORAGE"));

            next.setState(3);
            Intent failIntent = new Intent()
                    .setAction("com.android.flashmemory.intent.ACTION_UPDATE_RECV_STATE");
            failIntent.putExtra("taskid", next.taskId);
            failIntent.putExtra("state", 3);
            sendBroadcast(failIntent);
            return;
        }

        String encodedName = null;
        try
        {
            // The remote path is URL-encoded; if encoding fails, the URL ends in /4 alone.
            encodedName = URLEncoder.encode(next.getPath(), "UTF-8");
        } catch (Exception ex)
        {
        }

        String downloadUrl = null;
        if (encodedName != null)
        {
            // The URL is the peer's server address, the /4 route and the encoded path; for example
            // path /a b.jpg becomes server/4%2Fa+b.jpg.
            downloadUrl = StringUtils.buildServerUrl(device) + "/4" + encodedName;
        } else
        {
            downloadUrl = StringUtils.buildServerUrl(device) + "/4";
        }

        // Data arrives in a .tmp file beside the target inside Mytrans.
        String filePath = StringUtils.buildFilePath(next);
        File destFile = new File(getMytransDir(), filePath);

        File tempFile = new File(getMytransDir(), filePath + ".tmp");
        // A name that would leave Mytrans, such as one containing ../, is marked failed, reported
        // and skipped, and the next file is tried.
        if (!isInsideDir(getMytransDir(), destFile) || !isInsideDir(getMytransDir(), tempFile))
        {
            FmLog.printError("downNextRecv invalid name:" + filePath);
            next.setState(3);
            Intent failIntent = new Intent()
                    .setAction("com.android.flashmemory.intent.ACTION_UPDATE_RECV_STATE");
            failIntent.putExtra("taskid", next.taskId);
            failIntent.putExtra("state", 3);
            sendBroadcast(failIntent);
            downloadNext();
            return;
        }
        // A partial .tmp file left from an earlier attempt is deleted so the download starts from
        // empty.
        if (tempFile.exists())
        {
            tempFile.delete();
        }

        // busy is set before the task starts, so tryStartDownload starts nothing else meanwhile.
        busy = true;
        if (device != null)
        {
            device.setHidden(true);
        }

        FmLog.printError("downNextRecv start name:" + filePath);
        downloadTask = new FileDownloadTask(this, downloadUrl, tempFile, device, next, filePath, destFile);
        downloadTask.execute(new String[0]);

        // Receivers learn that the task with this id is now in state 1.
        Intent stateIntent = new Intent()
                .setAction("com.android.flashmemory.intent.ACTION_UPDATE_RECV_STATE");
        stateIntent.putExtra("taskid", next.taskId);
        stateIntent.putExtra("state", 1);
        sendBroadcast(stateIntent);

        // Start time and progress counter are reset for this download.
        lastStartTime = System.currentTimeMillis();
        lastProgress = 0;

    }

    /**
     * Checks by canonical paths that file lies inside baseDir, so ../ parts and symbolic links are
     * resolved first; a separator is added to the base so /sdcard/Mytrans2/x does not pass for
     * /sdcard/Mytrans. A null base is taken as the current folder, and an IOException counts as
     * outside.
     */
    private static boolean isInsideDir(File baseDir, File file)
    {
        try
        {
            String basePath = (baseDir != null ? baseDir : new File("")).getCanonicalPath();
            String path = file.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath
                    + File.separator;
            return path.startsWith(prefix);
        } catch (IOException ex)
        {
            return false;
        }
    }

    public String getFeedbackUrl()
    {
        // Falls back to a fixed address when the manifest had no feedback URL.
        if (feedbackUrl == null)
        {
            feedbackUrl = "http://stats.example/statistics/upload";
        }
        return feedbackUrl;
    }

    public void clearExtras()
    {
        if (extras != null)
        {
            extras.clear();
        }
    }

    /**
     * Starts an update request with the app id, project id and version code from DensityHelper;
     * this object receives the outcome through onError.
     */
    public void startUpdateCheck()
    {
        updateChecker = new UpdateManager(this);
        DensityHelper profile = DensityHelper.getInstance(this);
        updateChecker.startUpdate(this, profile.getAppId(),
                profile.getProjectId(), Integer.valueOf(profile.getVersionCode())
                        .toString());
    }

    public synchronized List getAppList()
    {
        return appList;
    }

    public boolean hasWifiPeers()
    {
        // False while hotspotManager has not been created yet.
        return hotspotManager != null && hotspotManager.connectedDevices().size() != 0;
    }

    /**
     * Picks one of four drawables by adding index % 4 to the base id, so the four must have
     * consecutive ids; for example index 6 gives base + 2, and 0 or a negative index gives the
     * base.
     */
    public int getIconRes(int index)
    {
        if (index > 0)
        {
            return R.drawable.book_binder_bright_white + index % 4;
        } else
        {
            return R.drawable.book_binder_bright_white;
        }
    }

    /**
     * Reads from the FM preferences file that setIntPref and setBoolPref write.
     */
    public int getIntPref(String key, int defVal)
    {
        SharedPreferences settings = getSharedPreferences("FM", MODE_WORLD_READABLE);
        return settings.getInt(key, defVal);
    }

    /**
     * Linear search of the batch for the first row whose id equals taskId; null when none matches.
     */
    public HistoryItem findTransferById(long taskId)
    {
        if (transferList != null && transferList.size() > 0)
        {
            for (Iterator iterator = transferList.iterator(); iterator.hasNext();)
            {
                HistoryItem item = (HistoryItem) iterator.next();
                if (item.id != null && item.id.longValue() == taskId)
                {
                    return item;
                }
            }
        }
        return null;
    }

    public LanJoinScanService getDataService()
    {
        return dataService;
    }

    /**
     * Free and total bytes for a path as "free/total", each formatted by StringUtils;
     * getStorageVolumes stores this text in a volume's mime type field.
     */
    public String formatSize(String path)
    {
        return StringUtils.formatFileSize(
                Long.valueOf(StorageUtils.getAvailableBytes(path)).toString())
                + "/"
                + StringUtils.formatFileSize(
                        Long.valueOf(StorageUtils.getTotalBytes(path)).toString());
    }

    /**
     * Turns one device's incoming MediaFile list into HistoryItem rows with direction "0"; a null
     * or empty list gives null.
     */
    public List buildTransferList(JunkItem device, List items)
    {

        List recvList = null;
        if (items != null && items.size() > 0)
        {
            recvList = new ArrayList();
            for (Iterator it = items.iterator(); it.hasNext();)
            {
                MediaFile item = (MediaFile) it.next();
                HistoryItem recvItem = new HistoryItem();

                recvItem.key = device.getCaption();
                recvItem.deviceName = device.getName();

                // Without a name, the device's level is used as text; for example level 3 gives
                // "3".
                if (device.getName() == null)
                {
                    recvItem.deviceName = Integer.valueOf(device.getLevel())
                            .toString();
                }

                recvItem.address = device.getLocation();
                recvItem.direction = "0";
                recvItem.path = item.path;
                recvItem.name = item.displayName;
                recvItem.sizeText = StringUtils.formatSize(item.getSize());
                recvItem.size = item.getSize();

                // The extra column shows the artist when one is known, otherwise the file type
                // taken from the path.
                if (item.getArtist() != null && !item.getArtist().equals(""))
                {
                    recvItem.extra = item.getArtist();
                } else
                {
                    recvItem.extra = FileUtils.getFileType(recvItem.path);
                }

                recvItem.mimeType = item.getMimeType();
                recvItem.state = item.state;
                recvItem.time = System.currentTimeMillis();
                // The row id is the task id, which findTransferById and findTransferGroup match
                // on.
                recvItem.id = item.taskId;
                recvList.add(recvItem);
            }
            return recvList;

        } else
        {
            return recvList;
        }
    }

    /**
     * Receives the update check outcome: codes 210, 211 and 212 push the next check 24 hours out,
     * the others are only logged, and every code is rebroadcast with the update result action.
     */
    @Override
    public void onError(int resultCode, String resultInfo)
    {
        switch (resultCode)
        {
        case 210:
            saveUpdateTime();
            break;
        case 211:
        case 212:
            saveUpdateTime();
            FmLog.info("need update " + "resultCode:" + resultCode);
            break;
        case 500:
        case 600:
        case 804:
        case 4000:
            FmLog.info("need not update " + "resultCode:" + resultCode);
            break;
        }

        Intent myIntent = new Intent().setAction("com.android.flashmemory.ACTION_UPDATE_RESULT");
        myIntent.putExtra("update_result_code", resultCode);
        sendBroadcast(myIntent);
    }

    /**
     * Creates the update manager from the saved upgrade info and runs its check.
     */
    public void initUpdater(Context context)
    {
        updateChecker = new UpdateManager(context, UpdateManager.loadInfo(context));
        updateChecker.checkUpdate();
    }

    /**
     * Asks the media scanner to index one file through the scan-file broadcast.
     */
    public void scanMediaFile(Context context, String filePath)
    {
        Intent notifyIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(filePath));
        notifyIntent.setData(uri);
        context.sendBroadcast(notifyIntent);
    }

    public void setTabActivity(MainTabActivity value)
    {
        this.tabActivity = value;
    }

    public void setShakeSensor(ImagePage fragment)
    {
        this.shakeSensor = fragment;
    }

    /**
     * Adding a peer also starts the file store and the locks through initStore and clears the
     * join-handled flag.
     */
    public void addWifiPeer(JunkItem peerItem)
    {
        hotspotManager.addDevice(peerItem);
        initStore();
        setHintShown(false);
    }

    public void setListener(P2pStateListener listener)
    {
        this.listener = listener;
        // The receiver keeps the listener it was registered with, so it is registered again
        unregisterP2pReceiver();
        startP2p(listener);
    }

    /**
     * Queues an outgoing file: stamps it with the current time, derives its task id and resets its
     * state to 0.
     */
    public void addTask(MediaFile mediaFile)
    {
        if (taskList == null)
        {
            taskList = new ArrayList();
        }

        mediaFile.setDateAdded(System.currentTimeMillis());
        // The id comes from StringUtils.computeCrc32 of the path followed by the millisecond
        // stamp, so the same file queued twice gets different ids unless both calls land in the
        // same millisecond.
        mediaFile.setTaskId(StringUtils.computeCrc32(mediaFile.path
                + Long.valueOf(mediaFile.getDateAdded()).toString()));
        mediaFile.setState(0);
        taskList.add(mediaFile);
        // With no Wi-Fi peer connected, the task is also recorded in the finished list.
        if (!hasWifiPeers())
        {
            addToFinished(mediaFile);
        }
    }

    /**
     * Opens a P2P channel, starts peer discovery and registers the state receiver; below API 17 it
     * does nothing.
     */
    public void startP2p(P2pStateListener p2pListener)
    {
        if (isP2pSupported())
        {
            wifiP2pAdmin.initChannel();
            wifiP2pAdmin.discoverPeers();
            registerP2pReceiver(p2pListener);
        }
    }

    public void setDataService(LanJoinScanService dataService)
    {
        this.dataService = dataService;
    }

    public void setInitialized(boolean value)
    {
        this.initialized = value;
    }

    /**
     * Posts the app-wide transfer notice for a list of HistoryItem rows and broadcasts that a task
     * started; when every row of the batch is done, it also records the elapsed time and
     * broadcasts the end.
     */
    public void notifyTransferState(boolean isSend, List fileList)
    {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the app's uid, so each call replaces the previous notice.
        int notificationId = getApplicationInfo().uid;

        int count = fileList.size();
        final Notification notification = new Notification();
        notification.when = System.currentTimeMillis();
        notification.icon = R.drawable.app_logo_all_width;

        // ensure all completed
        boolean allDone = false;
        int pendingCount = 0;
        int errCount = 0;
        if (count > 0)
        {
            for (Iterator it = fileList.iterator(); it.hasNext();)
            {
                HistoryItem item = (HistoryItem) it.next();
                // A row counts as pending while its state is at most RESULT_SUCCESS; failed rows
                // are counted separately.
                if (item.getState() <= TransferResult.RESULT_SUCCESS)
                {
                    pendingCount++;
                }

                if (item.getState() == TransferResult.RESULT_FAIL)
                {
                    errCount++;
                }
            }
        }

        // An empty list never counts as done.
        allDone = (pendingCount == 0 && count != 0);

        StringBuilder sb = new StringBuilder();
        // The number shown is the pending count, or else the failure count, or else the total; for
        // example 5 rows with 2 failed and none pending show 2 followed by the
        // completed-with-errors text.
        if (pendingCount > 0)
        {
            sb.append(pendingCount);
        } else
        {
            if (errCount > 0)
            {
                sb.append(errCount);
            } else
            {
                sb.append(count);
            }
        }

        if (isSend)
        {
            if (allDone)
            {
                if (errCount > 0)
                {
                    sb.append(getText(R.string.op_send_completed_error));
                } else
                {
                    sb.append(getText(R.string.op_send_completed));
                }
            } else
            {
                sb.append(getText(R.string.op_sending));
            }
        } else
        {
            if (allDone)
            {
                sb.append(getText(R.string.op_recv_completed));
            } else
            {
                sb.append(getText(R.string.op_recving));
            }
        }
        notification.tickerText = sb.toString();

        // Sound, vibration and lights are used only when a send completes; with the ring setting
        // off, only vibration and lights.
        if (allDone && isSend)
        {
            if (FlashMemoryApp.this.isRingOn())
            {
                notification.defaults = Notification.DEFAULT_ALL;
            } else
            {
                int defaults = 0;
                defaults |= Notification.DEFAULT_VIBRATE;
                defaults |= Notification.DEFAULT_LIGHTS;
                notification.defaults = defaults;
            }
        }

        notification.contentView = new RemoteViews(this.getApplicationContext()
                .getPackageName(), R.layout.layout_notification);
        notification.contentView.setTextViewText(R.id.task_status, sb.toString());
        notification.contentView.setTextViewText(R.id.task_title,
                getText(R.string.app_title));

        final Intent intent = new Intent(FlashMemoryApp.this, TransActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        notification.contentIntent = PendingIntent.getActivity(FlashMemoryApp.this,
                notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationManager.notify(notificationId, notification);
        Intent doneIntent = new Intent()
                .setAction("com.android.flashmemory.ACTION_TRANS_TASK_STARTED");
        sendBroadcast(doneIntent);
        // Batch completion is judged over the whole transfer list, not only over fileList.
        if (getTransferStatus() == 2)
        {
            updateElapsed();
            doneIntent = new Intent().setAction("com.android.flashmemory.ACTION_TRANS_TASK_END");
            sendBroadcast(doneIntent);
        }
    }

    public boolean isPathFor(String path, String target)
    {
        return path.endsWith("/4" + target);
    }

    public boolean getBoolPref(String key, boolean defVal)
    {
        SharedPreferences settings = getSharedPreferences("FM", MODE_WORLD_READABLE);
        return settings.getBoolean(key, defVal);
    }

    /**
     * Reports a change when the stored list has a different size or a new app has no stored entry
     * with the same package name, package URL and icon URL; a null or empty new list counts as
     * unchanged. For example, three stored and three new apps where one icon URL differs give
     * true.
     */
    public boolean isHotAppListChanged(List newAppList)
    {
        if (newAppList != null && newAppList.size() > 0)
        {
            List oldAppList = HotAppStore.getInstance(getApplicationContext()).readAll();
            if (oldAppList != null && oldAppList.size() == newAppList.size())
            {
                for (Iterator it = newAppList.iterator(); it.hasNext();)
                {
                    AppInfo newItem = (AppInfo) it.next();
                    boolean found = false;
                    for (Iterator oldIt = oldAppList.iterator(); oldIt.hasNext();)
                    {
                        AppInfo oldItem = (AppInfo) oldIt.next();
                        if (newItem.getPackageName().equals(oldItem.getPackageName())
                                && newItem.getNote().equals(oldItem.getNote())
                                && newItem.getKey().equals(oldItem.getKey()))
                        {
                            found = true;
                            break;
                        }
                    }
                    if (!found)
                    {
                        FmLog.info("isHotAppListChanged 222");
                        return true;
                    }
                }
                FmLog.info("isHotAppListChanged 333");
                return false;
            } else
            {
                FmLog.info("isHotAppListChanged 111");
                return true;
            }
        }
        return false;
    }

    public long getTransferCount()
    {
        return transferCount;
    }

    public void incrementTransferCount()
    {
        this.transferCount++;
    }

    /**
     * Clears the batch timer and counters; addTransfer calls it when a new batch begins.
     */
    public void resetTransferStats()
    {
        startTime = 0;
        this.transferredBytes = 0;
        transferElapsed = 0;
        this.transferCount = 0;
    }

    public void updateElapsed()
    {
        transferElapsed = System.currentTimeMillis() - startTime;
    }

    // 0: no transfers, 1: in progress, 2: all finished or failed
    public int getTransferStatus()
    {
        // Synchronized on the list so rows being added by addTransfer are not counted halfway.
        int status;
        synchronized (transferList)
        {
            if (transferList != null && transferList.size() != 0)
            {
                long total = transferList.size();
                long finished = 0;
                for (Iterator it = transferList.iterator(); it.hasNext();)
                {
                    HistoryItem item = (HistoryItem) it.next();
                    if (item.state == 2)
                    {
                        finished++;
                    } else if (item.state == TransferResult.RESULT_FAIL)
                    {
                        finished++;
                    }
                }
                // For example three rows, two in state 2 and one failed, give 2; a single row in
                // any other state keeps the status at 1.
                if (total == finished && total > 0)
                {
                    status = 2;
                } else
                {
                    status = 1;
                }
            } else
            {
                status = 0;
            }
            return status;
        }

    }

    public void cancelAllNotices()
    {
        NotificationManager manager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }

    /**
     * Only when P2P is supported and enabled in settings: resets the P2P link and connection
     * state, drops the receiver and current device, then starts discovery again with a fresh
     * listener.
     */
    public void restartP2p()
    {
        if (isP2pSupported() && isP2pOn())
        {
            FmLog.printError("P2P restart");
            wifiP2pAdmin.resetConnection();
            connectState = 0;
            setConnectStep(0);
            unregisterP2pReceiver();
            hotspotManager.setDevice(null);

            startP2p(new CacheClearCallback(this));
        }

    }

    /**
     * A missing or negative stored count is treated as 0 before being raised by one.
     */
    public void addUseCount()
    {
        long old = UserConfigDao.getInstance(getApplicationContext()).readLong(
                286);
        long total = (old >= 0) ? old : 0;
        total++;

        UserConfigDao.getInstance(getApplicationContext()).saveLong(
                286, total);
    }

    public long getStoredBytes()
    {
        long val = UserConfigDao.getInstance(getApplicationContext()).readLong(
                287);

        return (val >= 0) ? val : 0;
    }

    public long getUseCount()
    {
        long val = UserConfigDao.getInstance(getApplicationContext()).readLong(
                286);

        return (val >= 0) ? val : 0;
    }

    /**
     * Stops scanning, leaves this app's networks and restores the earlier Wi-Fi setup, then stops
     * P2P and releases the Wi-Fi lock; unlike stopWifi it restores Wi-Fi and keeps the ready list.
     */
    public void resetWifi()
    {
        getP2pManager().stopScan();
        getP2pManager().enterAirMode();
        getP2pManager().removeOwnNetworks();
        getP2pManager().restoreWifi();
        stopP2p();
        hotspotManager.releaseLock();
    }

    /**
     * Builds the label, the name of the volume whose path equals the primary external storage
     * path, and /Mytrans; when no volume matches, the name is left out.
     */
    public CharSequence getSaveLocation()
    {
        StringBuffer buff = new StringBuffer();
        buff.append(getText(R.string.pref_save_directory)).append(":  ");

        List volumes = getStorageVolumes();
        String defPath = Environment.getExternalStorageDirectory().getPath();

        if (volumes != null && volumes.size() > 0)
        {
            for (Iterator it = volumes.iterator(); it.hasNext();)
            {
                FileItem volume = (FileItem) it.next();
                if (volume.getPath().equals(defPath))
                {
                    buff.append(volume.getName());
                    break;
                }
            }
        }

        buff.append("/").append("Mytrans");
        return buff.toString();
    }

    /**
     * Maps the hotspot SSID through StringUtils.getStorageType, or returns 256 when there is no
     * SSID.
     */
    public int getSsidConnectMode()
    {
        String ssid = hotspotManager.getSsid();
        if (ssid != null)
        {
            return StringUtils.getStorageType(ssid);
        } else
        {
            return 256;
        }
    }

    public synchronized void clearAppList()
    {
        if (appList != null)
        {
            appList.clear();
        }
    }

    /**
     * The server object is created once, and its threads are started on every call.
     */
    public void startServer()
    {
        if (httpServer == null)
        {
            httpServer = new ApMonitor();
        }
        if (httpServer != null)
        {
            httpServer.startThreads();
        }
    }

    public void stopServer()
    {
        if (httpServer != null)
        {
            httpServer.stopThreads();
        }
    }

    /**
     * On Wi-Fi, runs the update check, the hot-app fetch and the upload; on mobile data, only the
     * update check. The mobile network info can be null, so its state is read only when present,
     * and any error is logged.
     */
    public void checkConnectionToUpdate()
    {
        try
        {

            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobile = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo.State wifiState = wifi.getState();
            NetworkInfo.State mobileState = mobile == null ? null : mobile.getState();
            if (NetworkInfo.State.CONNECTED == wifiState)
            {
                // The current SSID, which may be wrapped in quotes; setWifiSsid names this app's
                // hotspots with the S#T prefix, which the pattern below matches.
                String sdCardPath = AirplaneModeUtil.getWifiSsid();

                // skip while joined to another device's hotspot
                if (sdCardPath == null || !sdCardPath.matches("[\"]?S#T.+"))
                {
                    getInstance().checkUpdate();
                    getInstance().fetchHotAppsIfConnected();
                    getInstance().startUploadTask();
                }
            } else if (NetworkInfo.State.CONNECTED == mobileState)
            {
                getInstance().checkUpdate();
            }
        } catch (Exception e)
        {
            FmLog.printError(
                    "FlashMemoryApp.checkConectionToUpdate() Exp:" + e.getMessage());
        }
    }

    public long getLastCheckSec()
    {
        return lastCheckSec;
    }

    public void updateLastCheck()
    {
        lastCheckSec = System.currentTimeMillis() / 1000;
    }

    public boolean isTestMode()
    {
        return false;
    }

    public ImagePage getShakeSensor()
    {
        return shakeSensor;
    }

    /**
     * One stream on the alarm channel; the loaded sound gets id 1, which playSound plays.
     */
    public void initSoundPool()
    {
        soundPool = new SoundPool(1, AudioManager.STREAM_ALARM, 5);
        soundPool.load(this, R.raw.receive_file_end, 1);
    }

    public void playSound()
    {
        if (isRingOn())
        {
            if (getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
            {
                // playback does not depend on the ringer mode
            }
            // Plays sound id 1 once at full volume on both channels whenever the ring setting is
            // on.
            soundPool.play(1, 1, 1, 0, 0, 1);
        }
    }

    public MainTabActivity getTabActivity()
    {
        return tabActivity;
    }

    public int getShakeSense()
    {
        return shakeSense;
    }

    public boolean isRingOn()
    {
        return ringOn;
    }

    public P2pStateListener getListener()
    {
        return listener;
    }

    /**
     * The SSID is S#T, the absolute hash of the device key, a dash and the user name; for example
     * hash -42 and name Pad give S#T42-Pad. initialize calls this only after userData and
     * hotspotManager exist.
     */
    public void updateSsid()
    {
        Integer devId = Math.abs(DensityHelper.getInstance(getApplicationContext())
                .getDeviceKey().hashCode());
        String name = userData.getName();
        hotspotManager.setSsid("S#T" + devId + "-" + name);
    }

    /**
     * Returns whether exit hints were already shown and marks them shown, so the first call after
     * hideExitHints returns false and later ones true.
     */
    public boolean consumeExitHints()
    {
        boolean currExitHints = exitHintsShown;
        FmLog.info("currExitHints=" + currExitHints);
        this.exitHintsShown = true;
        return currExitHints;
    }

    public void hideExitHints()
    {
        FmLog.info("showExitHints == false");
        this.exitHintsShown = false;
    }

    public boolean isExitHintsEnabled()
    {
        return exitHintsEnabled;
    }

    public synchronized List getReadySendList()
    {
        return readySendList;
    }

    /**
     * Only a non-empty list is cleared and dropped; an empty one stays, and addReadyItem recreates
     * a dropped one.
     */
    public void clearReadySendList()
    {
        if (readySendList != null && readySendList.size() > 0)
        {
            readySendList.clear();
            readySendList = null;
        }
    }

    /**
     * True when the stored flag exists and is not "0"; setHotAppsFlag writes "1" or "0".
     */
    public boolean isHotAppsFlag()
    {
        String value = UserConfigDao.getInstance(getApplicationContext()).readConfig(
                288);
        return value != null && !"0".equals(value);
    }

    /**
     * Only "1" means true, so a missing value turns the flag off.
     */
    public boolean loadSavedHotAppUpdate()
    {
        String value = UserConfigDao.getInstance(getApplicationContext()).readConfig(
                289);
        boolean hotAppUpdate = ("1".equals(value));
        setHotAppUpdate(hotAppUpdate);
        return hotAppUpdate;
    }

    /**
     * Only "1" means true, so with nothing stored the field's default of true becomes false.
     */
    public boolean loadSavedAutoUpdate()
    {
        String value = UserConfigDao.getInstance(getApplicationContext()).readConfig(
                290);
        boolean autoUpdate = "1".equals(value);
        setAutoUpdate(autoUpdate);
        return autoUpdate;
    }

    public boolean isAutoUpdate()
    {
        return autoUpdate;
    }

    public boolean isNotifyEnabled()
    {
        return notifyEnabled;
    }

    public int getConnectState()
    {
        return connectState;
    }

    public int getConnectStep()
    {
        return connectStep;
    }

    public int getFileLimit()
    {
        return fileLimit;
    }

    /**
     * Level of the current device, or 0 when there is no current device.
     */
    public int getCurrentLevel()
    {
        int level = 0;
        try
        {
            level = hotspotManager.getDevice().getLevel();
        } catch (Exception ex)
        {
        }
        return level;
    }

    public boolean isConnectScreenOpen()
    {
        return connectScreenOpen;
    }

    public boolean isTransScreenOpen()
    {
        return transScreenOpen;
    }

    /**
     * Puts connection state, step and file limit back to their defaults and empties the ready and
     * finished lists; connectStep is set directly, so no step broadcast is sent.
     */
    public void resetSessionState()
    {
        connectState = 0;
        connectStep = 0;
        fileLimit = 256;

        clearReadySendList();

        clearFinishedList();
    }

    /**
     * Ends the session: resets its state, disconnects every device, forgets the current one and
     * broadcasts the back-home action.
     */
    public void goHome()
    {
        resetSessionState();

        disconnect(null);

        hotspotManager.setDevice(null);

        Intent intent = new Intent().setAction("com.android.flashmemory.ACTION_BACK_HOME");
        sendBroadcast(intent);

    }

    /**
     * Returns the live list; the lock is released on return, so callers that iterate must
     * synchronize on it themselves.
     */
    public List getTransferList()
    {
        synchronized (transferList)
        {
            return transferList;
        }
    }

    public void clearTransferList()
    {
        synchronized (transferList)
        {
            if (transferList != null)
            {
                transferList.clear();
            }
        }
    }

    public List getPendingAppList()
    {
        return pendingAppList;
    }

    public void clearPendingAppList()
    {
        if (pendingAppList != null)
        {
            pendingAppList.clear();
        }
    }

    public void markStartTime()
    {
        startTime = System.currentTimeMillis();
    }

    public long getTransferredBytes()
    {
        return transferredBytes;
    }

    /**
     * Runs the one-time setup on the first call; synchronized so callers on different threads do
     * not run it twice. Order matters: updateSsid needs userData from initUserInfo and the hotspot
     * manager created just before it, and initWifiP2p and initNfcManager fill fields the getters
     * return.
     */
    public synchronized void initialize()
    {
        if (!isInitialized())
        {
            createDirs();

            initAppParams();
            initUserInfo();

            loadSettings();

            this.hotspotManager = new WifiHotspotManager(this.getApplicationContext());

            initWifiP2p();

            initNfcManager();

            updateSsid();

            extras = new HashMap();

            checkFlag = getBoolPref("check", false);

            // Marked initialized before the saved flags are loaded, so those loads see a finished
            // setup.
            setInitialized(true);

            loadSavedHotAppUpdate();
            loadSavedAutoUpdate();
        }
    }

    /**
     * Sets every queued task to the same state.
     */
    public void setAllStates(int state)
    {
        if (taskList != null && taskList.size() > 0)
        {
            for (Iterator it = taskList.iterator(); it.hasNext();)
            {
                MediaFile item = (MediaFile) it.next();
                item.setState(state);
            }
        }
    }

    public void addTransferredBytes(long bytes)
    {
        this.transferredBytes += bytes;
    }

    /**
     * With null, cancels every transfer and asks each connected device to disconnect, or with none
     * connected stops P2P and Wi-Fi; with a device, cancels only its transfers by caption,
     * disconnects it and clears the current device. Either way the connection state drops to 0
     * once no peer remains.
     */
    public void disconnect(JunkItem device)
    {
        if (device == null)
        {
            getInstance().cancelTransfer(null);
            setP2pConnected(true);

            List devices = hotspotManager.connectedDevices();
            if (devices != null && devices.size() > 0)
            {
                JunkItem connectedDevice = null;
                for (Iterator it = devices.iterator(); it.hasNext();)
                {
                    connectedDevice = (JunkItem) it.next();
                    startDisconnectTask(connectedDevice);
                }
            } else
            {
                FmLog.printError("disConnect all ok+stopWifiP2p");
                stopP2p();
                stopWifi();
            }
        } else
        {
            getInstance().cancelTransfer(device.getCaption());
            setP2pConnected(false);
            startDisconnectTask(device);
            hotspotManager.setDevice(null);
        }

        if (!hasWifiPeers())
        {
            setConnectState(0);
        }
    }

    public void addToFinished(MediaFile media)
    {
        if (finishedList == null)
        {
            finishedList = new ArrayList();
        }
        finishedList.add(media);
    }

    /**
     * Registers only when no receiver exists, so a new listener takes effect only after
     * unregisterP2pReceiver.
     */
    public void registerP2pReceiver(P2pStateListener p2pListener)
    {
        if (p2pReceiver == null)
        {
            p2pReceiver = new WifiP2pReceiver(this, wifiP2pAdmin, p2pListener);
            IntentFilter intentFilter = new IntentFilter();

            intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION);
            intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
            intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
            registerReceiver(p2pReceiver, intentFilter);
        }
    }

    /**
     * commit writes synchronously, so the value is stored when this returns.
     */
    public void setIntPref(String key, int value)
    {
        SharedPreferences settings = getSharedPreferences("FM", MODE_WORLD_WRITEABLE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void putExtra(String name, String value)
    {
        if (extras == null)
        {
            extras = new HashMap();
        }

        extras.put(name, value);
    }

    public void setBoolPref(String key, boolean val)
    {
        SharedPreferences settings = getSharedPreferences("FM", MODE_WORLD_WRITEABLE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, val);
        editor.commit();
    }

    public void setIconList(List value)
    {
        this.iconList = value;
    }

    public void setHotAppUpdate(boolean value)
    {
        this.hotAppUpdate = value;
    }

    /**
     * Opens UpdateActivity when the saved upgrade info names a newer version: its name is parsed
     * as the version number and compared with the app's version code, and versionCode 211 or 212
     * is passed on as the result. A version that is not newer is recorded through saveNoUpdate,
     * and missing info or md5 returns false; Integer.valueOf throws if the name is not a decimal
     * number.
     */
    public boolean showUpdateIfNeeded(Context ctx)
    {
        updateInfo = UpdateManager.loadInfo(ctx);
        DensityHelper profile = DensityHelper.getInstance(ctx);

        if (updateInfo == null || updateInfo.md5 == null)
        {
            return false;
        }

        if (Integer.valueOf(updateInfo.name).intValue() > profile.getVersionCode())
        {
            if (updateInfo.versionCode == 211)
            {
                Intent upgrade = new Intent(this, UpdateActivity.class);
                upgrade.putExtra("UPGRADE_RESULT", 211);
                upgrade.putExtra("UPGRADE_TIP", updateInfo.description);
                ctx.startActivity(upgrade);
                return true;
            } else if (updateInfo.versionCode == 212)
            {
                Intent upgrade = new Intent(this, UpdateActivity.class);
                upgrade.putExtra("UPGRADE_RESULT", 212);
                upgrade.putExtra("UPGRADE_TIP", updateInfo.description);
                ctx.startActivity(upgrade);
                return true;
            }

        } else
        {
            UpdateManager.saveNoUpdate(ctx);
        }

        return false;
    }

    /**
     * Hands the APK to the package installer through ACTION_VIEW; returns true when the file
     * exists and starting the activity did not throw. NEW_TASK is needed because this is an
     * application context.
     */
    public boolean installApk(String filePath)
    {
        boolean installOk = false;
        try
        {
            File upgradeFile = new File(filePath);
            if (upgradeFile != null && upgradeFile.exists())
            {
                installOk = true;
                Uri location = Uri.fromFile(upgradeFile);

                Intent intent = new Intent(Intent.ACTION_VIEW);

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(location, "application/vnd.android.package-archive");
                startActivity(intent);
            }
        } catch (Exception e)
        {
            installOk = false;
        }

        return installOk;
    }

    /**
     * Posts a notice for one transfer group under the first row's notification id, so the list
     * must not be empty; returns whether every row is done.
     */
    public boolean showTransferNotice(boolean isSend, List fileList)
    {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        int notificationId = ((HistoryItem) fileList.get(0)).getNotificationId().intValue();
        int count = fileList.size();
        final Notification notification = new Notification();
        notification.when = System.currentTimeMillis();

        if (isSend)
        {
            notification.icon = R.drawable.ic_send;
        } else
        {
            notification.icon = R.drawable.ic_recv;
        }

        // ensure all completed
        int pendingCount = 0;
        if (count > 0)
        {
            for (Iterator it = fileList.iterator(); it.hasNext();)
            {
                HistoryItem item = (HistoryItem) it.next();
                // Rows at most RESULT_SUCCESS still count as pending.
                if (item.getState() <= TransferResult.RESULT_SUCCESS)
                {
                    pendingCount++;
                }
            }
        }

        final boolean allDone = (pendingCount == 0 && count != 0);

        StringBuilder sb = new StringBuilder();
        if (pendingCount > 0)
        {
            sb.append(pendingCount);
        } else
        {
            sb.append(count);
        }

        if (isSend)
        {
            if (allDone)
            {
                sb.append(getText(R.string.op_send_completed));
            } else
            {
                sb.append(getText(R.string.op_sending));
            }
        } else
        {
            if (allDone)
            {
                sb.append(getText(R.string.op_recv_completed));
            } else
            {
                sb.append(getText(R.string.op_recving));
            }
        }
        notification.tickerText = sb.toString();

        notification.contentView = new RemoteViews(this.getApplicationContext()
                .getPackageName(), R.layout.layout_notification);
        notification.contentView.setImageViewResource(R.id.task_icon, notification.icon);
        notification.contentView.setTextViewText(R.id.task_status, sb.toString());
        notification.contentView.setTextViewText(R.id.task_title,
                getText(R.string.notification_title));

        Intent intent = null;

        // Both branches open TransActivity; a finished group also gets a subtitle telling where
        // its files are.
        if (!allDone)
        {
            intent = new Intent(this, TransActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else
        {
            File parentFile = null;
            // Several files point to the Mytrans folder and a single file to its own path; the
            // subtitle is shown only for sends.
            if (count > 1)
            {
                parentFile = getMytransDir();
            } else
            {
                HistoryItem item = ((HistoryItem) fileList.get(0));
                parentFile = new File(item.getPath());
            }

            if (isSend)
            {
                notification.contentView.setViewVisibility(R.id.task_subtitle,
                        View.VISIBLE);
                notification.contentView.setTextViewText(R.id.task_subtitle,
                        getDisplayPath(parentFile.getPath()));
            }

            intent = new Intent(this, TransActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        if (intent != null)
        {
            PendingIntent contentIntent = PendingIntent.getActivity(FlashMemoryApp.this,
                    notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Only send notices get a tap action; receive notices open nothing.
            if (isSend)
            {
                notification.contentIntent = contentIntent;
            }
        }

        notificationManager.notify(notificationId, notification);

        return allDone;
    }

    public boolean isWlanOn()
    {
        return this.wlanOn;
    }

    public boolean isP2pOn()
    {
        return this.p2pOn;
    }

    public boolean isModeShake()
    {
        return modeShake;
    }

    /**
     * Reads the settings from the FM preferences; shake mode defaults to off here although the
     * field starts true.
     */
    public void loadSettings()
    {
        shakeSense = getIntPref("shake_sense", 100);
        ringOn = getBoolPref("ring_on", true);
        p2pOn = getBoolPref("p2p_on", true);
        wlanOn = getBoolPref("wlan_on", true);
        modeShake = getBoolPref("mode_shake", false);
    }

    /**
     * Falls back to the normal ringer mode if the audio service fails.
     */
    public int getRingerMode()
    {
        try
        {
            AudioManager audioManager = (AudioManager) this
                    .getSystemService(Context.AUDIO_SERVICE);
            return audioManager.getRingerMode();
        } catch (Exception ex)
        {
        }

        return AudioManager.RINGER_MODE_NORMAL;
    }

    public String getLastLocation()
    {
        return lastLocation;
    }

    /**
     * Searches from the newest row back for the first one from device key whose path matches
     * filePath under the /4 route and whose state is below 2; null when none matches.
     */
    public HistoryItem findTransferByPath(String filePath, String key)
    {
        HistoryItem item = null;
        if (transferList != null && transferList.size() > 0)
        {
            for (int i = transferList.size(); i > 0; i--)
            {
                item = (HistoryItem) transferList.get(i - 1);
                if (item.key.equals(key) && isPathFor(filePath, item.path)
                        && item.state < 2)
                {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first group holding a row with taskId that has not failed, along with that row;
     * when nothing matches, the source and items stay unset.
     */
    public TransferGroupMatch findTransferGroup(long taskId)
    {
        TransferGroupMatch result = new TransferGroupMatch();
        if (groupList != null && groupList.size() > 0)
        {
            for (Iterator it = groupList.iterator(); it.hasNext();)
            {
                List groupItems = (List) it.next();
                if (groupItems != null && groupItems.size() > 0)
                {
                    for (Iterator itemIt = groupItems.iterator(); itemIt.hasNext();)
                    {
                        HistoryItem item = (HistoryItem) itemIt.next();
                        // A cancelled row is not found: it stays cancelled, and a late state
                        // broadcast neither changes nor records it again.
                        if (item.id != null && item.id.longValue() == taskId && item.getState() != TransferResult.RESULT_FAIL)
                        {
                            result.setSource(item);
                            break;
                        }
                    }

                    if (result.getSource() != null)
                    {
                        result.setItems(groupItems);
                        return result;
                    }
                }
            }
        }
        return result;
    }

    public void setConnectState(int newState)
    {
        this.connectState = newState;
    }

    /**
     * Keeps one busy dialog: one open for another context is dismissed first, and none is opened
     * while one is showing for this context.
     */
    public void showConnectDialog(Context context)
    {
        if (dialogContext != context && dialog != null)
        {
            dialog.dismiss();
            dialogShowing = false;
        }

        if (!dialogShowing)
        {
            dialogContext = context;
            DialogBuilder builder = new DialogBuilder(context);
            builder.withTitle(getText(R.string.phone_device_busy));
            builder.withPositiveButton(R.string.ok, new DismissClickListener(this));
            builder.withOnDismissListener(new DialogDismissListener(this));
            dialog = builder.showDialog(R.style.dialogStyle, R.layout.dialog_stay);
            dialogShowing = true;
        }
    }

    /**
     * Adds an access point unless an equal one or one with the same caption is present; the
     * caption is compared as text, so a null caption matches an entry captioned "null".
     */
    public synchronized void addApp(JunkItem application)
    {
        if (appList == null)
        {
            appList = new ArrayList();
            appList.add(application);
        } else
        {
            if (!appList.contains(application))
            {
                boolean flag = false;
                for (Iterator iterator = appList.iterator(); iterator.hasNext();)
                {
                    JunkItem junkItem = (JunkItem) iterator.next();
                    if (junkItem.getCaption().equals("" + application.getCaption()))
                    {
                        flag = true;
                        break;
                    }
                }

                if (!flag)
                {
                    Log.i("====",
                            "add ap : " + application.getKey() + "=="
                                    + application.getCaption());
                    appList.add(application);
                }
            }
        }
    }

    /**
     * Keeps the ready list unique by path; a second item with the same path is logged and dropped.
     */
    public synchronized void addReadyItem(MediaFile media)
    {
        if (readySendList == null)
        {
            readySendList = new ArrayList();
        }

        boolean find = false;
        for (Iterator it = readySendList.iterator(); it.hasNext();)
        {
            MediaFile item = (MediaFile) it.next();
            if (item.getPath().equals(media.getPath()))
            {
                find = true;
                break;
            }
        }
        if (!find)
        {
            readySendList.add(media);
        } else
        {
            FmLog.printError("mReadySendList share existed!");
        }
    }

    /**
     * Appends without removing duplicates; tryStartDownload must be called to start fetching.
     */
    public void addDownloadList(List fileList)
    {
        if (downloadList == null)
        {
            downloadList = new ArrayList();
        }
        downloadList.addAll(fileList);
    }

    public void setHintShown(boolean value)
    {
        hintShown = value;
    }

    /**
     * Any SIM state other than absent, including locked or unknown, counts as having a SIM.
     */
    public boolean hasSim()
    {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSimState() != TelephonyManager.SIM_STATE_ABSENT;
    }

    /**
     * Turns unsent tasks into HistoryItem rows with direction "1", marking each task selected once
     * its row is made so a later call skips it.
     */
    public List buildSendList(List fileList)
    {
        List sendList = null;

        if (fileList != null && fileList.size() > 0)
        {
            MediaFile item = null;
            sendList = new ArrayList();

            JunkItem device = null;
            for (Iterator it = fileList.iterator(); it.hasNext();)
            {
                item = (MediaFile) it.next();
                if (item.selected)
                { // sended
                    continue;
                }

                HistoryItem sendItem = new HistoryItem();
                // The device is looked up from the first unsent item's IP and reused for every
                // later item.
                if (device == null)
                {
                    device = getP2pManager().findDevice(item.getPeerIp());
                }

                // Items whose device is not found get no row and stay unselected, so a later call
                // tries them again.
                if (device != null)
                {
                    sendItem.key = device.getCaption();
                    sendItem.deviceName = device.getName();

                    if (device.getName() == null)
                    {
                        sendItem.deviceName = Integer.valueOf(device.getLevel())
                                .toString();
                    }

                    sendItem.address = device.getLocation();
                    sendItem.direction = "1";
                    sendItem.path = item.path;
                    sendItem.name = item.displayName;
                    sendItem.sizeText = StringUtils.formatSize(item.getSize());
                    sendItem.size = item.getSize();

                    if (item.getArtist() != null && !item.getArtist().equals(""))
                    {
                        sendItem.extra = item.getArtist();
                    } else
                    {
                        sendItem.extra = FileUtils.getFileType(sendItem.path);
                    }

                    sendItem.mimeType = item.getMimeType();
                    sendItem.state = item.state;
                    sendItem.time = System.currentTimeMillis();
                    sendItem.id = item.taskId;
                    item.selected = true;
                    sendList.add(sendItem);
                }
            }
        }
        return sendList;
    }

    /**
     * Broadcasts only on a real change, with the new step as an extra; for example 0 to 2 sends
     * one broadcast and 2 to 2 sends none.
     */
    public void setConnectStep(int newStep)
    {
        if (connectStep != newStep)
        {
            Intent intent = new Intent()
                    .setAction("com.android.flashmemory.ACTION_NOTICE_CONNECT_STEP_CHANGED");
            intent.putExtra("newStep", newStep);
            sendBroadcast(intent);
            this.connectStep = newStep;
        }
    }

    /**
     * Adds to the persistent byte total, treating a missing or negative value as 0, and to this
     * batch's byte and file counters.
     */
    public void addStoredBytes(long bytes)
    {
        long old = UserConfigDao.getInstance(getApplicationContext()).readLong(
                287);
        long total = (old >= 0) ? old : 0;
        total += bytes;

        UserConfigDao.getInstance(getApplicationContext()).saveLong(
                287, total);

        getInstance().addTransferredBytes(bytes);
        getInstance().incrementTransferCount();
    }

    /**
     * Removes the equal entry, or else the first entry with the same caption.
     */
    public synchronized void removeApp(JunkItem application)
    {
        if (appList != null && appList.size() > 0)
        {
            if (!appList.contains(application))
            {
                boolean flag = false;
                JunkItem temp = null;
                for (Iterator iterator = appList.iterator(); iterator.hasNext();)
                {
                    JunkItem junkItem = (JunkItem) iterator.next();
                    if (junkItem.getCaption().equals(application.getCaption()))
                    {
                        flag = true;
                        temp = junkItem;
                        break;
                    }
                }

                if (flag)
                {
                    appList.remove(temp);
                }
            } else
            {
                appList.remove(application);
            }
        }
    }

    public void setExitHintsEnabled(boolean value)
    {
        exitHintsEnabled = value;
    }

    public boolean hasBluetooth()
    {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    /**
     * Parses yyyyMMddkkmmss, where kk is the hour from 1 to 24; unparsable text gives the current
     * time.
     */
    public Date parseDate(String text)
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddkkmmss");
        Date date;
        try
        {
            date = format.parse(text);
        } catch (ParseException ex)
        {
            ex.printStackTrace();
            date = new Date();
        }
        return date;
    }

    public void setHotAppsFlag(boolean status)
    {
        if (status)
        {
            UserConfigDao.getInstance(getApplicationContext()).saveString(
                    288, "1");
        } else
        {
            UserConfigDao.getInstance(getApplicationContext()).saveString(
                    288, "0");
        }
    }

    public void setFileLimit(int fileLimit)
    {
        this.fileLimit = fileLimit;
    }

    /**
     * Copies the checked flag onto the first entry with the same caption.
     */
    public synchronized void updateApp(JunkItem application)
    {
        if (appList != null && appList.size() > 0)
        {
            for (Iterator iterator = appList.iterator(); iterator.hasNext();)
            {
                JunkItem item = (JunkItem) iterator.next();
                if (item.getCaption().equals(application.getCaption()))
                {
                    item.setChecked(application.isChecked());
                    break;
                }
            }
        }
    }

    /**
     * When no batch is in progress (status 0 or 2), counters and timer restart first so these rows
     * begin a new batch; during a batch they join it.
     */
    public void addTransfer(List itemList)
    {
        synchronized (transferList)
        {
            if (getInstance().getTransferStatus() != 1)
            {
                getInstance().resetTransferStats();
                getInstance().markStartTime();
            }
            if (transferList != null)
            {
                transferList.addAll(itemList);
            }
        }
    }

    /**
     * The version is checked first so nfcManager, which is null below API 17, is not touched.
     */
    public boolean isNfcReady()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && nfcManager.getNfcAdapter() != null;
    }

    public void setShakeSense(int value)
    {
        this.shakeSense = value;
        setIntPref("shake_sense", value);
    }

    /**
     * Removes the first item with this path; the ready list must already exist.
     */
    public synchronized void removeReadyItem(String path)
    {
        for (Iterator it = readySendList.iterator(); it.hasNext();)
        {
            MediaFile temp = (MediaFile) it.next();
            if (temp.getPath().equals(path))
            {
                it.remove();
                break;
            }
        }
    }

    public void addPending(List items)
    {
        pendingAppList.addAll(items);
    }

    /**
     * Stores "1" or "0", which loadSavedHotAppUpdate reads back, and sets the field to match.
     */
    public void setSavedHotAppUpdate(boolean value)
    {
        if (value)
        {
            UserConfigDao.getInstance(getApplicationContext()).saveString(
                    289, "1");
        } else
        {
            UserConfigDao.getInstance(getApplicationContext()).saveString(
                    289, "0");
        }
        setHotAppUpdate(value);
    }

    public boolean isP2pSupported()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * wifiP2pAdmin stays null below API 17; every P2P method checks isP2pSupported before using
     * it.
     */
    public void initWifiP2p()
    {
        if (isP2pSupported())
        {
            wifiP2pAdmin = new WifiP2pAdmin(this);
        }
    }

    /**
     * Same as updateSsid but with a chosen prefix, S#T when null.
     */
    public void setWifiSsid(String headPart)
    {
        StringBuilder sb = new StringBuilder();
        if (headPart != null)
        {
            sb.append(headPart);
        } else
        {
            sb.append("S#T");
        }

        sb.append(Math.abs(DensityHelper.getInstance(getApplicationContext())
                .getDeviceKey().hashCode())).append("-")
                .append(userData.getName());

        hotspotManager.setSsid(sb.toString());
    }

    public void addTransferGroup(List group)
    {
        if (groupList == null)
        {
            groupList = new ArrayList();
        }

        groupList.add(group);
    }

    public void setSavedAutoUpdate(boolean value)
    {
        if (value)
        {
            UserConfigDao.getInstance(getApplicationContext()).saveString(
                    290, "1");
        } else
        {
            UserConfigDao.getInstance(getApplicationContext()).saveString(
                    290, "0");
        }
        setAutoUpdate(value);
    }

    /**
     * Returns Mytrans/subDir on external storage, creating both as needed; Mytrans itself is
     * created only while storage is mounted.
     */
    public File getDownloadDir(String subDir)
    {
        File appDir = new File(Environment.getExternalStorageDirectory(),
                "Mytrans");
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && !appDir.exists())
        {
            appDir.mkdir();
        }
        if (dir == null)
        {
            dir = new File(appDir, subDir);
        }

        if (!dir.exists())
        {
            dir.mkdir();
        }
        return dir;
    }

    public void stopP2p()
    {
        if (isP2pSupported())
        {
            wifiP2pAdmin.stopPeerDiscovery();
            wifiP2pAdmin.resetP2p();
            unregisterP2pReceiver();
        }
    }

    public void setAutoUpdate(boolean value)
    {
        autoUpdate = value;
    }

    /**
     * Goes through getWifiP2pAdmin, which initializes first.
     */
    public void refreshP2pStatus()
    {
        if (isP2pSupported())
        {
            getWifiP2pAdmin().requestPeers();
        }
    }

    /**
     * Marks every waiting or running row (state 0 or 1) of the given device key, or of all devices
     * when key is null, as failed; each such row is recorded in history, the notice is refreshed
     * and a send-state broadcast goes out.
     */
    public void cancelTransfer(String key)
    {
        synchronized (transferList)
        {
            if (transferList != null && transferList.size() > 0)
            {
                for (Iterator it = transferList.iterator(); it.hasNext();)
                {
                    HistoryItem item = (HistoryItem) it.next();
                    if (key == null || item.key.equals(key))
                    {
                        if (item.getState() == 0 || item.getState() == 1)
                        {
                            item.setState(TransferResult.RESULT_FAIL);
                            HistoryStore.getInstance(getInstance()).addHistory(item);
                            boolean isSend = false;
                            getInstance().notifyTransferState(isSend,
                                    getInstance().getPendingAppList());
                            Intent myIntent = new Intent(
                                    "com.android.flashmemory.intent.ACTION_UPDATE_SEND_STATE");
                            getInstance().sendBroadcast(myIntent);
                        }
                    }
                }
            }
        }
    }

    public void setNotifyEnabled(boolean value)
    {
        this.notifyEnabled = value;
    }

    /**
     * Builds the label, the name of the first volume whose path begins filePath, and the rest of
     * the path; for example volume /storage/sd named SD and file /storage/sd/Mytrans/img give
     * label:  SD/Mytrans/img. With no matching volume only the label remains.
     */
    public CharSequence getDisplayPath(String filePath)
    {
        StringBuffer buff = new StringBuffer();

        buff.append(getText(R.string.pref_save_directory)).append(":  ");

        List volumes = getStorageVolumes();
        String path = null;

        if (volumes != null && volumes.size() > 0)
        {
            for (Iterator it = volumes.iterator(); it.hasNext();)
            {
                FileItem volume = (FileItem) it.next();
                if (filePath.startsWith(volume.getPath()))
                {
                    buff.append(volume.getName());
                    path = volume.getPath();
                    break;
                }
            }
        }

        if (path != null)
        {
            buff.append(filePath.substring(path.length()));
        }

        return buff.toString();
    }

    /**
     * Errors from unregistering, as when nothing is registered, are ignored.
     */
    public void unregisterP2pReceiver()
    {
        try
        {
            unregisterReceiver(p2pReceiver);
            p2pReceiver = null;
        } catch (Exception e)
        {
        }
    }

    public void setConnectScreenOpen(boolean flag)
    {
        this.connectScreenOpen = flag;
    }

    public void setTransScreenOpen(boolean flag)
    {
        this.transScreenOpen = flag;
    }

    public boolean isInitialized()
    {
        return initialized;
    }

    /**
     * Looks at no more than 30 running services for one with this class name.
     */
    public boolean isServiceRunning(String cname)
    {
        ActivityManager manager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(30))
        {
            if (service.service.getClassName().equals(cname))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the first app that handles plain-text sharing whose package name contains packageName
     * and returns its public APK file, or null; the match is by substring, so "foo" also matches
     * com.foo.bar.
     */
    public File getAppApkFile(String packageName)
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);

        if (!activities.isEmpty())
        {
            for (ResolveInfo ri : activities)
            {
                ActivityInfo ai = ri.activityInfo;
                if (ai.packageName.contains(packageName))
                {
                    return new File(ai.applicationInfo.publicSourceDir);
                }
            }
        } else
        {
            return null;
        }
        return null;
    }

    /**
     * The model name cut to its first 12 characters, used as the default user name.
     */
    public String getDeviceModel()
    {
        StringBuilder sb = new StringBuilder();
        if (Build.MODEL.length() > 12)
        {
            sb.append(Build.MODEL.substring(0, 12));
        } else
        {
            sb.append(Build.MODEL);
        }
        return sb.toString();
    }

    public void setRingOn(boolean value)
    {
        this.ringOn = value;
        setBoolPref("ring_on", value);
    }

    /**
     * Restores the user profile from stored config, or on first run creates one named after the
     * device model with type 2 and saves it; the subtitle is always the hash of the device key.
     */
    public void initUserInfo()
    {
        userData = new BaseItem();
        UserConfigDao dao = UserConfigDao.getInstance(getApplicationContext());
        String caption = dao.readConfig(257);
        if (caption == null)
        {
            userData.setName(getDeviceModel());
            dao.saveString(257, userData.getName());

            userData.setType(2);
            dao.saveInt(258, 2);

            userData.setSubtitle(
                    Integer.valueOf(DensityHelper.getInstance(this).getDeviceKey().hashCode())
                            .toString());
        } else
        {
            userData.setType(dao.readInt(258));
            userData.setName(dao.readConfig(257));
            userData.setDescription(dao.readConfig(259));
            // A stored description naming a file that no longer exists is cleared, and the cleared
            // value is saved.
            if (userData.getDescription() != null
                    && !new File(userData.getDescription()).exists())
            {
                userData.setDescription(null);
                dao.saveString(259, userData.getDescription());
            }

            userData.setId(dao.readConfig(259));
            userData.setSubtitle(
                    Integer.valueOf(DensityHelper.getInstance(this).getDeviceKey().hashCode())
                            .toString());
        }
    }

    public void setWlanOn(boolean value)
    {
        this.wlanOn = value;
        setBoolPref("wlan_on", value);
    }

    public void setP2pOn(boolean value)
    {
        this.p2pOn = value;
        setBoolPref("p2p_on", value);
    }

    public void setModeShake(boolean value)
    {
        this.modeShake = value;
        setBoolPref("mode_shake", this.modeShake);
    }

    /**
     * Sets the instance, then skips setup in airplane mode or without mounted external storage;
     * getters that call initialize complete the setup later.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();

        FmLog.info("FlashMemoryApp onCreate");
        instance = this;
        if(AirplaneModeUtil.isAirplaneModeOn(this) || !StorageUtils.isExternalStorageMounted()){
            FmLog.info("### FlashMemoryApp return!");
            return;
        }
        // TCAgent is started only after a full initialize.
        initialize();
        TCAgent.init(getApplicationContext());
    }

    @Override
    public void onTerminate()
    {

        FmLog.info("### onTerminate");

        super.onTerminate();
    }

    public void setBackHome(boolean value)
    {
        this.backHome = value;
    }

    /**
     * Takes the Wi-Fi and wake locks on every call and creates the file store over homeDir once;
     * on IOException the store stays null and the next call tries again.
     */
    public synchronized void initStore()
    {
        hotspotManager.createWifiLock();
        hotspotManager.acquireLock();
        acquireWakeLock();
        if (store == null)
        {
            try
            {
                this.store = new FileStore(port, homeDir);
            } catch (IOException ioe)
            {
                FmLog.printError("^^^^^^^^^" + ioe.getMessage());
            }
        }
    }

    public synchronized void releaseStore()
    {
        if (store != null)
        {
            store.stop();
        }
        store = null;
    }

    /**
     * Deletes every stored history record.
     */
    public void clearCache()
    {
        HistoryStore.getInstance(this).deleteAll();
    }

    /**
     * Lists mounted volumes through non-public StorageManager methods reached by reflection, each
     * as a FileItem with name, path and free/total text; any reflection error ends the scan and
     * returns the volumes found so far.
     */
    public List getStorageVolumes()
    {
        List results = new ArrayList();
        StorageManager sm = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
        try
        {
            Class<?> managerClass = sm.getClass();
            Method getVolumeList = managerClass.getDeclaredMethod("getVolumeList");
            getVolumeList.setAccessible(true);
            Object[] volumeList = (Object[]) getVolumeList.invoke(sm);
            for (Object vol : volumeList)
            {
                Class<?> volumeClass = vol.getClass();
                String path = (String) volumeClass.getDeclaredMethod("getPath").invoke(vol);
                String desc = null;
                try
                {
                    // The volume name comes from getDescription(), else from a string resource id,
                    // else from getDescription(Context).
                    desc = (String) volumeClass.getDeclaredMethod("getDescription")
                            .invoke(vol);
                } catch (Exception ignore)
                {
                    try
                    {
                        Integer descriptionId = (Integer) volumeClass
                                .getDeclaredMethod("getDescriptionId").invoke(vol);
                        desc = getText(descriptionId).toString();
                    } catch (Exception noDescriptionId)
                    {
                        // Android 7 and later name a volume through getDescription(Context).
                        desc = ((android.os.storage.StorageVolume) vol).getDescription(this);
                    }
                }

                FmLog.info("^^^^^^^^^" + path);
                if (path != null)
                {
                    Method getVolumeState = managerClass.getDeclaredMethod("getVolumeState",
                            String.class);
                    getVolumeState.setAccessible(true);
                    String volumeState = (String) getVolumeState.invoke(sm, path);
                    // Volumes in any state other than mounted are left out.
                    if (volumeState.equals(Environment.MEDIA_MOUNTED))
                    {
                        FmLog.info("^^^^^^^^^ name ok " + desc + " path: " + path);
                        FileItem volumeItem = new FileItem();
                        volumeItem.setName(desc);
                        volumeItem.setPath(path);

                        volumeItem.setMimeType(formatSize(path));
                        volumeItem.setPriority(0);
                        results.add(volumeItem);
                    }
                }
            }
        } catch (Exception e)
        {
            FmLog.info("^^^^^^^^^" + e.getMessage());
        }

        return results;
    }

    /**
     * Like resetWifi but without restoring Wi-Fi, stopping P2P or releasing the lock, and it also
     * empties the ready list.
     */
    public void stopWifi()
    {
        getP2pManager().stopScan();
        getP2pManager().enterAirMode();
        getP2pManager().removeOwnNetworks();
        clearReadySendList();
    }

    /**
     * Tears a session down once initialized: asks each connected device to disconnect, restores
     * Wi-Fi, releases both locks, resets the exit hint flags, drops the ready list, stops icon
     * loading and resets HotAppActivity.
     */
    public void resetAll()
    {
        if (isInitialized())
        {
            List devices = hotspotManager.connectedDevices();

            if (devices != null && devices.size() > 0)
            {
                for (Iterator it = devices.iterator(); it.hasNext();)
                {
                    JunkItem item = (JunkItem) it.next();
                    startDisconnectRequest(item);
                }
            }

            getP2pManager().stopScan();
            getP2pManager().enterAirMode();
            getP2pManager().removeOwnNetworks();
            getP2pManager().restoreWifi();
            hotspotManager.releaseLock();

            releaseWakeLock();

            hideExitHints();

            setExitHintsEnabled(true);

            clearReadySendList();

            cancelIconTask();

            HotAppActivity.reset(this.getApplicationContext());
        }
    }

    /**
     * Address of this device's server on port 5678; when no local address is found, the host part
     * reads null.
     */
    public String getServerUrl()
    {
        return "http://" + getInstance().getLocalIp() + ":5678";
    }

    /**
     * Returns the first non-loopback IPv4 address that does not start with 10.; IPv6 addresses are
     * skipped by the colon test, and null is returned when none is found or the interfaces cannot
     * be read.
     */
    public String getLocalIp()
    {
        try
        {
            Enumeration<NetworkInterface> enLan = NetworkInterface
                    .getNetworkInterfaces();
            while (enLan.hasMoreElements())
            {
                NetworkInterface ipLan = enLan.nextElement();
                Enumeration<InetAddress> enIp = ipLan.getInetAddresses();
                while (enIp.hasMoreElements())
                {
                    InetAddress inetAddress = enIp.nextElement();
                    if (!inetAddress.isLoopbackAddress())
                    {
                        String ip = inetAddress.getHostAddress().toString();
                        if (!ip.startsWith("10.") && !ip.contains(":"))
                        {
                            return inetAddress.getHostAddress().toString();
                        }
                    }
                }
            }
        } catch (SocketException ex)
        {
            FmLog.printError("WifiPreference IpAddress" + ex.toString());
        }
        return null;
    }

    // The last join answer (/r) and share list (/3) that the peer server received
    private LabeledItem joinResult;

    private List sendItems;

    public void setJoinResult(LabeledItem value)
    {
        joinResult = value;
    }

    public LabeledItem getJoinResult()
    {
        return joinResult;
    }

    public void setSendItems(List value)
    {
        sendItems = value;
    }

    public List getSendItems()
    {
        return sendItems;
    }

    public void setShakeConnect(boolean flag)
    {
        this.shakeConnect = flag;
    }

    // True when the main tab was opened by a shake, false when by a tap
    public boolean isShakeConnect()
    {
        return shakeConnect;
    }

    /**
     * Reads hintShown, which addWifiPeer sets to false.
     */
    public boolean isJoinHandled()
    {
        return hintShown;
    }

    /**
     * Cancels every transfer row and empties the download queue so no new download starts, then
     * cancels the one running.
     */
    public void stopTransfers()
    {
        cancelTransfer(null);
        clearDownloadList();
        // The running download stops copying at once and ends through its cancel path
        if (downloadTask != null)
        {
            downloadTask.cancel(true);
        }
    }

    public void releaseResources()
    {
        if (soundPool != null)
        {
            soundPool.release();
            soundPool = null;
        }
    }

    // Nothing reads the home screen back, so it is not kept
    public void setMainActivity(SlideHomeActivity activity)
    {
    }

    // Offers the app's share text to the apps that can send it
    public boolean isShareAvailable(Context context)
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getText(R.string.share_title).toString());
        intent.putExtra(Intent.EXTRA_TEXT, getText(R.string.share_title).toString()
                + getText(R.string.share_content));
        // Returns false without starting anything when no app accepts the share.
        if (getPackageManager().queryIntentActivities(intent, 0).isEmpty())
        {
            return false;
        }
        context.startActivity(Intent.createChooser(intent, getText(R.string.share_title)));
        return true;
    }

    // There is no reward service here, so no reward is ever waiting
    public boolean checkReward(Context context)
    {
        return false;
    }

}
