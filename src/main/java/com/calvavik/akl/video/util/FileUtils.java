/*
 * Small file helpers: delete a file, copy from a path or a content Uri, choose the usable path of
 * a picker result, and share a file through a FileProvider chooser.
 */
package com.calvavik.akl.video.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.calvavik.akl.video.App;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class FileUtils {

    public static boolean deleteFile(String path) {
        // False for a null path or when the delete does not happen.
        return path != null && new File(path).delete();
    }

    public static String uniqueId() {
        // 32 hex characters: a random UUID with its four dashes removed.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Prefers the real path, then the Android Q copy path, then the raw path. Empty strings count
     * as absent.
     */
    public static String getPath(LocalMedia media) {
        if (!TextUtils.isEmpty(media.getRealPath())) return media.getRealPath();
        if (!TextUtils.isEmpty(media.getAndroidQToPath())) return media.getAndroidQToPath();
        return media.getPath();
    }

    /** src may be a file path or a content: Uri string. */
    public static boolean copyFile(String src, String dst) {
        // A "content:" string is opened through the ContentResolver; anything else is opened as a
        // plain file.
        try (InputStream in = src.startsWith("content:")
                ? App.getContext().getContentResolver().openInputStream(Uri.parse(src))
                : new FileInputStream(src);
             OutputStream out = new FileOutputStream(dst)) {
            // Any IOException or RuntimeException gives false. This includes a null stream from
            // the resolver, which fails inside copy.
            copy(in, out);
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KB chunks until read returns -1. The streams are not closed here; the caller
        // owns them.
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
    }

    public static String getFolderName(File file) {
        // Returns the file's own name, not its parent folder's name.
        return file.getName();
    }

    public static void shareFile(Context context, String path) {
        File file = new File(path);
        // The authority must match a FileProvider declared by the app, or getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, "com.banma.dtq.tp.fileprovider", file);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                path.substring(path.lastIndexOf('.') + 1).toLowerCase());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type != null ? type : "*/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, "分享");
        // NEW_TASK lets the chooser start from a context that is not an Activity.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    public static String getTimeName() {
        return BitmapUtils.timeStamp();
    }
}
