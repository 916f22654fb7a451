// Stand-in for the video-effect library's filters (the library is not served): each filter is a 3x3 RGB
// colour matrix, tinting the preview and burned in on export by ffmpeg's colorchannelmixer.
package com.marvhong.videoeffect.filter;

import java.util.Locale;

public class VideoFilter {
    private final float[] m;

    private VideoFilter(float[] m) {
        this.m = m;
    }

    // Type 0 is the original video: no filter.
    public static VideoFilter current() {
        switch (FilterConfig.getInstance().getFilterType()) {
            case 1: return saturation(0f);
            case 2: return new VideoFilter(new float[]{.393f, .769f, .189f, .349f, .686f, .168f, .272f, .534f, .131f});
            case 3: return new VideoFilter(new float[]{1.2f, 0, 0, 0, 1f, 0, 0, 0, .8f});
            case 4: return new VideoFilter(new float[]{.8f, 0, 0, 0, 1f, 0, 0, 0, 1.2f});
            case 5: return saturation(1.6f);
            default: return null;
        }
    }

    private static VideoFilter saturation(float s) {
        float[] w = {.213f, .715f, .072f};
        float[] m = new float[9];
        for (int i = 0; i < 9; i++) {
            m[i] = w[i % 3] * (1 - s) + (i % 4 == 0 ? s : 0);
        }
        return new VideoFilter(m);
    }

    public float[] matrix() {
        return m.clone();
    }

    public String ffmpegFilter() {
        String[] keys = {"rr", "rg", "rb", "gr", "gg", "gb", "br", "bg", "bb"};
        StringBuilder sb = new StringBuilder("colorchannelmixer=");
        for (int i = 0; i < 9; i++) {
            sb.append(i == 0 ? "" : ":").append(keys[i]).append('=').append(String.format(Locale.US, "%.4f", m[i]));
        }
        return sb.toString();
    }
}
