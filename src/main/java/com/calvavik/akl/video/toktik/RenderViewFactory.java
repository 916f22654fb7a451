/*
 * Gives the player render views that wrap a TextureRenderView in ScaledRenderView, so the scale
 * mode follows each video's shape rather than the player's requests.
 */
package com.calvavik.akl.video.toktik;

import android.content.Context;

import xyz.doikki.videoplayer.render.TextureRenderView;

public class RenderViewFactory extends xyz.doikki.videoplayer.render.RenderViewFactory {
    public static RenderViewFactory create() {
        return new RenderViewFactory();
    }

    @Override
    public xyz.doikki.videoplayer.render.IRenderView createRenderView(Context context) {
        return new ScaledRenderView(new TextureRenderView(context));
    }
}
