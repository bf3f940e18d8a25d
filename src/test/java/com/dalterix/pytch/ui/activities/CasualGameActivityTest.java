/*
 * Drives CasualGameActivity by calling, from the test, the JsBridge that the activity registers on
 * its WebView as GameInterface. Results are checked in preferences, the Realtime Database tree,
 * Firestore documents, Play Games achievements, views, toasts and started Intents. setUp builds
 * the PlayerStats handed in as local_user, and start() launches the game with it and gives the
 * WebView a size. unlock() makes results reach the back ends; without it, as in the duck test,
 * they stay local. The last URL the WebView loaded is what the activity last sent the page, so
 * sent() reads back its javascript: calls.
 */
package com.dalterix.pytch.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dalterix.pytch.Host;
import com.dalterix.pytch.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.activities.callbacks.BaseMusicActivity;
import app.leaderboard.PlayerStats;
import app.web.bridge.JsBridge;

/**
 * The casual match, with this test in the page's part: it calls the bridge the page calls.
 */
@RunWith(RobolectricTestRunner.class)
public class CasualGameActivityTest {

    PlayerStats stats;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        BaseMusicActivity.musicEnabled = true;
        BaseMusicActivity.skipNextPause = false;
        // The local user as MainActivity hands it on
        stats = new PlayerStats();
        stats.level = 1;
        stats.lastSlot = 1;
        stats.createdAt = 1;
        // Theme 3 starts locked, so the 300-match test can see it become unlocked.
        stats.themeStates.put(str(R.string.theme_id_3), false);
    }

    //================================== Host and page ==================================

    static String str(int id) {
        return Host.app().getString(id);
    }

    /** The game unlocked: the flag the login keeps and a Firebase user of a Play Games credential. */
    static String unlock() throws Exception {
        // apply is enough here because the same SharedPreferences instance sees the write in
        // memory at once.
        Host.prefs().edit().putBoolean(str(R.string.prefs_game_unlocked), true).apply();
        // The uid returned here is the key under which board() and doc() find this player's
        // entries.
        return Host.signInToFirebase().getUid();
    }

    CasualGameActivity start() {
        CasualGameActivity game = Host.start(CasualGameActivity.class,
                new Intent(Host.app(), CasualGameActivity.class).putExtra("local_user", stats));
        // A device's WebView takes its parent's size; Robolectric's keeps 0x0 (its frame goes to a
        // stand-in provider), so the host gives it one
        game.webView.setRight(320);
        // These sizes fix the coordinates checked in challengePlayAgainAndMatchEnd: the tap x of
        // 160 is half of 320.
        game.webView.setBottom(470);
        return game;
    }

    static JsBridge page(WebView webView) {
        return (JsBridge) shadowOf(webView).getJavascriptInterface("GameInterface");
    }

    static String sent(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** Counts the interstitials shown, the app's listener still hearing of each. */
    static int[] watchAds(InterstitialAd ad) {
        int[] shown = {0};
        // The app's listener is kept so that onAdClosed is still forwarded and the app's own
        // follow-up runs. onAdOpened only counts and is not forwarded.
        AdListener app = ad.listener;
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                shown[0]++;
            }

            @Override
            public void onAdClosed() {
                app.onAdClosed();
            }
        });
        // A one-element array lets the anonymous listener increment a count that the test reads
        // afterwards; a local int could not be changed from the inner class.
        return shown;
    }

    static void idleFor(long ms) {
        // This advances the main looper's clock and runs delayed posts that fall due within the
        // interval. Host.idle runs only what is already due.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    static long pref(int key) {
        // The default of -1 tells an absent key apart from a stored 0.
        return Host.prefs().getLong(str(key), -1);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> board(String uid) {
        // The casts expect a leaderboard node; a test that wrote nothing to the database would get
        // a NullPointerException here.
        return (Map<String, Object>) ((Map<String, Object>) FirebaseDatabase.root.get("leaderboard")).get(uid);
    }

    static Map<String, Object> doc(String path) {
        // Documents are keyed by full path: uid alone is the user's document, and uid + "/themes/"
        // + id is a document beneath it.
        return FirebaseFirestore.documents.get("users/" + path);
    }

    static boolean achieved(GoogleSignInAccount account, int id) {
        Achievement a = AchievementsClient.of(account).get(str(id));
        // null means the achievement was never touched; only STATE_UNLOCKED counts as achieved.
        return a != null && a.getState() == Achievement.STATE_UNLOCKED;
    }

    //================================== Jobs ==================================

    @Test
    public void pageLoadGetsThemeAndLoadedHidesLoadingAndHintsBooster() throws Exception {
        // The stored theme is a javascript: URL, which the test expects the activity to load once
        // the page finishes.
        String theme = "javascript:lT('birds-light-theme.svg', '#FFFFFF')";
        Host.prefs().edit().putString(str(R.string.prefs_current_active_theme), theme).apply();
        CasualGameActivity game = start();
        assertEquals("file:///android_asset/game/index.html", sent(game.webView));
        try (InputStream in = game.getAssets().open("game/index.html")) {
            // This confirms that the asset itself calls GameInterface.gS(), since the test calls
            // gS in the page's place.
            assertTrue(new String(in.readAllBytes()).contains("GameInterface.gS()"));
        }
        // Robolectric does not run page loads, so onPageFinished is called by hand with the asset
        // URL.
        shadowOf(game.webView).getWebViewClient().onPageFinished(game.webView, sent(game.webView));
        assertEquals(theme, sent(game.webView));

        page(game.webView).gS();
        assertEquals(View.INVISIBLE, game.loadingContainer.getVisibility());
        // With lastSlot 1 from setUp, the count reads "1".
        assertEquals("1", game.remainingBoostersText.getText().toString());
        assertEquals(View.VISIBLE, game.boosterContainer.getVisibility());
        // Ten seconds of looper time pass before the test expects an animation on the booster
        // container.
        idleFor(10000);
        assertNotNull(game.boosterContainer.getAnimation());

        // With no boosters left there is no hint
        stats.lastSlot = 0;
        // A second activity is started from the changed stats; the first one is left as it is and
        // not checked again.
        CasualGameActivity none = start();
        page(none.webView).gS();
        assertEquals(View.INVISIBLE, none.boosterContainer.getVisibility());
    }

    @Test
    public void ballResultsCountAndThreeInARowUnlockAchievements() throws Exception {
        String uid = unlock();
        GoogleSignInAccount account = Host.signInToGames();
        CasualGameActivity game = start();
        JsBridge page = page(game.webView);
        page.gS();
        page.gR();
        // The 1 breaks the run, so the two sixes before it do not count. Sixy unlocks only with
        // the third consecutive 6. That makes five sixes in all.
        for (String ball : new String[] {"6", "6", "1", "6", "6"}) page.rN(ball);
        assertFalse(achieved(account, R.string.achievement_sixy));
        page.rN("6");
        assertTrue(achieved(account, R.string.achievement_sixy));
        assertTrue(Host.prefs().getBoolean(str(R.string.achievement_sixy), false));
        // Three consecutive fours unlock laying_low. Totals are stored both in preferences and
        // under board(uid).
        for (String ball : new String[] {"4", "4", "4"}) page.rN(ball);
        assertTrue(achieved(account, R.string.achievement_laying_low));
        assertEquals(5, pref(R.string.prefs_total_sixes));
        assertEquals(3, pref(R.string.prefs_total_fours));
        // Database numbers come back as Long, so the expected values are written as 5L and 3L.
        assertEquals(5L, board(uid).get("tSixes"));
        assertEquals(3L, board(uid).get("tFours"));
    }

    @Test
    public void centuryWithBoosterLevelsUpThenAdAfterTheSneaker() throws Exception {
        String uid = unlock();
        GoogleSignInAccount account = Host.signInToGames();
        CasualGameActivity game = start();
        int[] ads = watchAds(game.interstitialAd);
        JsBridge page = page(game.webView);
        page.gS();
        page.gR();
        game.boosterButton.performClick();
        page.gO("120");
        // The booster tap before gO sent sbe(true), as boosterOncePerMatchAndWicketPlaysOn shows.
        // After gO the last call is sbe(false).
        assertEquals("javascript:sbe(false)", sent(game.webView));

        // A score of 120 counts as one local match, one long match and one century. The booster
        // count drops to 0, and the level becomes dpToLevel(120).
        assertEquals(120, pref(R.string.prefs_high_score));
        assertEquals(120, pref(R.string.prefs_user_score));
        assertEquals(1, pref(R.string.prefs_local_matches));
        assertEquals(1, pref(R.string.prefs_local_long_matches));
        assertEquals(1, pref(R.string.prefs_local_centuries));
        assertEquals(0, pref(R.string.prefs_booster));
        assertEquals(BaseMusicActivity.dpToLevel(120), pref(R.string.prefs_local_level));
        assertEquals(1, Host.prefs().getInt(str(R.string.prefs_profile_notifs_id), 0));
        assertEquals(120L, board(uid).get("alltimehigh"));
        assertEquals(120L, board(uid).get("score"));
        assertEquals(1L, board(uid).get("matches"));
        assertEquals(1L, board(uid).get("lMatches"));
        assertEquals(0L, doc(uid).get("boosters"));
        assertEquals(1L, doc(uid).get("uboosters"));
        assertEquals(1L, doc(uid).get("cent"));
        assertEquals(3L, doc(uid).get("level"));
        assertTrue(achieved(account, R.string.achievement_old_are_you));

        // The Sneaker bar shows first, the interstitial only once it has gone
        ViewGroup content = game.findViewById(android.R.id.content);
        // The Sneaker bar is the last child added to the content view, and its first child holds
        // the title.
        ViewGroup bar = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        assertEquals("Level Up!", ((TextView) bar.getChildAt(0)).getText().toString());
        assertEquals(0, ads[0]);
        bar.performClick();
        Intent profile = Host.next(game);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // Tapping the bar starts ProfileActivity with the updated stats, so the score passed is
        // 120.
        assertEquals(120, ((PlayerStats) profile.getSerializableExtra("local_user")).score);
        idleFor(4000);
        // Four seconds of looper time remove the bar, and only then does the interstitial open,
        // taking the count from 0 to 1.
        assertNull(bar.getParent());
        assertEquals(1, ads[0]);
        // The closed ad leads to the achievements' sync
        Host.idle();
        assertTrue(achieved(account, R.string.achievement_noob));
        // 12 is 120 / 10.
        assertEquals(12, AchievementsClient.of(account).get(str(R.string.achievement_baby)).currentSteps);

        // The next long match, without level-up, shows its interstitial; score/10 steps are the new total
        page.gR();
        page.gO("30");
        idleFor(1000);
        assertEquals(2, ads[0]);
        // The running total is 150, and 150 / 10 gives 15 steps. No bar holds this ad back, so one
        // second of looper time is enough.
        assertEquals(15, AchievementsClient.of(account).get(str(R.string.achievement_baby)).currentSteps);
    }

    @Test
    public void duckOnLockedGameStaysLocalAndSyncsAchievements() throws Exception {
        GoogleSignInAccount account = Host.signInToGames();
        CasualGameActivity game = start();
        int[] ads = watchAds(game.interstitialAd);
        page(game.webView).gS();
        // With no unlock() call, nothing reaches the Database or Firestore. Achievements still
        // sync through the Games account, no interstitial shows, and the background image is
        // bat_bg.
        page(game.webView).gO("0");
        Host.idle();
        assertEquals(1, pref(R.string.prefs_local_matches));
        assertTrue(FirebaseDatabase.root.isEmpty());
        assertTrue(FirebaseFirestore.documents.isEmpty());
        assertTrue(achieved(account, R.string.achievement_duck_it_up));
        assertTrue(achieved(account, R.string.achievement_noob));
        assertEquals(0, ads[0]);
        assertEquals(R.drawable.bat_bg, shadowOf(game.bgImage.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void threeHundredLongMatchesUnlockXmasTheme() throws Exception {
        String uid = unlock();
        Host.signInToGames();
        // Starting from 299, this match's gO("21") makes 300, as the lMatches check confirms.
        stats.longMatches = 299;
        CasualGameActivity game = start();
        page(game.webView).gS();
        page(game.webView).gO("21");
        idleFor(1000);
        assertEquals(300L, board(uid).get("lMatches"));
        assertEquals(true, doc(uid + "/themes/" + str(R.string.theme_id_3)).get("unlocked"));
        assertTrue(Host.prefs().getBoolean(str(R.string.theme_id_3), false));
        // The unlock is announced in an AlertDialog, whose positive button starts ThemesActivity.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(ThemesActivity.class.getName(), Host.next(game).getComponent().getClassName());
    }

    @Test
    public void boosterOncePerMatchAndWicketPlaysOn() throws Exception {
        String uid = unlock();
        CasualGameActivity game = start();
        JsBridge page = page(game.webView);
        page.gS();
        page.gR();
        game.boosterButton.performClick();
        assertEquals("javascript:sbe(true)", sent(game.webView));
        // The first tap uses up the only booster (from 1 to 0). A second tap in the same match
        // only shows the toast.
        assertEquals("0", game.remainingBoostersText.getText().toString());
        game.boosterButton.performClick();
        assertEquals("Booster already active", ShadowToast.getTextOfLatestToast());

        page.gO("5");
        idleFor(2000);
        // After gO("5") and two seconds of looper time, the wickets view shows one wicket. Using
        // it sends sct(true), hides the view and moves one wicket from local to used, in both
        // preferences and the doc's wickets and uwickets.
        assertEquals(View.VISIBLE, game.wicketsView.getVisibility());
        assertEquals("1", game.wicketsCountText.getText().toString());
        game.useWicketButton.performClick();
        assertEquals("javascript:sct(true)", sent(game.webView));
        assertEquals(View.INVISIBLE, game.wicketsView.getVisibility());
        assertEquals(0, pref(R.string.prefs_local_wickets));
        assertEquals(1, pref(R.string.prefs_local_used_wickets));
        assertEquals(0L, doc(uid).get("wickets"));
        assertEquals(1L, doc(uid).get("uwickets"));
    }

    @Test
    public void challengePlayAgainAndMatchEnd() throws Exception {
        // A score of 250 is expected inside the challenge's share text.
        stats.score = 250;
        CasualGameActivity game = start();
        JsBridge page = page(game.webView);
        page.sI();
        Intent share = Host.next(game);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("beat my score of 250"));

        // Play again taps the page at its bottom centre, in pixels of the screen's density
        // whatever the device's physical dpi
        game.getResources().getDisplayMetrics().xdpi = 240;
        List<String> taps = new ArrayList<>();
        game.webView.setOnTouchListener((v, e) -> taps.add(e.getAction() + "@" + e.getX() + "," + e.getY()));
        page.sC();
        assertEquals(List.of("0@160.0,450.0", "1@160.0,450.0"), taps);

        page.gH();
        // The test expects the game screen to be finishing after gH.
        assertTrue(game.isFinishing());
    }
}
