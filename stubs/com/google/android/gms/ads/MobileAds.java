// Stand-in for Mobile Ads' MobileAds entry point: initialisation and rewarded video ads.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    /**
     * The app id is accepted.
     */
    public static void initialize(Context context, String appId) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // New on each call; Mobile Ads returns a singleton.
        return new RewardedVideoAd(context);
    }
}
