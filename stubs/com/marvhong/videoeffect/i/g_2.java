// Stand-in for the video-effect library's composer (the library is not served): exports the source with the
// filter burned in by handing the work to the video engine (b.c_2, which runs Debian's ffmpeg), reporting
// progress, completion and failure to the listener.
package com.marvhong.videoeffect.i;

import com.marvhong.videoeffect.a;

import b.c_2;
import b.e_2;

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
        List<String> vf = new ArrayList<>();
        if (params.d != null) vf.add(params.d.b());
        if (params.i != null && params.i.a > 0 && params.i.b > 0) vf.add("scale=" + (params.i.a & ~1) + ":" + (params.i.b & ~1));
        vf.add("format=yuv420p");
        // The source keeps its stored orientation and rotation tag, as the crop step after this one expects.
        List<String> args = new ArrayList<>(Arrays.asList("-noautorotate", "-i", params.a, "-vf", android.text.TextUtils.join(",", vf),
                "-c:v", "libx264", "-preset", "veryfast"));
        args.addAll(params.p ? Arrays.asList("-c:a", "copy") : Arrays.asList("-an"));
        args.add(params.b);
        process = c_2.run(args, params.o, new e_2() {
            @Override
            public void a() {
                if (!cancelled && listener != null) listener.b(new Exception("ffmpeg failed on " + params.a));
            }

            @Override
            public void b() {
                if (!cancelled && listener != null) listener.onCompleted();
            }

            @Override
            public void c(float progress) {
                if (listener != null) listener.a(progress);
            }
        });
        return this;
    }

    public void f() {
        cancelled = true;
        if (process != null) process.destroy();
    }
}
