/*
 * Records freehand strokes while draw mode is on. Each ACTION_DOWN starts a new Path with its own
 * Paint, which snapshots the current width and colour. Each ACTION_MOVE extends the latest path,
 * and onDraw paints every path with the paint at the same index. paths and paints are parallel
 * lists that grow and shrink together, and backPath relies on this when it undoes a stroke. The
 * colour and width setters only affect strokes started after the call.
 */
package com.calvavik.akl.video.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Doodle layer: in draw mode each touch stroke becomes a path drawn with the current colour and width.
 */
public class GraffitiView extends View {
    /**
     * Index i of paths pairs with index i of paints. Both lists are added to only in ACTION_DOWN
     * and are removed from together in backPath.
     */
    private final List<Path> paths = new ArrayList<>();
    private final List<Paint> paints = new ArrayList<>();
    private boolean drawMode;
    private float paintWidth = 10f;
    private int paintColor = Color.RED;

    public GraffitiView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawMode(boolean drawMode) {
        this.drawMode = drawMode;
    }

    public void setNewPaintWidth(float width) {
        paintWidth = width;
    }

    public void setNewPaintColor(int color) {
        paintColor = color;
    }

    /** Takes the last stroke back; its paint becomes the current one. */
    public void backPath() {
        // With no strokes, undo does nothing and the current width and colour stay as they are.
        if (paths.isEmpty()) return;
        paths.remove(paths.size() - 1);
        Paint paint = paints.remove(paints.size() - 1);
        // Restoring the removed stroke's width and colour means the next stroke is drawn like the
        // one just undone.
        paintWidth = paint.getStrokeWidth();
        paintColor = paint.getColor();
        invalidate();
    }

    public int getPaintWidth() {
        // The cast truncates, so a width of 10.7 reads back as 10.
        return (int) paintWidth;
    }

    public int getPaintColor() {
        return paintColor;
    }

    public int getPathSum() {
        return paths.size();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When draw mode is off, returning false leaves the event unconsumed, and nothing is
        // recorded.
        if (!drawMode) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeWidth(paintWidth);
                paint.setColor(paintColor);
                Path path = new Path();
                path.moveTo(event.getX(), event.getY());
                // A zero-length lineTo with a round cap gives a single tap a visible dot; a bare
                // moveTo draws nothing.
                path.lineTo(event.getX(), event.getY());
                paths.add(path);
                paints.add(paint);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!paths.isEmpty()) paths.get(paths.size() - 1).lineTo(event.getX(), event.getY());
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < paths.size(); i++) {
            canvas.drawPath(paths.get(i), paints.get(i));
        }
    }
}
