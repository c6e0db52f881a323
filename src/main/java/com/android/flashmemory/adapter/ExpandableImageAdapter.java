/*
 * Drives an expandable list of image groups taken by position from the page's groups list. Each
 * group header shows a title, an image count with the selected count, and up to four small
 * previews while collapsed. Each child row shows up to three thumbnails. getGroupView and
 * getChildView reuse row views through holders and hand off to bindGroupHeader and bindChildRow,
 * which start image loads through the page's scrollListener. Tapping a thumbnail opens its detail
 * screen, tapping its overlay toggles that image, and tapping a header arrow toggles the whole
 * group; each change goes to the app's ready items and is synced back to the page.
 */
package com.android.flashmemory.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.flashmemory.DensityHelper;
import com.android.flashmemory.R;
import com.android.flashmemory.activitys.ImagePage;
import com.android.flashmemory.media.ImageGroup;
import com.android.flashmemory.media.ImageItem;
import com.android.flashmemory.media.MediaFile;
import com.android.flashmemory.util.ImageLoader;
import com.android.flashmemory.views.IphoneTreeView;
import com.android.flashmemory.views.SwipeAdapterCallbacks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class ExpandableImageAdapter extends BaseExpandableListAdapter implements View.OnClickListener, SwipeAdapterCallbacks {
	/**
	 * Package-visible so the click listeners in this package reach the page, its app and its tab
	 * activity through the adapter.
	 */
	ImagePage activity;
	private LayoutInflater inflater;
	/**
	 * Raw map from Integer group position to Integer expand state, filled only by
	 * setGroupExpandState.
	 */
	private HashMap expandedStates;
	/**
	 * Copied from the page at construction, so the page's treeView must already be set when this
	 * adapter is built; configureHeader and getHeaderState ask it which groups are open.
	 */
	private IphoneTreeView treeView;
	/**
	 * Arrow of the header most recently bound by configureHeader; null until that has run.
	 */
	private View lastArrow;

	public ExpandableImageAdapter(ImagePage activity) {
		this.activity = activity;
		this.inflater = (LayoutInflater) this.activity.app
				.getSystemService("layout_inflater");

		this.expandedStates = new HashMap();
		this.treeView = this.activity.treeView;
	}

	private void bindGroupHeader(
			ImageGroupViewHolder holder, int groupPosition,
			View convertView, boolean isExpanded) {
		// Header previews are tagged with the group position packed with child -1, the index used
		// for a header rather than a row.
		int position = ImageLoader.packPosition(groupPosition, -1);
		List<ImageItem> images = ((ImageGroup) this.activity.groups.get(groupPosition)).images;
		holder.title
				.setText(((ImageGroup) this.activity.groups.get(groupPosition)).name);
		// Counts the selected images for the count line. For example, 12 images with 3 selected
		// give the formatted count text, two spaces, the selected label and 3; with none selected
		// the suffix is left off.
		int selectedCount = 0;
		for (ImageItem item : images) {
			if (!item.isSelected()) {
				continue;
			}
			selectedCount++;
		}
		StringBuilder builder = new StringBuilder();
		builder.append(String.format(this.activity
				.getActivity().getText(R.string.text_image_count)
				.toString(), new Object[] { Integer.valueOf(images.size()) }));
		if (selectedCount > 0) {
			builder.append("  "
					+ this.activity.getActivity().getText(R.string.text_selected));
			builder.append(selectedCount);
		}
		holder.count.setText(builder.toString());

		// Previews are refreshed only while collapsed, because the expanded header hides the
		// container that holds them.
		if (!isExpanded) {
			for (int i = 0; i < 4; i++) {
				ImageView pic = (ImageView) convertView
						.findViewById(R.id.pic_group_0 + i);
				pic.setTag(Integer.valueOf(position));
				// A group of exactly one image shows it at 35 dp through ImageGroupThumbLoader.
				// Otherwise the first images, up to four, show at 20 dp through
				// ImageChildThumbLoader. Slots beyond the group size are cleared and hidden, so a
				// reused header keeps no old pictures.
				if ((images.size() == 1) && (i < images.size())
						&& (images.get(i) != null)) {
					pic.setVisibility(View.VISIBLE);
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pic
							.getLayoutParams();
					int size = DensityHelper
							.getInstance(this.activity.getActivity())
							.dpToPx(35.0F);
					params.height = size;
					params.width = size;
					pic.setLayoutParams(params);

					this.activity.scrollListener.displayImage(
							images.get(i).path, pic, position,
							new ImageGroupThumbLoader(this, size));
				} else if ((i < images.size()) && (images.get(i) != null)) {
					pic.setVisibility(View.VISIBLE);
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pic
							.getLayoutParams();
					int size = DensityHelper
							.getInstance(this.activity.getActivity())
							.dpToPx(20.0F);
					params.height = size;
					params.width = size;
					pic.setLayoutParams(params);

					this.activity.scrollListener.displayImage(
							images.get(i).path, pic, position,
							new ImageChildThumbLoader(this, size));
				} else {
					pic.setImageDrawable(null);
					pic.setVisibility(View.GONE);
				}
			}

		}

		// Expanded headers switch to the plain top card and hide both the count and the previews.
		// Collapsed headers use the highlighted card and show both again, which undoes any earlier
		// hiding on a reused view.
		if (isExpanded) {
			convertView.setBackgroundResource(R.drawable.card_top_trans);
			holder.count.setVisibility(View.GONE);
			holder.childContainer.setVisibility(View.GONE);
		} else {
			convertView
					.setBackgroundResource(R.drawable.card_top_highlight_trans);
			holder.count.setVisibility(View.VISIBLE);
			holder.childContainer.setVisibility(View.VISIBLE);
		}
		((ImageGroup) this.activity.groups.get(groupPosition)).tag = images;
		// onClick reads this tag back as the group position.
		holder.arrow.setTag(Integer.valueOf(groupPosition));
		this.activity.updateGroupIcon(groupPosition, holder.arrow);
	}

	private void bindChildRow(
			ImageChildViewHolder holder, List items,
			int position) {
		// Rows shorter than three hide the trailing slots as INVISIBLE, so those slots still take
		// their space. getChildView resets all three slots to VISIBLE before each bind.
		if (items.size() == 1) {
			holder.slot2.setVisibility(View.INVISIBLE);
			holder.slot3.setVisibility(View.INVISIBLE);
		} else if (items.size() == 2) {
			holder.slot3.setVisibility(View.INVISIBLE);
		}

		// Only visible slots are bound, so the items list is never read past the row's size. The
		// slot index, 0 to 2, goes to PicClickListener together with the packed row position.
		if (holder.slot1.getVisibility() == View.VISIBLE) {
			holder.image1.setOnClickListener(new PicClickListener(this, 0,
					position));
			bindPicItem(holder.slot1Overlay, holder.mark1, holder.image1,
					(ImageItem) items.get(0), position);
		}

		if (holder.slot2.getVisibility() == View.VISIBLE) {
			holder.image2.setOnClickListener(new PicClickListener(this, 1,
					position));
			bindPicItem(holder.slot2Overlay, holder.mark2, holder.image2,
					(ImageItem) items.get(1), position);

		}

		if (holder.slot3.getVisibility() != View.VISIBLE) {
			return;
		}
		holder.image3.setOnClickListener(new PicClickListener(this, 2, position));
		bindPicItem(holder.slot3Overlay, holder.mark3, holder.image3,
				(ImageItem) items.get(2), position);
	}

	private void bindPicItem(View overlay, ImageView markIcon,
			ImageView imageView, ImageItem item, int position) {
		imageView.setTag(Integer.valueOf(position));
		if (item != null) {
			String path = item.path;
			// Thumbnails are decoded by FullSizeThumbLoader from the item's file path.
			this.activity.scrollListener.displayImage(path, imageView, position,
					new FullSizeThumbLoader(this));

			if (item.isSelected())
				markIcon.setImageResource(R.drawable.ic_check_masked);
			else {
				markIcon.setImageResource(R.drawable.ic_unselected_mask);
			}
		}
		// The overlay listener is replaced on every bind, so a recycled row toggles the item it
		// currently shows.
		overlay.setOnClickListener(new CheckClickListener(this, item, markIcon,
				imageView));
	}

	/**
	 * Returns 0 for a group position that setGroupExpandState has never recorded.
	 */
	@Override
	public int getGroupExpandState(int groupPosition) {
		if (this.expandedStates.containsKey(Integer.valueOf(groupPosition)))
			return ((Integer) this.expandedStates.get(Integer.valueOf(groupPosition)))
					.intValue();
		return 0;
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		List images = ((ImageGroup) this.activity.groups.get(groupPosition)).images;
		List result = new ArrayList();
		// each child row holds up to three images
		for (int i = childPosition * 3; i < (childPosition * 3 + 3); i++) {
			// Row childPosition covers indices 3*childPosition to 3*childPosition+2. For example,
			// row 2 of a 7-image group takes index 6 only, because 7 and 8 are out of range. Null
			// entries are skipped, so a row can hold fewer than three.
			if ((i >= images.size()) || (images.get(i) == null))
				continue;
			result.add((ImageItem) images.get(i));
		}

		return result;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which hasStableIds declares stable.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		int position = ImageLoader.packPosition(groupPosition, childPosition);
		ImageChildViewHolder holder;

		// A recycled row may have had slots hidden by bindChildRow for a shorter row, so all three
		// are made visible again before it is rebound.
		if (convertView != null) {
			holder = (ImageChildViewHolder) convertView.getTag();
			holder.slot1.setVisibility(View.VISIBLE);
			holder.slot2.setVisibility(View.VISIBLE);
			holder.slot3.setVisibility(View.VISIBLE);
		}

		else {
			holder = new ImageChildViewHolder(this);
			convertView = this.inflater.inflate(
					R.layout.simply_horizontal_group_child, null);
			holder.slot1 = convertView.findViewById(R.id.slot_1);
			holder.slot2 = convertView.findViewById(R.id.slot_2);
			holder.slot3 = convertView.findViewById(R.id.slot_3);
			holder.slot1Overlay = convertView.findViewById(R.id.slot_1_overlay);
			holder.slot2Overlay = convertView.findViewById(R.id.slot_2_overlay);
			holder.slot3Overlay = convertView.findViewById(R.id.slot_3_overlay);
			holder.image1 = (ImageView) convertView
					.findViewById(R.id.thumb_image_1);
			holder.image2 = (ImageView) convertView
					.findViewById(R.id.thumb_image_2);
			holder.image3 = (ImageView) convertView
					.findViewById(R.id.thumb_image_3);
			holder.mark1 = (ImageView) convertView
					.findViewById(R.id.check_mark_1);
			holder.mark2 = (ImageView) convertView
					.findViewById(R.id.check_mark_2);
			holder.mark3 = (ImageView) convertView
					.findViewById(R.id.check_mark_3);
			convertView.setTag(holder);
		}

		bindChildRow(holder, (List) getChild(groupPosition, childPosition),
				position);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List images = ((ImageGroup) this.activity.groups.get(groupPosition)).images;
		// Rounds up. 7 images give 7 / 3 = 2 full rows plus 1 for the remainder, so 3 rows; 6
		// images give exactly 2.
		return (images.size() % 3 == 0) ? images.size() / 3 : images.size()
				/ 3 + 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns null; group data is read from the page's groups list by position instead.
		return null;
	}

	@Override
	public int getGroupCount() {
		return this.activity.getGroupCount();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ImageGroupViewHolder holder;
		if (convertView == null) {
			holder = new ImageGroupViewHolder(this);
			convertView = this.inflater.inflate(
					R.layout.simple_horizontal_group, null);
			holder.title = ((TextView) convertView
					.findViewById(R.id.text_image_group));
			holder.count = ((TextView) convertView
					.findViewById(R.id.text_image_count));
			holder.childContainer = ((LinearLayout) convertView
					.findViewById(R.id.pic_group_container));
			holder.arrow = ((ImageView) convertView
					.findViewById(R.id.image_arrow));

			convertView.setTag(holder);
		} else {
			holder = (ImageGroupViewHolder) convertView
					.getTag();
		}
		bindGroupHeader(holder, groupPosition, convertView, isExpanded);
		// The adapter itself handles arrow taps, and the same arrow is stored on the group as its
		// thumbnail.
		holder.arrow.setOnClickListener(this);
		((ImageGroup) this.activity.groups.get(groupPosition)).thumbnail = holder.arrow;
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

	@Override
	public void onClick(View v) {
		// The tag was set by bindGroupHeader, either on a list header's arrow or on the pinned
		// header's arrow bound in configureHeader.
		int groupPosition = (Integer) v.getTag();
		List<ImageItem> images = ((ImageGroup) this.activity.groups.get(groupPosition)).images;

		if (images != null) {
			// An empty group counts as all selected, so clicking it changes nothing but still
			// calls refreshDeviceList.
			boolean isAllSelected = true;
			for (ImageItem item : images) {
				if (!item.selected) {
					isAllSelected = false;
					break;
				}
			}

			// toggles the whole group: clear all if everything is selected, else select the rest
			for (ImageItem item : images) {
				if (isAllSelected) {
					item.selected = false;
					this.activity.app.removeReadyItem(item.getPath());
				} else if (!item.selected) {
					item.selected = true;
					MediaFile mediaFile = new MediaFile();
					mediaFile.displayName = item.getTitle();
					mediaFile.path = item.getPath();
					mediaFile.artist = item.getType();
					mediaFile.size = Long.valueOf(item.getSize());
					this.activity.app.addReadyItem(mediaFile);
				}
				// Synced for every image in the group, including images whose state did not
				// change.
				this.activity.syncItemState(item);

			}
			this.activity.updateGroupIcon(groupPosition, (ImageView) v);
			// Clearing refreshes the device list. Selecting passes the arrow to animateAddItem, as
			// CheckClickListener does with a single thumbnail.
			if (isAllSelected) {
				this.activity.tabActivity.refreshDeviceList();
			} else {
				this.activity.tabActivity.animateAddItem((ImageView) v);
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

	/**
	 * groupPosition is the group of the pinned header. A throwaway holder binds the pinned header
	 * view directly.
	 */
	@Override
	public void configureHeader(View view, int groupPosition,
			int childPosition, int alpha) {
		ImageGroupViewHolder holder = new ImageGroupViewHolder(this);
		view.setAlpha(alpha);
		holder.title = ((TextView) view.findViewById(R.id.text_image_group));
		holder.count = ((TextView) view.findViewById(R.id.text_image_count));
		holder.childContainer = ((LinearLayout) view
				.findViewById(R.id.pic_group_container));
		holder.arrow = ((ImageView) view.findViewById(R.id.image_arrow));
		// Expansion is read live from the tree view, not from expandedStates.
		bindGroupHeader(holder, groupPosition, view,
				this.treeView.isGroupExpanded(groupPosition));
		// onHeaderSelectAllClick needs this arrow, so it can only be used after configureHeader has run once.
		this.lastArrow = holder.arrow;
	}

	/**
	 * The last-child test comes first. So for an empty group, where getChildrenCount is 0, a
	 * header query with childPosition -1 yields 2, not 0.
	 */
	@Override
	public int getHeaderState(int groupPosition, int childPosition) {
		// 2 for the last child, 0 for a collapsed group header, 1 otherwise
		return childPosition == getChildrenCount(groupPosition) - 1 ? 2
				: childPosition == -1 && !this.treeView.isGroupExpanded(groupPosition) ? 0 : 1;
	}

	/**
	 * Records expanded under groupPosition, and getGroupExpandState later returns it.
	 */
	@Override
	public void setGroupExpandState(int groupPosition, int expanded) {
		this.expandedStates.put(Integer.valueOf(groupPosition), Integer.valueOf(expanded));
	}

	/**
	 * Toggles the selection of the group whose header was last laid out by configureHeader.
	 */
	@Override
	public void onHeaderSelectAllClick() {
		// Passes the stored arrow as the clicked view, so onClick takes the group position from
		// its tag.
		onClick(lastArrow);
	}
}
