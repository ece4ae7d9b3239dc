/*
 * Robolectric tests for the splash screen, the search screen's options menu and the ad banners.
 * The splash must go full screen, show a progress bar, and after exactly two seconds of looper
 * time start the search screen and finish. Menu items are clicked through the shadow, and each
 * started intent or shown dialog is checked. The banner check reads the ad view's text on each
 * screen.
 */
package com.renritor.freemusic.co;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashAndMenuTest {

    @Test
    public void splashShowsTheLoaderThenOpensSearchAfterTwoSeconds() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        RelativeLayout loading = splash.findViewById(R.id.relativeloading);
        // The progress bar the splash puts into relativeloading.
        assertTrue(loading.getChildAt(0) instanceof ProgressBar);

        // At 1.9 s nothing has started. 100 ms more reaches 2.0 s, which pins the delay between
        // the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(SearchActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void menuSharesOpensStoresAndShowsDialogs() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        String store = "https://play.google.com/store/apps/details?id=";

        shadowOf(search).clickMenuItem(R.id.shared);
        Intent chooser = shadowOf(search).getNextStartedActivity();
        // Sharing goes through a chooser, so the share intent itself sits in its EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(store + "com.renritor.freemusic.co", shared.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(search).clickMenuItem(R.id.soundcloud_music);
        assertEquals(store + "com.soundcloud.android", shadowOf(search).getNextStartedActivity().getDataString());

        shadowOf(search).clickMenuItem(R.id.about);
        assertEquals(search.getString(R.string.app_about), message(ShadowDialog.getLatestDialog()));

        shadowOf(search).clickMenuItem(R.id.privacy);
        assertTrue(message(ShadowDialog.getLatestDialog()).startsWith("1. Our policy is not to collect"));

        shadowOf(search).clickMenuItem(R.id.rated);
        // The support-library AlertDialog, which exposes getButton.
        android.support.v7.app.AlertDialog rate = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please give your star rating and comment for this apps....!", message(rate));
        rate.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The dialog's dismissal after a button click is posted to the main looper, so idling lets
        // it run before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.renritor.freemusic.co", shadowOf(search).getNextStartedActivity().getDataString());
        assertTrue(!rate.isShowing());
    }

    @Test
    public void adBannersLoadOnTheSearchResultAndPlayerScreens() {
        // The banner reads Ad only after the screen has called loadAd on its ad view.
        assertEquals("Ad", banner(Robolectric.buildActivity(SearchActivity.class).setup().get()));
        assertEquals("Ad", banner(SearchAndResultTest.resultScreen("rock").get()));
        // Client id "none" still gets its own media entry registered, so the player builds
        // normally.
        assertEquals("Ad", banner(PlayerAndSavedTest.player("song", "none")));
    }

    private static String banner(android.app.Activity activity) {
        // Read as a TextView because the AdView class used here extends TextView.
        return ((TextView) activity.findViewById(R.id.ad_view)).getText().toString();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
