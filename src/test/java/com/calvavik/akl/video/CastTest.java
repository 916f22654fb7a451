/*
 * Robolectric tests for the casting flows. A ServerSocket on a free port plays the TV, and the
 * screening.devices system property points the app at it, so device search finds one entry. Each
 * accepted connection is drained byte by byte into got under its lock. received() reads got as
 * ISO-8859-1, so each byte maps to one char and video bytes compare exactly. Tests drive the UI
 * with clicks, take started intents from the Robolectric shadows, start those activities by class
 * name, and poll the main looper through until() for asynchronous work.
 */
package com.calvavik.akl.video;

import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.banma.dtq.tp.R;
import com.calvavik.akl.video.activity.*;
import com.calvavik.akl.video.entity.MediaModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CastTest {
    private final ByteArrayOutputStream got = new ByteArrayOutputStream();
    private ServerSocket tv;
    private File video, pic;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which is read back with getLocalPort.
        tv = new ServerSocket(0);
        // The property pairs a device label with this socket's loopback host and port.
        System.setProperty("screening.devices", "电视@127.0.0.1:" + tv.getLocalPort());
        new Thread(() -> {
            try {
                while (true) {
                    // The accept loop ends when close() shuts the server socket and accept throws.
                    InputStream in = tv.accept().getInputStream();
                    new Thread(() -> {
                        try {
                            for (int b; (b = in.read()) >= 0; ) synchronized (got) { got.write(b); }
                        } catch (Exception ignored) {
                        }
                    }).start();
                }
            } catch (Exception ignored) {
            }
        }).start();
        TestFiles.storage(true);
        File dir = App.getInstance().getExternalFilesDir(null);
        // This is a 2-second 320x240 clip; videoEntryConnectsThenCastsChosenVideo reads these back
        // as width 320, height 240 and a duration of 2000.
        video = TestFiles.video(dir, "clip.mp4", 2, 320, 240);
        pic = new File(dir, "pic.png");
        // ffmpeg's testsrc source, limited to one frame, writes a single 64x48 PNG.
        TestFiles.run("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=size=64x48", "-frames:v", "1", pic.getPath());
    }

    @After
    public void close() throws Exception {
        // Pending main-looper tasks run before the socket closes.
        shadowOf(getMainLooper()).idle();
        tv.close();
    }

    private static void until(BooleanSupplier c) throws InterruptedException {
        // Polls up to 200 times with 25 ms sleeps, about five seconds in all. Main-looper tasks
        // run before each check, and the test fails if c never holds.
        for (int i = 0; i < 200; i++) {
            shadowOf(getMainLooper()).idle();
            if (c.getAsBoolean()) return;
            Thread.sleep(25);
        }
        fail();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static MainActivity main() {
        return Robolectric.setupActivity(MainActivity.class);
    }

    private static View tab(MainActivity m, int id) {
        return m.getSupportFragmentManager().getFragments().get(0).requireView().findViewById(id);
    }

    private static Intent click(Activity a, View v) throws Exception {
        v.performClick();
        // until with an always-true condition just drains the main looper once, so work posted by
        // the click handler runs.
        until(() -> true);
        return shadowOf(a).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent i) throws Exception {
        // The class named in the intent's component is built and taken through setup, so its
        // create, start and resume steps run with that intent.
        return Robolectric.buildActivity((Class<Activity>) Class.forName(i.getComponent().getClassName()), i).setup().get();
    }

    /** Cancels the picker the app opened, then answers it with f; returns the app's next intent. */
    private static Intent pick(Activity a, String type, File f) {
        Intent req = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, req.getAction());
        assertEquals(type, req.getType());
        // The cancel comes first, to check that the activity stays open on RESULT_CANCELED; then
        // the same request is answered with the file's Uri.
        shadowOf(a).receiveResult(req, Activity.RESULT_CANCELED, null);
        assertFalse(a.isFinishing());
        shadowOf(a).receiveResult(req, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        shadowOf(getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity();
    }

    private static RecyclerView list(Activity c) throws Exception {
        RecyclerView list = c.findViewById(R.id.list);
        // Exactly one device is expected, and its holder must exist before it can be clicked.
        until(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        return list;
    }

    /** Selects the device found and connects; returns the button, then 开始投屏. */
    private static TextView connect(Activity c) throws Exception {
        RecyclerView list = list(c);
        TextView b = c.findViewById(R.id.sousuo);
        b.performClick();
        // Clicking the button before a device is chosen must only show the prompt toast.
        assertEquals("请先择要连接的设备", ShadowToast.getTextOfLatestToast());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        until(() -> list.findViewHolderForAdapterPosition(0).itemView.isSelected());
        b.performClick();
        // The button text changes only once the connection to the test socket succeeds.
        until(() -> text(b).equals("开始投屏"));
        return b;
    }

    private String received() {
        synchronized (got) { return new String(got.toByteArray(), ISO_8859_1); }
    }

    @Test
    public void tabShowsWifiAndFollowsItsChanges() throws Exception {
        MainActivity m = main();
        // With no Wi-Fi info set, the tab starts with the not-connected text.
        assertEquals("当前网络：未连接", text(tab(m, R.id.wangluo)));
        android.net.wifi.WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(info).setNetworkId(3);
        WifiManager wifi = m.getApplicationContext().getSystemService(WifiManager.class);
        shadowOf(wifi).setConnectionInfo(info);
        // A network state broadcast makes the tab reread the connection info.
        m.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        until(() -> text(tab(m, R.id.wangluo)).equals("当前网络：Home"));
        Intent i = click(m, tab(m, R.id.btn_calvavik));
        assertEquals("Home", i.getStringExtra("wifiName"));
        // Networks in range, none of them connected.
        ScanResult cafe = new ScanResult();
        cafe.SSID = "Cafe";
        shadowOf(wifi).setScanResults(List.of(cafe));
        // A networkId of -1 marks Wi-Fi as not connected even though scan results exist.
        shadowOf(info).setNetworkId(-1);
        m.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        until(() -> text(tab(m, R.id.wangluo)).equals("当前网络：未连接"));
        i = click(m, tab(m, R.id.btn_calvavik));
        assertFalse(i.getBooleanExtra("isWifi", true));
        assertEquals("未连接", i.getStringExtra("wifiName"));
    }

    @Test
    public void videoEntryConnectsThenCastsChosenVideo() throws Exception {
        MainActivity m = main();
        Intent i = click(m, tab(m, R.id.video));
        assertEquals(TouPinConnectActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("视频投屏", i.getStringExtra("type"));
        Activity c = start(i);
        assertEquals("未连接", text(c.findViewById(R.id.wifiName)));
        TextView b = connect(c);
        // After the connection is made, MainActivity's tab shows the device label.
        assertEquals("当前连接：电视", text(tab(m, R.id.tv_lianjie)));
        b.performClick();
        Intent e = pick(c, "video/*", video);
        assertEquals(EditvedioActivity.class.getName(), e.getComponent().getClassName());
        assertEquals(0, e.getIntExtra("type", -1));
        MediaModel mm = e.getParcelableExtra("MediaModel");
        assertEquals(video.getPath(), mm.getPath());
        assertEquals("clip.mp4", mm.getName());
        assertEquals(320, mm.getWidth());
        assertEquals(240, mm.getHeight());
        assertEquals(2000, mm.getDurationV());
        // The connect screen finishes once it has handed the video to the editor.
        assertTrue(c.isFinishing());
    }

    @Test
    public void connectedTabOpensPickerDirectly() throws Exception {
        MainActivity m = main();
        Activity c = start(click(m, tab(m, R.id.btn_calvavik)));
        connect(c).performClick();
        assertEquals(MirrorActivity.class.getName(), pick(c, "video/*", video).getComponent().getClassName());
        // With a device already connected, the tab buttons open the picker from MainActivity
        // itself, not from the connect screen.
        click(m, tab(m, R.id.btn_calvavik));
        Intent mi = pick(m, "video/*", video);
        assertEquals(MirrorActivity.class.getName(), mi.getComponent().getClassName());
        assertEquals(video.getPath(), mi.getStringExtra("path"));
        click(m, tab(m, R.id.xiangce));
        assertEquals(pic.getPath(), pick(m, "image/*", pic).getStringExtra("picturePath"));
        click(m, tab(m, R.id.video));
        assertEquals(0, pick(m, "video/*", video).getIntExtra("type", -1));
    }

    @Test
    public void tpActivityCastsShortVideoAndControlsIt() throws Exception {
        // Opened before any device is connected, TpActivity only reports that state.
        Intent tp = new Intent(App.getInstance(), TpActivity.class).putExtra("path", video.getPath()).putExtra("curitemtype", 2);
        assertEquals("未连接投屏设备，请先连接设备", text(start(tp).findViewById(R.id.tp_state)));
        Activity c = start(new Intent(App.getInstance(), TouPinConnectActivity.class).putExtra("type", "短视频投屏")
                .putExtra("path", video.getPath()).putExtra("isWifi", false).putExtra("wifiName", ""));
        connect(c).performClick();
        tp = shadowOf(c).getNextStartedActivity();
        assertEquals(2, tp.getIntExtra("curitemtype", -1));
        Activity t = start(tp);
        TextView state = t.findViewById(R.id.tp_state), pause = t.findViewById(R.id.tp_pause);
        assertEquals("视频：clip.mp4", text(t.findViewById(R.id.tp_file)));
        assertEquals("投屏设备：电视", text(t.findViewById(R.id.tp_device)));
        until(() -> text(state).equals("投屏中"));
        pause.performClick();
        until(() -> text(state).equals("已暂停"));
        pause.performClick();
        until(() -> text(state).equals("投屏中"));
        t.findViewById(R.id.tp_stop).performClick();
        until(() -> text(state).equals("已停止投屏"));
        String bytes = new String(Files.readAllBytes(video.toPath()), ISO_8859_1);
        // The expected bytes on the socket are a PLAY line with a number, the byte length and the
        // file name, then the raw file bytes, then one line per control click in click order.
        until(() -> received().equals("PLAY 2 " + video.length() + " clip.mp4\n" + bytes + "PAUSE\nRESUME\nSTOP\n"));
    }

    @Test
    public void pictureEntryShowsPictureAndCastsIt() throws Exception {
        MainActivity m = main();
        Activity c = start(click(m, tab(m, R.id.xiangce)));
        connect(c).performClick();
        Intent p = pick(c, "image/*", pic);
        assertEquals(pic.getPath(), p.getStringExtra("picturePath"));
        Activity a = start(p);
        until(() -> ((android.widget.ImageView) a.findViewById(R.id.tp_picture)).getDrawable() != null);
        a.findViewById(R.id.tp_cast).performClick();
        Activity t = start(shadowOf(a).getNextStartedActivity());
        // The first PLAY field is 1 for the picture, where the video above sent 2.
        until(() -> received().startsWith("PLAY 1 " + pic.length() + " pic.png\n"));
        assertEquals("投屏中", text(t.findViewById(R.id.tp_state)));
    }

    @Test
    public void failedConnectionIsReported() throws Exception {
        // Closing the socket first makes the connection attempt fail.
        tv.close();
        Activity c = start(new Intent(App.getInstance(), TouPinConnectActivity.class).putExtra("type", "视频投屏").putExtra("wifiName", "Home"));
        list(c).findViewHolderForAdapterPosition(0).itemView.performClick();
        TextView b = c.findViewById(R.id.sousuo);
        b.performClick();
        until(() -> "连接设备失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("连接设备", text(b));
        // A failure leaves no connected device and puts the button text back.
        assertNull(App.getInstance().getConnectedDevice());
    }

    @Test
    public void storagePermissionIsAskedAndSearchWaitsForIt() throws Exception {
        TestFiles.storage(false);
        org.robolectric.android.controller.ActivityController<TouPinConnectActivity> ctl = Robolectric.buildActivity(TouPinConnectActivity.class,
                new Intent().putExtra("type", "视频投屏").putExtra("wifiName", "")).setup();
        Activity c = ctl.get();
        until(() -> true);
        // Without storage access, the screen opens the all-files-access settings, shows a dialog
        // and keeps the empty view hidden.
        assertEquals("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", shadowOf(c).getNextStartedActivity().getAction());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        View empty = c.findViewById(R.id.empty);
        assertEquals(View.GONE, empty.getVisibility());
        TestFiles.storage(true);
        // An empty device list makes the next search find nothing.
        System.setProperty("screening.devices", "");
        // Pausing and resuming makes the screen recheck access and run the search, which ends in
        // the empty view.
        ctl.pause().resume();
        until(() -> empty.getVisibility() == View.VISIBLE);
    }
}
