package app.adsdk;

import android.content.Context;
import android.os.Handler;

import b.g.a.a.a.e.c_2;
import b.g.a.a.a.e.d_2;
import b.g.a.a.a.e.g_2;

import com.google.android.gms.common.internal.Preconditions;

public class AdColonyManager {

    public boolean initialized = false;

    public void configure(Context context){
        Preconditions.checkNotNull(context, "Application Context cannot be null");
        // The flag is set before setup, so later calls do nothing, even with another context.
        if (!initialized) {
            initialized = true;
            g_2 sdk = g_2.c();
            b.g.a.a.a.b.a_2 settings = sdk.c.a();
            sdk.d = sdk.b_4.a(new Handler(), context, settings, sdk);
            c_2.f.a(context);
            b.g.a.a.a.h.a_2.a(context);
            d_2.b.a(context);

        }
    }

    public String getVersion(){
        // A fixed string, not read from the SDK.
        return "1.2.17-Adcolony";
    }

    public boolean isInitialized(){
        return initialized;
    }
}
