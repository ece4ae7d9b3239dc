/*
 * Stand-in for the ads SDK's MobileAds (the real SDK is not served and ads are not rebuilt).
 * Only the member that the app calls.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /** Initializes the ads SDK for an app id; the stand-in has nothing to set up. */
    public static void initialize(Context context, String appId) {
    }
}
