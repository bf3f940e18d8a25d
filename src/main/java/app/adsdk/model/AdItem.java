/*
 * Each AdItem builds its own AdImpression from the same id and dwell time, so both ids match and
 * state starts null.
 */
package app.adsdk.model;

import app.adsdk.state.AdImpression;

/**
 * An ad known to the registry, with its impression state.
 */
public class AdItem {

    public final String adId;
    public final AdImpression impression;

    public AdItem(String adId, long minVisibleMs) {
        this.adId = adId;
        this.impression = new AdImpression(adId, minVisibleMs);
    }
}
