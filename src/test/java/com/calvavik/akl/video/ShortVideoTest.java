/*
 * Tests MainActivity's short-video tab: a vertical pager over the videos in the app's media
 * folder, where one page's container holds the player view. start() can write two small clips, a
 * 160×120 and a 120×160. It also fakes a Wi-Fi connection and players that report 1000 ms, builds
 * MainActivity, and finds the pager in ShortVideoFragment's view. Tests switch tabs with
 * bottom-bar clicks and swipe with synthetic touch events. They then read the page whose container
 * holds the VideoView and the data source of the last player shadow created.
 */
package com.calvavik.akl.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.banma.dtq.tp.R;
import com.calvavik.akl.video.activity.MainActivity;
import com.calvavik.akl.video.activity.TouPinConnectActivity;
import com.calvavik.akl.video.activity.TpActivity;
import com.calvavik.akl.video.entity.WifiUpdateEvent;
import com.calvavik.akl.video.fragment.ShortVideoFragment;
import com.calvavik.akl.video.toktik.ProxyCacheManager;
import com.calvavik.akl.video.toktik.VerticalViewPager;
import com.calvavik.akl.video.toktik.VideoPagerAdapter;
import com.calvavik.lib.screening.model.ScreeningDevice;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import xyz.doikki.videoplayer.player.VideoView;

@RunWith(RobolectricTestRunner.class)
public class ShortVideoTest {
    private MainActivity activity;
    private View tab;
    private VerticalViewPager pager;
    /**
     * Shadow of the most recently created media player, set by the create listener. assertSource
     * reads its data source.
     */
    private ShadowMediaPlayer player;
    private File a, b;

    @Test
    public void pagesPlayOnSwipeAndPauseWithTheTab() throws Exception {
        start(true);
        // Both clips appear as pages. Before the video tab is selected, the first page's player is
        // idle while its thumbnail is already set.
        assertEquals(2, pager.getAdapter().getCount());
        assertPage(a, VideoView.STATE_IDLE);
        assertTrue(page().thumb.getDrawable() != null);
        tab(R.id.main_tab_video);
        assertPage(a, VideoView.STATE_PLAYING);
        assertSource(a);
        // Swiping up moves playback to the second clip, and the new player must be given that clip
        // or its cached copy.
        swipeUp();
        assertPage(b, VideoView.STATE_PLAYING);
        assertSource(b);
        // Leaving the tab pauses the current page, and returning resumes it on the same page.
        tab(R.id.main_tab_edit);
        assertPage(b, VideoView.STATE_PAUSED);
        tab(R.id.main_tab_video);
        assertPage(b, VideoView.STATE_PLAYING);
    }

    @Test
    public void castPausesAndOpensConnectOrTp() throws Exception {
        start(true);
        tab(R.id.main_tab_video);
        swipeUp();
        // Casting with no connected device pauses playback and opens the connect screen. The
        // intent carries the current page's path and the Wi-Fi name and state set in start().
        Intent intent = cast();
        assertPage(b, VideoView.STATE_PAUSED);
        assertEquals(TouPinConnectActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("短视频投屏", intent.getStringExtra("type"));
        assertEquals(b.getPath(), intent.getStringExtra("path"));
        assertEquals("home", intent.getStringExtra("wifiName"));
        assertTrue(intent.getBooleanExtra("isWifi", false));
        // as TouPinConnectActivity does once a device answers
        App.getInstance().setConnectedDevice(new ScreeningDevice("tv", "127.0.0.1", 1));
        // With a device set and a Wi-Fi update posted, the next cast goes straight to TpActivity,
        // with curitemtype 2.
        EventBus.getDefault().post(new WifiUpdateEvent("tv"));
        intent = cast();
        assertEquals(TpActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(b.getPath(), intent.getStringExtra("path"));
        assertEquals(2, intent.getIntExtra("curitemtype", -1));
    }

    @Test
    public void noVideosGiveAnEmptyPager() throws Exception {
        // A lone non-video file must give zero pages. Switching tabs away and back must neither
        // add pages nor hide the pager.
        new File(App.getInstance().getMediaDir(), "notes.txt").createNewFile();
        start(false);
        tab(R.id.main_tab_video);
        tab(R.id.main_tab_setting);
        tab(R.id.main_tab_video);
        assertEquals(0, pager.getAdapter().getCount());
        assertEquals(0, pager.getChildCount());
        assertTrue(pager.isShown());
    }

    private void start(boolean videos) throws Exception {
        Context app = App.getInstance();
        if (videos) {
            File dir = new File(App.getInstance().getMediaDir());
            a = TestFiles.video(dir, "a.mp4", 1, 160, 120);
            b = TestFiles.video(dir, "b.mp4", 1, 120, 160);
        }
        // the player may be given the cached copy of a video, made on another thread
        ShadowMediaPlayer.setMediaInfoProvider(s -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Keeps the latest player's shadow, which may be a player created on another thread for
        // the cached copy.
        ShadowMediaPlayer.setCreateListener((p, s) -> player = s);
        // Fakes a connected network named home with id 1, which the cast intent later reports in
        // its wifi extras.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("home");
        shadowOf(wifi).setNetworkId(1);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // ShortVideoFragment is already attached after setup and its view hosts the pager and the
        // cast button. If it were missing, tab would stay null and the next line would throw.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ShortVideoFragment) tab = f.requireView();
        }
        pager = tab.findViewById(R.id.vvp_main3);
    }

    private void tab(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private Intent cast() {
        tab.findViewById(R.id.top_bar_right_text).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getNextStartedActivity();
    }

    private void swipeUp() {
        long t = SystemClock.uptimeMillis();
        // Swipes up from 80% to 20% of the pager's height in six steps of 10%, 10 ms apart,
        // centred horizontally. DOWN is sent at step 0 and UP at step 6.
        float x = pager.getWidth() / 2f, y = pager.getHeight() * 0.8f, step = pager.getHeight() * 0.1f;
        for (int i = 0; i <= 6; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, x, y - i * step, 0));
        }
        ShadowLooper.idleMainLooper();
    }

    /** The page that holds the player. */
    private VideoPagerAdapter.ViewHolder page() {
        // Each page view is tagged with its ViewHolder. The first holder whose container has the
        // VideoView as its first child is returned.
        for (int i = 0; i < pager.getChildCount(); i++) {
            VideoPagerAdapter.ViewHolder h = (VideoPagerAdapter.ViewHolder) pager.getChildAt(i).getTag();
            if (h.container.getChildAt(0) instanceof VideoView) return h;
        }
        throw new AssertionError("no page holds the player");
    }

    private void assertPage(File video, int state) {
        VideoPagerAdapter.ViewHolder h = page();
        assertEquals(video.getName(), h.title.getText().toString());
        assertEquals(state, ((VideoView) h.container.getChildAt(0)).getCurrentPlayState());
    }

    private void assertSource(File video) {
        // The player may have been given either the file's path or the proxy cache's URL for it,
        // so both are accepted.
        String copy = ProxyCacheManager.getProxy(App.getInstance()).getProxyUrl(video.getPath());
        DataSource s = player.getDataSource();
        assertTrue(s.equals(DataSource.toDataSource(video.getPath())) || s.equals(DataSource.toDataSource(copy)));
    }
}
