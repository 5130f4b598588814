/*
 * Stand-in for the ad service (not served): it serves no ad. Nothing is ever loaded, show does
 * nothing and no listener is called, so each screen runs as it does when no ad comes.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
