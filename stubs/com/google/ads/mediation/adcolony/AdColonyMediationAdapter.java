// Stand-in for the AdColony mediation adapter of Mobile Ads: the app options it hands to AdColony.
package com.google.ads.mediation.adcolony;

import com.adcolony.sdk.AdColonyAppOptions;

public class AdColonyMediationAdapter {

    public static AdColonyAppOptions appOptions;

    public static AdColonyAppOptions getAppOptions() {
        if (appOptions == null) appOptions = new AdColonyAppOptions();
        return appOptions;
    }
}
