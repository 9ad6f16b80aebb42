package com.quanorix.medical.custom;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.support.v4.content.ContextCompat;
import android.view.View;

/**
 * Builds animators that fade a view's background between two colours.
 */
public final class ColorAnimator {

    /**
     * @param _fromColorRes colour resource id the animation starts from
     * @param _toColorRes   colour resource id the animation ends with
     */
    public static ObjectAnimator ofBackgroundColor(View _view, int _fromColorRes, int _toColorRes) {
        // Resource ids are resolved to ARGB ints first, because the animator sets colour ints.
        int fromColor = ContextCompat.getColor(_view.getContext(), _fromColorRes);
        int toColor = ContextCompat.getColor(_view.getContext(), _toColorRes);
        // Each frame calls the view's setBackgroundColor. The caller still has to start the
        // returned animator.
        ObjectAnimator animator = ObjectAnimator.ofInt(_view, "backgroundColor", fromColor, toColor);
        // Without ArgbEvaluator the ints would be interpolated as plain numbers, and the colour
        // would jump between channels.
        animator.setEvaluator(new ArgbEvaluator());
        return animator;
    }
}
