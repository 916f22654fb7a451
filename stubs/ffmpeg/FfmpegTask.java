// Stand-in for the video engine's task under its readable name (not served): b.d_2 plus
// rotation (clockwise degrees) and horizontal mirror, as ffmpeg filters.
package ffmpeg;

import b.d_2;

public class FfmpegTask extends d_2 {

    public FfmpegTask(String path) {
        super(path);
    }

    public void configure(int rotation, boolean mirror) {
        if (rotation == 90 || rotation == 180) filters.add("transpose=1");
        if (rotation == 180) filters.add("transpose=1");
        if (rotation == 270) filters.add("transpose=2");
        if (mirror) filters.add("hflip");
    }
}
