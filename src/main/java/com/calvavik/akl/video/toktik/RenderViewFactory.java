package com.calvavik.akl.video.toktik;

import android.content.Context;

import com.dueeeke.videoplayer.render.TextureRenderView;

public class RenderViewFactory extends com.dueeeke.videoplayer.render.c_2 {
    public static RenderViewFactory create() {
        return new RenderViewFactory();
    }

    @Override
    public com.dueeeke.videoplayer.render.a a(Context context) {
        // Every view is a TextureRenderView wrapped so that its scale type follows the video's
        // shape and outside setScaleType calls have no effect.
        return new ScaledRenderView(new TextureRenderView(context));
    }
}
