package com.calvavik.akl.video.entity;

/**
 * A video shown on the short-video pager: its file path and its title (the file name).
 */
public class VideoModel {
    private String path;
    private String title;

    public VideoModel(String path, String title) {
        this.path = path;
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }
}
