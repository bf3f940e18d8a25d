// Stand-in for the AdColony mediation adapter of Mobile Ads: the app options it hands to AdColony.
package com.google.ads.mediation.adcolony;

import b.a.a.g_2;

public class AdColonyMediationAdapter {

    public static g_2 appOptions;

    public static g_2 getAppOptions() {
        if (appOptions == null) appOptions = new g_2();
        return appOptions;
    }
}
