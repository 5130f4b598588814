/*
 * Stand-in for the ad service (not served): it serves no ad. Nothing is ever loaded, show does
 * nothing and no listener is called, so each screen runs as it does when no ad comes.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    /** Initialise with an app id: nothing to set up. */
    public static void initialize(Context context, String appId) {
    }

    /** The rewarded video ad of this context. */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
