// Stand-in for the native helper (not served): gives the input video's duration in
// microseconds, read with Debian's ffprobe program (0 when unknown).
package Jni;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class NativeUtil {

    public static long getDurationUs(String path) {
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "default=nw=1:nk=1", path).start();
            String line = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
            p.waitFor();
            return (long) (Double.parseDouble(line.trim()) * 1000000);
        } catch (Exception e) {
            return 0;
        }
    }
}
