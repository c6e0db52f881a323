/*
 * Opens a transfer-history entry when its view is clicked, working through the adapter's activity.
 * It checks that the file exists, ignores one direction/flag combination, and then dispatches on
 * FileUtils.getFileType. An APK is launched if the installed copy is up to date and is installed
 * otherwise. Image types open as images, audio and video go to their players, and every other type
 * opens as a generic file.
 */
package com.android.flashmemory.activitys;

import android.view.View;

import com.android.flashmemory.R;
import com.android.flashmemory.media.HistoryItem;
import com.android.flashmemory.util.AppUtils;
import com.android.flashmemory.util.FileUtils;

import java.io.File;

/**
 * Handles click events on file items to open them.
 */
class FileOpenListener implements View.OnClickListener {
    final TransListAdapter owner;
    private HistoryItem item;

    public FileOpenListener(TransListAdapter owner, HistoryItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // A missing file ends the click here with a toast, before any type check.
        if (!new File(item.getFilePath()).exists()) {
            owner.activity.showToast(R.string.file_not_exist);
            return;
        }
        // An entry with direction 0 and flag "1" ignores the click entirely.
        if (item.getDirection() == 0 && item.getFlag().equals("1")) {
            return;
        }
        String mediaType = FileUtils.getFileType(item.getFilePath());
        if (mediaType.equals("apk")) {
            if (item.getApkInfo() != null && !item.getApkInfo().equals("")) {
                // apkInfo is read as "package:versionCode", so "a.b:7" gives package a.b and
                // version 7; the second part must parse as an int.
                String[] parts = item.getApkInfo().split(":");
                String packageName = parts[0];
                int versionCode = Integer.parseInt(parts[1]);
                if (AppUtils.checkInstallState(owner.activity.getPackageManager(), packageName, versionCode) == AppUtils.STATE_UP_TO_DATE) {
                    owner.activity.launchApp(packageName);
                } else if (!owner.activity.app.installApk(item.getFilePath())) {
                    owner.activity.showToast(R.string.file_not_exist);
                }
            } else {
                owner.activity.showToast(R.string.apk_nonsupport_tip);
            }
        } else if (mediaType.equals("image") || mediaType.equals("jpg") || mediaType.equals("png") || mediaType.equals("bmp")) {
            owner.activity.openImage(item.getFilePath());
        } else if (mediaType.equals("audio")) {
            owner.activity.playAudio(item.getFilePath());
        } else if (mediaType.equals("video")) {
            owner.activity.playVideo(item.getFilePath());
        } else {
            owner.activity.openFile(new File(item.getFilePath()));
        }
    }
}
