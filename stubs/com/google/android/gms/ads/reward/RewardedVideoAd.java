/*
 * Stand-in for the ad service (not served under these names): it serves no ad. Nothing is ever
 * loaded, show does nothing and no listener is called, so each screen runs as it does when no ad
 * comes.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    public void a(RewardedVideoAdListener listener) {
    }

    /** Load: none comes. */
    public void a(String adUnitId, AdRequest request) {
    }

    /** Whether an ad is ready: never. */
    public boolean b() {
        return false;
    }

    /** Show: nothing to show. */
    public void a() {
    }

    /** Pause. */
    public void a(Context context) {
    }

    /** Resume. */
    public void b(Context context) {
    }
}
