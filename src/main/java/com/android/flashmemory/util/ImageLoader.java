/*
 * Loads bitmaps for list rows in the background, caches them under "url:position" keys, and shows
 * them through LoaderHandler. As the list's scroll listener, onScroll records the visible range
 * and onScrollStateChanged tracks flings. displayImage shows a cached bitmap at once. Otherwise it
 * sets the placeholder and either starts a BitmapLoadTask or, during a fling, queues a message.
 * When the fling ends, queued requests that are still visible go to CachedDisplayTask. For an
 * IphoneTreeView, positions are group and child pairs combined by packPosition.
 */
package com.android.flashmemory.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.LruCache;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.views.IphoneTreeView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
public class ImageLoader implements AbsListView.OnScrollListener {

	private boolean isScrolling;

	/** load requests made during a fling; they run once scrolling stops */
	private List pendingMessages;

	/**
	 * Its capacity in bytes is set by initCache.
	 */
	private LruCache cache;

	int placeholderRes;

	View view;

	Boolean fadeIn = false;

	/**
	 * Fetches triggered by displayImage and fetches of deferred requests use separate pools of
	 * five threads each. Idle threads end after a minute, so a screen's loader leaves none behind.
	 */
	private ThreadPoolExecutor loadExecutor = new ThreadPoolExecutor(5, 5, 60, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());

	private ThreadPoolExecutor displayExecutor = new ThreadPoolExecutor(5, 5, 60, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());

	private int firstVisible;

	private int lastVisible;

	/**
	 * All four tree bounds stay -1 until the first onScroll on a tree view.
	 */
	private int firstGroup = -1;

	private int firstChild = -1;

	private int lastGroup = -1;

	private int lastChild = -1;

	Handler handler = new LoaderHandler(this);

	public ImageLoader(int placeholderRes, View view, Boolean fadeIn) {
		pendingMessages = new ArrayList();
		loadExecutor.allowCoreThreadTimeOut(true);
		displayExecutor.allowCoreThreadTimeOut(true);
		initCache();
		this.placeholderRes = placeholderRes;
		this.view = view;
		this.fadeIn = fadeIn;
	}

	/**
	 * pack groupPosition and childPosition into combinedChildPosition for
	 * ImageLoader
	 * 
	 * @param groupPosition
	 * @param childPosition
	 * @return
	 */
	public static int packPosition(int groupPosition, int childPosition) {
		// Example: group 3, child 42 gives 30042. The child must stay below 10000 or it spills
		// into the group part. -1 and -1 gives -10001.
		return groupPosition * 10000 + childPosition;
	}

	private void initCache() {
		Context context = FlashMemoryApp.getInstance();
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		int memClass = am.getMemoryClass();
		// An eighth of the app's memory class, in bytes: a memory class of 64 gives 1024*1024*64/8
		// = 8388608 bytes, or 8 MB.
		final int cacheSize = 1024 * 1024 * memClass / 8;
		cache = new BitmapCache(this, cacheSize);
	}

	boolean isTagCurrent(ImageView imageView, int position) {
		boolean result = true;
		// A missing tag counts as -1, and any negative tag counts as current. Otherwise the tag
		// must be an Integer: it is unpacked, repacked and compared with position.
		int tag = imageView.getTag() == null ? -1 : (Integer) imageView.getTag();
		if (tag < 0) {
			return result;
		} else {
			int[] positions = unpackPosition(tag);
			int tagPosition = packPosition(positions[0], positions[1]);
			result = tagPosition == position;
		}
		return result;
	}

	/**
	 * unpack a GROUP_CHILD combinedChildPosition to groupPosition and
	 * childPosition
	 * 
	 * @param position
	 * @return {groupPosition, childPosition}
	 */
	public static int[] unpackPosition(int position) {
		int[] ret = new int[2];
		// Example: 30042 gives {3, 42}. Integer division truncates toward zero, so negative inputs
		// do not split back into the pair that made them.
		ret[0] = position / 10000;
		ret[1] = position % 10000;
		return ret;
	}

	final LruCache getCache() {
		return cache;
	}

