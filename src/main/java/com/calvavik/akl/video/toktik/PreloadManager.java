/*
 * A process-wide singleton keeps one PreloadTask per url and runs them on one background thread,
 * so at most one download is in progress at a time. addPreloadTask starts a new task at once
 * unless a scroll has paused preloading. onPageScrolling cancels every tracked task. onPageIdle
 * then resubmits only the tasks within PRELOAD_AHEAD pages ahead of the current page in the
 * direction of travel.
 */
package com.calvavik.akl.video.toktik;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Copies the pages' videos into ProxyCacheManager's cache one at a time, pausing while the pager
 * scrolls and then going on with the pages ahead in the direction of travel.
 */
public class PreloadManager {
    private static final String TAG = "PreloadManager";
    /** How many pages ahead of the current one are preloaded once the pager is idle. */
    private static final int PRELOAD_AHEAD = 2;
    private static PreloadManager instance;

    private final Context context;
    /**
     * One worker thread: submitted tasks run one after another, in submission order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Keyed by url, so each url gets at most one task. Iteration follows insertion order, which is
     * the order onPageIdle resubmits in.
     */
    private final Map<String, PreloadTask> tasks = new LinkedHashMap<>();
    private boolean paused;

    private PreloadManager(Context context) {
        // Keeps the application context, so the singleton does not hold on to an Activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized PreloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new PreloadManager(context);
        }
        return instance;
    }

    public void addPreloadTask(String url, int position) {
        // A url already tracked is ignored, even if its task was cancelled; onPageIdle is what
        // restarts it.
        if (tasks.containsKey(url)) {
            return;
        }
        PreloadTask task = new PreloadTask(url, position);
        tasks.put(url, task);
        if (!paused) {
            task.start();
        }
    }

    public void removePreloadTask(String url) {
        PreloadTask task = tasks.remove(url);
        if (task != null) {
            task.cancel();
        }
    }

    /** The cached copy once it is complete, else the original. */
    public String getPlayUrl(String url) {
        return ProxyCacheManager.getProxy(context).getProxyUrl(url);
    }

    public void onPageIdle(int position, boolean reverse) {
        paused = false;
        for (PreloadTask task : tasks.values()) {
            // Counts pages ahead in the direction of travel. Example: idle at page 5 going
            // forward, a task at 7 gives 2 and starts, while tasks at 8 (3) and 4 (-1) do not.
            // With reverse set, a task at 3 gives 5 - 3 = 2 and starts.
            int ahead = reverse ? position - task.position : task.position - position;
            if (ahead > 0 && ahead <= PRELOAD_AHEAD) {
                task.start();
            }
        }
    }

    public void onPageScrolling(int position, boolean reverse) {
        // Set before cancelling, so tasks added during the scroll stay queued until onPageIdle.
        paused = true;
        for (PreloadTask task : tasks.values()) {
            task.cancel();
        }
    }

    public void release() {
        for (PreloadTask task : tasks.values()) {
            task.cancel();
        }
        // Dropping the entries lets later adds of the same urls create fresh tasks.
        tasks.clear();
    }

    private class PreloadTask implements Runnable {
        final String url;
        final int position;
        Future<?> future;

        PreloadTask(String url, int position) {
            this.url = url;
            this.position = position;
        }

        void start() {
            // Only a never-submitted or cancelled task is resubmitted. A future that finished,
            // including one whose preload failed, is left alone.
            if (future == null || future.isCancelled()) {
                future = executor.submit(this);
            }
        }

        void cancel() {
            // cancel(true) interrupts the worker if this task is running. A finished future is not
            // touched.
            if (future != null && !future.isDone()) {
                future.cancel(true);
            }
        }

        @Override
        public void run() {
            try {
                // A failed preload is only logged. Its future then counts as done, so start will
                // not retry it.
                ProxyCacheManager.getProxy(context).preload(url);
            } catch (IOException e) {
                Log.w(TAG, "preload failed: " + url, e);
            }
        }
    }
}
