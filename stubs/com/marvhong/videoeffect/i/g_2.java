// Stand-in for the video-effect library's composer (the library is not served): exports the source with the
// filter burned in by running Debian's ffmpeg, reporting progress, completion and failure to the listener.
package com.marvhong.videoeffect.i;

import com.marvhong.videoeffect.a;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class g_2 {
    public interface b_2 {
        void onCompleted();

        void b(Exception exception);

        void a(double progress);
    }

    private final a params;
    private b_2 listener;
    private volatile Process process;
    private volatile boolean cancelled;

    public g_2(a params) {
        this.params = params;
    }

    public g_2 h(b_2 listener) {
        this.listener = listener;
        return this;
    }

    public g_2 i() {
        new Thread(this::run).start();
        return this;
    }

    public void f() {
        cancelled = true;
        if (process != null) process.destroy();
    }

    private void run() {
        List<String> vf = new ArrayList<>();
        if (params.d != null) vf.add(params.d.b());
        if (params.i != null && params.i.a > 0 && params.i.b > 0) vf.add("scale=" + (params.i.a & ~1) + ":" + (params.i.b & ~1));
        vf.add("format=yuv420p");
        // The source keeps its stored orientation and rotation tag, as the crop step after this one expects.
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error", "-nostats", "-progress", "pipe:1",
                "-noautorotate", "-i", params.a, "-vf", android.text.TextUtils.join(",", vf), "-c:v", "libx264", "-preset", "veryfast"));
        cmd.addAll(params.p ? Arrays.asList("-c:a", "copy") : Arrays.asList("-an"));
        cmd.add(params.b);
        StringBuilder errors = new StringBuilder();
        try {
            process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            if (cancelled) process.destroy();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.startsWith("out_time_us=")) {
                    if (params.o > 0 && listener != null) {
                        try {
                            listener.a(Math.min(1.0, Long.parseLong(line.substring(12)) / (double) params.o));
                        } catch (NumberFormatException ignored) {
                        }
                    }
                } else if (!line.contains("=")) {
                    errors.append(line).append('\n');
                }
            }
            int code = process.waitFor();
            if (cancelled || listener == null) return;
            if (code == 0) listener.onCompleted();
            else listener.b(new Exception("ffmpeg exited with " + code + ": " + errors));
        } catch (Exception e) {
            if (!cancelled && listener != null) listener.b(e);
        }
    }
}
