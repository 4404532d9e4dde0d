/*
 * A Fresco image view that reports double taps, reusing DoubleTapTextView's gesture listener and
 * listener interface.
 */
package com.zenvavan.forum.wedgit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.facebook.drawee.view.SimpleDraweeView;

public class DoubleTapSimpleDraweeView extends SimpleDraweeView {

    private final DoubleTapTextView.DoubleTapGesture gesture = new DoubleTapTextView.DoubleTapGesture();

    /**
     * Declared after gesture, so the detector receives an initialised listener. getContext works
     * here because field initialisers run after the super constructor.
     */
    private final GestureDetector gestureDetector = new GestureDetector(getContext(), gesture);

    public DoubleTapSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDoubleTapListener(OnDoubleTapListener onDoubleTapListener) {
        gesture.listener = onDoubleTapListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true claims every touch, so the detector sees whole gestures. super is not
        // called, so the view's own touch handling does not run.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    public interface OnDoubleTapListener extends DoubleTapTextView.OnDoubleTapListener {
    }
}
