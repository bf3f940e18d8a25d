package app.ui.screens;

import app.leaderboard.PlayerStats;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * Appends one more page to the leaderboard; it never clears the list, and unlike the first-page
 * listener a rank that can't be read is not caught.
 */
public class RankListener implements ValueEventListener {

    //Reference to current leaderboard fragment
    public final LeaderboardFragment fragment;

    //Constructor for creating handler
    public RankListener(LeaderboardFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Read data from database
     * @param dataSnapshot Data fetched from query
     */
    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {

        //For each child returned
        for(DataSnapshot player : dataSnapshot.getChildren()) {

            //Parse user id and check if this player is current user
            String id = player.getKey();
            boolean isPlayer = id.equals(FirebaseAuth.getInstance().getCurrentUser().getUid());

            //Update user rank
            fragment.userRank = player.child("rank").getValue(Integer.class);

            //Load other player information
            fragment.adapter.entries.add(new PlayerStats(player.child("username").getValue(String.class), player.child("score").getValue(Integer.class), fragment.userRank, isPlayer));

            //Notify the list of new values
            fragment.adapter.notifyDataSetChanged();

            //Increment loaded count
            fragment.loadedCount++;
        }
    }

    /**
     * Errors are ignored and loadedCount stays, so the next idle stop at the bottom asks for the
     * same ranks again.
     */
    @Override
    public void onCancelled(DatabaseError databaseError) {
    }
}
