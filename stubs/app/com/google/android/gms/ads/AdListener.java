/*
 * Stand-in for the ads SDK's AdListener (the real SDK is not served and ads are not rebuilt).
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    /** Called when a shown ad has been closed. */
    public void a() {
    }
}
