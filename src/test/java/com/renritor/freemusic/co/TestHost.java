/*
 * Shared setup for the Robolectric tests. One HTTP server is kept in a static field and started on
 * first use, Picasso's content provider is registered for each test's application, and a polling
 * wait both sleeps real time and advances the looper clock.
 */
package com.renritor.freemusic.co;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import standin.StandInServer;

/** The host's part in the tests: the stand-in server, the Picasso provider, and waiting for work. */
class TestHost {
    static HttpServer server;

    static void serve() throws IOException {
        // Started at most once. Later tests reuse it until stopServing clears the field.
        if (server == null) {
            server = StandInServer.start(StandInServer.PORT);
        }
        // Registered on every call because each test gets a new application. The authority is the
        // app's package followed by the provider's suffix.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.renritor.freemusic.co.com.squareup.picasso");
    }

    static void stopServing() {
        if (server != null) {
            // stop(0) closes at once, without waiting for exchanges in progress.
            server.stop(0);
            server = null;
        }
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms. If the condition never holds, the loop just ends and the caller's
        // assertions decide.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            // Also moves the clock, so that delayed messages on background loopers fall due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
