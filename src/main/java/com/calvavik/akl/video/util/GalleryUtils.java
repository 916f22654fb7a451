/*
 * Connects app files with the device's media store. Videos are copied into the public Movies
 * collection: a direct file copy plus a scan before Android 10, and a MediaStore insert from then
 * on. Media rows are deleted by path or by display name. queryMedia reads a folder's files on a
 * new thread and reports back on the main thread. toMediaModel falls back from video metadata to
 * picture bounds. Failures are swallowed throughout, so callers get no error signal.
 */
package com.calvavik.akl.video.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.calvavik.akl.video.entity.MediaModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class GalleryUtils {

    public interface MediaCallback {
        void onResult(ArrayList<MediaModel> list);
    }

    public static void deleteFromMediaStore(Context context, String path) {
        try {
            // Matches the DATA column, the absolute path, across all external files. Provider
            // errors are dropped.
            context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                    MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        } catch (RuntimeException ignored) {
        }
    }

    /** Removes the copy that saveToGallery put in the public Movies collection. */
    public static void deleteFromGallery(Context context, String path) {
        try {
            // Matches by file name only, so every row in that collection with the same display
            // name is removed.
            context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[]{new File(path).getName()});
        } catch (RuntimeException ignored) {
        }
    }

    /** Copies the video into the public Movies collection, so it shows in the gallery. */
    public static void saveToGallery(Context context, String path) {
        File file = new File(path);
        // Below API 29 the file is copied straight into the public folder. From 29 on,
        // RELATIVE_PATH and a MediaStore insert are used instead.
        if (Build.VERSION.SDK_INT < 29) {
            File dst = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), file.getName());
            // Creates the Movies folder if it is missing; the result is not checked. A failed copy
            // just skips the scan.
            dst.getParentFile().mkdirs();
            // The scan adds the new file to the media store, so it appears in galleries.
            if (FileUtils.copyFile(path, dst.getPath())) scanFile(context, dst.getPath());
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        // Places the row under Movies. The MIME type is video/mp4 whatever the file's extension.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
        try {
            Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            // insert returns null when the provider refuses the row.
            if (uri == null) return;
            try (InputStream in = new FileInputStream(file); OutputStream out = resolver.openOutputStream(uri)) {
                // Both streams are closed by the try. Any exception, including a null output
                // stream, is ignored.
                FileUtils.copy(in, out);
            }
        } catch (Exception ignored) {
        }
    }

    public static void scanFile(Context context, String path) {
        // Asynchronous, with no MIME types and no completion callback.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    public static void saveVideoToAlbum(Context context, String path) {
        // Same as saveToGallery.
        saveToGallery(context, path);
    }

    /** Lists the files of dir, newest first, off the main thread; the callback runs on the main thread. */
    public static void queryMedia(Context context, String dir, MediaCallback callback) {
        // Bound to the main looper, so the worker can post back to the main thread whatever thread
        // called this.
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            ArrayList<MediaModel> list = new ArrayList<>();
            // Only plain files are listed. listFiles returns null for a missing or unreadable
            // folder, which leaves the list empty.
            File[] files = new File(dir).listFiles(File::isFile);
            if (files != null) {
                // Compares b before a, so the largest lastModified comes first.
                Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
                for (File file : files) list.add(toMediaModel(file.getPath()));
            }
            // The callback always gets a list, empty rather than null when nothing could be read.
            handler.post(() -> callback.onResult(list));
        }).start();
    }

    /** Reads name, size and duration of a video or picture file; fields stay 0 where it can't be read. */
    public static MediaModel toMediaModel(String path) {
        MediaModel model = new MediaModel();
        model.setPath(path);
        model.setName(new File(path).getName());
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Unreadable data throws here and is caught below, leaving width, height and durationV
            // at 0.
            retriever.setDataSource(path);
            model.setWidth(parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
            model.setHeight(parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
            model.setDurationV(parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
        } catch (RuntimeException ignored) {
        } finally {
            try {
                // Runs even when reading failed; any exception from release is ignored.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        // Width 0 means no video size was read, so the file is tried as a picture.
        // inJustDecodeBounds reads only the size, without decoding pixels.
        if (model.getWidth() == 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // outWidth and outHeight are -1 when decoding fails, so they are clamped to 0.
            model.setWidth(Math.max(options.outWidth, 0));
            model.setHeight(Math.max(options.outHeight, 0));
        }
        // Pictures and unreadable files keep durationV 0, which formats as "00:00".
        model.setDuration(MediaUtils.formatTime(model.getDurationV()));
        return model;
    }

    private static int parse(String value) {
        try {
            // Parses as long, then casts to int: "1920" gives 1920, and null or non-numeric text
            // gives 0. Values beyond the int range wrap when cast.
            return value == null ? 0 : (int) Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
