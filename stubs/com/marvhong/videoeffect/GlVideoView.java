// Stand-in for the video-effect library's GL preview view (the library is not served): a TextureView that
// hands its SurfaceTexture to the listener and shows the chosen filter as a colour-matrix tint.
package com.marvhong.videoeffect;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import com.marvhong.videoeffect.filter.VideoFilter;

public class GlVideoView extends TextureView implements TextureView.SurfaceTextureListener {
    private IVideoSurface listener;
    private SurfaceTexture texture;

    public GlVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void init(IVideoSurface listener) {
        this.listener = listener;
        if (texture != null) listener.onCreated(texture);
    }

    public void setFilter(VideoFilter filter) {
        Paint paint = new Paint();
        if (filter != null) {
            float[] m = filter.matrix();
            paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                    m[0], m[1], m[2], 0, 0, m[3], m[4], m[5], 0, 0, m[6], m[7], m[8], 0, 0, 0, 0, 0, 1, 0})));
        }
        setLayerPaint(paint);
    }

    // Where no hardware layer has handed over a surface by the first post (a software window or a test host),
    // hand over a detached texture so playback still runs.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(() -> {
            if (texture == null) onSurfaceTextureAvailable(new SurfaceTexture(0), getWidth(), getHeight());
        });
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        texture = surface;
        if (listener != null) listener.onCreated(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        texture = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
