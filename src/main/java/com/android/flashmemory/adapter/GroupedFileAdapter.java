/*
 * Shows host.groups as an expandable list in which each child row holds up to three of a group's
 * items, so a group of n items has ceil(n/3) rows. Headers show the item and selection counts and,
 * while collapsed, up to four preview thumbnails. Tapping a thumbnail toggles one item through
 * ChildItemClickListener. Tapping a header's toggle icon runs onClick here, which selects or
 * clears the whole group in the app's ready list. The tree view's pinned header is rebound through
 * configureHeader, which remembers its toggle so onHeaderSelectAllClick can replay that click.
 */
package com.android.flashmemory.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.flashmemory.DensityHelper;
import com.android.flashmemory.R;
import com.android.flashmemory.activitys.VideoPage;
import com.android.flashmemory.media.AudioItem;
import com.android.flashmemory.media.MediaFile;
import com.android.flashmemory.media.MediaGroup;
import com.android.flashmemory.util.ImageLoader;
import com.android.flashmemory.views.IphoneTreeView;
import com.android.flashmemory.views.SwipeAdapterCallbacks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

@SuppressLint("NewApi")
public class GroupedFileAdapter extends BaseExpandableListAdapter implements View.OnClickListener,
        SwipeAdapterCallbacks {
    /**
     * Taken from the host's app context and used for both group and child rows.
     */
    private LayoutInflater inflater;
    /**
     * Group position to the expanded flag (1 expanded, 0 collapsed) last reported through
     * setGroupExpandState.
     */
    private HashMap expandedStates;
    /**
     * Toggle icon of the header most recently bound by configureHeader; it stays null until
     * configureHeader first runs.
     */
    private View lastView;
    /**
     * Read once at construction, so host.treeView must already be set when the adapter is created;
     * it is used to ask whether a group is expanded.
     */
    private IphoneTreeView treeView;
    /**
     * Package-private so ChildItemClickListener can reach host.app and host.mainTab.
     */
    VideoPage host;

    public GroupedFileAdapter(VideoPage host) {
        this.host = host;
        this.inflater = (LayoutInflater) this.host.app
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.expandedStates = new HashMap();
        treeView = host.treeView;
    }

    /**
     * Binds one slot of a child row. The packed position goes into the thumbnail's tag and is also
     * passed to displayImage. With a null item only the tag changes, so the slot keeps whatever a
     * recycled view last showed. The check mark is visible only for selected items.
     */
    private void bindChildItem(ImageView check, ImageView imageView, TextView title, AudioItem item, int position) {
        imageView.setTag(position);
        if (item != null) {
            String thumbpath = item.path;
            title.setText(item.displayName);
            host.scrollListener.displayImage(thumbpath, imageView, position, new ItemThumbLoader(this));
            if (item.isSelected()) {
                check.setVisibility(View.VISIBLE);
                check.setImageResource(R.drawable.icon_check);
            } else {
                check.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * groupPosition is a group index into host.groups. Packing it with -1 as the child marks these
     * as header thumbnails.
     */
    private void bindGroup(GroupViewHolder holder, int groupPosition, View groupView, boolean isExpanded) {
        int tag = ImageLoader.packPosition(groupPosition, -1);
        List items = ((MediaGroup) host.groups.get(groupPosition)).items;
        holder.title.setText(((MediaGroup) host.groups.get(groupPosition)).key);

        // Counts the selected items for the header's count text.
        int selected = 0;
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            AudioItem item = (AudioItem) iterator.next();
            if (item.isSelected()) {
                selected++;
            }
        }

        StringBuilder builder = new StringBuilder();
        // The total goes through count_format. The selection label and count follow only when
        // something is selected: 5 items with 2 selected give the formatted total, two spaces, the
        // label and then 2.
        builder.append(String.format(host.getActivity().getText(R.string.count_format).toString(), items.size()));
        if (selected > 0) {
            builder.append("  " + host.getActivity().getText(R.string.selection));
            builder.append(selected);
        }
        holder.count.setText(builder.toString());
        ImageView thumbs;
        // Thumbnails are bound only while the group is collapsed; an expanded header hides their
        // container further down instead.
        if (!isExpanded) {
            for (int loop = 0; loop < 4; ++loop) {
                // up to four preview thumbnails in the collapsed group header
                thumbs = (ImageView) groupView.findViewById(R.id.img_thumb_1 + loop);
                thumbs.setTag(tag);
                // A one-item group shows a single 35dp thumbnail. Otherwise each existing item
                // among the first four gets a 20dp thumbnail, and leftover slots are cleared and
                // set to GONE. For 2 items, slots 0 and 1 show 20dp images and slots 2 and 3
                // disappear.
                if (items.size() == 1 && (loop < items.size() && items.get(loop) != null)) {
                    thumbs.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) thumbs.getLayoutParams();
                    params.height = DensityHelper.getInstance(host.getActivity()).dpToPx(35.0F);
                    params.width = DensityHelper.getInstance(host.getActivity()).dpToPx(35.0F);
                    thumbs.setLayoutParams(params);
                    host.scrollListener.displayImage(((AudioItem) items.get(loop)).path, thumbs, tag,
                            new GroupThumbLoader(this));
                } else if (loop < items.size() && items.get(loop) != null) {
                    thumbs.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) thumbs.getLayoutParams();
                    params.height = DensityHelper.getInstance(host.getActivity()).dpToPx(20.0F);
                    params.width = DensityHelper.getInstance(host.getActivity()).dpToPx(20.0F);
                    thumbs.setLayoutParams(params);
                    host.scrollListener.displayImage(((AudioItem) items.get(loop)).path, thumbs, tag,
                            new ChildThumbLoader(this));
                } else {
                    thumbs.setImageDrawable(null);
                    thumbs.setVisibility(View.GONE);
                }
            }
        }
        // Expanded headers use tree_title_nor_bg and hide the count and thumbnails. Collapsed
        // headers use the with-corner background and show both.
        if (isExpanded) {
            groupView.setBackgroundResource(R.drawable.tree_title_nor_bg);
            holder.count.setVisibility(View.GONE);
            holder.container.setVisibility(View.GONE);
        } else {
            groupView.setBackgroundResource(R.drawable.tree_title_nor_bg_with_corner);
            holder.count.setVisibility(View.VISIBLE);
            holder.container.setVisibility(View.VISIBLE);
        }
        ((MediaGroup) host.groups.get(groupPosition)).tag = items;
        host.updateGroupIcon(groupPosition, holder.toggle);
        // onClick reads this tag back as the group index.
        holder.toggle.setTag(groupPosition);
    }

    /**
     * Binds a child row of one to three items. getChildView has just made all three rows VISIBLE,
     * so slots beyond the list are hidden here and only the visible slots are bound. Each bound
     * slot gets a listener holding its index into the list. For 2 items, row3 goes INVISIBLE and
     * rows 1 and 2 are bound with indices 0 and 1.
     */
    private void bindChildRow(ChildViewHolder childViewHolder, List list, int position) {
        if (list.size() == 1) {
            childViewHolder.row2.setVisibility(View.INVISIBLE);
            childViewHolder.row3.setVisibility(View.INVISIBLE);
        } else if (list.size() == 2) {
            childViewHolder.row3.setVisibility(View.INVISIBLE);
        }

        if (childViewHolder.row1.getVisibility() == View.VISIBLE) {
            childViewHolder.thumb1.setOnClickListener(new ChildItemClickListener(this, 0, list, childViewHolder.check1));
            // position here is the packed tag from getChildView, stored on each thumbnail.
            bindChildItem(childViewHolder.check1, childViewHolder.thumb1, childViewHolder.name1, (AudioItem) list.get(0), position);
        }
        if (childViewHolder.row2.getVisibility() == View.VISIBLE) {
            childViewHolder.thumb2.setOnClickListener(new ChildItemClickListener(this, 1, list, childViewHolder.check2));
            bindChildItem(childViewHolder.check2, childViewHolder.thumb2, childViewHolder.name2, (AudioItem) list.get(1), position);
        }
        if (childViewHolder.row3.getVisibility() == View.VISIBLE) {
            childViewHolder.thumb3.setOnClickListener(new ChildItemClickListener(this, 2, list, childViewHolder.check3));
            bindChildItem(childViewHolder.check3, childViewHolder.thumb3, childViewHolder.name3, (AudioItem) list.get(2), position);
        }
    }

    @Override
    public int getGroupExpandState(int groupPosition) {
        // A group that was never reported through setGroupExpandState gives 0.
        if (expandedStates.containsKey(groupPosition)) {
            return (Integer) expandedStates.get(groupPosition);
        }
        return 0;
    }

    /**
     * Called by ChildItemClickListener after a single item is toggled.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Rebinds a header passed in by the tree view through a new holder rather than the view's tag.
     * Keeps its toggle so onHeaderSelectAllClick can replay a click on it.
     */
    @Override
    public void configureHeader(View convertView, int groupPosition, int childPosition, int alpha) {
        GroupViewHolder holder = new GroupViewHolder();

        convertView.setAlpha(alpha);

        holder.title = (TextView) convertView.findViewById(R.id.group_title);
        holder.count = (TextView) convertView.findViewById(R.id.group_count);
        holder.container = (FrameLayout) convertView.findViewById(R.id.frame_group_thumb);
        holder.toggle = (ImageView) convertView.findViewById(R.id.group_icon);

        // The expanded state comes from the tree view itself, not from expandedStates.
        bindGroup(holder, groupPosition, convertView, treeView.isGroupExpanded(groupPosition));

        // Saved for onHeaderSelectAllClick.
        lastView = holder.toggle;
    }

    /**
     * Maps a pinned-header position to a state: 2 on the last child row, 0 for a collapsed group's
     * header and 1 otherwise. The last-row check runs first. For a group of 4 items (2 rows),
     * childPosition 1 gives 2, -1 on a collapsed group gives 0, and 0 gives 1.
     */
    @Override
    public int getHeaderState(int groupPosition, int childPosition) {
        if (childPosition == getChildrenCount(groupPosition) - 1) {
            // last row
            return 2;
        }
        if (childPosition == -1 && !treeView.isGroupExpanded(groupPosition)) {
            // collapse state
            return 0;
        }
        return 1;
    }

    @Override
    public void onHeaderSelectAllClick() {
        // Expects configureHeader to have set lastView. The replayed click toggles selection of the
        // whole group.
        onClick(lastView);
    }

    @Override
    public void setGroupExpandState(int groupPosition, int expanded) {
        // A later call for the same group replaces the earlier value.
        expandedStates.put(groupPosition, expanded);
    }

    /**
     * Builds a new list of the items at indices childPosition*3 through childPosition*3+2,
     * skipping null and out-of-range entries. With 7 items, childPosition 2 looks at indices 6, 7
     * and 8 and returns only item 6.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        List items = ((MediaGroup) host.groups.get(groupPosition)).items;
        List children = new ArrayList();
        int loop = childPosition * 3;
        while (loop < childPosition * 3 + 3) {
            if (loop < items.size() && items.get(loop) != null) {
                children.add((AudioItem) items.get(loop));
            }
            ++loop;
        }
        return children;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View contentView, ViewGroup parent) {
        ChildViewHolder holder;
        // Packed group and child index, stored on each thumbnail of this row.
        int position = ImageLoader.packPosition(groupPosition, childPosition);
        if (contentView != null) {
            holder = (ChildViewHolder) contentView.getTag();
            // A recycled row may still have rows hidden by an earlier bind, so all three are made
            // visible before bindChildRow hides the unused ones.
            holder.row1.setVisibility(View.VISIBLE);
            holder.row2.setVisibility(View.VISIBLE);
            holder.row3.setVisibility(View.VISIBLE);
        } else {
            holder = new ChildViewHolder();
            contentView = this.inflater.inflate(R.layout.grouped_package_child_item, null);
            holder.row1 = contentView.findViewById(R.id.row1);
            holder.row2 = contentView.findViewById(R.id.row2);
            holder.row3 = contentView.findViewById(R.id.row3);
            holder.thumb1 = (ImageView) contentView.findViewById(R.id.image_file_thumb1);
            holder.thumb2 = (ImageView) contentView.findViewById(R.id.image_file_thumb2);
            holder.thumb3 = (ImageView) contentView.findViewById(R.id.image_file_thumb3);
            holder.check1 = (ImageView) contentView.findViewById(R.id.file_se1);
            holder.check2 = (ImageView) contentView.findViewById(R.id.file_se2);
            holder.check3 = (ImageView) contentView.findViewById(R.id.file_se3);
            holder.name1 = (TextView) contentView.findViewById(R.id.rename_text);
            holder.name2 = (TextView) contentView.findViewById(R.id.rename_text1);
            holder.name3 = (TextView) contentView.findViewById(R.id.rename_text2);
            contentView.setTag(holder);
        }
        List list = (List) getChild(groupPosition, childPosition);
        bindChildRow(holder, list, position);
        return contentView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List items = ((MediaGroup) host.groups.get(groupPosition)).items;
        // Ceiling of the item count divided by three: 7 items give 3 rows, 6 give 2 and none give
        // 0.
        return items.size() % 3 == 0 ? items.size() / 3 : items.size() / 3 + 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Always null; group data is read from host.groups by index.
        return null;
    }

    @Override
    public int getGroupCount() {
        return host.getGroupCount();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View contentView,
                             ViewGroup parent) {
        GroupViewHolder holder;
        if (contentView == null) {
            holder = new GroupViewHolder();
            contentView = this.inflater.inflate(R.layout.grouped_package_group_item, null);
            holder.title = (TextView) contentView.findViewById(R.id.group_title);
            holder.count = (TextView) contentView.findViewById(R.id.group_count);
            holder.container = (FrameLayout) contentView.findViewById(R.id.frame_group_thumb);
            holder.toggle = (ImageView) contentView.findViewById(R.id.group_icon);
            contentView.setTag(holder);
        } else {
            holder = (GroupViewHolder) contentView.getTag();
        }
        bindGroup(holder, groupPosition, contentView, isExpanded);
        // This adapter handles the toggle's clicks, and the toggle is then stored as the group's
        // thumbnail.
        holder.toggle.setOnClickListener(this);
        ((MediaGroup) host.groups.get(groupPosition)).thumbnail = holder.toggle;
        return contentView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Select-all toggle for one group, whose index is the Integer tag on the clicked view. If
     * every item is already checked, all are unchecked, removed from the ready list by path, and
     * the device list is refreshed. Otherwise only the unchecked items are checked and added as
     * MediaFile copies, and the add animation runs on the view. An empty group counts as all
     * checked, so the only effect is the refresh.
     */
    @Override
    public void onClick(View view) {
        int groupPosition = (Integer) view.getTag();
        List items = ((MediaGroup) host.groups.get(groupPosition)).items;
        if (items != null) {
            boolean allChecked = true;
            Iterator iterator = items.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                if (!((AudioItem) iterator.next()).checked) {
                    allChecked = false;
                    break;
                }
            }

            for (Iterator<AudioItem> itemIterator = items.iterator(); itemIterator.hasNext(); ) {
                AudioItem file = itemIterator.next();
                if (!allChecked) {
                    if (!file.checked) {
                        file.checked = true;
                        MediaFile record = new MediaFile();
                        record.displayName = file.getDisplayName();
                        record.path = file.getPath();
                        record.artist = file.getArtist();
                        record.size = file.getSize();
                        record.extension = file.extension;
                        host.app.addReadyItem(record);
                    }
                } else {
                    file.checked = false;
                    host.app.removeReadyItem(file.getPath());
                }
            }
            // The group icon is updated from the new check states before the list redraws.
            host.updateGroupIcon(groupPosition, (ImageView) view);
            if (allChecked) {
                host.mainTab.refreshDeviceList();
            } else {
                host.mainTab.animateAddItem((ImageView) view);
            }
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
}
