// Stand-in for AdColony's measurement SDK: the view helpers its activation starts with the app's context.
package b.g.a.a.a.h;

import android.content.Context;

public class a_2 {

    public static void a(Context context) {
    }
}
