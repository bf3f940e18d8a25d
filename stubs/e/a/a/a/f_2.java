// Stand-in for Fabric: with() starts the kits for the app.
package e.a.a.a;

import android.content.Context;

public class f_2 {

    /**
     * with.
     */
    public static f_2 a(Context context, Object... kits) {
        return new f_2();
    }
}
