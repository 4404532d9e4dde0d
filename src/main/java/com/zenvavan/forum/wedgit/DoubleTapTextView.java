/*
 * A TextView that passes every touch to a GestureDetector and calls its OnDoubleTapListener on a
 * double tap. DoubleTapGesture is also used by DoubleTapSimpleDraweeView, which sets the gesture's
 * listener field in the same way.
 */
package com.zenvavan.forum.wedgit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

public class DoubleTapTextView extends TextView {

    private final DoubleTapGesture gesture = new DoubleTapGesture();

    private final GestureDetector gestureDetector = new GestureDetector(getContext(), gesture);

    public DoubleTapTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDoubleTapListener(OnDoubleTapListener onDoubleTapListener) {
        gesture.listener = onDoubleTapListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true keeps delivering the rest of each gesture, which double-tap detection
        // needs. super is skipped, so the text view's own touch handling does not run.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    public interface OnDoubleTapListener {
        void onDoubleTap();
    }

    /**
     * 把双击交给 listener，DoubleTapSimpleDraweeView 也使用
     */
    static class DoubleTapGesture extends GestureDetector.SimpleOnGestureListener {

        OnDoubleTapListener listener;

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // With no listener set, the double tap is still consumed.
            if (listener != null) {
                listener.onDoubleTap();
            }
            return true;
        }
    }
}
