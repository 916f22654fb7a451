/*
 * Drives the video list screen under Robolectric with native graphics: listing the media folder,
 * asking for all-files access when it is refused, copying a picked video into the media folder and
 * opening the editor, and casting, renaming and deleting from a row's menu. Each test calls start
 * first, which sets the storage grant and builds the activity into ctl and a; row, next and the
 * click helpers all read that activity. Real mp4 files come from TestFiles through ffmpeg and are
 * registered with the shadow media classes. idle follows each step that leaves work on the main
 * looper.
 */
package com.calvavik.akl.video;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.banma.dtq.tp.R;
import com.calvavik.akl.video.activity.*;
import com.calvavik.akl.video.entity.MediaModel;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.*;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoListTest {
    /**
     * The action the screen uses for the all-files access settings page; the tests compare started
     * intents' actions with it.
     */
    private static final String SETTINGS = "android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION";
    private ActivityController<VediolistActivity> ctl;
    private VediolistActivity a;

    /** isExternalStorageManager() reads an external dir's app op */
    private File start(boolean granted) throws Exception {
        App app = App.getInstance();
        // The grant must be in place before create: with false, create alone already starts the
        // settings screen, which refusedPermissionPromptOpensSettings reads as the first started
        // intent.
        TestFiles.storage(granted);
        ctl = Robolectric.buildActivity(VediolistActivity.class).create();
        a = ctl.get();
        // Only a granted run goes on to start, resume and visible; a refused run stays at create,
        // so the prompt view and the settings intent come from create alone.
        if (granted) ctl.start().resume().visible();
        idle();
        // The media folder the list reads, so a test can put videos into it.
        return new File(app.getMediaDir());
    }

    private static void idle() throws InterruptedException {
        // Ten rounds of a 40 ms sleep and a main looper idle, about 400 ms in all, let work that
        // posts back to the main thread after a delay land; a single idle would only run what is
        // already queued.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Asserts the adapter's count and that the empty view shows exactly when count is 0; for a
     * nonzero count it also checks the first child's name text. For example, row(0, null) asserts
     * a VISIBLE empty view and returns null.
     */
    private View row(int count, String name) {
        RecyclerView rv = a.findViewById(R.id.rv);
        assertEquals(count, rv.getAdapter().getItemCount());
        assertEquals(count == 0 ? View.VISIBLE : View.GONE, a.findViewById(R.id.empty).getVisibility());
        if (count == 0) return null;
        View item = rv.getChildAt(0);
        assertEquals(name, ((TextView) item.findViewById(R.id.videolist_name)).getText().toString());
        return item;
    }

    /**
     * Depth-first search, the view itself before its children; returns the first match or null.
     */
    static View find(View v, Predicate<View> p) {
        if (p.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View r = find(((ViewGroup) v).getChildAt(i), p);
            if (r != null) return r;
        }
        return null;
    }

    /** Opens the editor, saves, gives the picture shown. */
    static Bitmap edit(Intent i) {
        PiceditActivity p = Robolectric.buildActivity(PiceditActivity.class, i).setup().get();
        // The editor must accept the intent and not finish right away.
        assertFalse(p.isFinishing());
        p.findViewById(R.id.top_bar_right_text).performClick(); // 保存
        // The picture is the drawable of the first ImageView found under crop_view; the cast fails
        // if it is not a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) find(p.findViewById(R.id.crop_view), v -> v instanceof ImageView)).getDrawable()).getBitmap();
    }

    private static void click(View root, String text) throws Exception {
        // Matches only a TextView with a click listener whose text equals text exactly; if none
        // matches, find gives null and performClick throws, which fails the test.
        find(root, v -> v instanceof TextView && v.hasOnClickListeners() && text.contentEquals(((TextView) v).getText())).performClick();
        idle();
    }

    private static void tap(String text) throws Exception {
        // Works only on the dialog shown last.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    private Intent next(Class<?> cls) {
        // Takes the next started intent off the shadow's queue, so successive calls see the
        // started activities in order.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void listsMediaFolderOnEveryReturn() throws Exception {
        File media = start(true);
        row(0, null);
        TestFiles.video(media, "a.mp4", 1, 160, 120);
        // a.mp4 appears after the first listing, so it shows only if resuming reads the folder
        // again.
        ctl.pause().resume();
        idle();
        row(1, "a.mp4");
    }

    @Test
    public void refusedPermissionPromptOpensSettings() throws Exception {
        start(false);
        assertEquals(SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        View prompt = a.findViewById(R.id.emptyView);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        // The prompt's own button has to start the settings page a second time.
        click(prompt, "去授权");
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(SETTINGS, settings.getAction());
        // The data names this app's package, so settings opens on this app's entry.
        assertEquals("package:com.banma.dtq.tp", settings.getDataString());
    }

    @Test
    public void pickedVideoIsCopiedOpenedAndListed() throws Exception {
        // The source lies in the cache, outside the media folder, so a listed file must be a copy.
        File src = TestFiles.video(new File(App.getInstance().getCacheDir(), "pick"), "src.mp4", 1, 160, 120);
        File media = start(true);
        a.findViewById(R.id.addButton).performClick();
        // The add button's picker intent is only checked and dropped; the second one, from the top
        // bar image, is built below.
        next(PictureSelectorActivity.class);
        Thread.sleep(900); // the selector drops a second click within 800 ms
        a.findViewById(R.id.top_bar_right_image).performClick();
        // the selector's own completion path answers the app's listener
        PictureSelectorActivity ps = Robolectric.buildActivity(PictureSelectorActivity.class, next(PictureSelectorActivity.class)).setup().get();
        LocalMedia picked = new LocalMedia();
        picked.setPath(src.getPath());
        // handlerResult is declared on the activity's superclass and is not public, hence
        // getDeclaredMethod on the superclass and setAccessible.
        Method done = ps.getClass().getSuperclass().getDeclaredMethod("handlerResult", List.class);
        done.setAccessible(true);
        done.invoke(ps, Collections.singletonList(picked));
        idle();
        Intent edit = next(PiceditActivity.class);
        File copy = new File(((MediaModel) edit.getParcelableExtra("MediaModel")).getPath());
        // The copy has to sit in the media folder with the same bytes as the source.
        assertEquals(media, copy.getParentFile());
        assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(copy.toPath()));
        row(1, copy.getName());

        File frame = new File(src.getParent(), "f.png");
        // ffmpeg writes the copy's first frame as a PNG; addFrame then gives that bitmap to the
        // shadow retriever at time 0, where the editor reads it.
        TestFiles.run("ffmpeg", "-y", "-loglevel", "error", "-i", copy.getPath(), "-frames:v", "1", frame.getPath());
        Bitmap first = BitmapFactory.decodeFile(frame.getPath());
        ShadowMediaMetadataRetriever.addFrame(copy.getPath(), 0, first);
        assertTrue(edit(edit).sameAs(first));
    }

    @Test
    public void rowOpensEditorAndMoreCastsRenamesDeletes() throws Exception {
        File video = TestFiles.video(new File(App.getInstance().getMediaDir()), "a.mp4", 1, 160, 120);
        start(true);
        View item = row(1, "a.mp4");
        item.performClick();
        // Tapping the row sends the file's path to EditvedioActivity.
        assertEquals(video.getPath(), ((MediaModel) next(EditvedioActivity.class).getParcelableExtra("MediaModel")).getPath());

        View more = item.findViewById(R.id.qib_more);
        more.performClick();
        tap("投屏");
        Intent tp = next(TpActivity.class);
        assertEquals(video.getPath(), tp.getStringExtra("path"));
        assertEquals(2, tp.getIntExtra("curitemtype", 0));

        more.performClick();
        tap("重命名");
        // An empty name gives the toast below and leaves the dialog open.
        tap("确定");
        assertEquals("请填入新名称", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ((EditText) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof EditText)).setText("b");
        tap("确定");
        // The extension is kept: a.mp4 renamed to b becomes b.mp4.
        assertEquals("新名称: b", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(video.exists());
        video = new File(video.getParent(), "b.mp4");
        assertTrue(video.exists());
        more = row(1, "b.mp4").findViewById(R.id.qib_more);

        more.performClick();
        tap("删除");
        // The first tap picks the menu item; the second presses the confirm dialog's button, which
        // has the same text.
        tap("删除");
        assertFalse(video.exists());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        row(0, null);
    }
}
