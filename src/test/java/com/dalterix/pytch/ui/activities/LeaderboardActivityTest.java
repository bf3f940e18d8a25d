/*
 * Exercises the leaderboard screen against the in-memory Realtime Database. setUp seeds 25 ranked
 * players, a ten-entry top list and a total count. The tests check the local player's card and its
 * live rank updates, the tab buttons and titles, the per-minute countdown, row format and
 * highlighting, and paging of the rank list on scroll. They also cover the previous-winners link,
 * listener cleanup on destroy, and a refused read. The activity field is shared so tearDown can
 * stop the countdown thread each test leaves behind.
 */
package com.dalterix.pytch.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalterix.pytch.Host;
import com.dalterix.pytch.R;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardActivityTest {

    DatabaseReference db;
    String uid;
    /**
     * Every test must assign this, because tearDown reads its countdownThread; a test that left it
     * null would fail in tearDown.
     */
    LeaderboardActivity activity;

    /** The back end: 25 ranked players (the signed-in one ranked third, as "Me"), the top ten and the count. */
    @Before
    public void setUp() throws Exception {
        Host.setUp();
        uid = Host.signInToFirebase().getUid();
        db = FirebaseDatabase.getInstance().getReference();
        for (int rank = 1; rank <= 25; rank++) {
            // keys run against rank order, so only ordering by rank gives rank order
            db.child("leaderboard").child(rank == 3 ? uid : "p" + (100 - rank)).setValue(player(rank));
            // Top-ten keys run from t19 for rank 1 down to t10 for rank 10, again reversed against
            // rank.
            if (rank <= 10) db.child("top_ten").child("t" + (20 - rank)).setValue(player(rank));
        }
        // The count the screen compares against when deciding whether more pages remain.
        db.child("totalCount").setValue(25);
    }

    /** The countdown thread polls the clock until its screen is destroyed; most tests leave the screen alive, so end it. */
    @After
    @SuppressWarnings("deprecation")
    public void tearDown() {
        activity.countdownThread.stop();
    }

    Map<String, Object> player(int rank) {
        Map<String, Object> player = new HashMap<>();
        player.put("username", rank == 3 ? "Me" : "player" + rank);
        // Score falls as rank rises: rank 1 scores 999, rank 3 scores 997 and rank 25 scores 975,
        // which the row assertions read back.
        player.put("score", 1000 - rank);
        player.put("rank", rank);
        return player;
    }

    /** Rank, name and score shown on a list row, and whether it is highlighted. */
    static String row(ListView list, int position) {
        // The row is built straight from the adapter, so its text can be read without laying out
        // the list.
        View row = list.getAdapter().getView(position, null, list);
        TextView name = row.findViewById(R.id.item_username);
        // A row counts as highlighted when the name's text colour is perfectRed. It then gets a
        // trailing " *", as in "3 Me 997 *".
        boolean local = name.getCurrentTextColor() == row.getResources().getColor(R.color.perfectRed);
        return ((TextView) row.findViewById(R.id.item_rank)).getText() + " " + name.getText() + " "
                + ((TextView) row.findViewById(R.id.item_score)).getText() + (local ? " *" : "");
    }

    @Test
    public void showsTabsLocalRankAndCountdown() throws InterruptedException {
        activity = Host.start(LeaderboardActivity.class);

        assertEquals(View.VISIBLE, activity.contentContainer.getVisibility());
        assertEquals(View.INVISIBLE, activity.loadingContainer.getVisibility());
        assertEquals("Me 3 997", activity.localUsername.getText() + " " + activity.localRank.getText()
                + " " + activity.localScore.getText());
        // Replacing the local entry with rank 0 shows as 999 on the card, not 0.
        db.child("leaderboard").child(uid).setValue(Collections.singletonMap("rank", 0));
        Host.idle();
        assertEquals("999", activity.localRank.getText().toString());

        activity.relativeButton.performClick();
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals("Leaderboard", activity.titleText.getText().toString());
        // The selected tab's button is yellow and the other white, compared by the drawable
        // resource each came from.
        assertEquals(R.drawable.square_btn_yellow, shadowOf(activity.relativeButton.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.square_btn_white, shadowOf(activity.topTenButton.getBackground()).getCreatedFromResId());
        activity.winnersButton.performClick();
        assertEquals("Previous Winners", activity.titleText.getText().toString());

        // the countdown thread posts the seconds left in the minute as the clock moves
        for (int i = 0; i < 30 && activity.countdownView.getText().isEmpty(); i++) {
            Thread.sleep(100);
            Host.idle();
        }
        int left = 60 - Calendar.getInstance().get(Calendar.SECOND);
        int shown = Integer.parseInt(activity.countdownView.getText());
        // The shown value may trail the clock by one second. At second 0, where left is 60, it may
        // still show 1 from the previous minute. For example, at second 45 left is 15, and 15 or
        // 16 passes.
        assertTrue(shown + " for " + left, shown == left || shown == left + 1 || shown == 1 && left == 60);

        activity.backButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void listsTopTenAndPagesTheLeaderboard() throws ClassNotFoundException {
        activity = Host.start(LeaderboardActivity.class);

        ListView topTen = activity.topTenFragment.leaderboardList;
        assertEquals(10, topTen.getAdapter().getCount());
        assertEquals("1 player1 999", row(topTen, 0));
        assertEquals("3 Me 997 *", row(topTen, 2));
        assertEquals("10 player10 990", row(topTen, 9));

        ListView ranks = activity.leaderboardFragment.leaderboardList;
        assertEquals(10, ranks.getAdapter().getCount());
        assertEquals("3 Me 997 *", row(ranks, 2));
        AbsListView.OnScrollListener scroll = shadowOf(ranks).getOnScrollListener();
        // First 2 plus 6 visible ends at item 8 of 10, short of the end, so going idle loads
        // nothing. First 4 plus 6 reaches item 10, the last, so the next ten load.
        scroll.onScroll(ranks, 2, 6, 10);
        scroll.onScrollStateChanged(ranks, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Host.idle();
        assertEquals(10, ranks.getAdapter().getCount());
        scroll.onScroll(ranks, 4, 6, 10);
        scroll.onScrollStateChanged(ranks, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Host.idle();
        assertEquals(20, ranks.getAdapter().getCount());
        assertEquals("11 player11 989", row(ranks, 10));
        // 14 plus 6 reaches 20 and loads the last five of 25. 19 plus 6 then reaches 25, the total
        // count, so no further page is asked for.
        scroll.onScroll(ranks, 14, 6, 20);
        scroll.onScrollStateChanged(ranks, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Host.idle();
        assertEquals(25, ranks.getAdapter().getCount());
        assertEquals("25 player25 975", row(ranks, 24));
        scroll.onScroll(ranks, 19, 6, 25);
        scroll.onScrollStateChanged(ranks, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Host.idle();
        assertEquals(25, ranks.getAdapter().getCount());

        activity.previousWinnersFragment.proceedButton.performClick();
        // The winners button starts an ACTION_VIEW intent on an https link.
        Intent winners = Host.next(activity);
        assertEquals(Intent.ACTION_VIEW, winners.getAction());
        assertEquals("https", winners.getData().getScheme());
    }

    @Test
    public void leavingStopsTheCountdownAndTheListeners() throws InterruptedException {
        // Built with setup() rather than Host.start so the controller is kept for destroy.
        ActivityController<LeaderboardActivity> screen = Robolectric.buildActivity(LeaderboardActivity.class).setup();
        activity = screen.get();
        Host.idle();
        screen.destroy();
        // Waits up to one second for the countdown thread to see the destroy and end.
        activity.countdownThread.join(1000);
        assertFalse(activity.countdownThread.isAlive());

        // Writes made after destroy must not reach the screen. The rank stays 3 and totalCount
        // stays 25, which shows the listeners were removed.
        db.child("leaderboard").child(uid).setValue(Collections.singletonMap("rank", 0));
        db.child("totalCount").setValue(26);
        Host.idle();
        assertEquals("3", activity.localRank.getText().toString());
        assertEquals(25, activity.totalCount);
    }

    @Test
    public void deniedLeaderboardIsToldAndShowsTheContent() {
        // Reads under leaderboard are refused. The toast shows, yet the loader still gives way to
        // the content, and the top ten loads from its own path.
        FirebaseDatabase.denied.add("leaderboard");
        activity = Host.start(LeaderboardActivity.class);

        assertEquals("Couldn't load the leaderboard. Please try again later.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.contentContainer.getVisibility());
        assertEquals(View.INVISIBLE, activity.loadingContainer.getVisibility());
        assertEquals(10, activity.topTenFragment.leaderboardList.getAdapter().getCount());
    }
}
