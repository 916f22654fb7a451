// Stand-in for the video-effect library's output size (the library is not served).
package com.marvhong.videoeffect;

public class Resolution {
    public final int width;
    public final int height;

    public Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
