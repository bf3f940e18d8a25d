/*
 * Drives the onboarding pager under Robolectric. Each test reaches the pager the way a fresh
 * player does: it accepts the terms and lets MainActivity hand off. It then checks that every exit
 * (next past the last page, skip, back) opens MainActivity, finishes the pager and records it as
 * shown.
 */
package com.dalterix.pytch.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import app.activities.callbacks.BaseMusicActivity;
import app.leaderboard.InfoTopic;

import com.dalterix.pytch.Host;
import com.dalterix.pytch.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstructionsActivityTest {

    /**
     * Reached through MainActivity's redirect in setUp rather than started directly, so it runs
     * with the intent that route builds.
     */
    public InstructionsActivity instructions;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // After the terms, MainActivity hands a player who has not seen onboarding to this screen
        Host.prefs().edit().putBoolean(Host.app().getString(R.string.prefs_terms_accepted), true).commit();
        MainActivity main = Host.start(MainActivity.class);
        // The main screen finishes itself when onboarding is unseen, leaving this pager as its
        // only route.
        assertTrue(main.isFinishing());
        instructions = (InstructionsActivity) Host.follow(Host.next(main));
    }

    private boolean shown() {
        return Host.prefs().getBoolean(Host.app().getString(R.string.prefs_instructions_shown), false);
    }

    private void assertOpenedMain() {
        assertEquals(MainActivity.class.getName(), Host.next(instructions).getComponent().getClassName());
        assertTrue(instructions.isFinishing());
        assertTrue(shown());
    }

    @Test
    public void nextWalksTheSixPagesThenOpensMain() {
        // Page 0 is built on start, so its title can be read from the pager's first child without
        // paging.
        TextView title = instructions.pager.getChildAt(0).findViewById(R.id.page_title);
        assertEquals(InfoTopic.BATTING.title, title.getText().toString());
        assertEquals(6, instructions.pager.getAdapter().getCount());
        // Pages 1 to 5. Each click moves one page, the shown flag is already set, and nothing is
        // started until the sixth click passes the last page.
        for (int page = 1; page < 6; page++) {
            instructions.nextButton.performClick();
            Host.idle();
            assertEquals(page, instructions.pager.getCurrentItem());
            assertTrue(shown());
            assertNull(Host.next(instructions));
        }
        instructions.nextButton.performClick();
        assertOpenedMain();
    }

    @Test
    public void skipOpensMain() {
        instructions.skipButton.performClick();
        assertOpenedMain();
    }

    @Test
    public void backOpensMainAndClearsThePendingNavigation() {
        // Set before back, so the check afterwards proves that back clears it and not merely that
        // it started false.
        BaseMusicActivity.skipNextPause = true;
        instructions.onBackPressed();
        assertOpenedMain();
        assertFalse(BaseMusicActivity.skipNextPause);
    }
}
