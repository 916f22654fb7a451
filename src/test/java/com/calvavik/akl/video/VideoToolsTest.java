/*
 * setUp makes a two-second 160x120 test video at 10 fps with ffmpeg, moves it to a folder with a
 * dot and a name without an extension, and registers it again with the shadows under that path.
 * open drives MainActivity's tab and the picker to the tool's screen. save presses save, polls
 * toasts until the job reports, and returns the single file in the output folder. frame, diff and
 * assertLike compare real gray pixels that ffmpeg extracts. A test that saves more than once
 * deletes the previous output first, since save expects exactly one file.
 */
package com.calvavik.akl.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.widget.CheckBox;

import com.banma.dtq.tp.R;
import com.calvavik.akl.video.activity.CcActivity;
import com.calvavik.akl.video.activity.CompressVidActivity;
import com.calvavik.akl.video.activity.InvertedActivity;
import com.calvavik.akl.video.activity.MainActivity;
import com.calvavik.akl.video.activity.MirrorActivity;
import com.calvavik.akl.video.activity.TpActivity;
import com.calvavik.akl.video.view.VideoCropSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The 视频编辑 tab's tools, each from MainActivity through the picker to the saved file. */
@RunWith(RobolectricTestRunner.class)
public class VideoToolsTest {
    private File src;

    @Before
    public void setUp() throws Exception {
        TestFiles.storage(true);
        File mp4 = TestFiles.video(RuntimeEnvironment.getApplication().getCacheDir(), "src.mp4", 2, 160, 120);
        // A folder with a dot and a file name without one: each tool still writes video_<id>.mp4.
        src = new File(mp4.getParentFile(), "v.1/src");
        // Both steps must succeed; && skips the rename when mkdir fails.
        assertTrue(src.getParentFile().mkdir() && mp4.renameTo(src));
        // The shadows look media up by path, so the new path needs its own duration and size.
        TestFiles.register(src.getPath(), 2000, 160, 120);
    }

