// Stand-in for the AdColony SDK's entry point: configure remembers the app, its options and zone ids.
package b.a.a;

import android.content.Context;

public class a_2 {

    public static Context context;
    public static g_2 options;
    public static String appId;
    public static String[] zoneIds;

    /**
     * configure.
     */
    public static void a(Context context, g_2 options, String appId, String... zoneIds) {
        a_2.context = context;
        a_2.options = options;
        a_2.appId = appId;
        a_2.zoneIds = zoneIds;
    }
}
