/*
 * Tests EditvedioActivity under Robolectric with native graphics. The activity is reached either
 * from a row of the video list or through its Launcher, whose flag chooses the panel it opens on.
 * Each test edits with touch events and the top-right button, then checks the saved result through
 * the toast, the single file in the video folder and frame comparisons with the source. After a
 * save the same button reads 投屏, and cast() uses it to start TpActivity with a path extra. setUp
 * installs a player-create listener that preloads every new player with the source and a 320×240
 * size. waitFor() mixes real sleeps with looper idling while saving or loading completes.
 */
package com.calvavik.akl.video;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.banma.dtq.tp.R;
import com.calvavik.akl.video.activity.EditvedioActivity;
import com.calvavik.akl.video.activity.TpActivity;
import com.calvavik.akl.video.activity.VediolistActivity;
import com.calvavik.akl.video.util.GalleryUtils;
import com.calvavik.akl.video.view.VideoCropSeekBar;
import com.edmodo.cropper.cropwindow.edge.Edge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditvedioActivityTest {
    private final App app = App.getInstance();
    private File src;
    /**
     * Activity under test, replaced by each open(). v() and text() look views up in the latest
     * one.
     */
    private EditvedioActivity act;

    @Before
    public void setUp() throws Exception {
        TestFiles.storage(true);
        // Writes the source into the app's media folder, which lets the video list show it as a
        // row.
        src = TestFiles.video(new File(app.getMediaDir()), "a.mp4", 2, 320, 240);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(src.getPath()),
                MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        // A device answers onResume's start() on the still empty player with an error event and reports the
        // video's size; Robolectric's player throws there and reports 0x0.
        ShadowMediaPlayer.setCreateListener((p, s) -> {
            // Every player created during the test gets the source as its data source and a
            // 320×240 size at creation.
            s.doSetDataSource(DataSource.toDataSource(src.getPath()));
            ReflectionHelpers.setField(s, "videoWidth", 320);
            ReflectionHelpers.setField(s, "videoHeight", 240);
        });
    }

    @Test
    public void listRowPlaysTheVideoAndCastsIt() throws Exception {
        VediolistActivity list = Robolectric.setupActivity(VediolistActivity.class);
        RecyclerView rv = list.findViewById(ViewIds.rv);
        // The list fills in after setup, so the test waits for a row to appear before clicking it.
        waitFor(() -> rv.getChildCount() > 0);
        rv.getChildAt(0).performClick();
        open(shadowOf(list).getNextStartedActivity());
        // Opened from the list, the tab bar is hidden and playback runs until the play time reads
        // 00:01.
        assertEquals(View.GONE, v(ViewIds.ll_tab).getVisibility());
        waitFor(() -> text(ViewIds.tv_play_time).equals("00:01"));
        assertEquals("00:01", text(ViewIds.tv_play_time));
        // Casting the unedited video sends the source's own path.
        assertEquals(src, new File(cast().getStringExtra("path")));
    }

    @Test
    public void typedTextBecomesAStickerThatBurnsInOrIsDraggedOut() throws Exception {
        // Flag 1 opens with the text panel shown.
        edit(1);
        assertEquals(View.VISIBLE, v(ViewIds.rl_text).getVisibility());
        ViewGroup stickers = (ViewGroup) v(ViewIds.rl_sticker);
        for (int i = 0; i < 2; i++) {
            ((EditText) v(ViewIds.et_edit_text)).setText("HELLO");
            // Waits until the preview text view has laid out the typed text wider than 100 px
            // before it is confirmed into a sticker.
            waitFor(() -> v(ViewIds.tv_tag_text).getWidth() > 100);
            v(ViewIds.ib_text_done).performClick();
            // Each round must end with exactly one sticker. The first one is dragged down to
            // y=1250, off the bottom, and removed before the second is made, and the second is
            // kept for saving.
            assertEquals(1, stickers.getChildCount());
            if (i == 0) drag(stickers.getChildAt(0), 360, 500, 360, 1250);
        }
        saveBurnt();
    }

    @Test
    public void gridStickerBurnsInOrIsDraggedOutAndTheSavedFileIsCast() throws Exception {
        // Flag 5 opens the sticker panel, whose grid must have four columns and four loaded items.
        edit(5);
        assertEquals(View.VISIBLE, v(ViewIds.ll_sticker).getVisibility());
        RecyclerView grid = (RecyclerView) v(ViewIds.recycler_edit_sticker);
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        waitFor(() -> grid.getChildCount() == 4);
        ViewGroup stickers = (ViewGroup) v(ViewIds.rl_sticker);
        grid.getChildAt(0).performClick();
        // A drag by (+40,+100) px must move the sticker, and its translationX must equal the
        // pointer's x offset of 40 exactly.
        drag(stickers.getChildAt(0), 360, 500, 400, 600);
        assertEquals(40f, stickers.getChildAt(0).getTranslationX(), 0);
        // Dragging down to y=1250 deletes the sticker, leaving none. A second tap then adds a
        // fresh one to be saved.
        drag(stickers.getChildAt(0), 360, 500, 360, 1250);
        assertEquals(0, stickers.getChildCount());
        grid.getChildAt(0).performClick();
        File out = saveBurnt();
        // After saving, casting sends the saved file's path, not the source's.
        assertEquals(out, new File(cast().getStringExtra("path")));
    }

    @Test
    public void cropFrameAndSliderRangeShapeTheSavedVideoWithOrWithoutAnOverlay() throws Exception {
        // Runs once with flag 6, which opens the crop view directly, and once with flag 5, adding
        // a sticker before switching to cb_edit_tab2. Each round deletes its output at the end, so
        // saved() again finds exactly one file.
        for (boolean overlay : new boolean[]{false, true}) {
            edit(overlay ? 5 : 6);
            if (overlay) {
                RecyclerView grid = (RecyclerView) v(ViewIds.recycler_edit_sticker);
                waitFor(() -> grid.getChildCount() == 4);
                grid.getChildAt(0).performClick();
                v(ViewIds.cb_edit_tab2).performClick();
            }
            View crop = v(ViewIds.crop_view);
            assertEquals(View.VISIBLE, crop.getVisibility());
            waitFor(() -> crop.getWidth() > 0);
            // Edge holds the crop window's current edge coordinates. Dragging from the current
            // top-left corner to (144,108) moves the left and top edges there.
            drag(crop, Edge.LEFT.getCoordinate(), Edge.TOP.getCoordinate(), 144, 108);
            VideoCropSeekBar bar = (VideoCropSeekBar) v(ViewIds.crop_seek_bar);
            // Moves the left handle 170 px right (20→190) and the right handle 170 px left
            // (700→530). The resulting range must be 1000 ms within 20.
            drag(bar, 20, 28, 190, 28);
            drag(bar, 700, 28, 530, 28);
            long ms = bar.getRightSlideSecond() - bar.getLeftSlideSecond();
            assertEquals(1000, ms, 20);
            v(R.id.top_bar_right_image).performClick();
            waitFor(act::isFinishing);
            assertEquals("导出成功~", ShadowToast.getTextOfLatestToast());
            File out = saved();
            // Maps the crop window from view pixels to video pixels. For example, if the view is
            // 720×540 with its right and bottom edges at 720 and 540, then (720−144)·320/720 = 256
            // and (540−108)·240/540 = 192.
            int w = (int) ((Edge.RIGHT.getCoordinate() - 144) * 320 / crop.getWidth());
            int h = (int) ((Edge.BOTTOM.getCoordinate() - 108) * 240 / crop.getHeight());
            assertEquals(w + "", TestFiles.probe(out, "stream=width"));
            assertEquals(h + "", TestFiles.probe(out, "stream=height"));
            // The container's duration must match the slider range within 0.1 s.
            assertEquals(ms / 1000.0, Double.parseDouble(TestFiles.probe(out, "format=duration")), 0.1);
            // The first frame is the source's at the range's start (10 fps), not at twice that; the
            // bottom band of the crop, below the sticker, is compared.
            String band = ",crop=iw:40:0:ih-40";
            // cut crops the source the way the export should: size w×h at the left and top edges
            // mapped to video pixels. It then takes the same bottom 40-px band.
            String cut = ",crop=" + w + ":" + h + ":" + (int) (144 * 320 / crop.getWidth()) + ":" + (int) (108 * 240 / crop.getHeight()) + band;
            // n is the range's start in tenths of a second, rounded up. For example, a start of
            // 450 ms gives n = 5.
            int n = (int) Math.ceil(bar.getLeftSlideSecond() / 100.0);
            VideoToolsTest.assertLike(VideoToolsTest.frame(out, 0, band), VideoToolsTest.frame(src, n, cut), VideoToolsTest.frame(src, 2 * n, cut));
            // Deleting the output empties the video folder for the next round's saved().
            assertTrue(out.delete());
        }
    }

    @Test
    public void savingWithNothingEditedWritesNothing() throws Exception {
        // Opened to edit with no tab asked for, the crop tab is open and Back closes it.
        edit(0);
        assertEquals(View.VISIBLE, v(ViewIds.crop_view).getVisibility());
        // Back first closes the crop view instead of finishing the activity.
        act.onBackPressed();
        assertEquals(View.GONE, v(ViewIds.crop_view).getVisibility());
        assertFalse(act.isFinishing());
        // Flag 3 also opens the text panel. Closing it without confirming adds nothing, so saving
        // reports nothing to export, writes no file, and leaves the button reading 投屏.
        edit(3);
        assertEquals(View.VISIBLE, v(ViewIds.rl_text).getVisibility());
        v(ViewIds.ib_text_close).performClick();
        v(R.id.top_bar_right_image).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("您未做任何操作，无需导出！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new File(app.getVideoDir()).list().length);
        assertEquals("投屏", text(R.id.top_bar_right_image));
    }

    private File saveBurnt() throws Exception {
        // Saves, then waits until the top-right button reads 投屏, which the tests take as the sign
        // that saving has finished.
        v(R.id.top_bar_right_image).performClick();
        waitFor(() -> text(R.id.top_bar_right_image).equals("投屏"));
        assertEquals("导出成功~", ShadowToast.getTextOfLatestToast());
        File out = saved();
        // The 16×16 patch at (152,112) covers the frame's centre (160,120) and must differ from
        // the source, where the edit was placed. The corner patch at (0,0) must not differ.
        assertTrue(diff(out, 152, 112) > 15);
        assertTrue(diff(out, 0, 0) < 5);
        return out;
    }

    private File saved() {
        // The video folder must hold exactly one file, which is returned as the saved output.
        File[] files = new File(app.getVideoDir()).listFiles();
        assertEquals(1, files.length);
        return files[0];
    }

    /** Mean difference of a 16x16 patch at x, y between the source and out, 0.5 s in. */
    private int diff(File out, int x, int y) throws Exception {
        // Both frames are the first one at or after 0.5 s, cropped to the patch. The summed
        // absolute byte difference is divided by the 768 bytes of a 16·16·3 patch, using integer
        // division.
        byte[][] px = new byte[2][];
        for (int i = 0; i < 2; i++) {
            px[i] = TestFiles.frame(i == 0 ? src : out, "select=gte(t\\,0.5),crop=16:16:" + x + ":" + y, "rgb24");
        }
        int d = 0;
        for (int i = 0; i < px[0].length; i++) d += Math.abs((px[0][i] & 255) - (px[1][i] & 255));
        return d / px[0].length;
    }

    private Intent cast() {
        // After a save the top-right button casts. Clicking it must start TpActivity, and that
        // intent is returned so its extras can be checked.
        v(R.id.top_bar_right_image).performClick();
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(act).getNextStartedActivity();
        assertEquals(TpActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void edit(int flag) throws Exception {
        // Launches through EditvedioActivity.Launcher from a blank activity, then opens the intent
        // it started. The flag picks the panel shown first.
        Activity from = Robolectric.setupActivity(Activity.class);
        EditvedioActivity.Launcher.launch(from, flag, GalleryUtils.toMediaModel(src.getPath()), 1);
        open(shadowOf(from).getNextStartedActivity());
    }

    private void open(Intent intent) throws Exception {
        act = Robolectric.buildActivity(EditvedioActivity.class, intent).setup().get();
        // Waits for layout. 540 matches 720·240/320, the video's 4:3 height across the 720-px
        // width that 360dp gives at xhdpi.
        waitFor(() -> v(ViewIds.fl_video_container).getHeight() == 540);
    }

    private View v(int id) {
        return act.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    private static void drag(View view, float x0, float y0, float x1, float y1) {
        // Sends DOWN, MOVE and UP with one timestamp, so the view sees a single jump from (x0,y0)
        // to (x1,y1) with no points in between.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Stops after 400 rounds, about 20 s of real time plus 20 s of looper time, without
        // failing. A timeout therefore shows up as the caller's next assertion failing.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }
}
