/*
 * Feeds the transfer history into an expandable list, one group per Section and one child per
 * HistoryItem in that section's entries. Rows are recycled through holder objects kept as view
 * tags. A child's icon depends on whether its file still exists and is in the paused state, and
 * for an apk also on whether the installed package is up to date. The tree view's header view is
 * bound by configureHeader and placed by getHeaderState, and both read expansion live from the
 * tree view. clearHistory and removeItem delete from HistoryStore first and then from the
 * in-memory list, and neither calls notifyDataSetChanged.
 */
package com.android.flashmemory.adapter;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.flashmemory.AppConstants;
import com.android.flashmemory.R;
import com.android.flashmemory.activitys.HistoryNewActivity;
import com.android.flashmemory.media.HistoryItem;
import com.android.flashmemory.media.Section;
import com.android.flashmemory.storage.HistoryStore;
import com.android.flashmemory.util.AppUtils;
import com.android.flashmemory.util.DefaultThumbnailSource;
import com.android.flashmemory.util.FileUtils;
import com.android.flashmemory.util.ImageLoader;
import com.android.flashmemory.views.IphoneTreeView;
import com.android.flashmemory.views.SwipeAdapterCallbacks;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each group is one Section and each child is a HistoryItem from it. Group widths reported by the
 * swipe view are kept so getGroupExpandState can return them later.
 */
@SuppressLint("NewApi")
public class HistoryAdapter extends BaseExpandableListAdapter implements SwipeAdapterCallbacks {

    private HistoryNewActivity activity;
    private LayoutInflater inflater;
    /**
     * Maps group position to the expanded flag (1 expanded, 0 collapsed) last passed to
     * setGroupExpandState.
     */
    private Map expandedStates;
    /**
     * Sections shown as groups. The constructor stores the caller's list itself, not a copy, so
     * removals made here are visible to the caller.
     */
    public List groups = new ArrayList();
    /**
     * Taken from host.historyList at construction; configureHeader and getHeaderState ask it
     * whether a group is expanded.
     */
    private IphoneTreeView treeView;

    /**
     * A null group list becomes an empty one, so the count and lookup methods can index groups
     * without a null check.
     */
    public HistoryAdapter(HistoryNewActivity host, List groupList) {
        activity = host;
        inflater = LayoutInflater.from(activity);
        groups = groupList;
        if (groups == null) {
            groups = new ArrayList();
        }
        expandedStates = new ConcurrentHashMap();
        treeView = host.historyList;
    }

    @Override
    public int getGroupExpandState(int groupPosition) {
        // Returns 0 for a group whose state has never been reported.
        if (expandedStates.containsKey(groupPosition))
            return (Integer) expandedStates.get(groupPosition);
        else {
            return 0;
        }
    }

