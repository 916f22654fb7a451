// Stand-in for the video engine's listener (not served): failure, success, progress (0..1).
package ffmpeg;

public interface FfmpegListener {
    void onFailure();

    void onSuccess();

    void onProgress(float progress);
}
