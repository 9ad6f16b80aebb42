/*
 * Places clickable InteractiveLayout views over a PageView for the actions of one page.
 * prepareInteractiveLayouts turns each action's percentage geometry into document units and marks
 * it converted. attachInteractiveLayouts multiplies those units by the current scale, so it
 * expects the conversion to have run. On the first call it creates each layout, tagged with the
 * action id. On later calls it finds the layout by that tag and moves it. A link action whose full
 * link is a number gets a blinking background; other actions get an icon sized from the root view.
 */
package com.quanorix.medical.manager;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.quanorix.medical.R;
import com.quanorix.medical.custom.ColorAnimator;
import com.quanorix.medical.custom.InteractiveClickListener;
import com.quanorix.medical.custom.InteractiveLayout;
import com.quanorix.medical.database.tables.ActionEntity;
import com.quanorix.medical.pdf.PageView;
import com.quanorix.medical.util.Logcat;

import java.util.List;

public final class PageActionManager {
    private static final String TAG = PageActionManager.class.getName();
    private float interactive_btn_size = 0;

    public static void prepareInteractiveLayouts(int _docWidth, int _docHeight, List<ActionEntity> _actionList) {
        for (ActionEntity action : _actionList) {
            // Reaching the first already-converted action ends the whole loop, so every action
            // after it is treated as converted too.
            if (action.isRecalculated()) {
                break;
            } else {
                // Percentages become document units, e.g. width 10 on an 800-wide document gives
                // 80.
                action.setWidth(action.getWidth() * _docWidth / 100.0F);
                action.setHeight(action.getHeight() * _docHeight / 100.0F);
                action.setPosX(action.getPosX() * _docWidth / 100.0F);
                action.setPosY(action.getPosY() * _docHeight / 100.0F);
                // Icon offsets are percentages of the action's own converted size, which is why
                // width and height are set first: iconPosX 50 with width 80 gives 40.
                action.setIconPosX(action.getWidth() * action.getIconPosX() / 100.0F);
                action.setIconPosY(action.getHeight() * action.getIconPosY() / 100.0F);
                // The flag keeps repeated calls from scaling the same values twice.
                action.setRecalculated(true);
            }
        }
    }

    private static void attachInteractiveLayouts_firsttouch_ico (PageView _rootView, ActionEntity item, InteractiveLayout layout, float scale ){

        int lowerValue = _rootView.getWidth() < _rootView.getHeight()
                                 ? _rootView.getWidth()
                                 : _rootView.getHeight();

        // The icon is 6% of the root view's shorter side, e.g. 36 for a 1000x600 view.
        float size = lowerValue * 0.06f;

        float width = item.getWidth() < item.getHeight()
                              ? item.getWidth()
                              : item.getHeight();

        Logcat.i(TAG, "ft_ico, icosize: " + size + " item size: " + width);

        // A smaller action area caps the icon at the area's shorter side.
        if(width < size){
            size = width;
        }

        // The icon is placed in the layout's local coordinates, using the converted offsets and
        // size without the scale factor.
        layout.getChildAt(0).layout((int) item.getIconPosX(),
                                    (int) item.getIconPosY(),
                                    (int) (item.getIconPosX() + size),
                                    (int) (item.getIconPosY() + size));
    }

    private static void attachInteractiveLayouts_firsttouch (PageView _rootView, ActionEntity item, InteractiveClickListener _clickListener, float scale ){


        InteractiveLayout layout = new InteractiveLayout(_rootView.getContext(), item, _clickListener);
        // The tag lets later calls find this view with findViewWithTag instead of adding a
        // duplicate.
        layout.setTag(item.getId());

        _rootView.addView(layout);
        // Bounds are document units times scale, e.g. posX 80, width 40 and scale 1.5 give left
        // 120 and right 180.
        layout.layout((int) (item.getPosX() * scale), (int) (item.getPosY() * scale),
                      (int) ((item.getPosX() + item.getWidth()) * scale),
                      (int) ((item.getPosY() + item.getHeight()) * scale));

        //setup ico
        if (item.getActionTypeId() == ActionEntity.ACTION_TYPE_LINK && InteractiveLayout.isNumber(item.getFullLink())) {
            animateLayout(layout);

        }else if (layout.getChildCount() > 0) {
            // Mark type 1 can leave an area with no icon to place.
            attachInteractiveLayouts_firsttouch_ico(_rootView,item, layout, scale);
        }



    }

