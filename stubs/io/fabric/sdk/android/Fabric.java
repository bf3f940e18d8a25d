// Stand-in for Fabric: with() starts the kits for the app.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static Fabric with(Context context, Object... kits) {
        // Starts none of the kits and gives a new instance on each call, unlike Fabric, which
        // initializes the kits it is given.
        return new Fabric();
    }
}
