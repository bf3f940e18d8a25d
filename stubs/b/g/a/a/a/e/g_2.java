// Stand-in for AdColony's measurement SDK: the device-volume tracker its activation starts.
package b.g.a.a.a.e;

import android.content.Context;
import android.os.Handler;

import b.g.a.a.a.b.a_2;

public class g_2 {

    public static g_2 instance;

    /**
     * Makes the volume settings for the observer.
     */
    public final Factory c = new Factory();

    /**
     * Starts the observer.
     */
    public final Factory b_4 = c;

    /**
     * The observer started for the app.
     */
    public Observer d;

    public static g_2 c() {
        if (instance == null) instance = new g_2();
        return instance;
    }

    public static class Factory {

        public a_2 a() {
            return new a_2();
        }

        public Observer a(Handler handler, Context context, a_2 settings, g_2 tracker) {
            return new Observer();
        }
    }

    /**
     * An observer of the device volume.
     */
    public static class Observer {
    }
}
