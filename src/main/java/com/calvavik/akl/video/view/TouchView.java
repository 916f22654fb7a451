/*
 * Drags itself by adding the finger's raw screen movement between events to its translation. After
 * each down and move, it checks the raw touch point against the X and Y limits. The result is
 * stored for isOutLimits and passed to OnOutLimits or OnInnerLimits, and then the OnTouchListener
 * gets onDown, onMove or onUp. lastX and lastY carry the previous raw point from one event to the
 * next, so a move needs a preceding down to seed them.
 */
package com.calvavik.akl.video.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * A tag that follows the finger. Leaving the limits (screen coordinates of the touch) is reported to the
 * limits listener on every move.
 */
public class TouchView extends View {
    public interface OnLimitsListener {
        void OnInnerLimits(float x, float y);

        void OnOutLimits(float x, float y);
    }

    public interface OnTouchListener {
        void onDown(TouchView view, MotionEvent event);

        void onMove(TouchView view, MotionEvent event);

        void onUp(TouchView view, MotionEvent event);
    }

    /**
     * Until they are set, the limits run from zero to Integer.MAX_VALUE, so only negative
     * coordinates count as outside.
     */
    private int minX, maxX = Integer.MAX_VALUE, minY, maxY = Integer.MAX_VALUE;
    private OnLimitsListener limitsListener;
    private OnTouchListener touchListener;
    private boolean outLimits;
    private float lastX, lastY;

    public TouchView(Context context) {
        super(context);
    }

    public void setLimitsX(int min, int max) {
        minX = min;
        maxX = max;
    }

    public void setLimitsY(int min, int max) {
        minY = min;
        maxY = max;
    }

    public void setOnLimitsListener(OnLimitsListener listener) {
        limitsListener = listener;
    }

    public void setOnTouchListener(OnTouchListener listener) {
        touchListener = listener;
    }

    public boolean isOutLimits() {
        return outLimits;
    }

    private void checkLimits(float x, float y) {
        // The bounds are inclusive: with X limits of 0 to 100, x = 100 is inside and x = 100.5 is
        // outside.
        outLimits = x < minX || x > maxX || y < minY || y > maxY;
        if (limitsListener == null) return;
        if (outLimits) limitsListener.OnOutLimits(x, y);
        else limitsListener.OnInnerLimits(x, y);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw coordinates are used because local ones shift as the view itself moves under the
        // finger.
        float x = event.getRawX(), y = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                checkLimits(x, y);
                if (touchListener != null) touchListener.onDown(this, event);
                break;
            case MotionEvent.ACTION_MOVE:
                setTranslationX(getTranslationX() + x - lastX);
                setTranslationY(getTranslationY() + y - lastY);
                lastX = x;
                lastY = y;
                checkLimits(x, y);
                if (touchListener != null) touchListener.onMove(this, event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel only notify the listener; outLimits keeps the value from the last
                // down or move.
                if (touchListener != null) touchListener.onUp(this, event);
                break;
        }
        return true;
    }
}
