/*
 * Supplies the short-video pager with its videos and its player. The videos are the video files of
 * the app's media folder, and the player is a looping VideoView wired to the given controller and
 * render factory.
 */
package com.calvavik.akl.video.utils;

import android.content.Context;

import com.calvavik.akl.video.App;
import com.calvavik.akl.video.entity.VideoModel;
import com.calvavik.akl.video.toktik.RenderViewFactory;
import com.calvavik.akl.video.toktik.TikTokController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import xyz.doikki.videoplayer.player.VideoView;

public class ThisUtils {
    /**
     * The videos in the app's media folder, by file name.
     */
    public static List<VideoModel> getVideoList() {
        List<VideoModel> videos = new ArrayList<>();
        // null when the folder is missing or unreadable, which gives an empty list.
        File[] files = new File(App.getInstance().getMediaDir()).listFiles();
        if (files == null) {
            return videos;
        }
        // File's natural order compares path names, so the list is alphabetical by name within the
        // folder.
        Arrays.sort(files);
        for (File file : files) {
            // The check runs on the lower-cased name, so "CLIP.MP4" matches. ".+" needs at least
            // one character before the dot, so a bare ".mp4" does not.
            if (file.isFile() && file.getName().toLowerCase().matches(".+\\.(mp4|3gp|mkv|webm|mov|avi|m4v|flv|ts)")) {
                videos.add(new VideoModel(file.getPath(), file.getName()));
            }
        }
        return videos;
    }

    public static VideoView getVideoView(Context context, TikTokController controller) {
        VideoView videoView = new VideoView(context);
        videoView.setRenderViewFactory(RenderViewFactory.create());
        videoView.setVideoController(controller);
        // Looping restarts the video at its end instead of letting playback complete.
        videoView.setLooping(true);
        return videoView;
    }
}
