/*
 * Checks the state that the Application's onCreate leaves: Remote Config defaults and the consent
 * option handed to the AdColony mediation adapter. onCreate is called by hand after Host.setUp, so
 * it runs against the freshly reset singletons. The idle lets any start-up work it posted finish
 * before the values are read.
 */
package com.dalterix.pytch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.ads.mediation.adcolony.AdColonyMediationAdapter;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PytchCricketTest {

    @Test
    public void startGivesAdConsentAndRemoteConfigDefaults() throws Exception {
        Host.setUp();
        // Robolectric has already created the Application before setUp's resets, so onCreate is
        // run again to act on the reset state.
        Host.app().onCreate();
        Host.idle();

        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        assertEquals("1.0.3", config.getString("force_update_current_version"));
        assertFalse(config.getBoolean("force_update_required"));
        assertEquals("https://play.google.com/store/apps/details?id=com.dalterix.pytch", config.getString("force_update_store_url"));
        assertEquals("1", AdColonyMediationAdapter.getAppOptions().d.getString("consent_string"));
    }
}
