/*
 * Turns horizontal drags on list rows into swipe-to-dismiss gestures for a HistoryListView.
 * ACTION_DOWN picks the row under the finger, records its packed cell position from the foreground
 * image tag and starts a VelocityTracker. ACTION_MOVE decides whether the gesture is a horizontal
 * swipe, cancels the list's own touch and translates the row for rightward drags. ACTION_UP
 * chooses between dismissing and settling back and hands off to animateSwipe.
 * SwipeAnimatorListener later reads cellRow, cellColumn, currentView and listView from this
 * object, reports a right dismissal and calls resetState, so those fields must stay set until the
 * animation ends.
 */
package com.android.flashmemory.views;

import android.graphics.Rect;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.flashmemory.R;
import com.android.flashmemory.util.ImageLoader;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

/**
 * Touch listener that lets list items be swiped horizontally to dismiss them.
 */
public class SwipeTouchListener implements View.OnTouchListener {

    /**
     * Horizontal distance in pixels that a drag must exceed on ACTION_MOVE before it counts as a
     * swipe.
     */
    private int touchSlop;
    /**
     * Bounds, in pixels per second, that the horizontal velocity must fall within at ACTION_UP for
     * a velocity dismiss.
     */
    private int minVelocity;
    private int maxVelocity;
    /**
     * Duration in milliseconds of the settle or dismiss animation.
     */
    private long animDuration;

    /**
     * Package-private so SwipeAnimatorListener can report the dismissed cell to the list.
     */
    HistoryListView listView;
    /**
     * View id that a row must contain for a touch on it to start a swipe.
     */
    private int swipeViewId;

    /**
     * List width in pixels, read lazily on touches; the dismiss threshold and the dismiss
     * translation both derive from it.
     */
    private int viewWidth;
    /**
     * Adapter position of the row being swiped, or INVALID_POSITION when none; resetState and the
     * MOVE and UP branches key on it.
     */
    private int downPosition;
    /**
     * Cell coordinates unpacked from the touched row's tag on ACTION_DOWN, read by
     * SwipeAnimatorListener when a right dismissal ends.
     */
    int cellRow;
    int cellColumn;

    private View backgroundView;
    private View foregroundView;
    /**
     * Row under the finger; SwipeAnimatorListener clears its tag on dismissal.
     */
    View currentView;

    /**
     * swipingRight follows the drag direction; swiping turns true once a drag passes the slop and
     * stays true until ACTION_UP.
     */
    private boolean swipingRight;
    private boolean swiping;
    /**
     * When true, ACTION_MOVE is ignored, and ACTION_DOWN is refused while a row is still held.
     */
    private boolean locked;

    /**
     * Raw screen x at ACTION_DOWN; deltaX in MOVE and UP is measured from it.
     */
    private float downX;
    /**
     * Reused for each hit test so ACTION_DOWN allocates no Rect.
     */
    private Rect hitRect = new Rect();

    /**
     * Obtained on ACTION_DOWN over a swipeable row and recycled on ACTION_UP; null means no
     * gesture is being tracked.
     */
    private VelocityTracker velocityTracker;

    /**
     * With downPosition invalid, resetState does nothing and MOVE and UP treat the gesture as not
     * started.
     */
    public void clearDownPosition() {
        this.downPosition = AdapterView.INVALID_POSITION;
    }

    /**
     * Animates the swiped view to its final position; a dismissed view is faded out.
     */
    private void animateSwipe(View swipeView, boolean dismiss, boolean swipeRight, int swipePosition) {
        // A right dismissal slides the row a full viewWidth to the right, while a left dismissal
        // and any cancelled swipe animate to translation 0; with viewWidth 1000, a right dismiss
        // ends at translationX 1000 and alpha 0, and a cancel ends at 0 and alpha 1.
        int translation = 0;
        if (dismiss) {
            translation = (swipeRight) ? viewWidth : 0;
        }
        int opacity = (dismiss) ? 0 : 1;

        // The listener runs when the animation ends, reporting a right dismissal and then calling
        // resetState.
        ViewPropertyAnimator.animate(swipeView).translationX(translation).alpha(opacity).setDuration(animDuration)
                .setListener(new SwipeAnimatorListener(this, dismiss, swipeRight));
    }

