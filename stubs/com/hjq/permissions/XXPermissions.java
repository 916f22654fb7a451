// Small replacement for the permission helper XXPermissions (not served), on the host's own permission checks:
// with(context), add a permission, request, is granted, open the settings page.
// All-files access (MANAGE_EXTERNAL_STORAGE) can only be granted on its settings page.
package com.hjq.permissions;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;

public final class XXPermissions {
    private final Context context;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(String permission) {
        permissions.add(permission);
        return this;
    }

    /**
     * Unlike XXPermissions, which first asks the user through the system permission dialog, this
     * stub never shows one; every permission not yet held is reported straight to onDenied, and
     * only all-files access gets a settings page.
     */
    public void request(OnPermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            (isGranted(context, permission) ? granted : denied).add(permission);
        }
        if (denied.isEmpty()) {
            callback.onGranted(granted, true);
            return;
        }
        if (denied.contains(Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            startPermissionActivity(context, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
            if (context instanceof LifecycleOwner) {
                // Back from the settings page: reports the grant, if there was one.
                Lifecycle lifecycle = ((LifecycleOwner) context).getLifecycle();
                lifecycle.addObserver(new LifecycleEventObserver() {
                    private boolean left;

                    @Override
                    public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
                        left |= event == Lifecycle.Event.ON_PAUSE;
                        if (left && event == Lifecycle.Event.ON_RESUME) {
                            lifecycle.removeObserver(this);
                            if (isGranted(context, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
                                request(callback);
                            }
                        }
                    }
                });
            }
        }
        // The never flag is always false here, whereas the library sets it when a permission has
        // been permanently denied.
        callback.onDenied(denied, false);
    }

    public static boolean isGranted(Context context, String permission) {
        if (Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    ? Environment.isExternalStorageManager()
                    : isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void startPermissionActivity(Context context, String permission) {
        Uri uri = Uri.parse("package:" + context.getPackageName());
        context.startActivity(Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ? new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri)
                : new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri));
    }
}
