package com.renbevia.renbevia.core.utilities;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Moves work between the main thread and a shared pool of background threads.
 */
public class ThreadManager {

    private static final ExecutorService mBackgroundExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger();

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "Background-" + mCount.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    private static Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    /**
     * Runs at once when called on the main thread, otherwise posts to it.
     */
    public static void runOnUi(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler().post(runnable);
        }
    }

    public static void runInBackground(Runnable runnable) {
        mBackgroundExecutor.execute(runnable);
    }

    /**
     * The ui runnable is posted to the main thread once the background one has returned.
     */
    public static void runInBackgroundThenUi(final Runnable background, final Runnable ui) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                background.run();
                runOnUi(ui);
            }
        });
    }

    public static void delayOnMainThread(Runnable runnable, long delayMillis) {
        mainHandler().postDelayed(runnable, delayMillis);
    }
}
