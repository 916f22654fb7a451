/*
 * Drives EditActivity end to end under Robolectric with native graphics. Each test opens the
 * editor the way a user does, applies one edit through the real views, exports, and compares the
 * exported file's pixels, size or duration with the source. open() goes from MainActivity through
 * the picker's result to the intent the app starts. start() builds the activity and prepares its
 * player shadow before any lifecycle call. export() clicks the top-right button and polls until
 * the activity finishes, then returns the one file in the app's video folder. frame(), pixel() and
 * assertColor() compare rgb24 frame bytes with a tolerance on each channel.
 */
package com.calvavik.akl.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.banma.dtq.tp.R;
import com.calvavik.akl.video.activity.EditActivity;
import com.calvavik.akl.video.activity.MainActivity;
import com.calvavik.akl.video.view.GraffitiView;
import com.calvavik.akl.video.view.VideoCropSeekBar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi")
public class EditActivityTest {
    /**
     * Size of the source video in pixels. pixel() also uses W as the row stride, so it reads
     * correct offsets only in frames W pixels wide.
     */
    private static final int W = 320, H = 240;
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Source video that TestFiles writes into the temporary folder before each test.
     */
    private File src;

    @Before
    public void setUp() throws Exception {
        TestFiles.storage(true);
        src = TestFiles.video(tmp.getRoot(), "in.mp4", 2, W, H);
        // Registers a rotation of "0" for the source path with the retriever shadow. Without it,
        // the shadow has no rotation value to give the activity for this path.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(src.getPath()),
                MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
    }

