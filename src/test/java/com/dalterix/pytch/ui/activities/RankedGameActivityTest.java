/*
 * Ranked-match tests that reuse CasualGameActivityTest's helpers. page gives the web bridge, whose
 * calls act as the game page would. sent gives the last URL loaded into the WebView. pref, board
 * and doc read stored values, and idleFor advances the clock. Each test starts a
 * RankedGameActivity with stats as "local_user". It then checks scoring and booster use, the ad
 * and wicket offer after game over, and the pause menu. It also checks the fallback to
 * CasualGameActivity when the page has not signalled within 30 seconds, and the play-again tap
 * position.
 */
package com.dalterix.pytch.ui.activities;

import static com.dalterix.pytch.ui.activities.CasualGameActivityTest.board;
import static com.dalterix.pytch.ui.activities.CasualGameActivityTest.doc;
import static com.dalterix.pytch.ui.activities.CasualGameActivityTest.idleFor;
import static com.dalterix.pytch.ui.activities.CasualGameActivityTest.page;
import static com.dalterix.pytch.ui.activities.CasualGameActivityTest.pref;
import static com.dalterix.pytch.ui.activities.CasualGameActivityTest.sent;
import static com.dalterix.pytch.ui.activities.CasualGameActivityTest.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.dalterix.pytch.Host;
import com.dalterix.pytch.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.activities.callbacks.BaseMusicActivity;
import app.leaderboard.PlayerStats;
import app.ui.screens.PausedDialogFragment;
import app.web.bridge.JsBridge;

/**
 * What the ranked match does otherwise than the casual one, and its fall back to it.
 */
@RunWith(RobolectricTestRunner.class)
public class RankedGameActivityTest {

