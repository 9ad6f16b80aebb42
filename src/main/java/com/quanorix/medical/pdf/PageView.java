package com.quanorix.medical.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.quanorix.medical.custom.InteractiveClickListener;
import com.quanorix.medical.custom.InteractiveLayout;
import com.quanorix.medical.custom.ViewPagerProvider;
import com.quanorix.medical.database.tables.ActionEntity;
import com.quanorix.medical.manager.PageActionManager;

import java.util.List;

/**
 * Shows one rendered PDF page with the interactive areas of that page on top of it. The view
 * measures itself to the page's aspect ratio within the space it is given, so the bitmap fills it
 * and the areas, placed from the view's top left corner, line up with the page.
 */
public final class PageView extends ViewGroup {

    private final Bitmap mBitmap;
    private final int mPageId;
    /**
     * Actions of this page, or null when it has none. The same objects must be passed for every
     * view of the page, since their geometry is converted from percentages only once.
     */
    private final List<ActionEntity> mActions;
    private final ViewPagerProvider mViewPagerProvider;
    private final InteractiveClickListener mClickListener;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect mDestination = new Rect();
    private final GestureDetector mGestureDetector;
    /**
     * Areas with no icon are animated once, after they are first attached.
     */
    private boolean mAreasAnimated = false;

    /**
     * @param _bitmap  the rendered page; action percentages are converted in its pixel space
     * @param _pageId  page id of the item's page shown here
     * @param _actions actions of that page, or null
     */
    public PageView(Context _context, ViewPagerProvider _viewPagerProvider, InteractiveClickListener _clickListener,
                    Bitmap _bitmap, int _pageId, List<ActionEntity> _actions) {
        super(_context);
        mViewPagerProvider = _viewPagerProvider;
        mClickListener = _clickListener;
        mBitmap = _bitmap;
        mPageId = _pageId;
        mActions = _actions;
        // ViewGroup skips onDraw by default; without this line the page bitmap would never be
        // drawn.
        setWillNotDraw(false);
        mGestureDetector = new GestureDetector(_context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent _event) {
                // Returning true claims the gesture, so the detector goes on to report the tap-up.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent _event) {
                onTap((int) _event.getX(), (int) _event.getY());
                return true;
            }
        });
    }

    /**
     * Takes the largest size with the page's aspect ratio that fits the given space.
     */
    @Override
    protected void onMeasure(int _widthMeasureSpec, int _heightMeasureSpec) {
        int width = MeasureSpec.getSize(_widthMeasureSpec);
        int height = MeasureSpec.getSize(_heightMeasureSpec);
        // For example, a 500x700 space and a 763x1080 bitmap give min(0.655, 0.648) = 0.648 and a
        // size of 494x700.
        float scale = Math.min((float) width / mBitmap.getWidth(), (float) height / mBitmap.getHeight());
        setMeasuredDimension((int) (mBitmap.getWidth() * scale), (int) (mBitmap.getHeight() * scale));
    }

    /**
     * The interactive areas are placed by PageActionManager, which sets their bounds itself.
     */
    @Override
    protected void onLayout(boolean _changed, int _left, int _top, int _right, int _bottom) {
        if (mActions == null) {
            return;
        }
        // Geometry is first worked out in bitmap pixels and then scaled to the view's width.
        PageActionManager.prepareInteractiveLayouts(mBitmap.getWidth(), mBitmap.getHeight(), mActions);
        // One factor serves both axes, because onMeasure keeps the bitmap's aspect ratio.
        float scale = (float) getWidth() / mBitmap.getWidth();
        PageActionManager.attachInteractiveLayouts(this, mPageId, mActions, scale, mClickListener);
        // onLayout runs on every layout pass, so this flag limits the animation to the first one.
        if (!mAreasAnimated) {
            mAreasAnimated = true;
            PageActionManager.animateLayout(this);
        }
    }

    @Override
    protected void onDraw(Canvas _canvas) {
        // The bitmap is stretched over the whole view, whose size already has the page's aspect
        // ratio.
        mDestination.set(0, 0, getWidth(), getHeight());
        _canvas.drawBitmap(mBitmap, null, mDestination, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent _event) {
        // All touches go to the detector; children are hit-tested in onTap instead.
        return mGestureDetector.onTouchEvent(_event);
    }

    /**
     * A tap on an interactive area runs its action, any other tap shows or hides the bars.
     */
    private void onTap(int _x, int _y) {
        // The last child is drawn on top, so it is checked first.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof InteractiveLayout
                    && _x >= child.getLeft() && _x < child.getRight() && _y >= child.getTop() && _y < child.getBottom()) {
                ((InteractiveLayout) child).itemClicked();
                return;
            }
        }
        mViewPagerProvider.animateBars();
    }
}
