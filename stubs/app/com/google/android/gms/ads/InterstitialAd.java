/*
 * Stand-in for the ads SDK's InterstitialAd (the real SDK is not served and ads are not rebuilt).
 * A load completes at once; showing a loaded ad closes it straight away and tells the listener.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;
    private boolean loaded;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // The SDK throws IllegalStateException when no ad unit id is set. Here the ad just stays
        // unloaded.
        loaded = adUnitId != null;
    }

    /** isLoaded */
    public boolean a() {
        return loaded;
    }

    /** isLoading: loads complete at once, so never. */
    public boolean b() {
        return false;
    }

    /** show: a loaded ad is shown, closed, and the listener told. */
    public void c() {
        if (loaded) {
            loaded = false;
            if (listener != null) {
                listener.a();
            }
        }
    }
}
