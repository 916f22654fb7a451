// Stand-in for the video-effect library's holder of the chosen filter type (the library is not served).
package com.marvhong.videoeffect.m;

public class a {
    private static final a INSTANCE = new a();
    private int type;

    public static a a() {
        return INSTANCE;
    }

    public int b() {
        return type;
    }

    public void c(int type) {
        this.type = type;
    }
}
