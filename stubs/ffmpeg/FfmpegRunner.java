// Stand-in for the video engine's runner (not served): a small replacement that runs Debian's ffmpeg
// program on a background thread and reports on FfmpegListener (progress from -progress out_time_us
// against the duration, success on exit 0, failure otherwise).
package ffmpeg;

import Jni.NativeUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FfmpegRunner {

    public static class OutputCallback {
        final String outPath;

        public OutputCallback(String outPath) {
            this.outPath = outPath;
        }
    }

    public static void execute(FfmpegTask task, OutputCallback out, FfmpegListener listener) {
        List<String> args = new ArrayList<>();
        long durationUs;
        if (task.startSec >= 0) {
            args.addAll(Arrays.asList("-ss", String.valueOf(task.startSec), "-t", String.valueOf(task.lengthSec)));
            durationUs = (long) (task.lengthSec * 1000000);
        } else {
            durationUs = NativeUtil.getDurationUs(task.path);
        }
        // crop and overlay are given in the stored frame, whatever the rotation tag says
        args.addAll(Arrays.asList("-noautorotate", "-i", task.path));
        String graph = "[0:v]" + (task.filters.isEmpty() ? "null" : String.join(",", task.filters)) + "[v0]";
        for (int i = 0; i < task.overlays.size(); i++) {
            FfmpegDraw o = task.overlays.get(i);
            if (o.animated) args.addAll(Arrays.asList("-ignore_loop", "0"));
            args.addAll(Arrays.asList("-i", o.picPath));
            graph += ";[" + (i + 1) + ":v]scale=" + (int) o.w + ":" + (int) o.h + "[p" + i + "];[v" + i + "][p" + i
                    + "]overlay=" + o.x + ":" + o.y + (o.animated ? ":shortest=1" : "") + "[v" + (i + 1) + "]";
        }
        args.addAll(Arrays.asList("-filter_complex", graph, "-map", "[v" + task.overlays.size() + "]", "-map", "0:a?", out.outPath));
        run(args, durationUs, listener);
    }

    /** A raw ffmpeg command line, without "ffmpeg", split on spaces. */
    public static void execute(String cmd, long durationUs, FfmpegListener listener) {
        run(Arrays.asList(cmd.split(" ")), durationUs, listener);
    }

    /** Starts ffmpeg with args and reports on listener from a background thread; the process, for cancelling. */
    public static Process run(List<String> args, long durationUs, FfmpegListener listener) {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error", "-nostats", "-progress", "pipe:1"));
        cmd.addAll(args);
        Process p;
        try {
            p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        } catch (IOException e) {
            new Thread(listener::onFailure).start();
            return null;
        }
        new Thread(() -> {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.startsWith("out_time_us=") && durationUs > 0 && !line.endsWith("N/A")) {
                        listener.onProgress(Math.min(1f, Long.parseLong(line.substring(12)) / (float) durationUs));
                    } else if (!line.contains("=")) {
                        System.out.println(line);
                    }
                }
                if (p.waitFor() == 0) listener.onSuccess();
                else listener.onFailure();
            } catch (Exception e) {
                listener.onFailure();
            }
        }).start();
        return p;
    }
}
