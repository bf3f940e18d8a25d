/*
 * Checks ThemesActivity, a pager of three theme cards with an apply button. Applying saves the
 * theme in preferences, moves the active mark to that card and switches the background track;
 * applying the active theme again only shows a toast. Tracks are compared as MediaPlayer data
 * sources built from raw resource ids. The second test restarts the activity to check that the
 * saved theme is marked, and that the centred card is raised above its neighbours.
 */
package com.dalterix.pytch.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import app.activities.callbacks.BaseMusicActivity;

import com.dalterix.pytch.Host;
import com.dalterix.pytch.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ThemesActivityTest {

    ThemesActivity activity;

    @Before
    public void setUp() {
        Host.setUp();
        BaseMusicActivity.musicEnabled = true;
        activity = Host.start(ThemesActivity.class);
    }

    /** Which of the three cards carries the active mark, as "0 1 0". */
    String marks() {
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            View mark = activity.themesAdapter.getCardView(i).findViewById(R.id.activeIndicator);
            // A separator goes before every entry but the first; with only the first mark visible
            // this gives "1 0 0".
            marks.append(i == 0 ? "" : " ").append(mark.getVisibility() == View.VISIBLE ? 1 : 0);
        }
        return marks.toString();
    }

    String track() {
        return shadowOf(activity.musicService.mediaPlayer).getDataSource().toString();
    }

    static String track(int raw) {
        return DataSource.toDataSource("android.resource://" + Host.app().getPackageName() + "/" + raw).toString();
    }

    @Test
    public void appliesThemeAndItsMusic() {
        assertEquals(3, activity.themesAdapter.getCount());
        assertEquals("0 0 1", marks());

        // Without smooth scrolling the page changes at once, before the click reads it.
        activity.themeViewPager.setCurrentItem(0, false);
        activity.applyButton.performClick();
        String saved = Host.prefs().getString(activity.getString(R.string.prefs_current_active_theme), null);
        assertTrue(saved.contains("birds-light-theme.svg"));
        assertEquals("1 0 0", marks());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(track(R.raw.bgm_0), track());
        assertTrue(activity.musicService.mediaPlayer.isPlaying());

        activity.applyButton.performClick();
        assertEquals("This theme is already active", ShadowToast.getTextOfLatestToast());

        activity.themeViewPager.setCurrentItem(2, false);
        activity.applyButton.performClick();
        assertEquals("0 0 1", marks());
        assertEquals(track(R.raw.bgm_1), track());
    }

    @Test
    public void marksSavedThemeAndRaisesCentredCard() {
        activity.themeViewPager.setCurrentItem(1, false);
        activity.applyButton.performClick();
        activity.finish();
        // The new instance can only learn which card to mark from the saved preference.
        activity = Host.start(ThemesActivity.class);
        assertEquals("0 1 0", marks());

        activity.themeViewPager.setCurrentItem(1, false);
        Host.idle();
        float resting = activity.themesAdapter.cardElevation;
        // The centred card sits at eight times the resting elevation, and its neighbour at the
        // resting one.
        assertEquals(8 * resting, activity.themesAdapter.getCardView(1).getCardElevation(), 0.01f);
        assertEquals(resting, activity.themesAdapter.getCardView(0).getCardElevation(), 0.01f);
    }
}
