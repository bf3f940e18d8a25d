/*
 * Runs one-time setup of the bundled OMID ad-measurement library from an Android Context and
 * reports whether it has run. configure needs a non-null context, and the initialized flag makes
 * every later call do nothing.
 */
package app.adsdk;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.common.internal.Preconditions;
import com.iab.omid.library.adcolony.e.c;
import com.iab.omid.library.adcolony.e.d;
import com.iab.omid.library.adcolony.e.g;

public class AdColonyManager {

    public boolean initialized = false;

    public void configure(Context context){
        Preconditions.checkNotNull(context, "Application Context cannot be null");
        // The flag is set before the setup calls, so if one of them throws, the setup is not
        // retried.
        if (!initialized) {
            initialized = true;
            g sdk = g.c();
            com.iab.omid.library.adcolony.b.a settings = sdk.c.a();
            sdk.d = sdk.b.a(new Handler(), context, settings, sdk);
            c.f.a(context);
            com.iab.omid.library.adcolony.h.a.a(context);
            d.b.a(context);

        }
    }

    public String getVersion(){
        return "1.2.17-Adcolony";
    }

    public boolean isInitialized(){
        return initialized;
    }
}
