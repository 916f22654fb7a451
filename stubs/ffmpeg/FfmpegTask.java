// Stand-in for the video engine's task (not served): one input video and its edits (overlay pictures, clip,
// crop, rotation and mirror, as filters), which FfmpegRunner turns into arguments for Debian's ffmpeg program.
package ffmpeg;

import java.util.ArrayList;
import java.util.List;

public class FfmpegTask {
    final String path;
    final List<FfmpegDraw> overlays = new ArrayList<>();
    final List<String> filters = new ArrayList<>();
    float startSec = -1, lengthSec;

    public FfmpegTask(String path) {
        this.path = path;
    }

    public void addDraw(FfmpegDraw overlay) {
        overlays.add(overlay);
    }

    public void clip(float startSec, float lengthSec) {
        this.startSec = startSec;
        this.lengthSec = lengthSec;
    }

    public void crop(float w, float h, float x, float y) {
        filters.add("crop=" + (int) w + ":" + (int) h + ":" + (int) x + ":" + (int) y);
    }

    /** rotation in clockwise degrees; mirror flips horizontally. */
    public void configure(int rotation, boolean mirror) {
        if (rotation == 90 || rotation == 180) filters.add("transpose=1");
        if (rotation == 180) filters.add("transpose=1");
        if (rotation == 270) filters.add("transpose=2");
        if (mirror) filters.add("hflip");
    }
}
