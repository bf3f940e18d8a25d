// Stand-in for AdColony's measurement SDK: a service its activation starts with the app's context.
package b.g.a.a.a.e;

import android.content.Context;

public class d_2 {

    public static final d_2 b = new d_2();

    public void a(Context context) {
    }
}
