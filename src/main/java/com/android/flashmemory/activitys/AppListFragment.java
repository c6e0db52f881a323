/*
 * Shows installed apps in a grid and lets the user mark them for sending. loadAppList shows the
 * loading view and asks AppScanner for a scan tagged 1001. The answer arrives in onResult as a map
 * with "type" and "content". Its apps are first marked selected when their source directory
 * matches a path in the app's ready-send list, then stored in apps and shown. onAttach must run
 * before onCreateView because the latter reads app, and onCreate raises the exit-hints flag so the
 * first onResume starts a scan.
 */
package com.android.flashmemory.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.R;
import com.android.flashmemory.adapter.FileListAdapter;
import com.android.flashmemory.callback.MapCallback;
import com.android.flashmemory.media.AppInfo;
import com.android.flashmemory.media.AppScanner;
import com.android.flashmemory.media.MediaFile;
import com.android.flashmemory.util.FmLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AppListFragment extends BasePage implements View.OnClickListener,
        MapCallback {

    private View rootView;

    private LinearLayout emptyView;

    FileListAdapter appAdapter;

    private GridView appGrid;

    private ProgressBar progressBar;

    private TextView messageView;

    /**
     * Raw list of AppInfo, replaced whole by each scan result and null until the first result
     * arrives.
     */
    private List apps;

    MainTabActivity mainTab;

    public FlashMemoryApp app;

    private void initViews() {
        emptyView = (LinearLayout) rootView.findViewById(R.id.empty_view_app);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_view);
        progressBar.setIndeterminateDrawable(getResources().getDrawable(
                R.drawable.base_progress_bar));
        messageView = (TextView) rootView.findViewById(R.id.message_view);
        appGrid = (GridView) rootView
                .findViewById(R.id.homepage_appframe_applist);
        appAdapter = new FileListAdapter(this);
        appGrid.setAdapter(appAdapter);
        appGrid.setOnItemClickListener(new ItemClickListener(this));
    }

    private void clearSelection() {
        // A null or empty list is a no-op; otherwise every selected flag is cleared.
        if (apps == null || apps.size() <= 0)
            return;
        Iterator iterator = apps.iterator();
        while (iterator.hasNext())
            ((AppInfo) iterator.next()).selected = false;
    }

    private void refreshIfNeeded() {
        // Reloads only while the app-wide exit-hints flag is set, then lowers it, so later resumes
        // reuse the loaded list until the flag is raised again.
        if (FlashMemoryApp.getInstance().isExitHintsEnabled()) {
            FmLog.printError("showAppList");
            loadAppList();
            FlashMemoryApp.getInstance().setExitHintsEnabled(false);
        }
    }

    private void markSelectedApps(ArrayList list) {
        List selected = app.getReadySendList();
        // Returns early when either the scanned list or the ready-send list is null or empty.
        if (list == null || list.size() <= 0 || selected == null
                || selected.size() <= 0) {
            return;
        }
        // Each app scans the ready-send list and stops at its first path match, so 40 apps and 3
        // queued files cost at most 120 comparisons. Flags are only set here, never cleared, so
        // flags already true stay true.
        for (AppInfo info : (ArrayList<AppInfo>) list) {
            for (MediaFile file : (List<MediaFile>) selected) {
                if (file.path.equals(info.getSourceDir())) {
                    info.setSelected(true);
                    break;
                }
            }
        }
    }

    @Override
    public void onClick(final View v) {
    }

    // 0 shows the loading view, 1 the list, anything else the message.
    private void showState(int state) {
        if (state == 0) {
            emptyView.setVisibility(View.VISIBLE);
            appGrid.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
        } else if (state == 1) {
            emptyView.setVisibility(View.GONE);
            appGrid.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            appGrid.setVisibility(View.GONE);
            messageView.setVisibility(View.VISIBLE);
        }

    }

    public static AppListFragment newInstance() {
        AppListFragment f = new AppListFragment();
        return f;
    }

    public void refreshList() {
        // Drops all selections, then redraws; the null check lets this run before onCreateView has
        // built the adapter.
        clearSelection();
        if (appAdapter != null) {
            appAdapter.notifyDataSetChanged();
        }
    }

    public int getAppCount() {
        // Returns 0 until the first scan result has been stored.
        if (apps != null) {
            return apps.size();
        }
        return 0;
    }

    public void loadAppList() {
        // The loading view goes up first; the scan answers asynchronously through onResult, which
        // accepts only the matching 1001 tag.
        showState(0);
        AppScanner.getInstance().executeTask(app, this,
                1001);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Passing false leaves attaching to the framework, which adds the returned view to
        // container itself.
        rootView = inflater.inflate(R.layout.fm_app_list, container, false);
        mainTab = app.getTabActivity();
        initViews();
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        app = FlashMemoryApp.getInstance();
    }

    @Override
    public void onItemDeselected(final MediaFile mediaFile) {
        super.onItemDeselected(mediaFile);
        // Returns early when no list is loaded yet.
        if (apps == null || apps.size() <= 0)
            return;
        Iterator iterator = apps.iterator();
        AppInfo appSelected = null;
        // Finds only the first app whose source directory equals the deselected file's path, and
        // redraws only if one matched.
        do {
            if (!iterator.hasNext())
                break;
            AppInfo appInfo = (AppInfo) iterator.next();
            if (mediaFile.path.equals(appInfo.getSourceDir())) {
                appSelected = appInfo;
                break;
            }
        } while (true);
        if (appSelected != null) {
            appSelected.setSelected(false);
            if (appAdapter != null) {
                appAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResult(Map resMap) {
        // The boxed Integer is unboxed; results with any other type are ignored.
        int type = (Integer) resMap.get("type");
        if (type == 1001) {
            ArrayList appList = (ArrayList) resMap
                    .get("content");
            // Marking happens before the list is published in apps, so the list is complete when
            // the adapter is told to redraw.
            markSelectedApps(appList);
            apps = appList;
            // A missing or empty list shows the message view, as state -1, instead of an empty
            // grid.
            if (apps == null || apps.size() <= 0) {
                showState(-1);
            } else {
                showState(1);
            }
            appAdapter.notifyDataSetChanged();
        }
    }

    public synchronized AppInfo getAppItem(int index) {
        // Bounds-checked lookup: with 3 apps, index 3 or -1 returns null rather than throwing.
        if (apps != null && index >= 0 && index < apps.size()) {
            return (AppInfo) apps.get(index);
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Raises the flag so that the first onResume loads the list through refreshIfNeeded.
        FlashMemoryApp.getInstance().setExitHintsEnabled(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mainTab = app.getTabActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshIfNeeded();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
