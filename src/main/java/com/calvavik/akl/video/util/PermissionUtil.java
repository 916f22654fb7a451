/*
 * Asks for a set of runtime permissions through XXPermissions and calls back once all of them are
 * granted.
 */
package com.calvavik.akl.video.util;

import android.app.Activity;

import com.hjq.permissions.XXPermissions;

public class PermissionUtil {

    public interface PermissionCallback {
        void onGranted();
    }

    /** onGranted runs only when every permission is granted. */
    public static void requestPermission(Activity activity, PermissionCallback callback, String... permissions) {
        XXPermissions request = XXPermissions.with(activity);
        for (String permission : permissions) {
            request.permission(permission);
        }
        // When all is false nothing is called, so callers get no signal on a full or partial
        // denial.
        request.request((granted, all) -> {
            if (all) {
                callback.onGranted();
            }
        });
    }
}
