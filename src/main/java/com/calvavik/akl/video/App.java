/*
 * Application singleton: onCreate stores the instance in a static field, and getInstance and
 * getContext both return it. It also holds the cast device chosen on another screen, which
 * TpActivity reads. The dir getters map to named subfolders of the app's external files directory.
 */
package com.calvavik.akl.video;

import android.app.Application;

import com.calvavik.lib.screening.model.ScreeningDevice;

import java.io.File;

public class App extends Application {
    private static App instance;
    private ScreeningDevice connectedDevice;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static App getInstance() {
        return instance;
    }

    public static App getContext() {
        return instance;
    }

    /**
     * Creates the folder on every call; mkdirs does nothing if it already exists, and its result
     * is ignored. Returns the path without a trailing separator.
     */
    private String dir(String name) {
        File dir = new File(getExternalFilesDir(null), name);
        dir.mkdirs();
        return dir.getPath();
    }

    public String getOutputDir() {
        return dir("video");
    }

    public String getVideoDir() {
        return dir("video");
    }

    public String getPicDir() {
        return dir("image");
    }

    /**
     * Same folder as getPicDir, but with a trailing separator, so a file name can be appended to
     * it directly.
     */
    public String getImageDir() {
        return dir("image") + File.separator;
    }

    public String getMediaDir() {
        return dir("media");
    }

    public void setConnectedDevice(ScreeningDevice device) {
        connectedDevice = device;
    }

    public ScreeningDevice getConnectedDevice() {
        return connectedDevice;
    }
}
