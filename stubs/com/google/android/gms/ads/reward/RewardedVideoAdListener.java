// Stand-in for Mobile Ads' RewardedVideoAdListener: what a rewarded video ad reports.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {

    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdOpened();

    void onRewarded(RewardItem rewardItem);

    void onRewardedVideoAdClosed();

    /**
     * Test ads always load.
     */
    void onRewardedVideoAdFailedToLoad(int errorCode);

    /**
     * The video started, completed, and left the application: not reported by test ads.
     */
    void onRewardedVideoStarted();

    void onRewardedVideoCompleted();

    void onRewardedVideoAdLeftApplication();
}
