/*
 * Plugs into the player's controller as an IControlComponent. attach hands over the ControlWrapper
 * that taps use to toggle playback. onPlayStateChanged shows or hides the thumbnail: it comes back
 * whenever the player goes idle, and hides on playing only on the page whose parent holds the
 * VideoView as its first child.
 */
package com.calvavik.akl.video.toktik;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.banma.dtq.tp.R;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;
import xyz.doikki.videoplayer.player.VideoView;

/**
 * A pager page's control component: title and thumbnail over the player; the thumbnail shows
 * until the page's video plays, and a tap toggles play and pause.
 */
public class TikTokView extends FrameLayout implements IControlComponent {
    private final ImageView thumb;
    private ControlWrapper mControlWrapper;

    public TikTokView(Context context) {
        this(context, null);
    }

    public TikTokView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates into this view itself, so the layout must contain iv_thumb for thumb to be
        // found.
        LayoutInflater.from(context).inflate(R.layout.layout_tiktok_view, this, true);
        thumb = findViewById(R.id.iv_thumb);
        setOnClickListener(v -> {
            // A tap before attach does nothing.
            if (mControlWrapper != null) {
                mControlWrapper.togglePlay();
            }
        });
    }

    @Override
    public void attach(ControlWrapper controlWrapper) {
        mControlWrapper = controlWrapper;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
    }

    @Override
    public void onPlayStateChanged(int playState) {
        // Idle shows the thumbnail on any page without the holdsPlayer check. The playing branch
        // hides it only on the page that holds the player.
        if (playState == VideoView.STATE_IDLE) {
            thumb.setVisibility(VISIBLE);
        } else if (playState == VideoView.STATE_PLAYING && holdsPlayer()) {
            thumb.setVisibility(GONE);
        }
    }

    /** The controller keeps every page it was given, so only the page under the player reacts. */
    private boolean holdsPlayer() {
        // True only while a VideoView sits at index 0 of this page's container. A page with no
        // parent, or with another first child, gives false.
        return getParent() instanceof ViewGroup && ((ViewGroup) getParent()).getChildAt(0) instanceof VideoView;
    }

    /**
     * Player state, progress, lock and visibility changes leave this view untouched.
     */
    @Override
    public void onPlayerStateChanged(int playerState) {
    }

    @Override
    public void setProgress(int duration, int position) {
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
    }
}
