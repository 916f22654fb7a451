/*
 * Gives the player a controller that has no layout of its own and that returns false whenever it
 * is asked whether to show a network warning. The three constructors only pass their arguments on
 * to BaseVideoController.
 */
package com.calvavik.akl.video.toktik;

import android.content.Context;
import android.util.AttributeSet;

import xyz.doikki.videoplayer.controller.BaseVideoController;

public class TikTokController extends BaseVideoController {
    public TikTokController(Context context) {
        super(context);
    }

    public TikTokController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TikTokController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        // 这个自定义控制器不需要layout文件；
        return 0;
    }

    @Override
    public boolean showNetWarning() {
        return false;
    }
}
