/*
 * Stand-in for the ads SDK's AdRequest (the real SDK is not served and ads are not rebuilt).
 * Only the members that the app calls, under the names that it calls them.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        /** addTestDevice: the stand-in serves every device alike. */
        public Builder b(String deviceId) {
            return this;
        }

        /** build */
        public AdRequest a() {
            return new AdRequest();
        }
    }
}
