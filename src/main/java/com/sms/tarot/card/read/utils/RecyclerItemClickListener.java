/*
 * A GestureDetector fed from onInterceptTouchEvent decides which gestures count: a confirmed
 * single tap calls onItemClick for the row under the finger, while a long press calls
 * onItemLongClick from inside the detector.
 */
package com.sms.tarot.card.read.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns taps and long presses on a RecyclerView's rows into CardClickListener calls with the
 * row's view and adapter position. Touches are only watched, never consumed.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    private final CardClickListener listener;
    private final GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, final CardClickListener listener) {
        this.listener = listener;
        // onLongPress looks up rows in the recyclerView given to the constructor, not in the one
        // passed to onInterceptTouchEvent.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // No row may lie under the point, for example over a gap between rows, so a null
                // child is skipped.
                View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (childView != null) {
                    listener.onItemLongClick(childView, recyclerView.getChildAdapterPosition(childView));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        // The row is looked up on every event, before the detector is fed; the position reported
        // can be RecyclerView.NO_POSITION while that row is being removed or laid out.
        View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // The detector sees every event; it answers true only on the up of a single tap.
        if (gestureDetector.onTouchEvent(e) && childView != null) {
            listener.onItemClick(childView, recyclerView.getChildAdapterPosition(childView));
        }
        // Returning false leaves scrolling and the rows' own touch handling to the RecyclerView,
        // and it means this listener's onTouchEvent is never called.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