    private static void attachInteractiveLayouts_alreadyexist_ico (PageView _rootView, ActionEntity item, InteractiveLayout layout, float scale){

        int lowerValue = _rootView.getWidth() < _rootView.getHeight()
                             ? _rootView.getWidth()
                             : _rootView.getHeight();

        float size = lowerValue * 0.06f;

        float width = item.getWidth() < item.getHeight()
                          ? item.getWidth()
                          : item.getHeight();

        Logcat.i(TAG, "ft_ico_scaled, icosize: " + size + " item size: " + width);

        if(width < size){
            size = width;
        }

        layout.getChildAt(0).layout((int) item.getIconPosX(),
                                    (int) item.getIconPosY(),
                                    (int) (item.getIconPosX() + size),
                                    (int) (item.getIconPosY() + size));

        // Raises the icon above the layout's other children after it is moved.
        layout.getChildAt(0).bringToFront();
    }

    private static void attachInteractiveLayouts_alreadyexist (PageView _rootView, ActionEntity item, float scale){

        InteractiveLayout interactiveView = (InteractiveLayout) _rootView.findViewWithTag(item.getId());
        // If no view carries this action's tag, nothing is moved.
        if (interactiveView != null) {
            interactiveView.layout((int) (item.getPosX() * scale), (int) (item.getPosY() * scale),
                                   (int) ((item.getPosX() + item.getWidth()) * scale),
                                   (int) ((item.getPosY() + item.getHeight()) * scale));

            //setup and scale ico to layout
            if ((item.getActionTypeId() != ActionEntity.ACTION_TYPE_LINK || !InteractiveLayout.isNumber(item.getFullLink()))
                    && interactiveView.getChildCount() > 0) {
                attachInteractiveLayouts_alreadyexist_ico(_rootView, item, interactiveView, scale);
            }

            // Moves the layout to the end of the root's children so it draws above the page
            // content.
            interactiveView.bringToFront();

        }
    }


    public static void attachInteractiveLayouts(PageView _rootView, int _pageId, List<ActionEntity> _actionList, float scale, InteractiveClickListener _clickListener) {
        for (ActionEntity item : _actionList) {
            // Actions for other pages are skipped, so only the given page gets layouts.
            if (item.getPageId() == _pageId) {
                //setup layout from entity coordinates and other values
                InteractiveLayout interactiveView = (InteractiveLayout) _rootView.findViewWithTag(item.getId());

                Logcat.i(TAG, "InteractiveLayout position ail: " + item.getActionId() + ", " + item.getPosX() + ", " + item.getPosY());

                //check with Current Page from Entity
                if (item.getPageId() == _pageId && interactiveView == null) {

                    // No view carries this action's id yet, so the layout is created; otherwise
                    // the existing one is moved for the new scale.
                    attachInteractiveLayouts_firsttouch(_rootView, item, _clickListener, scale);

                } else {

                    attachInteractiveLayouts_alreadyexist(_rootView, item, scale);

                }
            }
        }
    }

    /**
     * Animates the background color of empty interactive views
     *
     * @param _rootView - interactive frame layout contained all setups
     */
    public static void animateLayout(ViewGroup _rootView) {
        // A null root does nothing.
        if (_rootView != null) {
            for (int i = 0; i < _rootView.getChildCount(); i++) {
                View childView = _rootView.getChildAt(i);
                // Only InteractiveLayout children with no children of their own, and so no icon,
                // are animated.
                if (childView instanceof InteractiveLayout && ((InteractiveLayout) childView).getChildCount() == 0) {
                    animateLayout(childView);
                }
            }
        }
    }

    private static void animateLayout(View view) {
        ObjectAnimator anim = ColorAnimator.ofBackgroundColor(view, android.R.color.transparent, R.color.interactive_background);
        // REVERSE with five repeats plays six 2-second passes, transparent to colour and back
        // three times, about 12 seconds, ending transparent.
        anim.setRepeatCount(5);
        anim.setRepeatMode(ValueAnimator.REVERSE);
        anim.setDuration(2000);
        anim.start();
    }
}
