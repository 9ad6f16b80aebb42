package com.quanorix.medical;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a single tap on a row of a {@link RecyclerView} into an item click. The context may be
 * null, since the listener can be built before its fragment is attached; only the
 * {@link GestureDetector} uses it.
 */
public final class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final OnItemClickListener mListener;
    private final GestureDetector mGestureDetector;

    public RecyclerItemClickListener(Context _context, OnItemClickListener _listener) {
        mListener = _listener;
        mGestureDetector = new GestureDetector(_context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Only a completed single tap makes the detector report the event as handled, so a
                // scroll or fling never counts as a click.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView _view, MotionEvent _event) {
        View childView = _view.findChildViewUnder(_event.getX(), _event.getY());
        if (childView != null && mListener != null && mGestureDetector.onTouchEvent(_event)) {
            // The position is RecyclerView.NO_POSITION (-1) when the tapped row is no longer bound
            // to the adapter.
            mListener.onItemClick(childView, _view.getChildAdapterPosition(childView));
        }
        // Returning false leaves every event to the RecyclerView, so scrolling still works after a
        // click is reported.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView _view, MotionEvent _event) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean _disallowIntercept) {
    }
}
