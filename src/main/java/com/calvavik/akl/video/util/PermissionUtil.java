package com.calvavik.akl.video.util;

import android.app.Activity;

import e.g.a.i_2;

public class PermissionUtil {

    public interface PermissionCallback {
        void onGranted();
    }

    /** onGranted runs only when every permission is granted. */
    public static void requestPermission(Activity activity, PermissionCallback callback, String... permissions) {
        i_2 request = i_2.m(activity);
        for (String permission : permissions) {
            request.g(permission);
        }
        request.h((granted, all) -> {
            if (all) {
                callback.onGranted();
            }
        });
    }
}
