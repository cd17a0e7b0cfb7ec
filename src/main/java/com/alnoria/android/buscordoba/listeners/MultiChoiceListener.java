/*
 * Turns a sideways drag on a list row into a one-row delete request. onTouch and the scroll
 * listener from getScrollListener share the scrolling flag, so both must be attached to the same
 * list. A down event records the row and the start x. Moves past the touch slop slide the row. Up
 * or cancel puts the row back, resets the state and calls the callback only for a picked row.
 */
package com.alnoria.android.buscordoba.listeners;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Lets the user pick list rows to delete by swiping them sideways. A row swiped further than a
 * third of its width is picked when the swipe ends, and its position is handed to the callback.
 * No swipe starts while the list scrolls.
 */
public class MultiChoiceListener implements View.OnTouchListener {

    private final ListView listView;
    private final MultiChoiceCallback callback;
    private final int touchSlop;

    /**
     * Set only during touch scrolling; it keeps a down event from choosing a row and stops moves
     * from sliding one.
     */
    private boolean scrolling;
    private int downPosition = ListView.INVALID_POSITION;
    private View downView;
    private float downX;
    private boolean swiping;

    public MultiChoiceListener(ListView listView, MultiChoiceCallback callback) {
        this.listView = listView;
        this.callback = callback;
        this.touchSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
    }

    public AbsListView.OnScrollListener getScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                scrolling = scrollState == SCROLL_STATE_TOUCH_SCROLL;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Down never consumes the event, so the list still sees taps; getChildAt takes an
                // on-screen index, hence the subtraction of the first visible position.
                downPosition = scrolling ? ListView.INVALID_POSITION
                        : listView.pointToPosition((int) event.getX(), (int) event.getY());
                if (downPosition != ListView.INVALID_POSITION
                        && callback.isItemSelectable(downPosition)) {
                    downView = listView.getChildAt(downPosition - listView.getFirstVisiblePosition());
                    downX = event.getRawX();
                } else {
                    downView = null;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (downView == null || scrolling) {
                    return false;
                }
                float deltaX = event.getRawX() - downX;
                // Example: with a slop of 24 px, a 30 px drag starts the swipe, and the list is
                // then told not to intercept the rest of the gesture as a scroll.
                if (!swiping && Math.abs(deltaX) > touchSlop) {
                    swiping = true;
                    listView.requestDisallowInterceptTouchEvent(true);
                }
                if (swiping) {
                    downView.setTranslationX(deltaX);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A row is picked only on up, never on cancel: on a 900 px row the limit is 300,
                // so a 301 px drag in either direction picks it and a 300 px drag does not.
                boolean picked = swiping && event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(event.getRawX() - downX) > downView.getWidth() / 3;
                if (downView != null) {
                    downView.setTranslationX(0);
                }
                boolean handled = swiping;
                // Position and result are read before the reset, which clears the state whether or
                // not a row was picked.
                int position = downPosition;
                swiping = false;
                downView = null;
                downPosition = ListView.INVALID_POSITION;
                if (picked) {
                    callback.onDeleteItems(listView, new int[]{position});
                }
                return handled;
            default:
                return false;
        }
    }

    public interface MultiChoiceCallback {
        boolean isItemSelectable(int position);

        void onDeleteItems(ListView listView, int[] positions);
    }
}
