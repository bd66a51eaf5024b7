package com.qualelor.mall;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import mallbackend.MallBackend;

/** Starts the backend stand-in for a test and waits for the app's answers on the main looper. */
public final class TestSupport {

    private TestSupport() {
    }

    /** The backend stand-in, freshly seeded. */
    public static void backend() {
        MallBackend.ensureStarted();
        MallBackend.reset();
    }

    /** Runs the main looper, its clock going on 50 ms a turn, until the condition holds (FinalHttp answers arrive there). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() / 1000000 + 10000;
        while (!condition.getAsBoolean()) {
            advance(50);
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() / 1000000 > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Moves the main looper's clock on (Handler delays, splash timers). */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
