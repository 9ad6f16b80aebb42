/*
 * Draws the theme's list divider after each visible child of a RecyclerView and reserves the room
 * for it. getItemOffsets adds the divider's intrinsic height below each row in a vertical list, or
 * its intrinsic width to the right of each row otherwise, and onDraw paints the drawable into
 * exactly that gap. Any orientation value other than VERTICAL_LIST is laid out as a horizontal
 * list. When the theme gives no divider, both methods do nothing, so no gap is left unpainted.
 */
package com.quanorix.medical.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the platform's list divider between the rows of a {@link RecyclerView}.
 * Orientation 0 is a horizontal list (vertical dividers), 1 a vertical list.
 */
public final class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL_LIST = 0;
    public static final int VERTICAL_LIST = 1;

    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private final Drawable mDivider;
    private final int mOrientation;

    public DividerItemDecoration(Context _context, int _orientation) {
        // The attributes are read from the context's theme, and the drawable is taken before the
        // TypedArray is recycled, since a recycled array must not be read again.
        android.content.res.TypedArray attributes = _context.obtainStyledAttributes(ATTRS);
        mDivider = attributes.getDrawable(0);
        attributes.recycle();
        mOrientation = _orientation;
    }

    @Override
    public void onDraw(Canvas _canvas, RecyclerView _parent, RecyclerView.State _state) {
        if (mDivider == null) {
            return;
        }
        for (int i = 0; i < _parent.getChildCount(); i++) {
            View child = _parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mOrientation == VERTICAL_LIST) {
                // The divider starts below the child's bottom margin: for a child bottom of 100, a
                // margin of 8 and a divider height of 2, its bounds run from 108 to 110, across
                // the parent's width minus its padding.
                int top = child.getBottom() + params.bottomMargin;
                mDivider.setBounds(_parent.getPaddingLeft(), top, _parent.getWidth() - _parent.getPaddingRight(), top + mDivider.getIntrinsicHeight());
            } else {
                int left = child.getRight() + params.rightMargin;
                mDivider.setBounds(left, _parent.getPaddingTop(), left + mDivider.getIntrinsicWidth(), _parent.getHeight() - _parent.getPaddingBottom());
            }
            mDivider.draw(_canvas);
        }
    }

    @Override
    public void getItemOffsets(Rect _outRect, View _view, RecyclerView _parent, RecyclerView.State _state) {
        if (mDivider == null) {
            return;
        }
        if (mOrientation == VERTICAL_LIST) {
            // Only the bottom (or right) edge is offset, and by the same intrinsic size onDraw
            // uses, so the divider fills the gap exactly.
            _outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            _outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }
}
