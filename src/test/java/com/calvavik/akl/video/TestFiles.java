package com.calvavik.akl.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.media.MediaMetadataRetriever;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Test files made with Debian's ffmpeg, and what ffprobe reads back from them.
 */
public final class TestFiles {

    /**
     * A video of ffmpeg's testsrc picture and a sine tone, made known to Robolectric's MediaPlayer
     * and MediaMetadataRetriever (duration, width, height).
     */
    public static File video(File dir, String name, int seconds, int width, int height) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "testsrc=size=" + width + "x" + height + ":rate=10:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=duration=" + seconds, "-shortest", "-pix_fmt", "yuv420p",
                file.getPath());
        register(file.getPath(), seconds * 1000L, width, height);
        return file;
    }

    /** Makes a file that the code reads with MediaPlayer or MediaMetadataRetriever known to Robolectric. */
    public static void register(String path, long durationMs, int width, int height) {
        DataSource source = DataSource.toDataSource(path);
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
    }

    /** ffprobe's value for one entry of the first video stream or the format, e.g. "stream=width" or "format=duration". */
    public static String probe(File file, String entry) throws Exception {
        String select = entry.startsWith("stream") ? "v:0" : "";
        return run("ffprobe", "-v", "error", "-select_streams", select.isEmpty() ? "v" : select,
                "-show_entries", entry, "-of", "default=nw=1:nk=1", file.getPath()).trim();
    }

    /** The first frame after the filters vf, as raw pixels of pixFmt (rgb24, gray). */
    public static byte[] frame(File video, String vf, String pixFmt) throws Exception {
        File raw = File.createTempFile("frame", "." + pixFmt);
        run("ffmpeg", "-y", "-v", "error", "-i", video.getPath(), "-vf", vf, "-frames:v", "1", "-f", "rawvideo",
                "-pix_fmt", pixFmt, raw.getPath());
        return Files.readAllBytes(raw.toPath());
    }

    /** Gives or refuses all-files access: Environment.isExternalStorageManager() reads an external dir's app op. */
    public static void storage(boolean granted) {
        Context app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("sd");
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /** Runs a program, fails unless it exits with 0, and returns what it printed. */
    public static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(out, 0, process.waitFor());
        return out;
    }

    private TestFiles() {
    }
}
