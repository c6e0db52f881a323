/*
 * Fragment page that lists audio tracks in an expandable tree of MediaGroup entries and lets the
 * user pick tracks for sending. onAttach sets app before onCreateView reads the tab activity from
 * it and builds the views. initViews ends in refreshView, which, while groups is empty, shows the
 * loading panel and asks AudioScanner for tracks; the scanner's onResult callback then fills
 * groups and switches to the list or the empty view. Child clicks toggle an item's check and keep
 * SelectionCounter.count and the app's ready list in step, while onItemDeselected clears a check
 * by path from outside.
 */
package com.android.flashmemory.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.R;
import com.android.flashmemory.adapter.SelectAdapter;
import com.android.flashmemory.callback.MapCallback;
import com.android.flashmemory.media.AudioItem;
import com.android.flashmemory.media.AudioScanner;
import com.android.flashmemory.media.MediaFile;
import com.android.flashmemory.media.MediaGroup;
import com.android.flashmemory.media.SelectionCounter;
import com.android.flashmemory.util.ImageLoader;
import com.android.flashmemory.util.ThumbnailHelper;
import com.android.flashmemory.views.AnimImageView;
import com.android.flashmemory.views.IphoneTreeView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AudioPage extends BasePage implements ExpandableListView.OnChildClickListener,
		MapCallback {

	public MainTabActivity tabActivity;
	public FlashMemoryApp app;

	/**
	 * Built in initViews with this page as its source; it is null until the view exists, which is
	 * why refreshView and refreshSelection test it.
	 */
	private SelectAdapter adapter;
	public IphoneTreeView treeView;
	/**
	 * Raw list of MediaGroup, each holding AudioItem children in items; it stays null or empty
	 * until onResult runs, and updateState treats both cases as not loaded.
	 */
	public ArrayList groups;
	public ImageLoader scrollListener;
	/**
	 * Ungrouped track list from the last scan result, kept next to the grouped form in groups.
	 */
	public List rawContent;

	View rootView;
	private LinearLayout loadingView;
	private ProgressBar progressBar;
	private TextView emptyView;

	private void initViews() {
		loadingView = (LinearLayout) rootView.findViewById(R.id.loadingPanel);
		progressBar = (ProgressBar) rootView
				.findViewById(R.id.indeterminantBar);
		progressBar.setIndeterminateDrawable(getResources().getDrawable(
				R.drawable.progress_indeterminate));
		emptyView = (TextView) rootView.findViewById(R.id.noDataView);
		treeView = (IphoneTreeView) rootView.findViewById(R.id.audioTree);
		// The header is inflated against the tree without attaching it, then given to the tree
		// both as its header and, through its selectAll child, as the select-all control.
		View header = getActivity().getLayoutInflater()
				.inflate(R.layout.category_select, treeView, false);
		treeView.setHeaderView(header);
		View selectAll = header.findViewById(R.id.selectAll);
		treeView.setSelectAllView(selectAll);
		// A null indicator removes the default expand arrow from group rows.
		treeView.setGroupIndicator(null);
		scrollListener = new ImageLoader(R.drawable.tag_default_preview,
				treeView, false);
		treeView.setOnScrollListener(scrollListener);
		adapter = new SelectAdapter(this);
		treeView.setAdapter(adapter);
		treeView.setOnChildClickListener(this);
		// Runs after the adapter is attached, so the first state change and data request act on a
		// ready list.
		refreshView();
	}

	/**
	 * Does nothing before initViews has created the adapter, so an early call does not touch views
	 * that do not exist yet.
	 */
	private void refreshView() {
		if (adapter != null) {
			updateState();
			adapter.notifyDataSetChanged();
		}
	}

	private void updateState() {
		// Null or empty groups counts as no data: the spinner shows and a scan starts, and
		// onResult later picks the list or empty state. An empty scan result also ends up here
		// again when the view is built anew, which starts another scan.
		if (groups == null || groups.size() <= 0) {
			setViewState(0);
			requestData();
		} else {
			setViewState(1);
		}
	}

	// 0 shows the loading panel, 1 the list, anything else the empty view
	private void setViewState(int state) {
		if (state == 0) {
			loadingView.setVisibility(View.VISIBLE);
			treeView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
		} else if (state == 1) {
			loadingView.setVisibility(View.GONE);
			treeView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			// Opens the first group whenever the list is shown with data.
			if (groups != null && groups.size() > 0) {
				treeView.expandGroup(0);
			}
		} else {
			loadingView.setVisibility(View.GONE);
			treeView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns a new page on each call; nothing is cached.
	 */
	public static AudioPage getInstance() {
		return new AudioPage();
	}

	public int getGroupCount() {
		int count = 0;
		if (groups != null) {
			count = groups.size();
		} else {
			count = 0;
		}
		return count;
	}

	/**
	 * Passes this page as the MapCallback, so the scanner's result comes back through onResult.
	 */
	public void requestData() {
		AudioScanner.getInstance().executeTask(app, this, 1004);
	}

	/**
	 * Unchecks every item and redraws; unlike onChildClick, it leaves SelectionCounter.count and
	 * the app's ready list as they are.
	 */
	public void refreshSelection() {
		clearSelection();
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	public void clearSelection() {
		if (groups != null && groups.size() > 0) {
			for (MediaGroup group : (ArrayList<MediaGroup>) groups) {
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
		// app was set in onAttach, which runs before onCreateView, so it is already available
		// here.
		rootView = inflater.inflate(R.layout.tab_audios, container, false);
		tabActivity = app.getTabActivity();
		initViews();
		return rootView;
	}

	/**
	 * Picks a group icon from whether every item is checked. With three items of which two are
	 * checked, the loop stops at the unchecked one and icon_cat_select is used; three checked, or
	 * an empty group, gives icon_cat_unselect. A non-null image replaces the group's own thumbnail
	 * as the view that is set.
	 */
	public void updateGroupIcon(int groupPosition, ImageView image) {
		ImageView target = ((MediaGroup) groups.get(groupPosition)).thumbnail;
		if (image != null) {
			target = image;
		}
		boolean allChecked = true;
		for (AudioItem item : (List<AudioItem>) ((MediaGroup) groups.get(groupPosition)).items) {
			if (!item.checked) {
				allChecked = false;
				break;
			}
		}
		if (allChecked) {
			target.setImageResource(R.drawable.icon_cat_unselect);
		} else {
			target.setImageResource(R.drawable.icon_cat_select);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		app = FlashMemoryApp.getInstance();
	}

	@Override
	public void onItemDeselected(MediaFile item) {
		super.onItemDeselected(item);
		// first listed item with the same path as the deselected file
		AudioItem target = null;
		if (groups != null && groups.size() > 0) {
			for (MediaGroup group : (ArrayList<MediaGroup>) groups) {
				if (group.items.size() > 0) {
					for (AudioItem audio : (List<AudioItem>) group.items) {
						if (audio.getPath().equals(item.getPath())) {
							target = audio;
							break;
						}
					}
				}
				// The inner break only leaves the current group; this check also stops the outer
				// loop once a match is found.
				if (target != null) {
					break;
				}
			}
		}
		// Redraws only when a matching item was actually unchecked.
		if (target != null) {
			target.setChecked(false);
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResult(Map map) {
		// The scanner's map carries the track list under "content", and the grouping is rebuilt
		// from it on every result.
		ArrayList list = (ArrayList) map.get("content");
		rawContent = list;
		groups = AudioScanner.getInstance().groupTracks(list, 0);
		// An empty grouping shows the empty-data view instead of the list.
		if (groups != null && groups.size() > 0) {
			setViewState(1);
		} else {
			setViewState(-1);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onCreate(Bundle saved) {
		super.onCreate(saved);
	}

	@Override
	public void onActivityCreated(Bundle saved) {
		super.onActivityCreated(saved);
		// Reads tabActivity again once the activity exists, replacing the value taken in
		// onCreateView.
		tabActivity = app.getTabActivity();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View view,
			int groupPosition, int childPosition, long id) {
		// The child is looked up by group and child position in the same groups list the adapter
		// shows.
		AudioItem item = (AudioItem) ((MediaGroup) groups.get(groupPosition)).items
				.get(childPosition);
		AnimImageView mark = (AnimImageView) view.findViewById(R.id.audioSelect);
		if (item != null) {
			// Deselecting plays the exit animation, lowers the shared counter, removes the file
			// from the app's ready list by path and refreshes the device list.
			if (item.isSelected()) {
				mark.playExitAnimation(tabActivity);
				SelectionCounter.count--;
				app.removeReadyItem(item.getPath());
				tabActivity.refreshDeviceList();
			} else {
				mark.playEnterAnimation(tabActivity);
				SelectionCounter.count++;
				// Selecting hands the app a MediaFile copy with name, path, artist, size on disk
				// and a fixed audio preview bitmap; File.length gives 0 when the path does not
				// exist.
				MediaFile file = new MediaFile();
				file.displayName = item.getDisplayName();
				file.path = item.getPath();
				file.artist = item.getArtist();
				file.size = new File(file.path).length();
				file.preview = ThumbnailHelper.drawableToBitmap(getResources().getDrawable(
						R.drawable.tag_audio_preview));
				app.addReadyItem(file);
				// The row's icon view is handed to the tab activity for its add animation.
				ImageView fly = (ImageView) view.findViewById(R.id.audioIcon);
				tabActivity.animateAddItem(fly);
				if (app.checkFlag) {
				}
			}
			// The flag is flipped after either branch, so the redraw below shows the new state.
			item.checked = !item.checked;
		}
		if (adapter != null)
			adapter.notifyDataSetChanged();
		// Returning true marks the click as handled.
		return true;
	}

}
