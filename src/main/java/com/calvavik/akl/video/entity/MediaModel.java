/*
 * Holds one media file's path, name, pixel size and duration, and flattens them into a Parcel so
 * the model can be passed through an Intent or Bundle. The Parcel constructor and writeToParcel
 * must agree on the field order: path, name, width, height, durationV, then duration.
 */
package com.calvavik.akl.video.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaModel implements Parcelable {
    private String path;
    private String name;
    private int width;
    private int height;
    /** duration in ms */
    private long durationV;
    /** duration as "mm:ss" */
    private String duration;

    public MediaModel() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Adding or moving a field on one side only
     * would shift every later value into the wrong field.
     */
    protected MediaModel(Parcel in) {
        path = in.readString();
        name = in.readString();
        width = in.readInt();
        height = in.readInt();
        durationV = in.readLong();
        duration = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(durationV);
        dest.writeString(duration);
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Required by Parcelable: the platform uses it to rebuild single instances and arrays from a
     * Parcel.
     */
    public static final Creator<MediaModel> CREATOR = new Creator<MediaModel>() {
        @Override
        public MediaModel createFromParcel(Parcel in) {
            return new MediaModel(in);
        }

        @Override
        public MediaModel[] newArray(int size) {
            return new MediaModel[size];
        }
    };

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getDurationV() {
        return durationV;
    }

    public void setDurationV(long durationV) {
        this.durationV = durationV;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
