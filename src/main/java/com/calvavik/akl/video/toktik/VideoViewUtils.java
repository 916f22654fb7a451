/*
 * Takes a view out of its current ViewGroup, doing nothing when it has no such parent, so the view
 * can then be added to another container.
 */
package com.calvavik.akl.video.toktik;

import android.view.View;
import android.view.ViewGroup;

public class VideoViewUtils {
    public static void detachFromParent(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
