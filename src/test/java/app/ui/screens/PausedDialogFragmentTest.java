/*
 * Tests the pause menu shown over CasualGameActivity under Robolectric. setUp resets the host and
 * sets BaseMusicActivity's static music flags explicitly, so each test starts from known values.
 * It then launches the game with a fresh PlayerStats as local_user. pause() taps the pause button
 * and idles so the fragment transaction commits, then finds the menu by its tag. The tests check
 * the menu, the WebView's pause and resume calls, the music preference and player, and the Intents
 * and finishing that the buttons cause.
 */
package app.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalterix.pytch.Host;
import com.dalterix.pytch.R;
import com.dalterix.pytch.ui.activities.CasualGameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.activities.callbacks.BaseMusicActivity;
import app.leaderboard.PlayerStats;

/**
 * The pause menu over the casual game screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PausedDialogFragmentTest {

    CasualGameActivity game;

    @Before
    public void setUp() {
        Host.setUp();
        BaseMusicActivity.musicEnabled = true;
        BaseMusicActivity.skipNextPause = false;
        game = Host.start(CasualGameActivity.class, new Intent(Host.app(), CasualGameActivity.class)
                .putExtra("local_user", new PlayerStats()));
    }

    PausedDialogFragment pause() {
        game.pauseButton.performClick();
        Host.idle();
        // This is null when nothing was committed under "dialog", so a test that uses the result
        // then fails with a NullPointerException.
        return (PausedDialogFragment) game.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    @Test
    public void pauseShowsMenuOnceAndResumeGoesBackToThePage() {
        PausedDialogFragment menu = pause();
        assertTrue(menu.getDialog().isShowing());
        assertTrue(shadowOf(game.webView).wasOnPauseCalled());
        // A second pause must return the same fragment and leave only one in the manager, so
        // tapping twice never stacks menus.
        assertEquals(menu, pause());
        assertEquals(1, game.getSupportFragmentManager().getFragments().size());

        // Resuming must remove the tagged fragment and reach the WebView's onResume; the idle lets
        // the removal commit before the lookup.
        menu.resumeButton.performClick();
        Host.idle();
        assertNull(game.getSupportFragmentManager().findFragmentByTag("dialog"));
        assertTrue(shadowOf(game.webView).wasOnResumeCalled());
    }

    @Test
    public void musicToggleShareAndHome() {
        PausedDialogFragment menu = pause();
        menu.musicButton.performClick();
        // One tap must turn music off everywhere it is kept: the static flag, the saved
        // preference, the button icon and the media player. Each preference read defaults to the
        // opposite of the expected value, so a missing key fails the check.
        assertFalse(BaseMusicActivity.musicEnabled);
        assertFalse(Host.prefs().getBoolean(Host.app().getString(R.string.prefs_music_on), true));
        assertEquals(R.drawable.ic_icon_music_off, shadowOf(menu.musicButton.getDrawable()).getCreatedFromResId());
        assertFalse(game.musicService.mediaPlayer.isPlaying());
        menu.musicButton.performClick();
        assertTrue(BaseMusicActivity.musicEnabled);
        assertTrue(Host.prefs().getBoolean(Host.app().getString(R.string.prefs_music_on), false));
        assertEquals(R.drawable.ic_icon_music_on, shadowOf(menu.musicButton.getDrawable()).getCreatedFromResId());
        assertTrue(game.musicService.mediaPlayer.isPlaying());

        menu.shareButton.performClick();
        // Sharing is checked only by the action of the next Intent the game started.
        assertEquals(Intent.ACTION_SEND, Host.next(game).getAction());

        menu.homeButton.performClick();
        // Home only finishes the game screen; no next screen is checked.
        assertTrue(game.isFinishing());
    }
}
