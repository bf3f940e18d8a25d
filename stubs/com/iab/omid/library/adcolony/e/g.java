// Stand-in for AdColony's measurement SDK: the device-volume tracker its activation starts.
package com.iab.omid.library.adcolony.e;

import android.content.Context;
import android.os.Handler;

import com.iab.omid.library.adcolony.b.a;

public class g {

    public static g instance;

    /**
     * Makes the volume settings for the observer.
     */
    public final Factory c = new Factory();

    /**
     * Starts the observer.
     */
    public final Factory b = c;

    /**
     * The observer started for the app.
     */
    public Observer d;

    public static g c() {
        if (instance == null) instance = new g();
        return instance;
    }

    public static class Factory {

        public a a() {
            return new a();
        }

        public Observer a(Handler handler, Context context, a settings, g tracker) {
            return new Observer();
        }
    }

    /**
     * An observer of the device volume.
     */
    public static class Observer {
    }
}
