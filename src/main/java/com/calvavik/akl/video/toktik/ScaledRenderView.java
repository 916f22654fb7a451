/*
 * Wraps another render view and passes each call on to it except setScaleType, which it ignores.
 * setVideoSize instead sets the wrapped view's scale type itself, from the video's shape.
 */
package com.calvavik.akl.video.toktik;

import android.graphics.Bitmap;
import android.view.View;

public class ScaledRenderView implements xyz.doikki.videoplayer.render.IRenderView {
    private xyz.doikki.videoplayer.render.IRenderView target;

    ScaledRenderView(xyz.doikki.videoplayer.render.IRenderView target) {
        this.target = target;
    }

    @Override
    public void setScaleType(int scaleType) {
        // 这种场景下禁用缩放
    }

    @Override
    public void attachToPlayer(xyz.doikki.videoplayer.player.AbstractPlayer mediaPlayer) {
        target.attachToPlayer(mediaPlayer);
    }

    @Override
    public void setVideoRotation(int degree) {
        target.setVideoRotation(degree);
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        // Sizes with a zero or negative side are dropped, so neither the size nor a scale type
        // reaches the wrapped view. A 720×1280 video takes the portrait branch; 1280×720 or
        // 1080×1080 take the other branch.
        if (videoWidth > 0 && videoHeight > 0) {
            target.setVideoSize(videoWidth, videoHeight);
            if (videoHeight > videoWidth) {
                // 竖屏视频
                target.setScaleType(5);
            } else {
                // 横屏或方形视频
                target.setScaleType(0);
            }
        }
    }

    @Override
    public View getView() {
        return target.getView();
    }

    @Override
    public Bitmap doScreenShot() {
        return target.doScreenShot();
    }

    @Override
    public void release() {
        target.release();
    }
}
