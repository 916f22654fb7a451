// Stand-in for the video engine's overlay picture (not served): a picture drawn over the video,
// scaled to w x h at x, y; written from its callers and used by FfmpegRunner.
package ffmpeg;

public class FfmpegDraw {
    final String picPath;
    final int x, y;
    final float w, h;
    final boolean animated;

    public FfmpegDraw(String picPath, int x, int y, float w, float h, boolean animated) {
        this.picPath = picPath;
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.animated = animated;
    }
}
