// Stand-in for the video-effect library's composer (the library is not served): exports the source with the
// filter burned in by handing the work to the video engine (FfmpegRunner, which runs Debian's ffmpeg), reporting
// progress, completion and failure to the listener.
package com.marvhong.videoeffect.composer;

import ffmpeg.FfmpegListener;
import ffmpeg.FfmpegRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VideoComposer {
    public interface Listener {
        void onCompleted();

        void onFailed(Exception exception);

        void onProgress(double progress);
    }

    private final ComposerParams params;
    private Listener listener;
    private volatile Process process;
    private volatile boolean cancelled;

    public VideoComposer(ComposerParams params) {
        this.params = params;
    }

    public VideoComposer listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public VideoComposer start() {
        List<String> vf = new ArrayList<>();
        if (params.filter != null) vf.add(params.filter.ffmpegFilter());
        if (params.resolution != null && params.resolution.width > 0 && params.resolution.height > 0)
            vf.add("scale=" + (params.resolution.width & ~1) + ":" + (params.resolution.height & ~1));
        vf.add("format=yuv420p");
        // The source keeps its stored orientation and rotation tag, as the crop step after this one expects.
        List<String> args = new ArrayList<>(Arrays.asList("-noautorotate", "-i", params.srcPath, "-vf", android.text.TextUtils.join(",", vf),
                "-c:v", "libx264", "-preset", "veryfast"));
        args.addAll(params.hasAudio ? Arrays.asList("-c:a", "copy") : Arrays.asList("-an"));
        args.add(params.destPath);
        process = FfmpegRunner.run(args, params.durationUs, new FfmpegListener() {
            @Override
            public void onFailure() {
                if (!cancelled && listener != null) listener.onFailed(new Exception("ffmpeg failed on " + params.srcPath));
            }

            @Override
            public void onSuccess() {
                if (!cancelled && listener != null) listener.onCompleted();
            }

            @Override
            public void onProgress(float progress) {
                if (listener != null) listener.onProgress(progress);
            }
        });
        return this;
    }

    public void cancel() {
        cancelled = true;
        if (process != null) process.destroy();
    }
}