    @Test
    public void filterExportsGreyForBlackAndWhite() throws Exception {
        EditActivity a = open(src);
        check(a, R.id.cb_edit_tab2);
        RecyclerView list = a.findViewById(R.id.recycler_edit_filter);
        // The filter list has six entries. The test expects position 1 to give a black-and-white
        // export.
        assertEquals(6, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        byte[] in = frame(src), out = frame(export(a));
        // maxChroma is the largest |R−G|+|G−B| over all pixels. The source must carry real colour
        // (above 100) and the export must be near grey (below 12). For example, a pixel
        // (200,60,60) scores 140, while (90,92,90) scores 4.
        assertTrue(maxChroma(in) > 100);
        assertTrue(maxChroma(out) < 12);
    }

    @Test
    public void doodleBurnsInTheKeptStrokeWithChosenColourAndWidth() throws Exception {
        EditActivity a = open(src);
        check(a, R.id.cb_edit_tab3);
        View bar = a.findViewById(R.id.color_bar_view), seek = a.findViewById(R.id.seek_bar_graffiti);
        // Taps the colour bar at 3.5/9 of its width, a point the next assertion expects to select
        // green.
        touch(bar, bar.getWidth() * 3.5f / 9, 5);
        // Drags the width slider from its left end to its right end, which the assertion below
        // expects to give a paint width of 35.
        touch(seek, 1, seek.getHeight() / 2f, seek.getWidth() - 1, seek.getHeight() / 2f);
        GraffitiView g = a.findViewById(R.id.graffiti_view);
        assertEquals(Color.GREEN, g.getPaintColor());
        assertEquals(35, g.getPaintWidth());
        // Draws two full-width horizontal strokes, at a quarter and at three quarters of the
        // view's height. Undo then removes the second, so only the upper stroke should reach the
        // export.
        touch(g, 0, g.getHeight() / 4f, g.getWidth(), g.getHeight() / 4f);
        touch(g, 0, g.getHeight() * 3 / 4f, g.getWidth(), g.getHeight() * 3 / 4f);
        a.findViewById(R.id.btn_graffiti_undo).performClick();
        byte[] in = frame(src), out = frame(export(a));
        // In the export, the kept stroke's row must be green within 40 per channel. The undone
        // stroke's row must still match the source.
        assertColor(0xFF00FF00, pixel(out, W / 2, H / 4), 40);
        assertColor(pixel(in, W / 2, H * 3 / 4), pixel(out, W / 2, H * 3 / 4), 40);
    }

    @Test
    public void textTagIsBurnedInAndDraggingOutDeletesIt() throws Exception {
        EditActivity a = open(src);
        ViewGroup tags = a.findViewById(R.id.rl_tag_container);
        // Adds two tags. Each round opens the text tab, types and confirms, and idle() lets the
        // text change and the click settle before the next step.
        for (int i = 0; i < 2; i++) {
            check(a, R.id.cb_edit_tab4);
            ((EditText) a.findViewById(R.id.et_edit_text)).setText("WWWW");
            idle();
            a.findViewById(R.id.btn_text_confirm).performClick();
            idle();
        }
        assertEquals(2, tags.getChildCount());
        // Drags the second tag from (10,10) down to the screen's full pixel height, past the
        // bottom of the container. The delete label must turn red and the tag must be removed,
        // leaving one.
        touch(tags.getChildAt(1), 10, 10, 10, a.getResources().getDisplayMetrics().heightPixels);
        assertEquals(Color.RED, ((TextView) a.findViewById(R.id.tv_delete)).getCurrentTextColor());
        assertEquals(1, tags.getChildCount());
        byte[] in = frame(src), out = frame(export(a));
        // Counts bytes that differ from the source by more than 80. More than 30 of them shows
        // that the remaining tag's text reached the frame, while the corner pixel (5,5) must stay
        // as in the source.
        int changed = 0;
        for (int i = 0; i < in.length; i++) {
            if (Math.abs((in[i] & 255) - (out[i] & 255)) > 80) changed++;
        }
        assertTrue(changed > 30);
        assertColor(pixel(in, 5, 5), pixel(out, 5, 5), 40);
    }

    @Test
    public void cropExportsTheFramesRectangle() throws Exception {
        EditActivity a = open(src);
        // Only opens the crop tab and exports. The expected 256×192 is 0.8 of the 320×240 source
        // on each side, the rectangle the crop frame holds without any drag.
        check(a, R.id.cb_edit_tab1);
        File out = export(a);
        assertEquals("256", TestFiles.probe(out, "stream=width"));
        assertEquals("192", TestFiles.probe(out, "stream=height"));
    }

    @Test
    public void timeCutAloneExportsTheSlidersRange() throws Exception {
        EditActivity a = open(src);
        check(a, R.id.cb_edit_tab5);
        VideoCropSeekBar bar = a.findViewById(R.id.video_crop_seek_bar);
        float y = bar.getHeight() / 2f, w = bar.getWidth();
        // Drags the left handle from the bar's left edge to a quarter of its width, and the right
        // handle from the right edge to three quarters. The assertion then requires the left value
        // above 300 ms and the right below 1700 ms.
        touch(bar, 0, y, w / 4, y);
        touch(bar, w, y, w * 3 / 4, y);
        long left = bar.getLeftSlideSecond(), right = bar.getRightSlideSecond();
        assertTrue(left > 300 && right < 1700);
        File out = export(a);
        // The export's stream duration must equal the slider range in seconds, within 0.15. For
        // example, a range of 500..1500 ms must give about 1.0.
        assertEquals((right - left) / 1000.0, Double.parseDouble(TestFiles.probe(out, "stream=duration")), 0.15);
    }

    @Test
    public void nothingEditedLongVideoAndMissingExtra() throws Exception {
        EditActivity a = open(src);
        // With nothing edited, the export button must show a dialog with the nothing-to-export
        // text. It must leave the activity running and write no file to the video folder.
        a.findViewById(R.id.top_bar_right_image).performClick();
        idle();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您未做任何操作，无需导出！"));
        assertFalse(a.isFinishing());
        assertEquals(0, new File(App.getInstance().getVideoDir()).list().length);

        // Copies the source under a new path and registers the copy with TestFiles using its own
        // values, leaving the source's registration untouched. Opening the copy must show the
        // longer-than-one-minute dialog.
        File longVideo = new File(tmp.getRoot(), "long.mp4");
        Files.copy(src.toPath(), longVideo.toPath());
        TestFiles.register(longVideo.getPath(), 61000, W, H);
        open(longVideo);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("视频时长大于一分钟"));

        // A null intent carries no video, so the activity must show an error toast and finish.
        EditActivity bad = start(null);
        assertEquals("视频有误！", ShadowToast.getTextOfLatestToast());
        assertTrue(bad.isFinishing());
    }

