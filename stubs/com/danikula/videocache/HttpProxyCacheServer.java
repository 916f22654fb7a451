// Small replacement for the video cache HttpProxyCacheServer (not served): keeps whole copies of what it was asked to
// preload in the app's cache folder (video-cache), within the size limit given, evicting the
// oldest, and gives a complete copy's path, else the original address. Written from its callers.
package com.danikula.videocache;

import android.content.Context;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;

public class HttpProxyCacheServer {
    private final File dir;
    private final long maxBytes;

    private HttpProxyCacheServer(File dir, long maxBytes) {
        this.dir = dir;
        this.maxBytes = maxBytes;
    }

    /** The complete local copy's path, or the original address if there is none yet. */
    public String getProxyUrl(String url) {
        File copy = copyOf(url);
        return copy.isFile() ? copy.getPath() : url;
    }

    /** Copies the whole of url (a URL or a file path) into the cache, unless it is there already. */
    public void preload(String url) throws IOException {
        File copy = copyOf(url);
        if (copy.isFile()) {
            return;
        }
        dir.mkdirs();
        File part = new File(dir, copy.getName() + ".part");
        try (InputStream in = url.contains("://") ? new URL(url).openStream() : new FileInputStream(url);
             OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedIOException();
                }
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            part.delete();
            throw e;
        }
        if (!part.renameTo(copy)) {
            part.delete();
            throw new IOException("cannot store " + copy);
        }
        trim();
    }

    private File copyOf(String url) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            String ext = MimeTypeMap.getFileExtensionFromUrl(url);
            return new File(dir, String.format("%032x", new BigInteger(1, md5)) + (ext.isEmpty() ? "" : "." + ext));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void trim() {
        File[] files = dir.listFiles((d, name) -> !name.endsWith(".part"));
        if (files == null) {
            return;
        }
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        for (int i = 0; i < files.length && total > maxBytes; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    public static class Builder {
        private final File dir;
        private long maxBytes = 512 * 1024 * 1024L;

        public Builder(Context context) {
            dir = new File(context.getCacheDir(), "video-cache");
        }

        /** Total bytes the cached copies may take. */
        public Builder maxCacheSize(long maxBytes) {
            this.maxBytes = maxBytes;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(dir, maxBytes);
        }
    }
}
