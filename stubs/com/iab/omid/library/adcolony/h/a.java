// Stand-in for AdColony's measurement SDK: the view helpers its activation starts with the app's context.
package com.iab.omid.library.adcolony.h;

import android.content.Context;

public class a {

    public static void a(Context context) {
    }
}
