package com.android.flashmemory.views;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

/**
 * Animator listener for the end of a swipe. Reports a cell dismissed to the
 * right to the list and resets the touch listener's state.
 */
class SwipeAnimatorListener extends AnimatorListenerAdapter {

    final SwipeTouchListener swipeListener;
    private final boolean swipeRight;
    private final boolean dismissing;

    SwipeAnimatorListener(SwipeTouchListener swipeTouchListener, boolean dismissing,
                          boolean swipeRight) {
        this.swipeListener = swipeTouchListener;
        this.swipeRight = swipeRight;
        this.dismissing = dismissing;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // A swipe back or a leftward outcome reports nothing. The tag is cleared before the list
        // receives the row and column ids.
        if (swipeRight && dismissing) {
            int[] cellIds = new int[]{swipeListener.cellRow, swipeListener.cellColumn};
            swipeListener.currentView.setTag(null);
            swipeListener.listView.notifyDismissed(cellIds);
        }
        // Runs for every outcome, so the touch listener is ready for the next gesture.
        swipeListener.resetState();
    }
}
