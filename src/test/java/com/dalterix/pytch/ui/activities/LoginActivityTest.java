/*
 * Covers the sign-in screen from end to end. Each sign-in taps the button and answers with a Play
 * account carrying a fresh auth code. Tests check the profile and leaderboard records written for
 * a new player, the untouched profile of a returning one, and the linking of a referred anonymous
 * player with the referrer's reward. Other tests cover failures from Play services, from Firestore
 * rules or from a refused link, the skip path, and the connectivity bar. setUp points the JVM's
 * HTTP proxy at a closed local port, so the screen's probe sees no network until a test serves
 * one.
 */
package com.dalterix.pytch.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalterix.pytch.Host;
import com.dalterix.pytch.PytchCricket;
import com.dalterix.pytch.R;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.schedulers.Schedulers;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity login;
    private SharedPreferences prefs;

    /**
     * The network's part: the connectivity probe goes through an HTTP proxy on this machine, a
     * closed port (no connection) unless a test answers it.
     */
    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // Port 0 lets the OS choose a free port. Closing the socket right after leaves a port
        // nothing listens on, so the probe's connection is refused.
        ServerSocket free = new ServerSocket(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(free.getLocalPort()));
        free.close();
        // Set before the screen starts. The connectivity test sees it cleared while offline and
        // set again once back online.
        PytchCricket.initialized = true;
        login = Host.start(LoginActivity.class);
        prefs = Host.prefs();
    }

    /** Stops the screens' probes, which Android would end with the process. */
    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        // Shutting down and restarting RxJava's schedulers ends work still running on them, such
        // as the probe, before the next test builds its screen.
        Schedulers.shutdown();
        Schedulers.start();
    }

    /**
     * Counts sign-ins within a test so each gets a distinct auth code: code-1, code-2 and so on.
     */
    private int codes;

    /** Taps sign-in and lets Play services answer with the player's account and a new auth code. */
    private void signIn(String playerId, String name) throws Exception {
        login.findViewById(R.id.sign_in_btn).performClick();
        // The loader must be showing between the tap and the Play services answer.
        assertEquals(View.VISIBLE, login.loadingContainer.getVisibility());
        Host.answerSignIn(login, Host.account(playerId, playerId + "@example.com", name, "code-" + ++codes), null);
    }

    private boolean pref(int key) {
        return prefs.getBoolean(login.getString(key), false);
    }

    private void assertOpensMain() {
        assertEquals(MainActivity.class.getName(), Host.next(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    private static Map<String, Object> fields(Object... pairs) {
        Map<String, Object> map = new TreeMap<>();
        // Reads alternating key and value pairs; an odd count fails with an index out of bounds.
        // The TreeMap prints its keys sorted, so expected and actual maps line up in a failure
        // message.
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    private static void seed(String uid, Object... pairs) {
        // Merges into users/{uid}, so seeding one uid twice adds fields rather than replacing the
        // record.
        FirebaseFirestore.getInstance().collection("users").document(uid).set(fields(pairs), SetOptions.merge());
    }

    @Test
    public void newPlayerGetsDefaultProfileAndLeaderboardEntry() throws Exception {
        signIn("g-nia", "Nia");

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // A new player gets the full default profile: two boosters, level 1, referred_by "none",
        // every other counter 0 and the Play account's email. Numbers come back as Long, hence 2L
        // and 0L.
        assertEquals(fields("username", "Nia", "uid", uid, "boosters", 2L, "referrals", 0L,
                "referred_by", "none", "wickets", 0L, "email", "g-nia@example.com", "cent", 0L,
                "tcent", 0L, "uboosters", 0L, "uwickets", 0L, "themes", 0L, "level", 1L),
                new TreeMap<>(FirebaseFirestore.documents.get("users/" + uid)));
        // The same sign-in writes a leaderboard entry under the new uid with every counter at
        // zero.
        assertEquals(fields("username", "Nia", "score", 0L, "alltimehigh", 0L, "tSixes", 0L,
                "tFours", 0L, "rewardedads", 0L, "matches", 0L, "lMatches", 0L),
                ((Map<?, ?>) FirebaseDatabase.root.get("leaderboard")).get(uid));
        assertTrue(pref(R.string.prefs_signed_in));
        assertEquals(View.INVISIBLE, login.loadingContainer.getVisibility());
        assertOpensMain();
    }

    @Test
    public void returningPlayerIsWelcomedBackWithProfileKept() throws Exception {
        // The account the player made at an earlier sign-in, under an auth code long spent
        FirebaseAuth.accounts.put("g-ben", new FirebaseUser("uid-ben", "Ben", false));
        seed("uid-ben", "username", "Ben", "boosters", 7);

        signIn("g-ben", "Ben");

        assertEquals("Welcome back Ben!", ShadowToast.getTextOfLatestToast());
        // The seeded profile is kept as it was, with boosters still 7 rather than reset to the
        // default 2, and no other fields added.
        assertEquals(fields("username", "Ben", "boosters", 7L),
                new TreeMap<>(FirebaseFirestore.documents.get("users/uid-ben")));
        // A known account gets no new leaderboard entry.
        assertNull(FirebaseDatabase.root.get("leaderboard"));
        assertTrue(pref(R.string.prefs_signed_in));
        assertOpensMain();
    }

    @Test
    public void referredAnonymousPlayerIsLinkedAndRewardsReferrer() throws Exception {
        FirebaseAuth.getInstance().signInAnonymously();
        FirebaseUser anonymous = FirebaseAuth.getInstance().getCurrentUser();
        // The anonymous player's record as the referral link leaves it: referred_by set to the
        // referrer, with one wicket.
        seed(anonymous.getUid(), "uid", anonymous.getUid(), "referred_by", "uid-ref", "wickets", 1);
        prefs.edit().putBoolean(login.getString(R.string.prefs_invite_linked), true)
                .putString(login.getString(R.string.prefs_referrer_uid), "uid-ref").apply();
        // The referrer starts at 2 referrals and 5 wickets. The sign-in should add one to each,
        // giving 3 and 6.
        seed("uid-ref", "username", "Ref", "referrals", 2, "wickets", 5);

        signIn("g-fay", "Fay");

        // Linking keeps the anonymous uid. The Play account now maps to that same user, which is
        // no longer anonymous.
        FirebaseUser linked = FirebaseAuth.accounts.get("g-fay");
        assertEquals(anonymous.getUid(), linked.getUid());
        assertFalse(linked.isAnonymous());
        Map<String, Object> friend = FirebaseFirestore.documents.get("users/" + anonymous.getUid());
        assertEquals("Fay", friend.get("username"));
        // The record gains profile fields such as username and level, and keeps the wicket and
        // referred_by written by the link.
        assertEquals(1L, friend.get("level"));
        assertEquals(1L, friend.get("wickets"));
        assertEquals("uid-ref", friend.get("referred_by"));
        Map<String, Object> referrer = FirebaseFirestore.documents.get("users/uid-ref");
        assertEquals(3L, referrer.get("referrals"));
        assertEquals(6L, referrer.get("wickets"));
        assertTrue(pref(R.string.prefs_rewarded));
        assertTrue(pref(R.string.prefs_signed_in));
        assertOpensMain();
    }

    @Test
    public void missingReferrerOnlyOpensMain() throws Exception {
        prefs.edit().putBoolean(login.getString(R.string.prefs_invite_linked), true)
                .putString(login.getString(R.string.prefs_referrer_uid), "uid-gone").apply();

        signIn("g-lone", "Lone");

        // A referrer with no record is not created by the sign-in and sets no reward flag, yet the
        // player still reaches the main screen.
        assertNull(FirebaseFirestore.documents.get("users/uid-gone"));
        assertFalse(pref(R.string.prefs_rewarded));
        assertOpensMain();
    }

    @Test
    public void failedPlayServicesSignInShowsStatusMessageOrUnknownError() {
        login.findViewById(R.id.sign_in_btn).performClick();
        // A failure status that carries a message shows that message. The second status, which
        // carries none, falls back to "Unknown error".
        Host.answerSignIn(login, null, new Status(7, "Network error"));
        assertEquals("Network error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(View.INVISIBLE, login.loadingContainer.getVisibility());

        login.findViewById(R.id.sign_in_btn).performClick();
        Host.answerSignIn(login, null, new Status(12501));
        assertEquals("Unknown error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Neither failure leaves a Firebase user or sets the signed-in flag.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(pref(R.string.prefs_signed_in));
    }

    @Test
    public void unreadProfileOrRefusedLinkHidesTheLoaderAndTellsThePlayer() throws Exception {
        String failed = "Couldn't sign in. Please try again later.";
        // Signed out, and the rules refuse the profile's read
        FirebaseAuth.accounts.put("g-ben", new FirebaseUser("uid-ben", "Ben", false));
        FirebaseFirestore.denied.add("users/uid-ben");
        signIn("g-ben", "Ben");
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, login.loadingContainer.getVisibility());

        // Signed in as Ben, with a player that another account holds: the link is refused
        FirebaseAuth.accounts.put("g-amy", new FirebaseUser("uid-amy", "Amy", false));
        // Toasts are reset between steps so each check sees only the toast from its own sign-in.
        ShadowToast.reset();
        signIn("g-amy", "Amy");
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, login.loadingContainer.getVisibility());

        // Linked to Ben's account, whose profile the rules still refuse
        ShadowToast.reset();
        signIn("g-cal", "Cal");
        // After the refused link the Firebase user is still uid-ben, so this new Play account is
        // linked to that user.
        assertEquals("uid-ben", FirebaseAuth.accounts.get("g-cal").getUid());
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, login.loadingContainer.getVisibility());
        // None of the three failures starts another screen or sets the signed-in flag.
        assertNull(Host.next(login));
        assertFalse(pref(R.string.prefs_signed_in));
    }

    @Test
    public void skipOpensMainWithoutAccount() {
        // Set beforehand so the test shows that skip clears game_unlocked, not merely that it
        // leaves it unset.
        prefs.edit().putBoolean(login.getString(R.string.prefs_game_unlocked), true).apply();

        login.findViewById(R.id.skip_btn).performClick();

        assertFalse(pref(R.string.prefs_game_unlocked));
        assertTrue(pref(R.string.prefs_skipped));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(FirebaseAuth.accounts.isEmpty());
        assertOpensMain();
    }

    @Test
    public void connectivityBarShowsOfflineThenBackOnlineAndHides() throws Exception {
        // A local server answers 204 on every path. Pointing the proxy at it later is what turns
        // the probe's result to online.
        HttpServer online = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        online.createContext("/", exchange -> {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        online.start();
        try {
            TextView bar = login.snackbarText;
            awaitBar(R.string.snack_no_internet);
            assertFalse(PytchCricket.initialized);
            assertEquals(View.VISIBLE, login.snackbarView.getVisibility());
            // The offline bar is red and clears initialized; back online it turns boringTeal and
            // sets initialized again.
            assertEquals(login.getColor(R.color.perfectRed), ((ColorDrawable) bar.getBackground()).getColor());

            System.setProperty("http.proxyPort", String.valueOf(online.getAddress().getPort()));
            awaitBar(R.string.snack_back_online);
            assertTrue(PytchCricket.initialized);
            assertEquals(login.getColor(R.color.boringTeal), ((ColorDrawable) bar.getBackground()).getColor());
            assertEquals(View.VISIBLE, login.snackbarView.getVisibility());

            // After three seconds of main-looper time the back-online bar is hidden with GONE.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
            assertEquals(View.GONE, login.snackbarView.getVisibility());
        } finally {
            online.stop(0);
        }
    }

    /** Waits for the probe, on its own thread, to hand its result to the screen's bar. */
    private void awaitBar(int text) throws InterruptedException {
        String expected = login.getString(text);
        // Polls up to 200 times at 50 ms, about ten seconds, idling the main looper so the probe's
        // posted result is applied.
        for (int i = 0; i < 200 && !expected.contentEquals(login.snackbarText.getText()); i++) {
            Thread.sleep(50);
            Host.idle();
        }
        assertEquals(expected, login.snackbarText.getText().toString());
    }
}