    /** Taps the tool on the 视频编辑 tab, answers the picker with src and opens the screen the app starts. */
    private <T extends Activity> T open(int tool, Class<T> screen) {
        // A fresh MainActivity for every open, so its shadow holds only this run's started
        // intents.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_edit).performClick();
        main.findViewById(tool).performClick();
        idleMainLooper();
        ShadowActivity shadow = shadowOf(main);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picker is answered with a file Uri of src, as a user's pick would be.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(src)));
        idleMainLooper();
        Intent next = shadow.getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The screen is built from the very intent the app started after the result.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Taps the top bar's right button, waits for the job's toast and returns the one output file. */
    private File save(Activity screen) throws Exception {
        // Cleared so that a toast from an earlier save cannot end the wait.
        ShadowToast.reset();
        screen.findViewById(R.id.top_bar_right_text).performClick();
        // Up to 600 polls of 100 ms, about a minute. String.valueOf turns a missing toast into
        // "null", so contains never throws. Any toast containing "处理" ends the wait, and the next
        // assertion tells success from failure.
        for (int i = 0; i < 600 && !String.valueOf(ShadowToast.getTextOfLatestToast()).contains("处理"); i++) {
            Thread.sleep(100);
            idleMainLooper();
        }
        assertEquals("处理成功，已保存到相册！", ShadowToast.getTextOfLatestToast());
        // The output folder must hold exactly one file.
        File[] out = new File(App.getInstance().getOutputDir()).listFiles();
        assertEquals(1, out.length);
        return out[0];
    }

    /** Frame n of a video, in gray, after the extra filters. */
    static byte[] frame(File video, int n, String filters) throws Exception {
        // select=eq(n\,n) keeps only frame n; the comma is escaped so ffmpeg does not split the
        // filter there. Extra filters must start with a comma, e.g. ",hflip". At 10 fps the
        // two-second source has frames 0 to 19.
        return TestFiles.frame(video, "select=eq(n\\," + n + ")" + filters, "gray");
    }

    /** Mean difference per pixel of two frames. */
    private static double diff(byte[] a, byte[] b) {
        assertEquals(a.length, b.length);
        long sum = 0;
        // & 255 reads each byte as 0 to 255: bytes -1 and 1 give 255 and 1, a difference of 254.
        for (int i = 0; i < a.length; i++) sum += Math.abs((a[i] & 255) - (b[i] & 255));
        // Gray frames have one byte per pixel, so this is the mean per pixel.
        return sum / (double) a.length;
    }

    /** Asserts that the frame is near `near` and much farther from `far`. */
    static void assertLike(byte[] frame, byte[] near, byte[] far) {
        double good = diff(frame, near), bad = diff(frame, far);
        // near must be under 4 levels and far more than three times near: a good of 1.5 needs a
        // bad above 4.5.
        assertTrue(good + " vs " + bad, good < 4 && bad > 3 * good);
    }

    @Test
    public void invertedReversesTheChosenStreams() throws Exception {
        InvertedActivity screen = open(R.id.daofang, InvertedActivity.class);
        CheckBox video = screen.findViewById(R.id.cb_inverted_video), audio = screen.findViewById(R.id.cb_inverted_audio);
        // With video unchecked and audio as the screen starts, saving gives the refusal toast,
        // shows no progress dialog and writes no file.
        video.setChecked(false);
        screen.findViewById(R.id.top_bar_right_text).performClick();
        idleMainLooper();
        assertEquals("至少有一个视频或音频倒放！", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertEquals(0, new File(App.getInstance().getOutputDir()).listFiles().length);

        video.setChecked(true);
        File out = save(screen);
        // A reversed video starts with the source's last frame, 19.
        assertLike(frame(out, 0, ""), frame(src, 19, ""), frame(src, 0, ""));
        // Deleted so the next save again finds one file.
        assertTrue(out.delete());

        video.setChecked(false);
        audio.setChecked(true);
        out = save(screen);
        // With only the audio reversed, the picture keeps its order.
        assertLike(frame(out, 0, ""), frame(src, 0, ""), frame(src, 19, ""));
        assertTrue(out.delete());

        video.setChecked(true);
        out = save(screen);
        assertLike(frame(out, 0, ""), frame(src, 19, ""), frame(src, 0, ""));
    }

    @Test
    public void mirrorCastsTheMirroredVideoOrTheOriginal() throws Exception {
        MirrorActivity screen = open(R.id.calvavik, MirrorActivity.class);
        File out = save(screen);
        Intent tp = shadowOf(screen).getNextStartedActivity();
        assertEquals(TpActivity.class.getName(), tp.getComponent().getClassName());
        assertEquals(out.getPath(), new File(tp.getStringExtra("path")).getPath());
        assertTrue(screen.isFinishing());
        // The output frame matches the source flipped left to right.
        assertLike(frame(out, 0, ""), frame(src, 0, ",hflip"), frame(src, 0, ""));

        // The surface goes while paused and comes back: the old player is released and the new
        // one is placed and mirrored as the first was.
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Each new player gets a 160x120 video size and is recorded in creation order: get(0) is
        // the first, get(1) the one made after the surface comes back.
        ShadowMediaPlayer.setCreateListener((p, s) -> {
            ReflectionHelpers.setField(s, "videoWidth", 160);
            ReflectionHelpers.setField(s, "videoHeight", 120);
            players.add(s);
        });
        ActivityController<MirrorActivity> run = Robolectric.buildActivity(MirrorActivity.class, screen.getIntent()).setup();
        screen = run.get();
        TextureView view = screen.findViewById(R.id.texture_view);
        // The surface is handed over by calling the listener directly, with a size of 0x0.
        screen.onSurfaceTextureAvailable(new SurfaceTexture(0), 0, 0);
        idleMainLooper();
        Matrix shown = view.getTransform(null);
        run.pause();
        screen.onSurfaceTextureDestroyed(new SurfaceTexture(0));
        // Losing the surface while paused has to release the first player.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        run.resume();
        screen.onSurfaceTextureAvailable(new SurfaceTexture(0), 0, 0);
        idleMainLooper();
        assertEquals(shown, view.getTransform(null));
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
        // With mirroring switched back off, saving casts the source itself, keeps the screen open
        // and writes nothing: the folder still holds only the first save's file.
        screen.findViewById(R.id.btn_mirror).performClick();
        screen.findViewById(R.id.top_bar_right_text).performClick();
        tp = shadowOf(screen).getNextStartedActivity();
        assertEquals(TpActivity.class.getName(), tp.getComponent().getClassName());
        assertEquals(src.getPath(), tp.getStringExtra("path"));
        assertFalse(screen.isFinishing());
        assertEquals(1, new File(App.getInstance().getOutputDir()).listFiles().length);
    }

    @Test
    public void cropKeepsTheChosenRange() throws Exception {
        CcActivity screen = open(R.id.caijian, CcActivity.class);
        VideoCropSeekBar bar = screen.findViewById(R.id.video_crop_seek_bar);
        int w = bar.getWidth(), y = bar.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        // Two drags: the right handle from the right edge to the middle, then the left handle from
        // the left edge to a quarter. Over 2000 ms that keeps about w/4 to w/2, i.e. 500 ms, hence
        // the 400 to 700 bounds.
        for (int[] d : new int[][]{{w - 1, w / 2}, {0, w / 4}}) {
            for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, d[0]}, {MotionEvent.ACTION_MOVE, d[1]}, {MotionEvent.ACTION_UP, d[1]}}) {
                bar.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], e[1], y, 0));
            }
        }
        long kept = bar.getRightSlideSecond() - bar.getLeftSlideSecond();
        assertTrue(String.valueOf(kept), kept > 400 && kept < 700);
        File out = save(screen);
        // ffprobe's duration must be within 0.15 s of the kept range.
        assertEquals(kept / 1000.0, Double.parseDouble(TestFiles.probe(out, "format=duration")), 0.15);
        // At 10 fps the first kept frame is the left time in ms divided by 100, rounded up: 520 ms
        // gives frame 6.
        assertLike(frame(out, 0, ""), frame(src, (int) Math.ceil(bar.getLeftSlideSecond() / 100.0), ""), frame(src, 0, ""));
    }

    @Test
    public void compressMakesASmallerFile() throws Exception {
        CompressVidActivity screen = open(R.id.yasuo, CompressVidActivity.class);
        File out = save(screen);
        assertTrue(out.length() + " vs " + src.length(), out.length() < src.length());
        // Compression also halves the width, 160 to 80.
        assertEquals("80", TestFiles.probe(out, "stream=width"));
    }
}
