// Stand-in for AdColony's measurement SDK: a service its activation starts with the app's context.
package com.iab.omid.library.adcolony.e;

import android.content.Context;

public class d {

    public static final d b = new d();

    public void a(Context context) {
    }
}