    PlayerStats stats;
    String uid;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // These static flags outlive a test, so they are reset to known values each time.
        BaseMusicActivity.musicEnabled = true;
        BaseMusicActivity.skipNextPause = false;
        // Gives the signed-in user's id, which keys the board and doc records read below.
        uid = CasualGameActivityTest.unlock();
        stats = new PlayerStats();
        stats.lastSlot = 1;
        stats.createdAt = 1;
    }

    RankedGameActivity start() {
        return Host.start(RankedGameActivity.class,
                new Intent(Host.app(), RankedGameActivity.class).putExtra("local_user", stats));
    }

    @Test
    public void rankedMatchScoresBoosterAndWicket() throws Exception {
        RankedGameActivity game = start();
        // The returned array is a counter; ads[0] is read later as the number of interstitial
        // shows.
        int[] ads = CasualGameActivityTest.watchAds(game.interstitialAd);
        JsBridge page = page(game.webView);
        // gS from the page hides the loading cover.
        page.gS();
        assertEquals(View.INVISIBLE, game.loadingContainer.getVisibility());
        page.gR();
        game.boosterButton.performClick();
        // The booster is turned on in the page through a javascript URL.
        assertEquals("javascript:sbe(true)", sent(game.webView));
        game.boosterButton.performClick();
        // A second press only toasts, so no second booster is spent.
        assertEquals("Booster already active", ShadowToast.getTextOfLatestToast());
        // A ball's result is only shown
        page.rN("6");
        assertEquals("6", ShadowToast.getTextOfLatestToast());
        // A six in a ranked ball leaves the stored six total unwritten.
        assertEquals(-1, pref(R.string.prefs_total_sixes));

        // Game over with 50 runs turns the booster off in the page. It writes the high and user
        // scores locally and on the board, and spends the booster both locally and in the user
        // document.
        page.gO("50");
        assertEquals("javascript:sbe(false)", sent(game.webView));
        assertEquals(50, pref(R.string.prefs_high_score));
        assertEquals(50, pref(R.string.prefs_user_score));
        assertEquals(0, pref(R.string.prefs_booster));
        assertEquals(50L, board(uid).get("alltimehigh"));
        assertEquals(50L, board(uid).get("score"));
        assertEquals(0L, doc(uid).get("boosters"));
        // The interstitial appears after 500 ms of idling.
        idleFor(500);
        assertEquals(1, ads[0]);

        // The wicket offer shows after a further 1500 ms, 2000 ms after game over.
        idleFor(1500);
        assertEquals(View.VISIBLE, game.wicketsView.getVisibility());
        game.useWicketButton.performClick();
        // Using the wicket tells the page to continue and leaves the user with 0 wickets.
        assertEquals("javascript:sct(true)", sent(game.webView));
        assertEquals(0L, doc(uid).get("wickets"));
    }

    @Test
    public void pauseMenuMutesAndGoesHome() throws Exception {
        RankedGameActivity game = start();
        game.pauseButton.performClick();
        // The dialog is added by a fragment transaction, which only commits once the looper idles.
        Host.idle();
        PausedDialogFragment menu = (PausedDialogFragment) game.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(menu.getDialog().isShowing());
        menu.musicButton.performClick();
        assertFalse(Host.prefs().getBoolean(str(R.string.prefs_music_on), true));
        // Muting also stops the music service's player, not just the stored preference.
        assertFalse(game.musicService.mediaPlayer.isPlaying());
        menu.homeButton.performClick();
        assertTrue(game.isFinishing());
    }

    @Test
    public void noAnswerFromTheServerIn30sFallsBackToCasual() throws Exception {
        // Music off: Robolectric's player of the looping one-second track slows long idles
        Host.prefs().edit().putBoolean(str(R.string.prefs_music_on), false).apply();
        RankedGameActivity game = start();
        // The first load is the game page itself.
        assertEquals("https://pytch-core-game.example/", sent(game.webView));
        // Robolectric loads nothing, so the page-finished callback is called by hand; it then
        // sends the theme call.
        shadowOf(game.webView).getWebViewClient().onPageFinished(game.webView, sent(game.webView));
        assertTrue(sent(game.webView).startsWith("javascript:lT('birds-light-theme.svg'"));
        // At 29 s nothing has been started; at 30 s the casual match starts with the same stats,
        // and the ranked screen closes.
        idleFor(29000);
        assertNull(Host.next(game));
        idleFor(1000);
        Intent casual = Host.next(game);
        assertEquals(CasualGameActivity.class.getName(), casual.getComponent().getClassName());
        assertEquals(1, ((PlayerStats) casual.getSerializableExtra("local_user")).lastSlot);
        assertTrue(game.isFinishing());

        // Once the page has loaded the ranked match stays (no boosters: no pulsing hint to run 30 s)
        stats.lastSlot = 0;
        RankedGameActivity loaded = start();
        page(loaded.webView).gS();
        idleFor(30000);
        assertNull(Host.next(loaded));
        assertFalse(loaded.isFinishing());

        // Nor does a screen the user has left
        ActivityController<RankedGameActivity> left = Robolectric.buildActivity(RankedGameActivity.class,
                new Intent(Host.app(), RankedGameActivity.class).putExtra("local_user", stats)).setup();
        // Leaving and destroying the screen must cancel the 30 s timer, so no casual match starts
        // afterwards.
        left.get().onBackPressed();
        left.pause().stop().destroy();
        idleFor(30000);
        assertNull(Host.next(left.get()));
    }

    @Test
    public void playAgainTapsTheBottomCentreAtTheScreensDensity() throws Exception {
        RankedGameActivity game = start();
        game.webView.setRight(320);
        game.webView.setBottom(470);
        game.getResources().getDisplayMetrics().xdpi = 240;
        List<String> taps = new ArrayList<>();
        // The listener records each touch as action@x,y and returns the boolean from List.add.
        game.webView.setOnTouchListener((v, e) -> taps.add(e.getAction() + "@" + e.getX() + "," + e.getY()));
        page(game.webView).sC();
        assertEquals(List.of("0@160.0,450.0", "1@160.0,450.0"), taps);
    }
}
