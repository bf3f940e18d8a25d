// Stand-in for Mobile Ads' RewardedVideoAdListener: what a rewarded video ad reports.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {

    /**
     * onRewardedVideoAdLoaded.
     */
    void g0();

    /**
     * onRewardedVideoAdOpened.
     */
    void d0();

    /**
     * onRewarded.
     */
    void a(RewardItem rewardItem);

    /**
     * onRewardedVideoAdClosed.
     */
    void c0();

    /**
     * onRewardedVideoAdFailedToLoad; test ads always load.
     */
    void e(int errorCode);

    /**
     * The video started, completed, and left the application: not reported by test ads.
     */
    void V();

    void m();

    void u();
}
