package com.alvivik.testing;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the main looper, where Retrofit and the view models call back, until a condition holds. The
 * looper's clock moves on 10 ms a round, so animations and Snackbar timeouts go on as time passes.
 */
public final class Await {

    private Await() {
    }

    public static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        fail("Timed out waiting for " + what);
    }

    /**
     * Runs the looper's clock on past a short Snackbar's time on screen and its exit. Snackbars show
     * one at a time from a queue that every test in this JVM shares, and one waiting in that queue
     * is only weakly held, so it may be collected and never show; tests that show Snackbars call
     * this when they end, as the next test's looper would never time theirs out.
     */
    public static void snackbarsGone() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }
}
