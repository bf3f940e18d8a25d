// Stand-in for AdColony's measurement SDK: a service its activation starts with the app's context.
package b.g.a.a.a.e;

import android.content.Context;

public class c_2 {

    public static final c_2 f = new c_2();

    public void a(Context context) {
    }
}