    /**
     * Ids come from positions, which shift when removeItem drops entries or whole sections.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return ((Section) groups.get(groupPosition)).getEntries().size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return ((Section) groups.get(groupPosition)).getEntries().get(childPosition);
    }

    /**
     * Packs both positions into one id. Group 0, child 5 gives 10000000 + 1 * 1000000 + 5 =
     * 11000005, and group 2, child 3 gives 13000003. Ids stay distinct while a group has fewer
     * than 1000000 children.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 10000000 + (groupPosition + 1) * 1000000 + childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {

        HistoryChildHolder holder;
        // A recycled row without a holder tag is treated like no row at all and is inflated
        // afresh.
        if (null != convertView) {
            holder = (HistoryChildHolder) convertView.getTag();
        } else {
            holder = null;
        }
        if (null == holder) {
            holder = new HistoryChildHolder(this);
            // Inflating against parent without attaching gives the row the list's layout params;
            // the list attaches the returned row itself.
            convertView = inflater.inflate(R.layout.history_child_item, parent,
                    false);
            holder.icon = (ImageView) convertView
                    .findViewById(R.id.history_item_icon);
            holder.typeText = (TextView) convertView
                    .findViewById(R.id.history_item_type);
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.history_item_name);
            holder.timeText = (TextView) convertView
                    .findViewById(R.id.history_item_time);
            convertView.setTag(holder);
        } else {
            // A reused row drops its previous bitmap, so it shows nothing until this row's icon is
            // set.
            holder.icon.setImageBitmap(null);
        }
        HistoryItem item = (HistoryItem) getChild(groupPosition, childPosition);
        // The icon is tagged with the same packed position that loadThumbnail passes to
        // displayImage.
        holder.icon.setTag(ImageLoader.packPosition(groupPosition,
                childPosition));
        // Only a file that still exists and whose state equals STATE_PAUSED gets a real icon;
        // anything else shows file_none.
        if (new File(item.getPath()).exists()
                && (item.getState() - AppConstants.STATE_PAUSED) == 0) {
            if (FileUtils.getFileType(item.getPath()).equals("apk")) {
                int versionCode;
                String pkgName;
                // With no stored package info, the package name and version code are read from the
                // archive itself; an archive that cannot be read counts as not installed.
                if (item.getApkInfo() == null || item.getApkInfo().equals("")) {
                    PackageInfo pInfo = activity.getPackageManager()
                            .getPackageArchiveInfo(item.getPath(),
                                    PackageManager.GET_ACTIVITIES);
                    // A null PackageInfo leaves version 0 and an empty package name.
                    versionCode = pInfo == null ? 0 : pInfo.versionCode;
                    pkgName = pInfo == null ? "" : pInfo.packageName;
                } else {
                    // stored as "packageName:versionCode"
                    String[] parts = item.getApkInfo().split(":");
                    pkgName = parts[0];
                    // For "pkg.name:12" this gives pkgName "pkg.name" and versionCode 12; a value
                    // with no colon or a non-numeric version throws here.
                    versionCode = Integer.parseInt(parts[1]);
                }
                // Any install state other than STATE_UP_TO_DATE shows the generic apk icon; only
                // an up-to-date package gets its loaded thumbnail.
                if (AppUtils.checkInstallState(activity.getPackageManager(),
                        pkgName, versionCode) != AppUtils.STATE_UP_TO_DATE) {
                    holder.icon.setImageResource(R.drawable.media_apk_icon);
                } else {
                    loadThumbnail(item.getPath(), holder.icon, convertView,
                            groupPosition, childPosition);
                }
            } else {
                loadThumbnail(item.getPath(), holder.icon, convertView, groupPosition,
                        childPosition);
            }
        } else {
            holder.icon.setImageResource(R.drawable.file_none);
        }

        String type = item.getType();
        String fileName = item.getDescription();
        // Type "0" is a file this phone sent (buildTransferList) and is shown as an upload; every
        // other value as a download.
        String typeText = type.equals("0") ? activity
                .getText(R.string.upload).toString()
                : activity.getText(R.string.download).toString();
        // The description follows the upload or download label, separated by one space.
        holder.typeText.setText(typeText + " " + fileName);
        holder.nameText.setText(item.getName());
        holder.timeText.setText(item.getTime());
        return convertView;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // The title returned here is what getGroupView and configureHeader display.
        return ((Section) groups.get(groupPosition)).getTitle();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {

        HistoryGroupHolder holder;
        if (null != convertView) {
            // Unlike getChildView, a recycled group row is assumed to carry a HistoryGroupHolder
            // tag.
            holder = (HistoryGroupHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.history_group_item, parent,
                    false);
            holder = new HistoryGroupHolder(this);
            holder.titleText = (TextView) convertView
                    .findViewById(R.id.history_group_title);
            holder.arrow = (ImageView) convertView
                    .findViewById(R.id.history_group_arrow);
            convertView.setTag(holder);
        }

        holder.titleText.setText(getGroup(groupPosition).toString());
        // Expanded groups get the selected background with an up arrow, and collapsed ones the
        // unselected background with a down arrow; configureHeader repeats the same choice.
        if (isExpanded) {

            convertView.setBackgroundResource(R.drawable.top_selected);
            holder.arrow.setImageResource(R.drawable.triangle_up);
        } else {
            convertView.setBackgroundResource(R.drawable.top_unselected);
            holder.arrow.setImageResource(R.drawable.triangle_down);
        }
        return convertView;
    }

    /**
     * Binds the header view by looking up its views by id rather than through a holder, and takes
     * expansion from treeView instead of an isExpanded flag.
     */
    @Override
    public void configureHeader(View view, int groupPosition, int childPosition, int alpha) {

        view.setAlpha(alpha);
        ((TextView) view.findViewById(R.id.history_group_title)).setText(getGroup(
                groupPosition).toString());

        if (treeView.isGroupExpanded(groupPosition)) {
            view.setBackgroundResource(R.drawable.top_selected);
            ((ImageView) view.findViewById(R.id.history_group_arrow))
                    .setImageResource(R.drawable.triangle_up);
        } else {
            view.setBackgroundResource(R.drawable.top_unselected);
            ((ImageView) view.findViewById(R.id.history_group_arrow))
                    .setImageResource(R.drawable.triangle_down);
        }
    }

    /**
     * Both thumbnail paths go through the activity's scroll listener, with a new
     * DefaultThumbnailSource per call and the packed position matching the icon tag.
     */
    private void loadThumbnail(String fileUri, ImageView icon, View row,
            int groupPosition, int childPosition) {
        int position = ImageLoader.packPosition(groupPosition, childPosition);
        activity.scrollListener.displayImage(fileUri, icon, position,
                new DefaultThumbnailSource());
    }

    /**
     * This callback does nothing for history.
     */
    @Override
    public void onHeaderSelectAllClick() {
    }

    @Override
    public void setGroupExpandState(int groupPosition, int expanded) {
        // Keyed by group position, and read back by getGroupExpandState.
        expandedStates.put(groupPosition, expanded);
    }

    /**
     * Returns 2 when childPosition is the group's last child, 0 for the header position -1 of a
     * collapsed group, and 1 otherwise. For a group with three children, child 2 gives 2 and child
     * 0 gives 1. For an empty group the last index is -1, so -1 returns 2 before the collapse
     * check is reached.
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

    /**
     * Empties the store and the shared group list; the list view shows the change only once the
     * adapter is notified.
     */
    public void clearHistory() {
        HistoryStore.getInstance(this.activity).deleteAll();
        groups.clear();
    }

    /**
     * Deletes the store row by the item's id, then removes that same object from its section.
     */
    public void removeItem(int groupPosition, int childPosition) {
        HistoryItem historyItem = ((HistoryItem) ((Section) groups.get(groupPosition))
                .getEntries().get(childPosition));

        HistoryStore.getInstance(this.activity).deleteById(historyItem.getId());

        ((Section) groups.get(groupPosition)).getEntries().remove(historyItem);
        // An emptied section is dropped, so every later group moves down one position.
        if (((Section) groups.get(groupPosition)).getEntries().isEmpty()) {
            groups.remove(groupPosition);
        }
    }
}
