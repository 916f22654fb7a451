/*
 * Stand-in for the maker's casting SDK controller. connect() opens a TCP connection to the device's
 * host:port (the session that ScreeningManager.disconnect() closes). play() opens a connection of
 * its own and sends "PLAY <curitemtype> <bytes> <file name>\n" and then the file's bytes; pause(),
 * resume() and stop() send "PAUSE\n", "RESUME\n" and "STOP\n" on it. Callbacks arrive on the main
 * thread while the activity lives.
 */
package com.calvavik.lib.screening;

import android.app.Activity;
import android.util.Log;

import com.calvavik.lib.screening.listener.PlayStateListener;
import com.calvavik.lib.screening.listener.ScreeningListener;
import com.calvavik.lib.screening.model.ScreeningDevice;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ScreeningController {
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_STOPPED = 3;
    public static final int STATE_FAILED = 4;
    private static final int TIMEOUT_MS = 3000;

    private final Activity activity;
    // One thread at a time, so commands reach the device in order; it ends when idle.
    private final ExecutorService worker = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    private ScreeningListener screeningListener;
    private PlayStateListener playStateListener;
    private Socket playSocket;

    public ScreeningController(Activity activity) {
        this.activity = activity;
    }

    public void setScreeningListener(ScreeningListener listener) {
        screeningListener = listener;
    }

    public void setPlayStateListener(PlayStateListener listener) {
        playStateListener = listener;
    }

    public void connect(ScreeningDevice device) {
        worker.execute(() -> {
            try {
                ScreeningManager.getInstance().setSession(open(device));
                deliver(() -> screeningListener.onConnected(device, 100000));
            } catch (IOException e) {
                if (ScreeningManager.debug) Log.d("Screening", "connect " + device + ": " + e);
                deliver(() -> screeningListener.onConnectFailed(device, -1, 0));
            }
        });
    }

    public void play(ScreeningDevice device, String path, int mediaType) {
        worker.execute(() -> {
            File file = new File(String.valueOf(path));
            try (InputStream in = new FileInputStream(file)) {
                closePlay();
                playSocket = open(device);
                OutputStream out = playSocket.getOutputStream();
                out.write(("PLAY " + mediaType + " " + file.length() + " " + file.getName() + "\n").getBytes(StandardCharsets.UTF_8));
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                out.flush();
                report(STATE_PLAYING);
            } catch (IOException e) {
                Log.w("Screening", "play " + path + ": " + e);
                closePlay();
                report(STATE_FAILED);
            }
        });
    }

    public void pause() {
        send("PAUSE", STATE_PAUSED);
    }

    public void resume() {
        send("RESUME", STATE_PLAYING);
    }

    public void stop() {
        send("STOP", STATE_STOPPED);
    }

    private void send(String command, int state) {
        worker.execute(() -> {
            try {
                if (playSocket == null) throw new IOException("nothing is cast");
                OutputStream out = playSocket.getOutputStream();
                out.write((command + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                if (state == STATE_STOPPED) closePlay();
                report(state);
            } catch (IOException e) {
                closePlay();
                report(STATE_FAILED);
            }
        });
    }

    private void closePlay() {
        if (playSocket == null) return;
        try {
            playSocket.close();
        } catch (IOException ignored) {
        }
        playSocket = null;
    }

    private void report(int state) {
        deliver(() -> {
            if (playStateListener != null) playStateListener.onStateChanged(state);
        });
    }

    private void deliver(Runnable callback) {
        ScreeningManager.post(() -> {
            if (!activity.isDestroyed()) callback.run();
        });
    }

    private static Socket open(ScreeningDevice device) throws IOException {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(device.getHost(), device.getPort()), TIMEOUT_MS);
        } catch (IOException e) {
            socket.close();
            throw e;
        }
        return socket;
    }
}
