/*
 * One shared list of AdItem objects reached through the static instance; getAds returns the live
 * list itself, not a copy.
 */
package app.adsdk.core;

import app.adsdk.model.AdItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The ads currently on screen.
 */
public class AdRegistry {

    public static AdRegistry instance = new AdRegistry();

    public final List<AdItem> ads = new ArrayList<>();

    public List<AdItem> getAds() {
        return ads;
    }
}