    private void translateSwipe(float deltaX) {
        // Direction is taken from the translation already applied before this move, so
        // swipingRight is corrected to match the side the row currently sits on.
        float swipeTranslation = ViewHelper.getTranslationX(currentView);
        if (swipeTranslation > 0.0f && !swipingRight) {
            swipingRight = !swipingRight;
        }
        if (swipeTranslation < 0.0f && swipingRight) {
            swipingRight = !swipingRight;
        }

        // Past 40% of the width (viewWidth / 2.5, so 400 px for a 1000 px list) the foreground
        // hides and the background shows, the same distance at which ACTION_UP dismisses by
        // dragging.
        if (Math.abs(deltaX) > viewWidth / 2.5f) {
            foregroundView.setVisibility(View.INVISIBLE);
            backgroundView.setVisibility(View.VISIBLE);
        } else {
            foregroundView.setVisibility(View.VISIBLE);
            backgroundView.setVisibility(View.INVISIBLE);
        }
        ViewHelper.setTranslationX(currentView, deltaX);
    }

    private void setForegroundView(View foregroundView) {
        this.foregroundView = foregroundView;
    }

    private void setCurrentView(View currentView) {
        this.currentView = currentView;
    }

    private void finishSwipe(View swipeView, boolean dismiss, boolean swipeRight, int swipePosition) {
        // Animates the row stored on ACTION_DOWN.
        animateSwipe(this.currentView, dismiss, swipeRight, swipePosition);
    }

