/*
 * Shows the scanned images as groups in an expandable tree with a select-all header view.
 * onCreateView builds the views and calls refreshList; with no groups yet it shows the loading
 * state and asks ImageScanner for data, whose answer comes back through onResult, which stores the
 * groups and shows either the list or the empty text. Selection lives in the selected flag of each
 * ImageItem inside groups; syncItemState and onItemDeselected copy changes made elsewhere onto
 * matching paths and redraw. app must be set in onAttach before requestData runs.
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
import com.android.flashmemory.adapter.ExpandableImageAdapter;
import com.android.flashmemory.callback.MapCallback;
import com.android.flashmemory.media.ImageGroup;
import com.android.flashmemory.media.ImageItem;
import com.android.flashmemory.media.ImageScanner;
import com.android.flashmemory.media.MediaFile;
import com.android.flashmemory.util.ImageLoader;
import com.android.flashmemory.views.IphoneTreeView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

 public class ImagePage extends BasePage implements MapCallback
{
	 	
		/**
		 * Taken from the app in onActivityCreated, so it is null until then.
		 */
		public MainTabActivity tabActivity;
		/**
		 * Set in onAttach, which runs before onCreateView, so requestData can use it.
		 */
		public FlashMemoryApp app;
		
		private TextView emptyText;
		private LinearLayout loadingLayout;
		private ProgressBar progressBar;
		public IphoneTreeView treeView;
		
		/**
		 * Placeholder-thumbnail loader that also serves as the tree's scroll listener.
		 */
		public ImageLoader scrollListener;
		private ExpandableImageAdapter adapter;

		/**
		 * Raw list of ImageGroup; null until the first scan result arrives, and kept across
		 * activity recreation because the instance is retained.
		 */
		public ArrayList groups;
		
		View rootView;

		@Override
	    public View onCreateView(LayoutInflater  inflater, ViewGroup container, Bundle savedInstanceState) {
			 rootView = inflater.inflate(R.layout.fragment_image_tab, container, false);
			 initViews();
			 return rootView;
	    }
		
		private void initViews(){
			treeView = (IphoneTreeView)rootView.findViewById(R.id.treeView);
	        View view = getActivity().getLayoutInflater().inflate(R.layout.group_header, treeView, false);
    		treeView.setHeaderView(view);
	        View selectAllView = view.findViewById(R.id.layout_all);
    		treeView.setSelectAllView(selectAllView);
	        treeView.setGroupIndicator(null);
	        // The default thumbnail is shown for rows until their image is loaded.
	        scrollListener = new ImageLoader( R.drawable.default_image_thumbnail, treeView, false);
	        adapter = new ExpandableImageAdapter(this);
	        treeView.setAdapter(adapter);
	        treeView.setOnScrollListener(scrollListener);
	        
	        loadingLayout = (LinearLayout)rootView.findViewById(R.id.loadingLayout);
	        progressBar = (ProgressBar)rootView.findViewById(R.id.progressBar);
	        progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.loading_anim));
	        emptyText = (TextView)rootView.findViewById(R.id.emptyText);
	        
	        // Runs last, after every view is found, because showState sets the visibility of
	        // loadingLayout, treeView and emptyText.
	        refreshList();
		}
		
		private void refreshList(){
			// adapter is null before onCreateView, so calls made earlier do nothing.
			if(adapter == null)
				return;
			updateState();
			adapter.notifyDataSetChanged();
		}
		
		private void updateState(){
			// An empty or missing list means not yet scanned: loading is shown and a scan is
			// requested.
			if(groups != null && groups.size()>0){
				showState(1);
			} else{
				showState(0);
				requestData();
			}
		}
		
		/**
		 * 0 shows loading, 1 shows the tree, and any other value, such as the -1 from onResult,
		 * shows the empty text.
		 */
		private void showState(int state){
			if(state == 0){
				loadingLayout.setVisibility(View.VISIBLE);
				treeView.setVisibility(View.GONE);
				emptyText.setVisibility(View.GONE);
			} else if(state == 1){
				loadingLayout.setVisibility(View.GONE);
				treeView.setVisibility(View.VISIBLE);
				emptyText.setVisibility(View.GONE);
				// Only the first group is opened by default.
				if(groups!=null && groups.size() > 0)
					treeView.expandGroup(0);
			} else{
				loadingLayout.setVisibility(View.GONE);
				treeView.setVisibility(View.GONE);
				emptyText.setVisibility(View.VISIBLE);
			}
		}
		
		public static ImagePage newInstance() {
			return new ImagePage();
	    }
	
		public void reloadData() {
			try{
				// Selections are cleared in the data first, so the redraw below shows every row
				// unpicked.
				deselectAllChildren();
				if(adapter != null){
					adapter.notifyDataSetChanged();
					adapter.refresh();
				}
			} catch(Exception e){}
		}
		
		private void deselectAllChildren(){
			if(groups != null&&groups.size()>0)
				for(ImageGroup item: (ArrayList<ImageGroup>)groups){
					if(item.images.size()>0)
						for(ImageItem child: (List<ImageItem>)item.images)	
							child.setSelected(false);
				}
		}
	
		@Override
		public void onAttach(Activity activity){
			super.onAttach(activity);
			app = FlashMemoryApp.getInstance();
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		    // The retained instance keeps groups, so recreating the activity redraws without a new
		    // scan.
		    setRetainInstance(true);
		}
	
		 @Override
		 public void onActivityCreated(Bundle savedInstanceState) {
			 super.onActivityCreated(savedInstanceState);
			 tabActivity = app.getTabActivity();
	    }
		
		@Override
		public void onResume(){
			super.onResume();
		}
	    
		@Override
	    public void onPause(){
	    	super.onPause();
	    }
	    
	    @Override
	    public void onDestroy() {
	    	super.onDestroy();
	    }
	    
	    public int getGroupCount(){
	    	
	    	// Null groups count as zero.
	    	return groups==null?0:groups.size();
	    }
		 

		public void requestData(){
			// The result returns asynchronously to onResult, since this page is passed as the
			// callback.
			ImageScanner.getInstance().executeTask(app, this, 1006);
		}
		
		@Override
		public void onResult(Map params) {
        	// A missing "content" entry leaves groups null, which shows the empty state (-1).
        	groups = (ArrayList)(params.get("content"));
        	if(groups != null && groups.size()>0){
        		showState(1);
        	} else{
        		showState(-1);
        	}
        	adapter.notifyDataSetChanged();
		}

		public void refreshAdapter() {
			if(adapter != null){
				adapter.notifyDataSetChanged();
				adapter.refresh();
			}
		}
				
		public void updateGroupIcon(int groupPos, ImageView view){
			boolean allSelected = true;
			// The group's thumbnail view is used only when no view is passed in.
			ImageView groupIcon = ((ImageGroup)groups.get(groupPos)).thumbnail!=null?((ImageGroup)groups.get(groupPos)).thumbnail: null;
			if(view == null)
				view = groupIcon;
			// An empty group leaves allSelected true, so it gets the all-chosen icon.
			for(ImageItem item:(List<ImageItem>)((ImageGroup)groups.get(groupPos)).images){
				if(!item.selected)
					allSelected = false;
			}
			if(allSelected)
				view.setImageResource(R.drawable.fav_choose4);
			else
				view.setImageResource(R.drawable.fav_all_choose);
		}
		
		public void syncItemState(ImageItem item){
			boolean updated = false;
			if(groups != null&&groups.size()>0){
				ImageItem match = null;
				boolean changed = false;
				int groupIndex = 0;
				// Trace with groups A, B, C and the path in A and B: A is updated and the search
				// goes on, B is updated and it stops, C is never checked. A path only in C is
				// searched through A and B first.
				for(ImageGroup imageGroup: (ArrayList<ImageGroup>)groups){
					match = null;
					if(imageGroup.images.size()>0)	{
						for(ImageItem child: (List<ImageItem>)imageGroup.images){
							if(child.getPath().equals(item.getPath())){
								match = child;
								break;
							}
						}
					}
					if(match != null){
						match.selected = item.selected;
						changed = true;
						// a match in the first group does not end the search
						if(groupIndex != 0)
							break;
					}
					groupIndex++;
				}
				if(changed){
					updated = true;
				}
			}
			// Redraws only when at least one item matched.
			if(updated&& adapter != null){
				adapter.notifyDataSetChanged();
				adapter.refresh();
			}
		}
		
		@Override
		public void onItemDeselected(MediaFile file){
			// The base class sees the deselection before this page clears its own items.
			super.onItemDeselected(file);
			boolean updated = false;
			if(groups != null&&groups.size()>0){
				ImageItem match = null;
				boolean changed = false;
				int groupIndex = 0;
				for(ImageGroup imageGroup: (ArrayList<ImageGroup>)groups){
					match = null;
					if(imageGroup.images.size()>0)	{
						for(ImageItem child: (List<ImageItem>)imageGroup.images){
							if(child.getPath().equals(file.getPath())){
								match = child;
								break;
							}
						}
					}
					if(match != null){
						// Unlike syncItemState, the match is always cleared rather than copied
						// from another item.
						match.setSelected(false);
						changed = true;
						// a match in the first group does not end the search
						if(groupIndex != 0)
							break;
					}
					groupIndex++;
				}
				if(changed){
					updated = true;
				}
			}
			if(updated&& adapter != null){
				adapter.notifyDataSetChanged();
				adapter.refresh();
			}
			
		}
	
	}