    /** Main screen, 视频编辑 tab's 滤镜, the picker answered with the file, then the EditActivity the app starts. */
    private EditActivity open(File video) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.lvjing).performClick();
        idle();
        ShadowActivity shadow = shadowOf(main);
        // The filter button starts the picker for a result. Answering it RESULT_OK with the file's
        // Uri makes MainActivity start EditActivity, and that started intent is then built here.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        return start(shadow.getNextStartedActivity());
    }

    private static EditActivity start(Intent intent) {
        // buildActivity only constructs the activity. The mediaPlayer field is read before
        // create(), so it must already hold a player at that point.
        ActivityController<EditActivity> c = Robolectric.buildActivity(EditActivity.class, intent);
        // Robolectric's player has no video size, and a device answers onResume's seekTo/start on the still
        // empty player with an error event and takes the data source after it.
        ShadowMediaPlayer player = shadowOf((MediaPlayer) ReflectionHelpers.getField(c.get(), "mediaPlayer"));
        ReflectionHelpers.setField(player, "videoWidth", W);
        ReflectionHelpers.setField(player, "videoHeight", H);
        // EMULATE makes a call in the wrong state report an error through the shadow instead of
        // throwing.
        player.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Runs the lifecycle up to resume with the shadow already sized and in EMULATE mode, so
        // onResume's calls on the empty player do not throw.
        c.create().start().postCreate(null).resume();
        idle();
        // Puts the shadow back in IDLE after resume's failed calls. IDLE is the state from which a
        // data source can be set.
        player.setState(ShadowMediaPlayer.State.IDLE);
        // Making the activity visible lays out its window, which the touch coordinates computed
        // from view sizes in the tests depend on.
        c.visible().topActivityResumed(true);
        idle();
        return c.get();
    }

    /** 处理并保存, then waits for the screen to finish; the one file left in the video folder. */
    private File export(EditActivity a) throws Exception {
        a.findViewById(R.id.top_bar_right_image).performClick();
        // The loop sleeps as well as idling, so work done away from the main looper gets real
        // time, and each idle then runs what was posted back. It gives up after 600 rounds of 100
        // ms, about 60 s, and the assertion below reports the timeout.
        for (int i = 0; i < 600 && !a.isFinishing(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(a.isFinishing());
        // The video folder must hold exactly one file, so the file returned is the export.
        File[] files = new File(App.getInstance().getVideoDir()).listFiles();
        assertEquals(1, files.length);
        return files[0];
    }

    private static void check(Activity a, int id) {
        ((CheckBox) a.findViewById(id)).setChecked(true);
        idle();
    }

    private static void idle() {
        // Advances the main looper's clock by 400 ms and runs every task due by then, including
        // delayed posts that fall inside that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Down at the first point, moves through the others, up at the last. */
    private static void touch(View v, float... xy) {
        // With n coordinates, i steps through 0, 2, …, n. At i=0 a DOWN goes to the first point,
        // and at i=n an UP goes to the last point, since p is clamped to n−2. Each i in between
        // sends a MOVE to that point. For example, four values give DOWN(p0), MOVE(p1), UP(p1),
        // and two values give DOWN(p0), UP(p0).
        int n = xy.length;
        for (int i = 0; i <= n; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == n ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            int p = Math.min(i, n - 2);
            // Every event uses down time and event time 0 and meta state 0. The views see only the
            // action and the position.
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xy[p], xy[p + 1], 0));
        }
        idle();
    }

    /** The first frame as rgb24 bytes. */
    private byte[] frame(File video) throws Exception {
        return TestFiles.frame(video, "null", "rgb24");
    }

    private static int maxChroma(byte[] rgb) {
        int max = 0;
        // Steps over RGB triples. & 255 turns each signed byte into 0..255 before the differences
        // are taken.
        for (int i = 0; i < rgb.length; i += 3) {
            max = Math.max(max, Math.abs((rgb[i] & 255) - (rgb[i + 1] & 255)) + Math.abs((rgb[i + 1] & 255) - (rgb[i + 2] & 255)));
        }
        return max;
    }

    private static int pixel(byte[] rgb, int x, int y) {
        // Byte offset of (x,y) in a packed rgb24 frame W pixels wide. For example, (160,60) gives
        // (60·320+160)·3 = 58080.
        int i = (y * W + x) * 3;
        return Color.rgb(rgb[i] & 255, rgb[i + 1] & 255, rgb[i + 2] & 255);
    }

    private static void assertColor(int expected, int actual, int tolerance) {
        // Checks blue, green and red (shifts 0, 8 and 16) separately, each within the tolerance.
        // Alpha is never compared, so 0xFF00FF00 matches any pixel with the same RGB.
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(expected >> shift & 255, actual >> shift & 255, (double) tolerance);
        }
    }

    private static String texts(View v) {
        // Joins the text of every TextView under v in depth-first order. A view that is neither a
        // TextView nor a ViewGroup adds nothing, so contains() checks see all of a dialog's text
        // in one string.
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder s = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }
}
