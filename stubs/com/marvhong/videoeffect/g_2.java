// Stand-in for the video-effect library's output size (the library is not served).
package com.marvhong.videoeffect;

public class g_2 {
    public final int a;
    public final int b;

    public g_2(int width, int height) {
        a = width;
        b = height;
    }
}
