// Stand-in for Mobile Ads' internal entry point (behind MobileAds): initialisation and rewarded video ads.
package com.google.android.gms.internal.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class zzxq {

    public static zzxq instance;

    /**
     * getInstance.
     */
    public static zzxq b() {
        if (instance == null) instance = new zzxq();
        return instance;
    }

    /**
     * initialize: the app id is accepted; the settings may be null.
     */
    public void a(Context context, String appId, Object settings) {
    }

    /**
     * getRewardedVideoAdInstance.
     */
    public RewardedVideoAd a(Context context) {
        return new RewardedVideoAd(context);
    }
}
