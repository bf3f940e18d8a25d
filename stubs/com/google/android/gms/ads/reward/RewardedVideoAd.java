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

    /**
     * setRewardedVideoAdListener.
     */
    public void a(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * loadAd.
     */
    public void a(String adUnitId, AdRequest request) {
        this.adUnitId = adUnitId;
        loaded = true;
        if (listener != null) listener.g0();
    }

    /**
     * isLoaded.
     */
    public boolean Z() {
        return loaded;
    }

    /**
     * show: the ad opens, rewards one item and is closed; a shown ad is used up.
     */
    public void F() {
        if (!loaded) return;
        loaded = false;
        if (listener != null) {
            listener.d0();
            listener.a(new RewardItem());
            listener.c0();
        }
    }

    /**
     * resume.
     */
    public void a(Context context) {
    }

    /**
     * destroy: the listener hears nothing more and the loaded ad is dropped.
     */
    public void b(Context context) {
        listener = null;
        loaded = false;
    }

    /**
     * pause.
     */
    public void c(Context context) {
    }
}
