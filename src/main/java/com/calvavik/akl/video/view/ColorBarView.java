/*
 * Splits its width into equal cells, one per COLORS entry. onDraw paints a dot centred in each
 * cell, and onTouchEvent maps the touch x to a cell. Both share current, the picked index. The
 * listener hears only changes made by touch, not those made through setCurrentColor.
 */
package com.calvavik.akl.video.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of colour swatches; touching one picks its colour, the picked one is outlined.
 */
public class ColorBarView extends View {
    public interface OnColorChangerListener {
        void onColorChange(int color);
    }

    /**
     * Array order sets each swatch's cell, left to right.
     */
    private static final int[] COLORS = {Color.RED, 0xFFFF9800, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.MAGENTA, Color.WHITE, Color.BLACK};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnColorChangerListener listener;
    /**
     * Index into COLORS; it starts at 0, the first swatch.
     */
    private int current;

    public ColorBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnColorChangerListener(OnColorChangerListener listener) {
        this.listener = listener;
    }

    public void setCurrentColor(int color) {
        for (int i = 0; i < COLORS.length; i++) {
            // A colour not in COLORS leaves current unchanged.
            if (COLORS[i] == color) current = i;
        }
        invalidate();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Example: width 900 and x 450 give 450 * 9 / 900 = 4.5, truncated to 4. max(1, …) avoids
        // dividing by zero before layout.
        int index = (int) (event.getX() * COLORS.length / Math.max(1, getWidth()));
        // Clamped because a drag can leave the view, giving x below 0 or past the width.
        index = Math.max(0, Math.min(COLORS.length - 1, index));
        if (index != current) {
            current = index;
            invalidate();
            if (listener != null) listener.onColorChange(COLORS[index]);
        }
        // Consumes every event, so moves keep arriving after the down.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / (float) COLORS.length;
        // The radius comes from the smaller of cell width and view height, so dots fit either way.
        // The picked dot grows from 0.5r to 0.6r and gets a white ring at 0.85r.
        float r = Math.min(w, getHeight()) / 2f;
        for (int i = 0; i < COLORS.length; i++) {
            float cx = w * i + w / 2, cy = getHeight() / 2f;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(COLORS[i]);
            canvas.drawCircle(cx, cy, r * (i == current ? 0.6f : 0.5f), paint);
            if (i == current) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(r * 0.12f);
                paint.setColor(Color.WHITE);
                canvas.drawCircle(cx, cy, r * 0.85f, paint);
            }
        }
    }
}
