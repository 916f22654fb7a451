// Stand-in for the video engine's runner under its readable name (not served): b.c_2, plus
// execute(cmd) for a raw ffmpeg command line (without "ffmpeg", split on spaces).
package ffmpeg;

import java.util.Arrays;

import b.c_2;
import b.e_2;

public class FfmpegRunner extends c_2 {

    public static class OutputCallback extends c_3 {
        public OutputCallback(String outPath) {
            super(outPath);
        }
    }

    public static void execute(FfmpegTask task, OutputCallback out, e_2 listener) {
        a(task, out, listener);
    }

    public static void execute(String cmd, long durationUs, e_2 listener) {
        run(Arrays.asList(cmd.split(" ")), durationUs, listener);
    }
}
