/*
 * Collects the settings of a media-pick request through chained setters that each return this; the
 * type starts as video, and the request code stays 0 until requestCode is called.
 */
package com.calvavik.akl.video.entity;

public class PickerMediaParameter {
    private String type = "video/*";
    private int requestCode;

    public PickerMediaParameter video() {
        type = "video/*";
        return this;
    }

    /**
     * Whichever of video() and picture() is called last decides the type.
     */
    public PickerMediaParameter picture() {
        type = "image/*";
        return this;
    }

    public PickerMediaParameter requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /** MIME type of the media to pick: "video/*" or "image/*" */
    public String getType() {
        return type;
    }

    public int getRequestCode() {
        return requestCode;
    }
}
