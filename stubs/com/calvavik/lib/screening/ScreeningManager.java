/*
 * Stand-in for the maker's casting SDK (not served). Its search reports the devices that a setting
 * lists: the Java system property "screening.devices", else the environment variable
 * SCREENING_DEVICES, a comma-separated list of name@host:port. Callbacks arrive on the main thread.
 */
package com.calvavik.lib.screening;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.calvavik.lib.screening.listener.DeviceFoundCallback;
import com.calvavik.lib.screening.listener.ScreeningStartCallback;
import com.calvavik.lib.screening.model.ScreeningDevice;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class ScreeningManager {
    private static final ScreeningManager INSTANCE = new ScreeningManager();
    static boolean debug;
    private DeviceFoundCallback deviceFoundCallback;
    private Socket session;

    public static ScreeningManager getInstance() {
        return INSTANCE;
    }

    public static void setDebug(boolean debug) {
        ScreeningManager.debug = debug;
    }

    /** Fails when the device setting holds an entry that is not name@host:port. */
    public void init(Context context, ScreeningStartCallback callback) {
        try {
            readDevices();
            post(callback::onSuccess);
        } catch (IllegalArgumentException e) {
            Log.w("Screening", e.getMessage());
            post(callback::onFailed);
        }
    }

    public void setDeviceFoundCallback(DeviceFoundCallback callback) {
        deviceFoundCallback = callback;
    }

    public void startSearch() {
        List<ScreeningDevice> found;
        try {
            found = readDevices();
        } catch (IllegalArgumentException e) {
            found = null;
        }
        if (debug) Log.d("Screening", "search: " + found);
        List<ScreeningDevice> devices = found;
        post(() -> {
            if (deviceFoundCallback != null) deviceFoundCallback.onDeviceChanged(devices);
        });
    }

    /** Closes the session that the last successful connect opened. */
    public synchronized void disconnect() {
        if (session == null) return;
        try {
            session.close();
        } catch (IOException ignored) {
        }
        session = null;
    }

    synchronized void setSession(Socket socket) {
        disconnect();
        session = socket;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static List<ScreeningDevice> readDevices() {
        String setting = System.getProperty("screening.devices", System.getenv("SCREENING_DEVICES"));
        List<ScreeningDevice> devices = new ArrayList<>();
        if (setting == null) return devices;
        for (String entry : setting.split(",")) {
            entry = entry.trim();
            if (entry.isEmpty()) continue;
            int at = entry.lastIndexOf('@');
            int colon = entry.lastIndexOf(':');
            if (at < 1 || colon < at) throw new IllegalArgumentException("screening.devices: not name@host:port: " + entry);
            devices.add(new ScreeningDevice(entry.substring(0, at), entry.substring(at + 1, colon),
                    Integer.parseInt(entry.substring(colon + 1))));
        }
        return devices;
    }
}
