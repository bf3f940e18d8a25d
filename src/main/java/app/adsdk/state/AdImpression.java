/*
 * The id and minVisibleMs are fixed at construction; state is the only mutable field and, once
 * set, holds one of the two enum values.
 */
package app.adsdk.state;

/**
 * The visibility state of one ad, and how long it must be in view before it counts as seen.
 */
public class AdImpression {

    public final String adId;
    // Dwell time, in ms, an ad must reach before a show or hide is sent
    public final long minVisibleMs;
    // Null until the ad is first shown or hidden
    public State state;

    public AdImpression(String adId, long minVisibleMs) {
        this.adId = adId;
        this.minVisibleMs = minVisibleMs;
    }

    public String getAdId() {
        return adId;
    }

    public enum State {
        AD_STATE_VISIBLE,
        AD_STATE_HIDDEN
    }
}
