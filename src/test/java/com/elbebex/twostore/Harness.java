package com.elbebex.twostore;

import android.os.Looper;

import org.robolectric.Shadows;

import java.time.Duration;
import java.util.concurrent.Callable;

import backend.Backend;

/**
 * What the tests and the start share: stubs/backend running in this process on the port that
 * url_base names, and a wait that runs the main looper until the app has what it asked for.
 */
public class Harness {
    private static Backend backend;

    /** A fresh backend, so each test starts from the data file. */
    public static void startBackend() throws Exception {
        if (backend != null) {
            backend.stop();
        }
        backend = Backend.start(Backend.PORT);
    }

    /** Runs the main looper, moving its clock, until the condition holds or ten seconds pass. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
