// Stand-in for the video engine's task (not served): one input video and its edits (overlay
// pictures, clip, crop, filters), which b.c_2 turns into arguments for Debian's ffmpeg program.
package b;

import java.util.ArrayList;
import java.util.List;

public class d_2 {
    final String path;
    final List<b_2> overlays = new ArrayList<>();
    protected final List<String> filters = new ArrayList<>();
    float startSec = -1, lengthSec;

    public d_2(String path) {
        this.path = path;
    }

    public void a(b_2 overlay) {
        overlays.add(overlay);
    }

    public void b(float startSec, float lengthSec) {
        this.startSec = startSec;
        this.lengthSec = lengthSec;
    }

    public void c(float w, float h, float x, float y) {
        filters.add("crop=" + (int) w + ":" + (int) h + ":" + (int) x + ":" + (int) y);
    }
}
