/*
 * Checks that ReferralActivity shows the referral and wicket counts stored on the signed-in user's
 * Firestore document, that its invite button sends a plain-text share whose link names the user's
 * uid as invitedby and then finishes, that back finishes it, and that destroying it stops its
 * connectivity probe. setUp routes every RxJava io scheduler to one TestScheduler, so timed work
 * runs only when a test advances it. tearDown resets the plugins so that later test classes get
 * real schedulers again.
 */
package com.dalterix.pytch.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.dalterix.pytch.Host;
import com.dalterix.pytch.PytchCricket;
import com.dalterix.pytch.R;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReferralActivityTest {

    String uid;
    /**
     * One scheduler for all io work of a test; its clock stays still until advanceTimeBy moves it.
     */
    TestScheduler io = new TestScheduler();

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // The connectivity probe's ticks wait on a scheduler that only a test advances: no network here
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        uid = Host.signInToFirebase().uid;
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    @Test
    public void showsReferralsAndSharesTheInviteLink() {
        Map<String, Object> user = new HashMap<>();
        user.put("referrals", 3);
        user.put("wickets", 5);
        // The values are merged into the user's document before the activity starts, so the counts
        // on screen can only come from these values.
        FirebaseFirestore.getInstance().collection("users").document(uid).set(user, SetOptions.merge());

        ReferralActivity activity = Host.start(ReferralActivity.class);
        assertEquals("5", ((TextView) activity.findViewById(R.id.wickets_count)).getText().toString());
        assertEquals("Total 3 people invited",
                ((TextView) activity.findViewById(R.id.totalPeopleInvited)).getText().toString());

        activity.findViewById(R.id.invite_btn).performClick();
        Host.idle();
        Intent share = Host.next(activity);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        String prefix = "Hey! Use this link to get an extra wicket in Pytch Cricket! ";
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith(prefix));
        Uri link = Uri.parse(text.substring(prefix.length()));
        // The shared text's URL carries another URL in its link parameter, and the uid sits in
        // that inner URL's invitedby parameter, so both URLs are parsed in turn.
        assertEquals(uid, Uri.parse(link.getQueryParameter("link")).getQueryParameter("invitedby"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backCloses() {
        ReferralActivity activity = Host.start(ReferralActivity.class);
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingStopsTheConnectivityProbe() {
        Robolectric.buildActivity(ReferralActivity.class).setup().destroy();
        PytchCricket.initialized = true;
        // Two seconds pass on the io clock after destroy; the flag set just before survives only
        // if no probe tick ran and set it back to false.
        io.advanceTimeBy(2, TimeUnit.SECONDS);
        Host.idle();
        assertTrue(PytchCricket.initialized);
    }
}
