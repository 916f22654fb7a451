/*
 * Builds an ACTION_PICK intent on the image or the video MediaStore collection, depending on
 * whether the requested MIME type starts with "image". It turns the picked Uri into a file path,
 * which GalleryUtils converts into a single MediaModel. createIntent stores the application
 * context and the request code in fields that parseResult and readablePath read later, so
 * createIntent must run first on the same instance. A failed or cancelled pick returns a result
 * flagged false with an empty list, which still carries the request code.
 */
package com.calvavik.akl.video.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import androidx.activity.result.contract.ActivityResultContract;

import com.calvavik.akl.video.entity.MediaModel;
import com.calvavik.akl.video.entity.PickerMediaParameter;
import com.calvavik.akl.video.entity.PickerMediaResutl;
import com.calvavik.akl.video.util.FileUtils;
import com.calvavik.akl.video.util.GalleryUtils;

import java.io.File;
import java.util.ArrayList;

/** Picks one video or picture with the host's own picker and reads it into a MediaModel. */
public class PickerMediaContract extends ActivityResultContract<PickerMediaParameter, PickerMediaResutl> {
    private int requestCode;
    private Context context;

    @Override
    public Intent createIntent(Context context, PickerMediaParameter input) {
        this.context = context.getApplicationContext();
        this.requestCode = input.getRequestCode();
        Uri collection = input.getType().startsWith("image")
                ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        return new Intent(Intent.ACTION_PICK).setDataAndType(collection, input.getType());
    }

    @Override
    public PickerMediaResutl parseResult(int resultCode, Intent intent) {
        ArrayList<MediaModel> list = new ArrayList<>();
        Uri uri = intent == null ? null : intent.getData();
        // A cancel, a missing intent or Uri, or a path that cannot be resolved all lead to the
        // false result below.
        String path = resultCode == Activity.RESULT_OK && uri != null ? readablePath(uri) : null;
        if (path == null) return new PickerMediaResutl(false, requestCode, list);
        list.add(GalleryUtils.toMediaModel(path));
        return new PickerMediaResutl(true, requestCode, list);
    }

    /** The file path of uri; a content Uri without one is copied into the cache folder. */
    private String readablePath(Uri uri) {
        // A file Uri already names a path, so the content resolver is skipped.
        if ("file".equals(uri.getScheme())) return uri.getPath();
        String path = null;
        String name = null;
        // Any RuntimeException from the query is swallowed, so the copy fallback below still gets
        // its chance.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int data = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                int display = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (data >= 0) path = cursor.getString(data);
                if (display >= 0) name = cursor.getString(display);
            }
        } catch (RuntimeException ignored) {
        }
        // The DATA column path is used only if that file can be read; otherwise the content is
        // copied.
        if (path != null && new File(path).canRead()) return path;
        // Without a display name, the copy is named pick_ followed by the current milliseconds.
        File copy = new File(context.getCacheDir(), name != null ? name : "pick_" + System.currentTimeMillis());
        return FileUtils.copyFile(uri.toString(), copy.getPath()) ? copy.getPath() : null;
    }
}
