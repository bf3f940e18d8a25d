// Stand-in for Fabric: with() starts the kits for the app.
package e.a.a.a;

import android.content.Context;

public class f_2 {

    public static f_2 instance;

    public final Context context;
    public final Object[] kits;

    public f_2(Context context, Object[] kits) {
        this.context = context;
        this.kits = kits;
    }

    /**
     * with.
     */
    public static f_2 a(Context context, Object... kits) {
        instance = new f_2(context, kits);
        return instance;
    }
}
