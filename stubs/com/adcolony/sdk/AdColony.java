// Stand-in for the AdColony SDK's entry point: configure takes the app, its options and zone ids.
package com.adcolony.sdk;

import android.content.Context;

public class AdColony {

    /**
     * Empty here; AdColony starts its SDK from these arguments.
     */
    public static void configure(Context context, AdColonyAppOptions options, String appId, String... zoneIds) {
    }
}
