/*
 * Stand-in for the ad service (not served under these names): it serves no ad. Nothing is ever
 * loaded, show does nothing and no listener is called, so each screen runs as it does when no ad
 * comes.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    /** Set the ad unit id. */
    public void a(String adUnitId) {
    }

    /** Load: none comes. */
    public void a(AdRequest request) {
    }

    public void a(AdListener listener) {
    }

    /** Whether an ad is ready: never. */
    public boolean a() {
        return false;
    }

    /** Show: nothing to show. */
    public void b() {
    }
}
