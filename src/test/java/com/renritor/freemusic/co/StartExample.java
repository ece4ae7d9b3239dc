/*
 * Runs the app from its launcher and prints the first real screen. It starts the server and lets
 * the splash run its two seconds. It then builds whatever activity the splash started, with that
 * intent, and waits for its loading dialog to close. Finally it walks the visible view tree,
 * printing each TextView's class, text and hint.
 */
package com.renritor.freemusic.co;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: the launcher as the host runs it, with the stand-in server up. Not a test; run it
 * with mvn -B -ntp test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        TestHost.serve();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The host starts the activity that the splash asked for.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, next).setup().get();
        TestHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        System.out.println("Screen: " + screen.getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Only views that have a hint get it added in brackets after the text.
            System.out.println(view.getClass().getSimpleName() + ": " + text.getText()
                    + (text.getHint() == null ? "" : " (" + text.getHint() + ")"));
        }
        // Buttons and EditTexts are TextViews too, so they print. Groups are walked depth first in
        // child order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
