/*
 * Formats durations and lists the sticker drawables.
 */
package com.calvavik.akl.video.util;

import com.banma.dtq.tp.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MediaUtils {

    /** ms as "mm:ss" */
    public static String formatTime(long ms) {
        // Truncates to whole seconds, and minutes are not capped at 59: 125400 ms gives 125 s,
        // "02:05", and 3600000 ms gives "60:00".
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static List<Integer> getStickerList() {
        return Arrays.asList(R.drawable.sticker_1, R.drawable.sticker_2, R.drawable.sticker_3, R.drawable.sticker_4);
    }
}
