/*
 * Checks the event screen reached from the home screen, and the home badge after returning. Home
 * is built with an ActivityController rather than Host.start, so the test can pause, stop, restart
 * and resume it around the event screen. This drives the same lifecycle callbacks that covering
 * and uncovering home would.
 */
package com.dalterix.pytch.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dalterix.pytch.Host;
import com.dalterix.pytch.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EventActivityTest {

    @Before
    public void setUp() {
        Host.setUp();
    }

    @Test
    public void showsProgressAndHidesHomeBadge() throws ClassNotFoundException {
        // The 120 long matches and 7 invites stored here are expected to show as "120/300" and
        // "7/30". commit writes them before MainActivity reads them.
        Host.prefs().edit().putBoolean(Host.app().getString(R.string.prefs_terms_accepted), true)
                .putBoolean(Host.app().getString(R.string.prefs_instructions_shown), true)
                .putLong(Host.app().getString(R.string.prefs_local_long_matches), 120)
                .putLong(Host.app().getString(R.string.prefs_local_invites), 7).commit();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        Host.idle();
        assertEquals(View.VISIBLE, home.get().eventBadge.getVisibility());

        home.get().rateButton.performClick();
        // Home is paused and stopped before the event screen starts, as it would be when that
        // screen covers it.
        home.pause().stop();
        EventActivity event = (EventActivity) Host.follow(Host.next(home.get()));
        assertEquals("120/300", event.matchesCountView.getText().toString());
        assertEquals("7/30", event.invitesCountView.getText().toString());
        event.closeButton.performClick();
        assertTrue(event.isFinishing());

        // Restarting and resuming home runs its lifecycle again, and the badge is then expected to
        // be INVISIBLE after the visit to the event screen.
        home.restart().resume();
        Host.idle();
        assertEquals(View.INVISIBLE, home.get().eventBadge.getVisibility());
    }
}