	final boolean isPositionVisible(int position) {
		boolean result = false;
		if (view instanceof IphoneTreeView) {
			// Visible means first <= position < last, where last is the row just past the screen.
			// If either bound packs below zero, only the other bound is checked.
			if (position >= packPosition(firstGroup, firstChild)
					&& position < packPosition(lastGroup, lastChild)) {
				result = true;
			} else if (position >= packPosition(firstGroup, firstChild)
					&& packPosition(lastGroup, lastChild) < 0) {
				result = true;
			} else if (position < packPosition(lastGroup, lastChild)
					&& packPosition(firstGroup, firstChild) < 0) {
				result = true;
			}
		} else if (view instanceof ListView) {
			// The range is widened by one row on each side: with first 5 and 10 rows shown, last
			// is 15 and positions 4 to 15 pass. Before any onScroll both values are 0, so every
			// position passes.
			if ((position >= firstVisible - 1 && position < lastVisible + 1)
					|| (firstVisible == 0 && firstVisible == lastVisible)) {
				result = true;
			}
		}
		return result;
	}

	private void flushPendingMessages() {
		// Requests whose position has scrolled out of view are not run, and clear() drops them
		// with the rest.
		for (int i = pendingMessages.size() - 1; i >= 0; i--) {
			Message msg = (Message) pendingMessages.get(i);
			if (isPositionVisible(msg.arg2)) {
				LoadRequest loadRequest = (LoadRequest) msg.obj;
				displayExecutor.execute(new CachedDisplayTask(this, msg, loadRequest));
			}
		}
		pendingMessages.clear();
	}

	public void displayImage(String url, ImageView imageView, int position, BitmapFetcher fetcher) {
		// The key joins url and position, so one url shown in two rows is fetched and cached
		// twice.
		Bitmap bitmap = (Bitmap) getCache().get(url + ":" + position);
		LoadRequest loadRequest = new LoadRequest(this);
		loadRequest.imageView = imageView;
		loadRequest.url = url;
		loadRequest.fetcher = fetcher;
		if (bitmap == null) {
			// The placeholder is set only while the view's tag still matches this position.
			if (isTagCurrent(loadRequest.imageView, position)) {
				loadRequest.imageView.setImageResource(placeholderRes);
			}
			if (!isScrolling) {
				loadExecutor.execute(new BitmapLoadTask(this, loadRequest, position));
			} else {
				Message msg = handler.obtainMessage();
				msg.obj = loadRequest;
				msg.arg2 = position;
				// 15: bitmap loaded
				msg.what = 15;
				if (!pendingMessages.contains(msg)) {
					pendingMessages.add(msg);
				}
			}
		} else if (isTagCurrent(loadRequest.imageView, position)) {
			loadRequest.imageView.setImageBitmap(bitmap);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// The scroll event goes to the tree view first; then the rows at the screen's first index
		// and at the index just past it are turned into group and child pairs.
		if (this.view instanceof IphoneTreeView) {
			((IphoneTreeView) this.view).onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
			long visiblePosition = ((IphoneTreeView) this.view)
					.getExpandableListPosition(firstVisibleItem);
			firstGroup = ExpandableListView.getPackedPositionGroup(visiblePosition);
			// For a group header row, the child comes back as -1.
			firstChild = ExpandableListView.getPackedPositionChild(visiblePosition);
			visiblePosition = ((IphoneTreeView) this.view)
					.getExpandableListPosition(firstVisibleItem + visibleItemCount);
			lastGroup = ExpandableListView.getPackedPositionGroup(visiblePosition);
			lastChild = ExpandableListView.getPackedPositionChild(visiblePosition);
		} else if (this.view instanceof ListView) {
			firstVisible = firstVisibleItem;
			lastVisible = firstVisible + visibleItemCount;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		// Only a fling defers loads. Idle and touch scrolling both clear isScrolling and flush the
		// queued requests.
		case SCROLL_STATE_FLING:
			isScrolling = true;
			break;
		default:
			isScrolling = false;
			flushPendingMessages();
			break;
		}
	}

}
