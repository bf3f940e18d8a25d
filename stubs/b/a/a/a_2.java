// Stand-in for the AdColony SDK's entry point: configure takes the app, its options and zone ids.
package b.a.a;

import android.content.Context;

public class a_2 {

    /**
     * configure.
     */
    public static void a(Context context, g_2 options, String appId, String... zoneIds) {
    }
}
