package com.lorrarex.instaherfeee;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper while the app's AsyncTasks work on their own threads, until a condition holds. */
public final class Await {

    public static void until(BooleanSupplier condition) throws InterruptedException {
        // Each wait may take up to 20 s before it fails.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling before every check runs what finished AsyncTasks posted to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Polls every 50 ms until the condition holds or time runs out.
            Thread.sleep(50);
        }
    }
}