    /**
     * Called by SwipeAnimatorListener at animation end; restores the row's visibility and drops
     * the held views, and does nothing when no row is held.
     */
    final void resetState() {
        if (downPosition != AdapterView.INVALID_POSITION) {
            foregroundView.setVisibility(View.VISIBLE);
            backgroundView.setVisibility(View.INVISIBLE);
            foregroundView = null;
            backgroundView = null;
            currentView = null;
            downPosition = ListView.INVALID_POSITION;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // the list width is only known once it has been laid out
        if (viewWidth < 2) {
            viewWidth = listView.getWidth();
        }

        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN: {
                if (locked && downPosition != AdapterView.INVALID_POSITION) {
                    // ignore touches while locked
                    return false;
                }
                int x = (int) event.getX(0);
                int y = (int) event.getY(0);
                // pointToPosition gives an adapter position, and subtracting the first visible
                // position turns it into a child index; a miss (INVALID_POSITION) yields a
                // negative index, for which getChildAt returns null.
                int position = listView.pointToPosition(x, y) - listView.getFirstVisiblePosition();
                View swipeView = listView.getChildAt(position);

                int[] viewLocation = new int[2];
                listView.getLocationOnScreen(viewLocation);
                // Raw screen coordinates minus the list's screen location put the touch in the
                // list's own coordinates, the frame in which getHitRect reports the child's
                // bounds.
                int offsetX = (int) event.getRawX() - viewLocation[0];
                int offsetY = (int) event.getRawY() - viewLocation[1];

                if (swipeView != null) {
                    swipeView.getHitRect(hitRect);

                    int childPosition = listView.getPositionForView(swipeView);
                    // A row qualifies only when the adapter enables its position and the row
                    // contains the swipeViewId view.
                    boolean touchSelectable = listView.getAdapter().isEnabled(childPosition)
                            && swipeView.findViewById(this.swipeViewId) != null;

                    // is the touch on the swipeable view?
                    if (touchSelectable && hitRect.contains(offsetX, offsetY)) {

                        // The foreground image's tag must be an Integer holding the packed cell;
                        // unpackPosition splits it into the row at index 0 and the column at index
                        // 1.
                        int[] cell = ImageLoader.unpackPosition((Integer) swipeView.findViewById(R.id.historyimage_foreground).getTag());
                        this.cellRow = cell[0];
                        this.cellColumn = cell[1];

                        setCurrentView(swipeView);
                        setForegroundView(swipeView.findViewById(R.id.historyimage_foreground));

                        // Raw x is used so later deltas stay measured in screen space while the
                        // row itself is translated under the finger.
                        downX = event.getRawX();
                        downPosition = childPosition;
                        // start tracking the swipe velocity
                        velocityTracker = VelocityTracker.obtain();
                        velocityTracker.addMovement(event);
                        // Breaking out returns false, so the touched view still runs its own
                        // onTouchEvent for this DOWN.
                        break;
                    }
                }
                // let the view handle the touch itself
                view.onTouchEvent(event);
                // Returning true after the manual dispatch keeps the view from handling the same
                // DOWN a second time.
                return true;
            }

            case MotionEvent.ACTION_UP: {
                // A tap that never became a swipe ends here, with no animation; its tracker goes
                // back to the system pool.
                if (velocityTracker == null || !swiping || downPosition == AdapterView.INVALID_POSITION) {
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;
                }

                float deltaX = event.getRawX() - downX; // get the change in x axis
                velocityTracker.addMovement(event);
                // Units of 1000 give pixels per second, the same units as minVelocity and
                // maxVelocity.
                velocityTracker.computeCurrentVelocity(1000);
                // the horizontal fling velocity is discarded in either direction
                float absXVelocity = Math.abs(velocityTracker.getXVelocity());
                if (velocityTracker.getXVelocity() > 0) {
                    absXVelocity = 0;
                }
                if (velocityTracker.getXVelocity() < 0) {
                    absXVelocity = 0;
                }

                float absYVelocity = Math.abs(velocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                // A velocity dismiss needs the horizontal speed within minVelocity to maxVelocity
                // and more than twice the vertical speed.
                if (minVelocity <= absXVelocity && absXVelocity <= maxVelocity && absYVelocity * 2 < absXVelocity) {
                    // may be a dismiss by velocity
                    dismiss = true;
                    dismissRight = (velocityTracker.getXVelocity() > 0);

                } else if (deltaX > viewWidth / 2.5f) {
                    // dragged far enough to the right
                    dismiss = true;
                    // deltaX is already above a positive threshold here, so dismissRight comes out
                    // true; a leftward drag never meets this distance test.
                    dismissRight = deltaX > 0;
                }
                int originalPosition = downPosition;
                // The animation's end handler, not this branch, clears the held views through
                // resetState, so currentView and the cell fields must survive until then.
                finishSwipe(this.currentView, dismiss, dismissRight, originalPosition);

                // The tracker and gesture flags are cleared now, while downPosition stays valid
                // until the animation ends.
                velocityTracker.recycle();
                velocityTracker = null;
                downX = 0;
                swiping = false;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // Moves before a swipeable DOWN, or while locked, are ignored and not consumed.
                if (velocityTracker == null || locked || downPosition == AdapterView.INVALID_POSITION) {
                    break;
                }

                velocityTracker.addMovement(event);
                velocityTracker.computeCurrentVelocity(1000);
                float absXVelocity = Math.abs(velocityTracker.getXVelocity());
                float absYVelocity = Math.abs(velocityTracker.getYVelocity());
                float deltaX = event.getRawX() - downX;
                // Swiping starts once horizontal travel passes touchSlop and the finger moves
                // faster horizontally than vertically; with touchSlop 16, a move 20 px right at
                // 300 px/s horizontal and 100 px/s vertical starts a rightward swipe.
                if (Math.abs(deltaX) > touchSlop && absYVelocity < absXVelocity) {
                    swiping = true;
                    swipingRight = deltaX > 0;
                    // Stops the list's parents from intercepting the rest of the gesture.
                    listView.requestDisallowInterceptTouchEvent(true);

                    // cancel ListView's touch (un-highlighting the item)
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    // The copy keeps the pointer index in the action bits while its action becomes
                    // CANCEL; it is recycled after dispatch because MotionEvent.obtain took it
                    // from the pool.
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL | (MotionEventCompat.getActionIndex(event) << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    listView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
                if (swiping && downPosition != AdapterView.INVALID_POSITION) {
                    if (swipingRight) {
                        // only swipes to the right move the view
                        translateSwipe(deltaX);
                        // Consuming the move stops the list from scrolling under a rightward
                        // swipe; leftward swipes return false and leave the row in place.
                        return true;
                    }
                }
                break;
            }
        }
        return false;
    }
}
