/*
 * Expandable list that pins a floating group header over its top and draws it after the rows. On
 * each scroll and layout it maps the first visible flat position to a group and child. It then
 * asks the adapter, cast to SwipeAdapterCallbacks, for a header state: 0 hides the header, 1 pins
 * it at the top, 2 slides it up and fades it as the next group pushes it. Taps inside the header
 * toggle the first visible group, or call the adapter's select-all click inside the cached
 * select-all bounds. Group clicks go through the adapter's expand flag rather than the list's
 * default toggle.
 */
package com.android.flashmemory.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 
 * 支持滑动显示组指示器的类似ios效果的列表（组可展开）
 */
public class IphoneTreeView extends ExpandableListView implements AbsListView.OnScrollListener,
		ExpandableListView.OnGroupClickListener {
	private View headerView;
	private View selectAllView;
	private SwipeAdapterCallbacks adapter;
	
	private int headerWidth;
	private int headerHeight;
	/**
	 * Last state for which onLayout laid the header out; -1 until then.
	 */
	private int headerState = -1;
	/**
	 * Set only by updateHeader; while true the header is drawn and taps on it are handled here.
	 */
	private boolean headerVisible;
	
	private float selectAllX;
	private float selectAllY;
	private int selectAllHeight;
	private int selectAllWidth;
	private float downX;
	private float downY;
	
	public IphoneTreeView(Context context) {
		super(context);
		setupListeners();
	}
	
	public IphoneTreeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupListeners();
	}
	
	public IphoneTreeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupListeners();
	}
	
	private void setupListeners() {
		setOnScrollListener(this);
		setOnGroupClickListener(this);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The packed position holds group and child in one long; child is -1 when the first
		// visible row is a group row.
		long flatPos = getExpandableListPosition(firstVisibleItem);
		int groupPosition = ExpandableListView.getPackedPositionGroup(flatPos);
		int childPosition = ExpandableListView.getPackedPositionChild(flatPos);
		updateHeader(groupPosition, childPosition);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}
	
	//布局时按首个可见项更新浮动标签
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		long flatPos = getExpandableListPosition(getFirstVisiblePosition());
		int groupPosition = ExpandableListView.getPackedPositionGroup(flatPos);
		int childPosition = ExpandableListView.getPackedPositionChild(flatPos);
		// A position with no group gives group -1 and state 0.
		int state = groupPosition != -1 ? adapter.getHeaderState(groupPosition, childPosition)
				: 0;

		if (headerView != null && adapter != null && state != headerState) {
			headerState = state;
			// The header is laid out at the top again only when the state changes, and
			// updateHeader then adjusts it for the current scroll.
			headerView.layout(0, 0, headerWidth, headerHeight);
		}
		
		updateHeader(groupPosition, childPosition);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(headerView != null) {	//利用标签的测量结果
			// The header is not a child, so it is measured with the list's own specs to get the
			// size used for layout and hit tests.
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
			headerWidth = headerView.getMeasuredWidth();
			headerHeight = headerView.getMeasuredHeight();
		}
		
		if(selectAllView != null) {
			// Select-all bounds are cached at measure time. isInSelectAll tests against this
			// snapshot.
			selectAllX = selectAllView.getX();
			selectAllY = selectAllView.getY();
			selectAllHeight = selectAllView.getMeasuredHeight();
			selectAllWidth = selectAllView.getMeasuredWidth();
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (headerVisible) {	//处理标签View的点击
			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				// The header's hit area is the rectangle from 0,0 to its measured size; a down
				// there is not intercepted.
				if(downX <= headerWidth && downY <= headerHeight)
					return false;
				break;
			case MotionEvent.ACTION_UP:
				float currentX = event.getX();
				float currentY = event.getY();
				float diffX = Math.abs(currentX - downX);
				float diffY = Math.abs(currentY - downY);
				// A release counts as a header tap when it lands inside the header and moved no
				// more than the header's size from the down point.
				if(currentX <= headerWidth && currentY <= headerHeight && diffX <= headerWidth && diffY <= headerHeight) {
					// Within the select-all bounds, and moved less than its size, the tap goes to
					// the adapter's select-all click. Anywhere else it toggles the header's group.
					if(isInSelectAll(currentX, currentY) && diffX <= selectAllWidth && diffY <= selectAllHeight)
						adapter.onHeaderSelectAllClick();
					else {
						if(headerView != null)
							toggleHeaderGroup();
					}
					return true;
				}
				break;
			default:
				break;
			}
		}
		
		return super.onInterceptTouchEvent(event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (headerVisible) {	//processes header view opened
			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:	//record start point
				downX = event.getX();
				downY = event.getY();
				// Claiming a down inside the header makes the rest of the gesture come here, so
				// the release can be tested.
				if(downX <= headerWidth && downY <= headerHeight)
					return true;
				break;
			case MotionEvent.ACTION_UP:	//finished needed actions after users released their hands
				float currentX = event.getX();
				float currentY = event.getY();
				float diffX = Math.abs(currentX - downX);
				float diffY = Math.abs(currentY - downY);
				if(currentX <= headerWidth && currentY <= headerHeight && diffX <= headerWidth && diffY <= headerHeight) {
					if(isInSelectAll(currentX, currentY) && diffX <= selectAllWidth && diffY <= selectAllHeight)
						adapter.onHeaderSelectAllClick();
					else {
						if(headerView != null)
							toggleHeaderGroup();
					}
					return true;
				}
				break;
			default:
				break;
			}
		}
		
		return super.onTouchEvent(event);
	}
	
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// getGroupExpandState serves as the expanded flag: 0 expands and 1 collapses, and other values
		// change nothing. Returning true skips the default toggle, which keeps the adapter flag
		// and the list in step.
		if(adapter.getGroupExpandState(groupPosition) == 0) {
			adapter.setGroupExpandState(groupPosition, 1);
			parent.expandGroup(groupPosition);
			parent.setSelectedGroup(groupPosition);
		}
		else if (adapter.getGroupExpandState(groupPosition) == 1) {
			adapter.setGroupExpandState(groupPosition, 0);
			parent.collapseGroup(groupPosition);
		}
		return true;
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if(headerVisible) {
			// Drawn after the rows so the header covers what scrolls beneath it.
			drawChild(canvas, headerView, getDrawingTime());
		}
	}
	
	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		// The header logic reads every state through this cast, so the adapter must implement
		// SwipeAdapterCallbacks.
		this.adapter = (SwipeAdapterCallbacks) adapter;
	}
	
	/**
	 * 更新首行浮动标签的状态
	 * @param groupPosition group索引
	 * @param childPosition 子项索引
	 */
	public void updateHeader(int groupPosition, int childPosition) {
		// No header, no adapter or no groups leaves headerVisible unchanged.
		if (headerView != null && adapter != null && ((ExpandableListAdapter) adapter).getGroupCount() != 0) {
			int state = adapter.getHeaderState(groupPosition, childPosition);
			switch (state) {
			case 0:	//不显示
				headerVisible = false;
				break;
			case 1:	//固定在顶部
				adapter.configureHeader(headerView, groupPosition, childPosition, 255);
				// Layout runs only when the header has moved.
				if (headerView.getTop() != 0)
					headerView.layout(0, 0, headerWidth, headerHeight);
				headerVisible = true;
				break;
			case 2:	//被下一组挤压
				int firstChildBottom = this.getChildAt(0).getBottom(); //获取可视区顶部状态的第一个子项的下部bottom。
				int headerViewHeight = headerView.getHeight(); //获取浮动标签的高度
				// Example: first row bottom 40, header 60 high; top is -20 and alpha
				// (60-20)*255/60 = 170, so the header slides up and fades as it is pushed.
				int top = firstChildBottom < headerViewHeight ? firstChildBottom - headerViewHeight : 0;// top边界
				int alpha = firstChildBottom < headerViewHeight ? (headerViewHeight + top) * 0xFF / headerViewHeight : 0xFF;
				adapter.configureHeader(headerView, groupPosition, childPosition, alpha); //滚动时在底部挤压效果
				if (headerView.getTop() != top)
					headerView.layout(0, top, headerWidth, headerHeight + top); //跟随挤压，在父面板上重新布局
			    headerVisible = true;
				break;
			// Other states change nothing, so the header keeps its last visibility.
			default:
				break;
			}
		}
	}
	
	public void setHeaderView(View view) {
		headerView = view;
		if (headerView != null) {
			// Full width with wrapped height lets onMeasure size it to the list, and the fading
			// edge is removed so none shows under the pinned header.
			headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			setFadingEdgeLength(0);
		}
		requestLayout();
	}
	
	public View getHeaderView() {
		return headerView;
	}
	
	public void setSelectAllView(View view) {
		selectAllView = view;
		requestLayout();
	}
	
	private boolean isInSelectAll(float x, float y) {
		// Strict bounds, so a tap exactly on an edge misses.
		return (x > selectAllX && x < (selectAllX + selectAllWidth) && y > selectAllY && y < (selectAllY + selectAllHeight));	
	}
	
	private void toggleHeaderGroup() {
		// Acts on the group of the first visible row, the one the header shows; state 1 collapses
		// and any other state expands.
		long flatPos = getExpandableListPosition(getFirstVisiblePosition());
		int groupPosition = ExpandableListView.getPackedPositionGroup(flatPos);
		if(adapter.getGroupExpandState(groupPosition) == 1) {
			collapseGroup(groupPosition);
			adapter.setGroupExpandState(groupPosition, 0);
		}
		else {
			expandGroup(groupPosition);
			adapter.setGroupExpandState(groupPosition, 1);
		}
		// Selecting the group scrolls its row to the top, under the header.
		setSelectedGroup(groupPosition);
	}
}
