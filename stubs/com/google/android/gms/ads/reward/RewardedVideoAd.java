/*
 * Stand-in for the ad service (not served): it serves no ad. Nothing is ever loaded, show does
 * nothing and no listener is called, so each screen runs as it does when no ad comes.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
    }

    /** Load: none comes. */
    public void loadAd(String adUnitId, AdRequest request) {
    }

    /** Whether an ad is ready: never. */
    public boolean isLoaded() {
        return false;
    }

    /** Show: nothing to show. */
    public void show() {
    }

    public void pause(Context context) {
    }

    public void resume(Context context) {
    }
}
