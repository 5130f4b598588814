/*
 * Stand-in for the ad service (not served): it serves no ad. Nothing is ever loaded, show does
 * nothing and no listener is called, so each screen runs as it does when no ad comes.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** Load: none comes. */
    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener listener) {
    }

    /** Whether an ad is ready: never. */
    public boolean isLoaded() {
        return false;
    }

    /** Show: nothing to show. */
    public void show() {
    }
}
