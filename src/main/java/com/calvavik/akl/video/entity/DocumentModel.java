package com.calvavik.akl.video.entity;

/**
 * A document found on storage: its file name, full path, category (0 doc, 1 ppt, 2 xls, 3 txt,
 * 4 pdf, 5 epub) and the name of the folder it was found in.
 */
public class DocumentModel {
    private String title;
    private String path;
    private int category;
    private String folder;

    public DocumentModel(String title, String path, int category, String folder) {
        this.title = title;
        this.path = path;
        this.category = category;
        this.folder = folder;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
