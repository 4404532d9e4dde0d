/*
 * Builds a new 200 ms animation on each call, so no two views share one. Show and hide scale from
 * or to zero, and the fade methods change alpha from or to zero.
 */
package com.zenvavan.forum.util;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class AnimUtils {

    private static final long DURATION = 200;

    public static Animation getShowAnimation(Context context) {
        return scale(0f, 1f);
    }

    /**
     * Without fillAfter the view returns to full size when the animation ends; the listener is
     * where the caller learns of that end.
     */
    public static Animation getHideAnimation(Context context, Animation.AnimationListener listener) {
        Animation animation = scale(1f, 0f);
        animation.setAnimationListener(listener);
        return animation;
    }

    public static Animation getFadeInAnimation(Context context) {
        return alpha(0f, 1f);
    }

    public static Animation getFadeOutAnimation(Context context) {
        return alpha(1f, 0f);
    }

    private static Animation scale(float from, float to) {
        // The pivot is 0.5 of the view's own width and height, which is its centre.
        Animation animation = new ScaleAnimation(from, to, from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(DURATION);
        return animation;
    }

    private static Animation alpha(float from, float to) {
        Animation animation = new AlphaAnimation(from, to);
        animation.setDuration(DURATION);
        return animation;
    }
}
