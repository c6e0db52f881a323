/*
 * Shows the audio groups held by AudioPage, each a MediaGroup with a list of AudioItem, as an
 * expandable list with a check icon per group. The adapter holds no items: counts and rows are
 * read from activity.groups on every call. Clicking a group's check icon selects or deselects the
 * whole group. It updates each item's checked flag, the static SelectionCounter.count and the
 * app's ready items, then has the activity redraw the icon and rebinds the rows. configureHeader
 * binds the tree view's header and remembers its icon, so onHeaderSelectAllClick can replay the
 * same click.
 */
package com.android.flashmemory.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.flashmemory.R;
import com.android.flashmemory.activitys.AudioPage;
import com.android.flashmemory.media.AudioItem;
import com.android.flashmemory.media.MediaFile;
import com.android.flashmemory.media.MediaGroup;
import com.android.flashmemory.media.SelectionCounter;
import com.android.flashmemory.util.DefaultThumbnailSource;
import com.android.flashmemory.util.ImageLoader;
import com.android.flashmemory.util.ThumbnailHelper;
import com.android.flashmemory.views.AnimImageView;
import com.android.flashmemory.views.IphoneTreeView;
import com.android.flashmemory.views.SwipeAdapterCallbacks;

import java.io.File;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class SelectAdapter extends BaseExpandableListAdapter
        implements OnClickListener, OnItemClickListener, SwipeAdapterCallbacks{

    /**
     * Host page whose groups list supplies every group and child.
     */
    private AudioPage activity;

    private LayoutInflater inflater;

    /**
     * Read from host.treeView at construction and used to look up expansion for the header view.
     */
    private IphoneTreeView treeView;

    /**
     * Expanded flag per group position as reported through setGroupExpandState; 0 is returned for
     * a group never reported.
     */
    private HashMap expandedStates;
    /**
     * The check icon of the header last bound in configureHeader. onHeaderSelectAllClick clicks it.
     */
    private View lastIndicator;


    /**
     * The inflater comes from the application context held by activity.app.
     */
    public SelectAdapter(AudioPage host) {
        activity = host;
        inflater = (LayoutInflater) activity.app
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        expandedStates = new HashMap<Integer, Integer>();
        this.treeView = host.treeView;
    }

    /**
     * Shared by getGroupView and configureHeader. The title is the group key followed by its item
     * count, so key "Music" with 12 items reads "Music(12)". It also stores the item list in the
     * group's tag field and hands the check icon to the activity to draw its state.
     */
    private void bindGroupHeader(SelectGroupHolder holder, int groupPosition,
            View v, boolean isExpanded) {

        List items = ((MediaGroup) activity.groups.get(groupPosition)).items;
        String key = ((MediaGroup) activity.groups.get(groupPosition)).key;
        int size = ((MediaGroup) activity.groups.get(groupPosition)).items.size();
        holder.titleText.setText(key + 
        "(" + size +")");
        if (isExpanded) {
            v.setBackgroundResource(R.drawable.top_selected);
        } else {
            v.setBackgroundResource(R.drawable.top_unselected);
        }
        ((MediaGroup) activity.groups.get(groupPosition)).tag = items;
        activity.updateGroupIcon(groupPosition, holder.checkIcon);
        // onClick reads this tag back as an Integer to find the group, so a check icon must be
        // bound here before it can be clicked.
        holder.checkIcon.setTag(groupPosition);

    }

    @Override
    public int getGroupExpandState(int groupPosition) {
        if (expandedStates.containsKey(groupPosition))
            return (Integer) expandedStates.get(groupPosition);
        else {
            return 0;
        }
    }

    @Override
    public void configureHeader(View view, int groupPosition, int childPosition, int alpha) {
        // A new holder wraps the header's views on each call and is never stored as the view's
        // tag.
        SelectGroupHolder groupHolder = new SelectGroupHolder(this);
        view.setAlpha(alpha);
        groupHolder.titleText = (TextView) view
                .findViewById(R.id.browser_group_title);
        groupHolder.checkIcon = (ImageView) view
                .findViewById(R.id.browser_group_check_icon);

        bindGroupHeader(groupHolder, groupPosition, view,
                treeView.isGroupExpanded(groupPosition));
        // Kept for onHeaderSelectAllClick.
        lastIndicator = groupHolder.checkIcon;
    }

    /**
     * Same rule as in HistoryAdapter: 2 for the group's last child, 0 for position -1 of a
     * collapsed group, and 1 otherwise.
     */
    @Override
    public int getHeaderState(int groupPosition, int childPosition) {
        if (childPosition == getChildrenCount(groupPosition) - 1)
            return 2;
        else if (childPosition == -1) {
            if (!treeView.isGroupExpanded(groupPosition))
                return 0;
        }
        return 1;
    }

    @Override
    public void onHeaderSelectAllClick() {
        // Requires configureHeader to have run first, because lastIndicator starts null and onClick
        // reads its tag.
        onClick(lastIndicator);
    }

    @Override
    public void setGroupExpandState(int groupPosition, int expanded) {
        expandedStates.put(groupPosition, expanded);
    }

    /**
     * Always null; getChildView and onClick read items straight from activity.groups.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        SelectChildHolder childHolder;

        // A row is inflated and its holder stored as the tag only when no recycled view is
        // supplied; otherwise the existing tag is reused.
        if (convertView == null) {

            childHolder = new SelectChildHolder(this);
            convertView = inflater.inflate(R.layout.select_item, null);

            childHolder.selectedMark = (AnimImageView) convertView
                    .findViewById(R.id.select_selected_mark);
            childHolder.thumbnail = (ImageView) convertView
                    .findViewById(R.id.select_thumbnail);
            childHolder.nameText = (TextView) convertView
                    .findViewById(R.id.select_thumbnail_title);
            childHolder.sizeText = (TextView) convertView
                    .findViewById(R.id.select_thumbnail_size);
            childHolder.timeText = (TextView) convertView
                    .findViewById(R.id.select_thumbnail_time);
            convertView.setTag(childHolder);
        } else {
            childHolder = (SelectChildHolder) convertView.getTag();
        }

        AudioItem sampleAudio = (AudioItem) ((MediaGroup) activity.groups.get(groupPosition)).items
                .get(childPosition);
        if (null != sampleAudio) {
            // INVISIBLE rather than GONE keeps the mark's space, so checked and unchecked rows
            // have the same layout.
            if (sampleAudio.checked) {
                childHolder.selectedMark.setVisibility(View.VISIBLE);
            } else {
                childHolder.selectedMark.setVisibility(View.INVISIBLE);
            }

            // The thumbnail is requested with the packed group and child position, as in
            // HistoryAdapter.
            activity.scrollListener.displayImage(sampleAudio.path,
                    childHolder.thumbnail, ImageLoader.packPosition(groupPosition,
                            childPosition), new DefaultThumbnailSource());
            childHolder.nameText.setText(sampleAudio.getDisplayName());
            childHolder.sizeText.setText(sampleAudio.getSizeText());
            childHolder.timeText.setText(sampleAudio.getTimeText());
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return ((MediaGroup) activity.groups.get(groupPosition)).items.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        // The count comes from the activity while the other methods index activity.groups
        // directly, so the two must agree.
        return activity.getGroupCount();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
       
        SelectGroupHolder groupHolder;

        if (convertView == null) {
            groupHolder = new SelectGroupHolder(this);

            convertView = inflater.inflate(R.layout.browser_group, null);
            groupHolder.titleText = (TextView) convertView
                    .findViewById(R.id.browser_group_title);
            groupHolder.checkIcon = (ImageView) convertView
                    .findViewById(R.id.browser_group_check_icon);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (SelectGroupHolder) convertView.getTag();
        }

        bindGroupHeader(groupHolder, groupPosition, convertView, isExpanded);

        // Every bind makes this adapter the icon's click listener, and the following statement
        // records the icon in the group's thumbnail field.
        groupHolder.checkIcon.setOnClickListener(this);
        ((MediaGroup) activity.groups.get(groupPosition)).thumbnail = groupHolder.checkIcon;
        return convertView;

    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onClick(View v) {
        // The tag is the group position set in bindGroupHeader.
        int position = (Integer)v.getTag();
        List<AudioItem> items = ((MediaGroup) activity.groups.get(position)).items;
        // A group whose item list is null ignores the click.
        if (null != items) {
            // all items already selected: the click deselects the whole group
            boolean selectMode = true;
            for (AudioItem sample : items) {
                if (!sample.checked) {
                    selectMode = false;
                    break;
                }
            }

            // Deselecting decrements the count for every item. Selecting counts only items not yet
            // selected, so count tracks the checked flags.
            for ( AudioItem sampleItem : items) {
                // Take a group of three items with one checked: selectMode stays false, so the two
                // unchecked items are checked, count rises by 2 and two MediaFiles are added. A
                // second click finds all three checked, so it unchecks them, lowers count by 3 and
                // removes three paths.
                if (selectMode) {
                    sampleItem.checked = false;
                    SelectionCounter.count--;
                    activity.app.removeReadyItem(sampleItem
                            .getPath());
                } else {
                    if (!sampleItem.checked) {
                        sampleItem.checked = true;
                        SelectionCounter.count++;
                        // Each newly selected item is copied into a MediaFile with the default
                        // audio icon as its preview; File.length gives 0 when the file is absent.
                        MediaFile mediaFile = new MediaFile();
                        mediaFile.displayName = sampleItem.getDisplayName();
                        mediaFile.path = sampleItem.getPath();
                        mediaFile.artist = sampleItem.getArtist();

                        mediaFile.preview = ThumbnailHelper.drawableToBitmap(activity.getResources().getDrawable(R.drawable.select_default_audio));
                        mediaFile.size = new File(mediaFile.path).length();
                        activity.app.addReadyItem(mediaFile);
                    }
                }
            }
            // Redraws the clicked check icon from the new checked flags.
            activity.updateGroupIcon(position, (ImageView)v);
            // Deselection refreshes the device list, while selection animates an added item
            // starting from the clicked icon.
            if (selectMode) {
                activity.tabActivity.refreshDeviceList();
            }
            else {
                activity.tabActivity.animateAddItem((ImageView) v);
            }
            // Rebinding the rows makes each child's selection mark follow its changed checked
            // flag.
            notifyDataSetChanged();
        }
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
    }
}
