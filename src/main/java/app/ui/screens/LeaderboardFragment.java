package app.ui.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.leaderboard.PlayerStats;
import app.ui.adapters.LeaderboardAdapter;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dalterix.pytch.R;
import com.dalterix.pytch.ui.activities.LeaderboardActivity;

import java.util.ArrayList;

/**
 * Leaderboard display for leaderboard activity
 */
public class LeaderboardFragment extends Fragment implements AbsListView.OnScrollListener {

    //View elements
    public ListView leaderboardList;
    public LeaderboardAdapter adapter;

    //Current activity
    public LeaderboardActivity activity;

    //Firebase database elements
    public FirebaseDatabase database;
    public DatabaseReference leaderboardRef;

    //Scrolling variables
    public int scrollState;
    public int firstVisibleItem;
    public int visibleItemCount;
    public int totalItemCount;

    //Loading information
    public int loadedCount;
    /**
     * userRank ends as the rank of the last row read and is the starting point for the next page;
     * loadedCount is compared against the activity's total.
     */
    public int userRank;
    public ValueEventListener rankListener;


    //================================== Android Lifecycle Overrides ==================================

    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container,
                  Bundle savedInstanceState) {
        return inflater.inflate(R.layout.item_leaderboard_list, container, false);
    }

    /**
     * Update values for scrolling
     * @param view List view
     * @param firstVisibleItem First position visible at top of screen
     * @param visibleItemCount Item count during each call
     * @param totalItemCount Number of items currently
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        //Update values
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        //Update scroll state
        this.scrollState = scrollState;

        //If list is bottom, load more items
        if(loadedCount < activity.totalCount && (totalItemCount - firstVisibleItem) == visibleItemCount && this.scrollState == SCROLL_STATE_IDLE) {

            // (totalItemCount - firstVisibleItem) == visibleItemCount means the last row is on
            // screen, e.g. 20 items, first visible 14, 6 visible. The next page starts at the rank
            // after the last loaded one: last rank 10 passes 11.0.
            leaderboardRef.orderByChild("rank").startAt(userRank + 1).limitToFirst(10).addListenerForSingleValueEvent(new RankListener(this));
        }
    }

    /**
     * Unregister listeners when torn down
     */
    @Override
    public void onDestroyView() {

        //Unregister listeners
        leaderboardRef.removeEventListener(rankListener);
        super.onDestroyView();
    }


    //================================== Initialization overrides ==================================


    /**
     * Initialize view elements
     * @param view Layout that was inflated
     * @param savedInstanceState State information
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        //Initialize view elements
        leaderboardList = view.findViewById(R.id.leaderboard_list);

        //Hook up with the activity
        activity = (LeaderboardActivity)getActivity();
        adapter = new LeaderboardAdapter(activity);
        leaderboardList.setAdapter(adapter);
        leaderboardList.setOnScrollListener(this);

        //Initialize firebase reference
        database = FirebaseDatabase.getInstance();
        leaderboardRef = database.getReference("leaderboard");

        //Load first ten entries
        rankListener = leaderboardRef.orderByChild("rank").limitToFirst(10).addValueEventListener(new ValueEventListener() {

            /**
             * Parse data snapshot for entries
             * @param dataSnapshot Contains all the information from database
             */
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                //Reset loaded count
                loadedCount = 0;
                // Each update rebuilds the list from this first page, dropping rows appended by
                // scrolling.
                adapter.entries = new ArrayList<>();

                //For each child returned
                for(DataSnapshot player : dataSnapshot.getChildren()) {

                    //Parse user id and check if this player is current user
                    String id = player.getKey();
                    boolean isPlayer = id.equals(FirebaseAuth.getInstance().getCurrentUser().getUid());

                    // An unreadable rank is caught, so the row reuses the last rank read, or 0
                    // before any row.
                    try {
                        //Update user rank
                        userRank = player.child("rank").getValue(Integer.class);
                    } catch(Exception e) {
                        //Keep the previous rank if it can't be read
                    }

                    //Load other player information
                    adapter.entries.add(new PlayerStats(player.child("username").getValue(String.class), player.child("score").getValue(Integer.class), userRank, isPlayer));

                    //Notify the list of new values
                    adapter.notifyDataSetChanged();

                    //Increment loaded count
                    loadedCount++;
                }

                //Hide progress and show leaderboard
                activity.currentPage++;
                // Both this fragment and the top-ten fragment increment currentPage; content shows
                // once two loads have finished, then the counter restarts at 0.
                if(activity.currentPage == 2) {
                    activity.showContent();
                    activity.currentPage = 0;
                }
            }

            // A failed load is told and shows the content as it is, so the loader does not stay.
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(activity, "Couldn't load the leaderboard. Please try again later.", Toast.LENGTH_SHORT).show();
                activity.showContent();
            }
        });
    }
}
