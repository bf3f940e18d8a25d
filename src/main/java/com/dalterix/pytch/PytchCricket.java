/*
 * Sets up process-wide services once, when the application is created and before any activity
 * runs: crash reporting, the AdColony SDK with its app and zone IDs, and Firebase Remote Config.
 * The force-update keys get local defaults. A fetch then runs in the background, and its values
 * are activated only if it succeeds, so code that reads these keys sees the defaults until then.
 */
package com.dalterix.pytch;

import android.app.Application;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.i0;
import com.adcolony.sdk.u;
import com.crashlytics.android.Crashlytics;
import com.google.ads.mediation.adcolony.AdColonyMediationAdapter;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.RemoteConfigComponent;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.Map;

public class PytchCricket extends Application
{
    public static final String TAG = PytchCricket.class.getSimpleName();

	public static boolean initialized;

    @Override
    public void onCreate()
    {
        super.onCreate();

        Fabric.with(this, new Crashlytics());

        // The app ID and both zone IDs come from string resources; null means no custom app
        // options are passed to configure here.
        AdColony.configure(this, null, getString(R.string.ad_colony_app_id),
                getString(R.string.ad_colony_game_over_interstitial_zoneid),
                getString(R.string.ad_colony_get_booster_rewarded_zoneid));
        AdColonyAppOptions opts = AdColonyMediationAdapter.getAppOptions();
        u.a(opts.d, "consent_string", "1");
        if (i0.d("gdpr_required")) u.a(opts.d, "gdpr_required", true);

        FirebaseRemoteConfig remoteConfig = FirebaseApp.getInstance().get(RemoteConfigComponent.class).getDefault();
        // Defaults answer for every key the server has not sent or that has not yet been
        // activated.
        Map<String, Object> defaultConfig = new HashMap<>();
        defaultConfig.put("force_update_required", false);
        defaultConfig.put("force_update_current_version", "1.0.3");
        defaultConfig.put("force_update_store_url", "https://play.google.com/store/apps/details?id=com.dalterix.pytch");

        remoteConfig.setDefaults(defaultConfig);
        // 60 is the cache expiration in seconds, so a fetch within a minute of the last successful
        // one can be served from the cache.
        remoteConfig.fetch(60L).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // remoteConfig.activateFetched() runs only after a successful fetch; on failure the
                // current values stay.
                if (task.isSuccessful()) {
                    remoteConfig.activateFetched();
                }
            }
        });
    }
}
