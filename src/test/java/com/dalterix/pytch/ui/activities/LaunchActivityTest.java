/*
 * Checks how the launcher screen routes. Started from the app's launch intent, it creates the
 * notification channels and then sends a new player to LoginActivity. A skipped or signed-in
 * player goes to MainActivity, and only the signed-in one gets the game unlocked. A failed link
 * lookup still gives exactly one route. An opened referral link stores the referrer, signs in
 * anonymously and records the referral in the user's Firestore document. routedTo asserts a single
 * route and is shared with other tests.
 */
package com.dalterix.pytch.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import app.activities.callbacks.LaunchFailureListener;

import com.dalterix.pytch.Host;
import com.dalterix.pytch.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Before
    public void setUp() {
        Host.setUp();
    }

    private Intent launch() {
        // The launcher intent the package manager resolves for this package, so the screen starts
        // as it would from the home screen.
        return Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
    }

    /** The launch's route, which must be the only one and open the screen. */
    static Intent routedTo(Class<?> screen, LaunchActivity launch) {
        // Host.next is called twice. The first call takes the route, and the second must find
        // none, so a screen that routed twice fails here.
        Intent next = Host.next(launch);
        assertNull(Host.next(launch));
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void createsChannelsAndSendsNewUserToLogin() throws Exception {
        LaunchActivity launch = Host.start(LaunchActivity.class, launch());
        // The launch screen creates all five notification channels before it routes anywhere.
        assertEquals(5, Host.app().getSystemService(NotificationManager.class).getNotificationChannels().size());
        routedTo(LoginActivity.class, launch);
        assertTrue(launch.isFinishing());
    }

    @Test
    public void routesSkippedAndSignedInUsersToMain() throws Exception {
        Host.prefs().edit().putBoolean(Host.app().getString(R.string.prefs_skipped), true).commit();
        routedTo(MainActivity.class, Host.start(LaunchActivity.class, launch()));
        // Skipping without an account leaves the game locked.
        assertFalse(Host.prefs().getBoolean(Host.app().getString(R.string.prefs_game_unlocked), false));

        // A Play Games sign-in as LoginActivity makes it
        Host.prefs().edit().putBoolean(Host.app().getString(R.string.prefs_skipped), false)
                .putBoolean(Host.app().getString(R.string.prefs_signed_in), true).commit();
        Host.signInToFirebase();
        routedTo(MainActivity.class, Host.start(LaunchActivity.class, launch()));
        // With the signed_in flag and a Firebase user both present, the same launch now sets
        // game_unlocked, unlike the skipped case.
        assertTrue(Host.prefs().getBoolean(Host.app().getString(R.string.prefs_game_unlocked), false));
    }

    @Test
    public void failedLinkLookupRoutesOnce() throws Exception {
        // Only created, not started, so the route under test comes from the listener calls below.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, launch()).create().get();
        // Two failures on one screen must still queue a single route; routedTo fails if a second
        // one appears.
        new LaunchFailureListener(launch).onFailure(new Exception("no link service"));
        new LaunchFailureListener(launch).onFailure(new Exception("no link service"));
        routedTo(LoginActivity.class, launch);
    }

    @Test
    public void referralLinkSignsInAnonymouslyWithItsReferrer() throws Exception {
        // Android hands the tapped link to the activity that filters for it
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://invite.example/?invitedby=referrer1"));
        // Resolving through the package manager checks that the manifest filter picks this screen
        // for the link. The activity is then started explicitly with the link as its data.
        ActivityInfo opener = Host.app().getPackageManager().resolveActivity(link, 0).activityInfo;
        LaunchActivity launch = (LaunchActivity) Host.follow(link.setClassName(opener.packageName, opener.name));

        assertEquals("referrer1", Host.prefs().getString(Host.app().getString(R.string.prefs_referrer_uid), ""));
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertTrue(user.isAnonymous());
        // The anonymous user's record is read back from the Firestore documents map, keyed by its
        // path.
        Map<String, Object> record = FirebaseFirestore.documents.get("users/" + user.getUid());
        assertEquals("referrer1", record.get("referred_by"));
        // A referred player's record starts with one wicket.
        assertEquals(1L, record.get("wickets"));
        assertTrue(Host.prefs().getBoolean(Host.app().getString(R.string.prefs_invite_linked), false));
        routedTo(LoginActivity.class, launch);
    }
}
