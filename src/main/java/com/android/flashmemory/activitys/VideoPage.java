/*
 * Shows scanned audio tracks as expandable groups in a tree view with a select-all header, inside
 * the main tab activity. When its view is created it builds the tree, the adapter and an
 * ImageLoader scroll listener, then refreshes. With no groups loaded, a refresh shows the tips
 * layout and asks AudioScanner for data. onResult stores the content, groups it and switches to
 * the list or to the empty text. groups is the state shared by the display and check helpers,
 * which read or clear each AudioItem's checked flag.
 */
package com.android.flashmemory.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.R;
import com.android.flashmemory.adapter.GroupedFileAdapter;
import com.android.flashmemory.callback.MapCallback;
import com.android.flashmemory.media.AudioItem;
import com.android.flashmemory.media.AudioScanner;
import com.android.flashmemory.media.MediaFile;
import com.android.flashmemory.media.MediaGroup;
import com.android.flashmemory.util.ImageLoader;
import com.android.flashmemory.views.IphoneTreeView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VideoPage extends BasePage implements MapCallback {
    View rootView;
    public IphoneTreeView treeView;
    private GroupedFileAdapter adapter;
    /**
     * Raw list from the last scan result, before grouping.
     */
    public List content;
    /**
     * MediaGroup list built from content; null until the first result arrives.
     */
    public ArrayList groups;
    public MainTabActivity mainTab;
    public FlashMemoryApp app;
    private ProgressBar loadingBar;
    private TextView emptyText;
    private LinearLayout emptyLayout;
    /**
     * This ImageLoader is built with the music_loading drawable and installed as the tree's scroll
     * listener.
     */
    public ImageLoader scrollListener;

    /**
     * Needs rootView inflated and app set; onCreateView calls it only after both.
     */
    private void initViews() {
        treeView = (IphoneTreeView) rootView.findViewById(R.id.iphone_tree_view);
        View headerView = getActivity().getLayoutInflater().inflate(R.layout.list_head_audio, treeView, false);
        treeView.setHeaderView(headerView);
        treeView.setSelectAllView(headerView.findViewById(R.id.headSelectImage));
        treeView.setGroupIndicator(null);
        scrollListener = new ImageLoader(R.drawable.music_loading, treeView, false);
        adapter = new GroupedFileAdapter(this);
        treeView.setAdapter(adapter);
        treeView.setOnScrollListener(scrollListener);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.tips_layout);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.scanning_progress);
        loadingBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.wait_progress));
        emptyText = (TextView) rootView.findViewById(R.id.empty_tips);
        // Runs after the adapter is set, so refresh's adapter check passes and a scan starts when
        // no groups exist yet.
        refresh();
    }

    /**
     * Null or empty groups shows state 0 and starts a scan, so each call made before a non-empty
     * result requests the data again.
     */
    private void updateState() {
        if (groups == null || groups.size() <= 0) {
            showState(0);
            requestData();
        } else {
            showState(1);
        }
    }

    /**
     * Does nothing until initViews has created the adapter.
     */
    private void refresh() {
        if (adapter != null) {
            updateState();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * State 0 shows only the tips layout and 1 shows only the tree, expanding the first group if
     * any; any other value, such as -1 from onResult, shows only the empty text.
     */
    private void showState(int state) {
        if (state == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            treeView.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
            return;
        }
        if (state == 1) {
            emptyLayout.setVisibility(View.GONE);
            treeView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            if (groups != null && groups.size() > 0) {
                treeView.expandGroup(0);
            }
            return;
        }
        emptyLayout.setVisibility(View.GONE);
        treeView.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
    }

    public static VideoPage newInstance() {
        return new VideoPage();
    }

    /**
     * Zero until the first scan result sets groups.
     */
    public int getGroupCount() {
        if (groups != null) {
            return groups.size();
        } else {
            return 0;
        }
    }

    /**
     * The scanner reports back through onResult because this page is passed as the callback.
     */
    public void requestData() {
        AudioScanner.getInstance().executeTask(app, this, 1005);
    }

    /**
     * Unchecks every item before redrawing, so the list shows no selection afterwards.
     */
    public void reload() {
        clearChecks();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            adapter.refresh();
        }
    }
    
    /**
     * Every group item is cast to AudioItem, so the groups must hold only AudioItems.
     */
    public void clearChecks() {
        if (groups != null && groups.size() > 0) {
            Iterator iterator = this.groups.iterator();
            while (iterator.hasNext()) {
                MediaGroup group = (MediaGroup) iterator.next();
                if (group.items.size() > 0) {
                    for (AudioItem item : (List<AudioItem>) group.items) {
                        item.setChecked(false);
                    }
                }
            }
        }
    }
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.audio_view, container, false);
        mainTab = app.getTabActivity();
        initViews();
        return rootView;
    }

    
    /**
     * A group counts as checked only if all of its items are checked, so an empty group counts as
     * checked. A non-null img replaces the group's own thumbnail as the view to update, and one of
     * the two must be non-null.
     */
    public void updateGroupIcon(int groupPosition, ImageView img) {
        ImageView imageView = ((MediaGroup) this.groups.get(groupPosition)).thumbnail != null
                ? ((MediaGroup) this.groups.get(groupPosition)).thumbnail : null;
        boolean isChecked = true;
        if (img != null) {
            imageView = img;
        }
        Iterator iterator = ((MediaGroup) this.groups.get(groupPosition)).items.iterator();
        while (iterator.hasNext()) {
            if (!((AudioItem) iterator.next()).checked) {
                isChecked = false;
                break;
            }
        }
        if (isChecked) {
            imageView.setImageResource(R.drawable.group_checked);
        } else {
            imageView.setImageResource(R.drawable.group_uncheck);
        }
    }
    

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        app = FlashMemoryApp.getInstance();
    }

    /**
     * Unchecks the first AudioItem in any group whose path equals the deselected file's path, then
     * redraws; with no match nothing changes.
     */
    @Override
    public void onItemDeselected(MediaFile mediaFile) {
        super.onItemDeselected(mediaFile);
        AudioItem audioItem = null;
        if (this.groups != null && this.groups.size() > 0) {
            Iterator iterator = groups.iterator();
            while (iterator.hasNext()) {
                MediaGroup mediaGroup = (MediaGroup) iterator.next();
                if (mediaGroup.items.size() > 0 ) {
                    Iterator audioIter = mediaGroup.items.iterator();
                    while (audioIter.hasNext()) {
                        AudioItem candidate = (AudioItem) audioIter.next();
                        if(candidate.getPath().equals(mediaFile.getPath())) {
                            audioItem = candidate;
                            break;
                        }
                    }
                }
                
                // The inner break only leaves one group's item loop; this check stops the outer
                // loop once a match has been found.
                if (audioItem != null) {
                    break;
                }
            }
        }
        if (audioItem != null) {
            audioItem.setChecked(false);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                adapter.refresh();
            }
        }
    }
    

    @Override
    public void onResult(Map map) {
        ArrayList list = (ArrayList) map.get("content");
        content = list;
        groups = AudioScanner.getInstance().groupTracks(list, 0);
        if (groups != null && groups.size() > 0) {
            showState(1);
        } else {
            showState(-1);
        }
        // The adapter must exist by now; within this class requestData is reached only through
        // refresh, which checks for it.
        adapter.notifyDataSetChanged();

    }
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mainTab is fetched again here after onCreateView has already set it.
        mainTab = app.getTabActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        
    }
}
