/*
 * Tests the web screen's address box, load button and back handling, its capture of the page into
 * a picture that opens in the editor, and the editor's crop. It runs at 360x640dp xhdpi with
 * native graphics. start builds the activity and keeps the screen and its top bar button for the
 * tests. PageShadow replaces WebView's capture only in the test that asks for it.
 */
package com.calvavik.akl.video;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.*;
import android.webkit.WebView;
import android.widget.*;

import com.banma.dtq.tp.R;
import com.calvavik.akl.video.activity.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WebTest {

    /** Robolectric's WebView draws no page (capturePicture gives null): here a 300x600 blue one. */
    @Implements(WebView.class)
    public static class PageShadow extends ShadowWebView {
        @Implementation
        protected Picture capturePicture() {
            Picture page = new Picture();
            // The whole 300x600 recording is filled blue.
            page.beginRecording(300, 600).drawColor(Color.BLUE);
            page.endRecording();
            return page;
        }
    }

    private WebActivity a;
    private Button button;

    private EditText start() {
        a = Robolectric.buildActivity(WebActivity.class).setup().get();
        button = a.findViewById(R.id.top_bar_right_text);
        return a.findViewById(R.id.et_web);
    }

    @Test
    public void loadsTypedAddressAndGoesBackThroughHistory() {
        EditText et = start();
        ShadowWebView web = shadowOf((WebView) a.findViewById(R.id.webView));
        button.performClick();
        assertEquals("请输入网址", ShadowToast.getTextOfLatestToast());
        et.setText("example.org");
        assertEquals("https://example.org", et.getText().toString());
        button.performClick();
        assertEquals("https://example.org", web.getLastLoadedUrl());
        // After a load the button turns into capture; any later edit of the address turns it back
        // into load.
        assertEquals("截图", button.getText().toString());
        et.append("/a");
        assertEquals("加载网页", button.getText().toString());
        web.setCanGoBack(true);
        // Back goes back in history while the page can go back, and finishes the screen once it
        // cannot.
        a.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(a.isFinishing());
        web.setCanGoBack(false);
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    @Config(shadows = PageShadow.class)
    public void captureIsSavedAndOpenedInEditor() {
        start().setText("example.org");
        button.performClick();
        // The first click loads and the second captures.
        button.performClick();
        assertEquals("截图已保存！", ShadowToast.getTextOfLatestToast());
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(PiceditActivity.class.getName(), edit.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(edit.getStringExtra("picturePath"));
        assertEquals("300x600", saved.getWidth() + "x" + saved.getHeight());
        // The bottom row is blue too, so all 600 rows were kept.
        assertEquals(Color.BLUE, saved.getPixel(150, 599));
        // The editor must show the saved capture unchanged.
        assertTrue(VideoListTest.edit(edit).sameAs(saved));
    }

    @Test
    public void editorCropsPictureAndSavesNewFile() throws Exception {
        Bitmap src = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.RED);
        src.setPixel(20, 10, Color.BLUE); // default crop window: 10% in
        File f = new File(App.getInstance().getCacheDir(), "p.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            src.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The editor shows the source unchanged; the crop applies only to the saved file.
        assertTrue(VideoListTest.edit(new Intent().putExtra("picturePath", f.getPath())).sameAs(src));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The first path handed to the media scanner is the saved file.
        String saved = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
        assertEquals(App.getInstance().getPicDir(), new File(saved).getParent());
        Bitmap out = BitmapFactory.decodeFile(saved);
        // 10% off each side of 200x100 leaves 160x80; the blue pixel at (20,10) becomes (0,0), and
        // the far corner stays red.
        assertEquals("160x80", out.getWidth() + "x" + out.getHeight());
        assertEquals(Color.BLUE, out.getPixel(0, 0));
        assertEquals(Color.RED, out.getPixel(159, 79));
    }
}
