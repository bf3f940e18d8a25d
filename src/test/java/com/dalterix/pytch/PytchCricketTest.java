package com.dalterix.pytch;

import static org.junit.Assert.assertArrayEquals;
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
    public void startConfiguresAdsAndTakesRemoteConfigFromTheConsole() throws Exception {
        Host.setUp();
        FirebaseRemoteConfig.server.put("force_update_current_version", "1.0.4");
        Host.app().onCreate();
        Host.idle();

        FirebaseRemoteConfig config = FirebaseRemoteConfig.f();
        assertEquals("1.0.4", config.b("force_update_current_version"));
        assertFalse(config.a("force_update_required"));
        assertEquals("https://play.google.com/store/apps/details?id=com.dalterix.pytch", config.b("force_update_store_url"));

        assertEquals(Host.app().getString(R.string.ad_colony_app_id), b.a.a.a_2.appId);
        assertArrayEquals(new String[] {Host.app().getString(R.string.ad_colony_game_over_interstitial_zoneid),
                Host.app().getString(R.string.ad_colony_get_booster_rewarded_zoneid)}, b.a.a.a_2.zoneIds);
        assertEquals("1", AdColonyMediationAdapter.getAppOptions().d.getString("consent_string"));
    }
}
