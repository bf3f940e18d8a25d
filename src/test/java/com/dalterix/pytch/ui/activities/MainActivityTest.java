/*
 * Tests the home screen one job at a time. It covers the buttons for locked and unlocked players,
 * the home menu dialog, and the stats, badges and theme read from prefs. It also covers cloud sync
 * with Firestore and the Realtime Database, referral achievements and the theme unlock, rewarded
 * boosters, the forced-update prompt from Remote Config, and background music. setUp marks terms
 * and instructions as seen so the screen stays up, and clears skipNextPause. Unlocked tests also
 * need signInToFirebase and seedServer to run before startUnlocked. The helpers click a view and
 * read the next started intent, find the newest dialog with a title, and build the music data
 * sources.
 */
package com.dalterix.pytch.ui.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.activities.callbacks.BaseMusicActivity;
import app.ui.screens.MenuDialogFragment;

import com.dalterix.pytch.Host;
import com.dalterix.pytch.PytchCricket;
import com.dalterix.pytch.R;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zzp;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A saved theme value. Stored under current_active_theme, it switches the background to
     * bat_bg, changes the play button's drawable and selects music track 0.
     */
    static final String BIRDS_DARK = "javascript:lT('birds-dark-theme.svg', '#011339', '#003463', '#0b87bd', '#8b8422', '#aea62b', '#FFFFFF', '#FFFFFF', '#b22', '#FAF5CF', 'rgba(240, 245, 207, 0.0)', '#FAF5CF', '#E23F58', '#424d21', '#FFFFFF', '#003463', '#FCE4C7', '#FFFFFF', '#424d21', '#DDDDDD', '#003463', '#011339', \"#00BDA6 #00BDD0 #8C73D0 #EBCF57 #EB57D2 #EB6A6A\", '#a67f49')";

    /**
     * Set by signInToFirebase. seedServer and leaderboardEntry key their records by it, so that
     * call must come first.
     */
    String uid;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // A true value left by an earlier test would let a pause pass as in-app navigation, so it
        // is cleared first.
        BaseMusicActivity.skipNextPause = false;
        // With both flags set the screen stays up. InstructionsActivityTest shows it finishing and
        // handing off when the instructions are unseen.
        Host.prefs().edit().putBoolean("terms_accepted", true).putBoolean("instructions_shown", true).apply();
    }

    //================================== Job 1: buttons ==================================

    @Test
    public void buttonsOfALockedPlayerOpenScreensAndOfferSignIn() throws Exception {
        MainActivity main = Host.start(MainActivity.class);

        Intent play = clickFor(main, R.id.play_btn);
        assertEquals(CasualGameActivity.class.getName(), play.getComponent().getClassName());
        // Play passes the local user along as a serializable extra.
        assertNotNull(play.getSerializableExtra("local_user"));
        assertEquals(ThemesActivity.class.getName(), clickFor(main, R.id.theme_btn).getComponent().getClassName());
        assertEquals(EventActivity.class.getName(), clickFor(main, R.id.rate_btn).getComponent().getClassName());
        Intent share = clickFor(main, R.id.referral_btn);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());

        // For a locked player the leaderboard button asks the player to sign in. Confirming opens
        // LoginActivity and finishes the home screen.
        main.findViewById(R.id.leaderboard_btn).performClick();
        AlertDialog signIn = dialog("Sign in?");
        signIn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(LoginActivity.class.getName(), Host.next(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void buttonsOfAnUnlockedPlayerOpenProfileAndReferralsAndExitAsks() throws Exception {
        signInToFirebase();
        seedServer(0, 0);
        MainActivity main = startUnlocked();

        // Once unlocked, the same button opens ProfileActivity, and the referral button opens
        // ReferralActivity instead of a share intent.
        Intent profile = clickFor(main, R.id.leaderboard_btn);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertNotNull(profile.getSerializableExtra("local_user"));
        assertEquals(ReferralActivity.class.getName(), clickFor(main, R.id.referral_btn).getComponent().getClassName());

        main.findViewById(R.id.close_btn).performClick();
        dialog("Exit?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertTrue(main.isFinishing());
    }

    //================================== Job 2: home menu ==================================

    @Test
    public void homeMenuShowsOnceAndRunsItsButtons() throws Exception {
        MainActivity main = Host.start(MainActivity.class);
        main.findViewById(R.id.home_menu_btn).performClick();
        Host.idle();
        // A second tap must not add another menu, so exactly one MenuDialogFragment is expected
        // below.
        main.findViewById(R.id.home_menu_btn).performClick();
        Host.idle();
        List<Fragment> fragments = new ArrayList<>(main.getSupportFragmentManager().getFragments());
        // Other fragments the screen holds are dropped before counting.
        fragments.removeIf(fragment -> !(fragment instanceof MenuDialogFragment));
        assertEquals(1, fragments.size());
        MenuDialogFragment menu = (MenuDialogFragment) fragments.get(0);
        assertTrue(menu.getDialog().isShowing());
        View view = menu.getView();

        assertEquals(AboutActivity.class.getName(), clickFor(main, view, R.id.menu_about).getComponent().getClassName());
        assertEquals("http://games.studio.example", clickFor(main, view, R.id.menu_website).getDataString());
        assertEquals("http://app.studio.example/privacy", clickFor(main, view, R.id.menu_policies).getDataString());
        assertEquals(Intent.ACTION_SEND, clickFor(main, view, R.id.menu_share).getAction());

        // The music button switches the player, the static musicEnabled, the music_on pref and the
        // icon together, in both directions.
        assertTrue(main.musicService.mediaPlayer.isPlaying());
        ImageView music = view.findViewById(R.id.menu_music);
        music.performClick();
        assertFalse(main.musicService.mediaPlayer.isPlaying());
        assertFalse(BaseMusicActivity.musicEnabled);
        assertFalse(Host.prefs().getBoolean("music_on", true));
        assertEquals(R.drawable.ic_icon_music_off, shadowOf(music.getDrawable()).getCreatedFromResId());
        music.performClick();
        assertTrue(main.musicService.mediaPlayer.isPlaying());
        assertTrue(BaseMusicActivity.musicEnabled);
        assertTrue(Host.prefs().getBoolean("music_on", false));
        assertEquals(R.drawable.ic_icon_music_on, shadowOf(music.getDrawable()).getCreatedFromResId());

        view.findViewById(R.id.menu_close).performClick();
        Host.idle();
        // Closing dismisses the dialog, so the fragment no longer holds one.
        assertNull(menu.getDialog());
    }

    //================================== Job 3: local stats, badges, theme ==================================

    @Test
    public void localStatsBadgesAndThemeFollowThePrefs() throws Exception {
        MainActivity main = Host.start(MainActivity.class);
        // With empty prefs the defaults apply: two boosters in lastSlot, level 1, the profile
        // badge hidden, the event badge shown and the xmas background.
        assertEquals(2, main.localUser.lastSlot);
        assertEquals(1, main.localUser.level);
        assertEquals(View.INVISIBLE, main.profileBadge.getVisibility());
        assertEquals(View.VISIBLE, main.eventBadge.getVisibility());
        assertEquals(R.drawable.xmas_bg, shadowOf(main.backgroundImage.getDrawable()).getCreatedFromResId());
        // Compared by the resource the drawable was created from; the saved theme below changes
        // it.
        assertEquals(0x7f080125, shadowOf(main.playButton.getDrawable()).getCreatedFromResId());

        // booster 7 becomes lastSlot, profile_notifs_id 2 shows the profile badge and
        // hide_event_badge hides the event badge.
        Host.prefs().edit().putLong("user_score", 50).putLong("booster", 7).putLong("local_level", 3)
                .putInt("profile_notifs_id", 2).putBoolean("hide_event_badge", true)
                .putString("current_active_theme", BIRDS_DARK).apply();
        main = Host.start(MainActivity.class);
        assertEquals(50, main.localUser.score);
        assertEquals(7, main.localUser.lastSlot);
        assertEquals(3, main.localUser.level);
        assertEquals(View.VISIBLE, main.profileBadge.getVisibility());
        assertEquals(View.INVISIBLE, main.eventBadge.getVisibility());
        assertEquals(R.drawable.bat_bg, shadowOf(main.backgroundImage.getDrawable()).getCreatedFromResId());
        assertEquals(0x7f0800f0, shadowOf(main.playButton.getDrawable()).getCreatedFromResId());
    }

    //================================== Job 4: cloud sync ==================================

    @Test
    public void cloudSyncKeepsTheLargerOfEachCounter() throws Exception {
        // Local values are score 40, high 60 and wickets 4; the server holds score 100, high 30
        // and wickets 0. Each side keeps the larger, giving score 100, alltimehigh 60 and wickets
        // 4. Boosters take the server's 5.
        Host.prefs().edit().putLong("user_score", 40).putLong("high_score", 60).putLong("local_wickets", 4).apply();
        signInToFirebase();
        seedServer(0, 0);

        MainActivity main = startUnlocked();

        assertEquals(100, Host.prefs().getLong("user_score", 0));
        assertEquals(5, Host.prefs().getLong("booster", 0));
        Map<String, Object> entry = leaderboardEntry();
        assertEquals(60L, entry.get("alltimehigh"));
        assertEquals(100L, entry.get("score"));
        assertEquals("ann", entry.get("username"));
        // Fields the sync does not merge, such as username and rank, keep the server's values.
        assertEquals(7L, entry.get("rank"));
        Map<String, Object> user = FirebaseFirestore.documents.get("users/" + uid);
        assertEquals(4L, user.get("wickets"));
        assertEquals(5L, user.get("boosters"));
        assertEquals("ann@example.com", user.get("email"));
        // The loader ends up GONE, not INVISIBLE, once the sync finishes.
        assertEquals(View.GONE, main.loadingContainer.getVisibility());
    }

    @Test
    public void missingUsersDocumentIsAnAuthenticationError() throws Exception {
        signInToFirebase();
        // Only the leaderboard entry exists. With no users document the sync reports an
        // authentication error as a toast.
        FirebaseDatabase.getInstance().getReference("leaderboard").child(uid).setValue(leaderboard(0));

        startUnlocked();

        assertEquals("Authentication error. Contact developer", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void referralsGainedReachPlayGamesOnlyWhenSignedIn() throws Exception {
        // Locally 3 invites against the server's 5 is a gain of 2. Without a games sign-in the new
        // count is saved, but no achievement is touched.
        Host.prefs().edit().putLong("local_invites", 3).apply();
        signInToFirebase();
        seedServer(0, 5);
        startUnlocked();
        assertEquals(5, Host.prefs().getLong("local_invites", 0));
        assertTrue(AchievementsClient.PLAYERS.isEmpty());

        Host.prefs().edit().putLong("local_invites", 3).apply();
        GoogleSignInAccount player = Host.signInToGames();
        // five_friends gets 5 total steps so its progress is tracked. The gain of 2 advances both
        // step achievements, and not_a_loner is unlocked.
        AchievementsClient.TOTAL_STEPS.put(Host.app().getString(R.string.achievement_five_friends), 5);
        startUnlocked();

        Map<String, Achievement> achievements = AchievementsClient.of(player);
        assertEquals(Achievement.STATE_UNLOCKED, achievements.get("achievement_not_a_loner").getState());
        assertEquals(2, achievements.get("achievement_five_friends").currentSteps);
        assertEquals(2, achievements.get("achievement_social_butterfly").currentSteps);
    }

    @Test
    public void firstSyncOnAFreshInstallCountsNoReferralGains() throws Exception {
        // No local_invites is saved here. The server's 5 is stored as-is, without being counted as
        // a gain, so no achievement appears even though games is signed in.
        signInToFirebase();
        seedServer(0, 5);
        GoogleSignInAccount player = Host.signInToGames();
        startUnlocked();
        assertEquals(5, Host.prefs().getLong("local_invites", 0));
        assertNull(AchievementsClient.of(player).get("achievement_not_a_loner"));
        assertNull(AchievementsClient.of(player).get("achievement_five_friends"));
    }

    @Test
    public void referralsGainedBeforeTheGamesSignInEndsAreSavedWithoutPlayGames() throws Exception {
        Host.prefs().edit().putLong("local_invites", 3).apply();
        signInToFirebase();
        seedServer(0, 5);
        // Signed in to Google without the games scope: the screen's silent games sign-in stays pending
        zzp.zzd(Host.app()).zzc(GoogleSignInOptions.DEFAULT_SIGN_IN, GoogleSignInAccount.zaa(new JSONObject()
                .put("id", "player-ann").put("email", "ann@example.com").put("obfuscatedIdentifier", "player-ann")
                .put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600))
                .put("grantedScopes", new JSONArray().put("email")).toString()));

        MainActivity main = startUnlocked();

        assertEquals(5, Host.prefs().getLong("local_invites", 0));
        // The achievements client stays null, yet the count of 5 is still saved locally.
        assertNull(main.achievementsClient);
        assertTrue(AchievementsClient.PLAYERS.isEmpty());
    }

    @Test
    public void thirtyReferralsUnlockTheChristmasTheme() throws Exception {
        // Thirty invites both locally and on the server, so nothing is gained. The unlock still
        // follows from the total reaching 30.
        Host.prefs().edit().putLong("local_invites", 30).apply();
        signInToFirebase();
        seedServer(0, 30);

        MainActivity main = startUnlocked();

        // The unlock is written to the Firestore themes subcollection and to a theme_id_3 pref.
        // Confirming the dialog opens ThemesActivity.
        assertEquals(true, FirebaseFirestore.documents.get("users/" + uid + "/themes/theme_id_3").get("unlocked"));
        assertTrue(Host.prefs().getBoolean("theme_id_3", false));
        dialog("Theme Unlocked!!!").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(ThemesActivity.class.getName(), Host.next(main).getComponent().getClassName());
    }

    //================================== Job 5: boosters ==================================

    @Test
    public void rewardedAdGivesABoosterUpToFourADay() throws Exception {
        signInToFirebase();
        // Three rewarded ads already today leaves one more allowed.
        seedServer(3, 0);
        MainActivity main = startUnlocked();
        assertTrue(main.boosterButton.isEnabled());
        assertEquals(View.VISIBLE, main.boosterBadge.getVisibility());

        main.boosterButton.performClick();
        Host.idle();

        // The reward takes boosters from 5 to 6 and rewards_count from 3 to 4, both locally and on
        // the server. The booster badge is then hidden.
        assertEquals(6, Host.prefs().getLong("booster", 0));
        assertEquals(4, Host.prefs().getLong("rewards_count", 0));
        assertEquals(6L, FirebaseFirestore.documents.get("users/" + uid).get("boosters"));
        assertEquals(4L, leaderboardEntry().get("rewardedads"));
        assertEquals(View.INVISIBLE, main.boosterBadge.getVisibility());

        // At the cap the button stays enabled. A fifth tap only shows the limit toast and leaves
        // boosters at 6.
        assertTrue(main.boosterButton.isEnabled());
        main.boosterButton.performClick();
        assertEquals("You've earned all the 4 boosters for today. Check again tomorrow", ShadowToast.getTextOfLatestToast());
        assertEquals(6, Host.prefs().getLong("booster", 0));
    }

    //================================== Job 6: forced update ==================================

    @Test
    public void anotherVersionInTheConsoleAsksForTheUpdate() throws Exception {
        // Remote Config values that the app reads in its own onCreate, which is run again so they
        // are fetched.
        FirebaseRemoteConfig.server.put("force_update_required", true);
        FirebaseRemoteConfig.server.put("force_update_current_version", "1.0.3");
        FirebaseRemoteConfig.server.put("force_update_store_url", "market://details?id=com.dalterix.pytch");
        ((PytchCricket) Host.app()).onCreate();
        Host.idle();
        Host.start(MainActivity.class);
        // Version 1.0.3 brings no prompt; the 1.0.4 below does.
        assertNull(dialog("New version available"));

        FirebaseRemoteConfig.server.put("force_update_current_version", "1.0.4");
        ((PytchCricket) Host.app()).onCreate();
        Host.idle();
        MainActivity main = Host.start(MainActivity.class);
        AlertDialog update = dialog("New version available");
        // Update opens the store URL with ACTION_VIEW. The negative button then finishes the
        // screen.
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        Intent store = Host.next(main);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.dalterix.pytch", store.getDataString());
        update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertTrue(main.isFinishing());
    }

    //================================== Job 7: background music ==================================

    @Test
    public void musicPausesInTheBackgroundButNotForInAppNavigation() throws Exception {
        // setup() runs create through resume while keeping the controller, so pause and stop can
        // be driven by hand.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.idle();
        MainActivity main = controller.get();
        assertTrue(main.musicService.mediaPlayer.isPlaying());
        // The default theme plays track 1.
        assertEquals(track(1), shadowOf(main.musicService.mediaPlayer).getDataSource());

        // Tapping theme_btn marks in-app navigation, so the pause and stop that follow leave the
        // music playing. The second stop, with no navigation, pauses it, and resume starts it
        // again.
        main.findViewById(R.id.theme_btn).performClick();
        controller.pause().stop();
        assertTrue(main.musicService.mediaPlayer.isPlaying());
        controller.start().resume();

        controller.pause().stop();
        assertFalse(main.musicService.mediaPlayer.isPlaying());
        controller.start().resume();
        assertTrue(main.musicService.mediaPlayer.isPlaying());
    }

    @Test
    public void musicStaysOffWhenSwitchedOffAndFollowsTheSavedTheme() throws Exception {
        Host.prefs().edit().putBoolean("music_on", false).putString("current_active_theme", BIRDS_DARK).apply();
        Host.setUp();
        MainActivity main = Host.start(MainActivity.class);
        // With music_on off the player stays paused, and the saved theme still selects track 0 as
        // its source.
        assertFalse(main.musicService.mediaPlayer.isPlaying());
        assertEquals(track(0), shadowOf(main.musicService.mediaPlayer).getDataSource());
    }

    //================================== Helpers ==================================

    static Intent clickFor(Activity screen, int id) {
        // Searches the whole window for the view.
        return clickFor(screen, screen.getWindow().getDecorView(), id);
    }

    static Intent clickFor(Activity screen, View root, int id) {
        // Clicks, idles the main looper, then returns the next started intent, or null if the
        // click started nothing.
        root.findViewById(id).performClick();
        Host.idle();
        return Host.next(screen);
    }

    /** The latest shown AlertDialog with the given title, or null. */
    static AlertDialog dialog(String title) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from newest to oldest, so a repeated title returns the latest. Dialogs that are
        // not AndroidX AlertDialogs, or that lack a title view, are skipped.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog) {
                TextView titleView = shown.get(i).findViewById(androidx.appcompat.R.id.alertTitle);
                if (titleView != null && title.equals(titleView.getText().toString())) {
                    return (AlertDialog) shown.get(i);
                }
            }
        }
        return null;
    }

    static DataSource track(int index) {
        // Any index other than 0 maps to bgm_1.
        int raw = index == 0 ? R.raw.bgm_0 : R.raw.bgm_1;
        // An android.resource URI built from the package and raw id, compared with the player's
        // data source.
        return DataSource.toDataSource("android.resource://" + Host.app().getPackageName() + "/" + raw);
    }

    MainActivity startUnlocked() {
        // game_unlocked makes the screen take the signed-in paths, such as cloud sync and the
        // profile button.
        Host.prefs().edit().putBoolean("game_unlocked", true).apply();
        return Host.start(MainActivity.class);
    }

    void signInToFirebase() throws Exception {
        uid = Host.signInToFirebase().getUid();
    }

    /** Seeds leaderboard/{uid} and users/{uid} as the server holds them. */
    void seedServer(long rewardedAds, long referrals) {
        // rewardedAds sets the day's ad count and referrals the server's referral total. The
        // profile holds 5 boosters, level 1 and every other counter at 0.
        FirebaseDatabase.getInstance().getReference("leaderboard").child(uid).setValue(leaderboard(rewardedAds));
        Map<String, Object> user = new HashMap<>();
        user.put("username", "ann");
        user.put("email", "ann@example.com");
        user.put("boosters", 5L);
        for (String key : new String[] {"wickets", "cent", "tcent", "uboosters", "uwickets", "themes"}) {
            user.put(key, 0L);
        }
        user.put("level", 1L);
        user.put("referrals", referrals);
        FirebaseFirestore.getInstance().collection("users").document(uid).set(user, SetOptions.merge());
    }

    /**
     * The server entry has rank 7, score 100 and all-time high 30, the values cloud sync compares
     * its local ones against.
     */
    static Map<String, Object> leaderboard(long rewardedAds) {
        Map<String, Object> entry = new HashMap<>();
        entry.put("username", "ann");
        entry.put("rank", 7L);
        entry.put("score", 100L);
        entry.put("alltimehigh", 30L);
        entry.put("tSixes", 0L);
        entry.put("tFours", 0L);
        entry.put("rewardedads", rewardedAds);
        entry.put("matches", 0L);
        entry.put("lMatches", 0L);
        return entry;
    }

    Map<String, Object> leaderboardEntry() {
        // Unchecked casts. This throws a NullPointerException if nothing was written under
        // leaderboard.
        return (Map<String, Object>) ((Map<String, Object>) FirebaseDatabase.root.get("leaderboard")).get(uid);
    }
}
