// Stand-in for Mobile Ads' InterstitialAd: a test interstitial that loads at once.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public final Context context;
    public String adUnitId;
    public AdListener listener;
    public boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    /**
     * setAdUnitId.
     */
    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        a(adUnitId);
    }

    /**
     * loadAd.
     */
    public void a(AdRequest request) {
        loaded = true;
        if (listener != null) listener.onAdLoaded();
    }

    public void loadAd(AdRequest request) {
        a(request);
    }

    /**
     * setAdListener.
     */
    public void a(AdListener listener) {
        this.listener = listener;
    }

    public void setAdListener(AdListener listener) {
        a(listener);
    }

    /**
     * isLoaded.
     */
    public boolean b() {
        return loaded;
    }

    /**
     * show: the ad opens and is closed; a shown ad is used up.
     */
    public void c() {
        if (!loaded) return;
        loaded = false;
        if (listener != null) {
            listener.onAdOpened();
            listener.a();
        }
    }
}
