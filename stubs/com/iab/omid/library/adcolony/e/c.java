// Stand-in for AdColony's measurement SDK: a service its activation starts with the app's context.
package com.iab.omid.library.adcolony.e;

import android.content.Context;

public class c {

    public static final c f = new c();

    public void a(Context context) {
    }
}
