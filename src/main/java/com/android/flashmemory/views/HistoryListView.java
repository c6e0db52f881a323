/*
 * Expandable list with the iPhone-style header that turns a leftward swipe on a history row into a
 * delete popup. A touch down keeps the touched row only when it sits below the header and contains
 * the transfer-info view. A move past the touch slop horizontally, while still inside it
 * vertically, marks a swipe and cancels the list's own handling. On release, a swipe that ended
 * left of the start and more horizontal than vertical shows a popup beside the row. The popup's
 * button reports the row's packed position through DismissCallback.
 */
package com.android.flashmemory.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.PopupWindow;

import com.android.flashmemory.R;

/**
 * 
 * 支持侧滑删除的历史记录列表
 */
public class HistoryListView extends IphoneTreeView implements
		AbsListView.OnScrollListener {
	private int itemWidth;
	private int itemHeight;
	private DismissCallback historyListener;
	/**
	 * Row under the last touch down, or null when it can't be swiped; the popup's button listener
	 * reads it.
	 */
	View touchedView;
	int markerViewId = R.id.history_transfer_info;
	
	private boolean swiping;
	private VelocityTracker velocityTracker;
	private float downX;
	private float downY;
	private int downPosition;
	private int touchSlop;
	
	
	private SwipeTouchListener scrollListener;
	private LayoutInflater inflater;
	PopupWindow popup;
	
	public HistoryListView(Context context) {
		super(context);
		initView(context);
	}

	public HistoryListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public HistoryListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	private void showDeletePopup() {
		final View popupView = inflater.inflate(R.layout.dialog_history_delete, null);
		View button = popupView.findViewById(R.id.button_history_delete);
		button.setOnClickListener(new HistoryClickListener(this));
		
		// UNSPECIFIED specs give the popup's natural size, which is needed to place it before it
		// is shown.
		popupView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = popupView.getMeasuredHeight();
		int width = popupView.getMeasuredWidth();
		popup = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.setAnimationStyle(R.style.mypopwindow_anim_style);
		
		// Example: row 720 by 120, popup 200 by 80; offsetX 520 aligns it to the row's right edge,
		// and offsetY -(120-20) = -100 lifts it from below the row so it sits centered on it.
		int offsetX = itemWidth - width;
		int offsetY = - (itemHeight - (itemHeight - height)/2);
		popup.showAsDropDown(touchedView, offsetX, offsetY);
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		popup.setTouchable(true);
	}
	
	
	private void initView(Context context) {
		setOnScrollListener(this);
		inflater = LayoutInflater.from(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}
	
	private void onTouchDown(MotionEvent event) {
		downX = event.getX();
		downY = event.getY();
		
		// INVALID_POSITION when the touch is outside any row; then no tracker is made and moves go
		// straight to the list.
		downPosition = pointToPosition((int)downX, (int)downY);
		// The row and tracker of an earlier touch go, so a touch outside any row swipes nothing.
		touchedView = null;
		if(velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
		
		if(downPosition != AbsListView.INVALID_POSITION) {
			// Only visible rows are children, so the child index is the position minus the first
			// visible position.
			touchedView = getChildAt(downPosition - getFirstVisiblePosition());
			
			if(touchedView != null) {
				int top = touchedView.getTop();
				View markerView = touchedView.findViewById(R.id.history_transfer_info);
				// A row whose top is not below the header's height lies under the floating header
				// and isn't swiped.
				boolean swipeable = (top > getHeaderView().getHeight() && markerView != null);
				
				if(!swipeable) {
					touchedView = null;
				} else {
					itemWidth = touchedView.getWidth();
					itemHeight = touchedView.getHeight();
				}
			}
			
			velocityTracker = VelocityTracker.obtain();
			velocityTracker.addMovement(event);
		}
	}
	
	private void onTouchUp(MotionEvent event) {
		// Requires a tracker, a swipeable row and a move that passed the swipe test.
		if(velocityTracker != null && touchedView != null && swiping) {
			if(event.getX() < downX && Math.abs(event.getX() - downX) > Math.abs(event.getY() - downY)) {
				showDeletePopup();
			}
			swiping = false;
		}
	}
	
	private boolean onTouchMove(MotionEvent event) {
		boolean result = true;
		
		if(velocityTracker != null && touchedView != null) {
			float dX = event.getX() - downX;
			float dY = event.getY() - downY;
			
			// Example with slop 16: dX -30 and dY 5 start a swipe; dY 20 does not, and the move
			// goes to the list.
			if(Math.abs(dX) > touchSlop && Math.abs(dY) < touchSlop) {
				swiping = true;
				
				// A copy of this move turned into a cancel goes through onTouchEvent to the list,
				// so it drops its pressed and scrolling state; the copy is recycled right after.
				MotionEvent cancelEvent = MotionEvent.obtain(event);
				cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
						(event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
				onTouchEvent(cancelEvent);
				cancelEvent.recycle();
			}
			
			// Once swiping, moves are consumed here and never reach the list.
			if(!swiping) {
				result = super.onTouchEvent(event);
			}
		} else {
			result = super.onTouchEvent(event);
		}
		return result;
	}
	
	
	public void notifyDismissed(final int[] position) {
		if(historyListener != null) {
		    historyListener.onDismissed(position);
		}
	}
	
	public void notifyRestored(final int[] position) {
		if(historyListener != null) {
			historyListener.onRestored(position);
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollState != OnScrollListener.SCROLL_STATE_TOUCH_SCROLL 
				&& scrollState != OnScrollListener.SCROLL_STATE_FLING) {
			if(scrollListener != null) {
				scrollListener.clearDownPosition();
			}
		}
		
		super.onScrollStateChanged(view, scrollState);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Down and up are handled here and still passed on to the list; moves return onTouchMove's
		// result instead.
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			onTouchDown(event);
			break;
			
		case MotionEvent.ACTION_UP:
			onTouchUp(event);
			break;
			
		case MotionEvent.ACTION_MOVE:
			return onTouchMove(event);
			
		default:
			break;
		}
		
		return super.onTouchEvent(event);
		
	}
	
	
	public void setHistoryListViewListener(final DismissCallback historyListener) {
		this.historyListener = historyListener;
	}	

}
