/*
 * Maps a time range onto the horizontal track between the two handle radii. toX converts
 * milliseconds to pixels and toMs does the reverse, and both use total(): the video duration read
 * in setVideoUri or, if that is unknown, the max interval. setVideoUri and setCropMaxInterval both
 * call reset, which puts the left handle at 0 and the right handle at the smaller of total and the
 * max interval. A touch grabs the nearer handle on down and moves it on each move. If the span
 * would exceed the max interval, the other handle is pushed along, and every change is reported to
 * the listener.
 */
package com.calvavik.akl.video.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Range slider over a video's duration: two handles mark the kept section, in ms. The section is never
 * longer than the max interval.
 */
public class VideoCropSeekBar extends View {
    public interface OnSectionChange {
        void onSectionChange(long left, long right);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private OnSectionChange listener;
    private long duration;
    private long maxInterval;
    private long left;
    private long right;
    /**
     * 0 means no handle is held, 1 the left handle and 2 the right handle.
     */
    private int dragging;

    public VideoCropSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 10 * getResources().getDisplayMetrics().density;
    }

    public void setVideoUri(Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(getContext(), uri);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing duration or any retriever failure leaves duration at 0, so total() falls
            // back to maxInterval.
            duration = value == null ? 0 : Long.parseLong(value);
        } catch (Exception e) {
            duration = 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        reset();
    }

    public void setCropMaxInterval(long interval) {
        maxInterval = interval;
        reset();
    }

    public void setOnSectionChange(OnSectionChange listener) {
        this.listener = listener;
    }

    public long getLeftSlideSecond() {
        return left;
    }

    public long getRightSlideSecond() {
        return right;
    }

    // Without a readable duration the max interval stands for the whole video.
    private long total() {
        return duration > 0 ? duration : maxInterval;
    }

    private void reset() {
        left = 0;
        // For example, a 60000 ms video with a max interval of 15000 starts with the section 0 to
        // 15000; with a max interval of 0 it starts with the whole 0 to 60000.
        right = maxInterval > 0 ? Math.min(total(), maxInterval) : total();
        invalidate();
    }

    private float toX(long ms) {
        long total = total();
        // The track excludes one radius at each end, so the handle circles stay inside the view. A
        // total of zero puts every time at the left edge.
        return radius + (total <= 0 ? 0 : ms * (getWidth() - 2 * radius) / total);
    }

    private long toMs(float x) {
        // Clamping the fraction to 0..1 keeps positions within 0..total even when the finger
        // leaves the view. max(1, ...) keeps the divisor positive on a view narrower than two
        // radii.
        float track = Math.max(1, getWidth() - 2 * radius);
        return Math.round(Math.max(0, Math.min(1, (x - radius) / track)) * total());
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no duration and no max interval there is nothing to map, so touches are not
        // consumed.
        if (total() <= 0) return false;
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Ties go to the left handle, which decides the grab when both handles sit on the
                // same spot.
                dragging = Math.abs(x - toX(left)) <= Math.abs(x - toX(right)) ? 1 : 2;
                // Stops parent views from taking the gesture over while a handle is dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                long ms = toMs(x);
                if (dragging == 1) {
                    left = Math.min(ms, right);
                    // For example, with a max of 15000 and right at 20000, dragging left to 3000
                    // gives a span of 17000, so right is pulled back to 18000.
                    if (maxInterval > 0 && right - left > maxInterval) right = left + maxInterval;
                } else if (dragging == 2) {
                    right = Math.max(ms, left);
                    if (maxInterval > 0 && right - left > maxInterval) left = right - maxInterval;
                }
                invalidate();
                if (listener != null) listener.onSectionChange(left, right);
                break;
            default:
                // Up, cancel and any other action release the handle, so later moves change
                // nothing until the next down.
                dragging = 0;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        paint.setStrokeWidth(radius / 2);
        paint.setColor(Color.GRAY);
        canvas.drawLine(radius, cy, getWidth() - radius, cy, paint);
        paint.setColor(Color.parseColor("#FFC107"));
        canvas.drawLine(toX(left), cy, toX(right), cy, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(toX(left), cy, radius, paint);
        canvas.drawCircle(toX(right), cy, radius, paint);
    }
}
