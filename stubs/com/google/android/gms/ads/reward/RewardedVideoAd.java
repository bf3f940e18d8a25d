// Stand-in for Mobile Ads' RewardedVideoAd: a test rewarded video that loads at once and rewards one item.
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    public final Context context;
    public RewardedVideoAdListener listener;
    public String adUnitId;
    public boolean loaded;

    public RewardedVideoAd(Context context) {
        this.context = context;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        this.adUnitId = adUnitId;
        loaded = true;
        // Reported inside loadAd here, where Mobile Ads reports the load later, once the ad is
        // fetched.
        if (listener != null) listener.onRewardedVideoAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * The ad opens, rewards one item and is closed; a shown ad is used up.
     */
    public void show() {
        if (!loaded) return;
        loaded = false;
        if (listener != null) {
            listener.onRewardedVideoAdOpened();
            listener.onRewarded(new RewardItem());
            listener.onRewardedVideoAdClosed();
        }
    }

    public void resume(Context context) {
    }

    /**
     * The listener hears nothing more and the loaded ad is dropped.
     */
    public void destroy(Context context) {
        listener = null;
        loaded = false;
    }

    public void pause(Context context) {
    }
}
