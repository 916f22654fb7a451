/*
 * Draws views into bitmaps and writes bitmaps as PNG files into the app's picture folder. Video
 * and picture file names are built from the same millisecond timestamp.
 */
package com.calvavik.akl.video.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.calvavik.akl.video.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BitmapUtils {

    public static String saveBitmap(Context context, Bitmap bitmap) {
        File file = new File(App.getContext().getPicDir(), picName());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // Returns null on any write failure, so callers must check before using the path.
            return null;
        }
        return file.getAbsolutePath();
    }

    public static String createFileName() {
        return "VID_" + timeStamp() + ".mp4";
    }

    public static String timeStamp() {
        // Year-month-day, then hour-minute-second, then milliseconds, each group joined by an
        // underscore. Two names made in the same millisecond are identical.
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    public static Bitmap captureView(View view) {
        // The view must already be laid out: a zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static String picName() {
        return "IMG_" + timeStamp() + ".png";
    }
}
