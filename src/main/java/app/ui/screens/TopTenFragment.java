package app.ui.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.leaderboard.PlayerStats;
import app.ui.adapters.LeaderboardAdapter;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dalterix.pytch.R;
import com.dalterix.pytch.ui.activities.LeaderboardActivity;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Top ten leaderboard display for leaderboard activity
 */
public class TopTenFragment extends Fragment {

    //View elements
    public ListView leaderboardList;
    public LeaderboardAdapter adapter;

    //Current activity
    public LeaderboardActivity activity;

    //Firebase database elements
    public FirebaseDatabase database;
    public DatabaseReference topTenRef;
    public ValueEventListener rankListener;


    //================================== Android Lifecycle Overrides ==================================


    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container,
                  Bundle savedInstanceState) {
        return inflater.inflate(R.layout.item_leaderboard_list, container, false);
    }

    /**
     * Unregister listeners when torn down
     */
    @Override
    public void onDestroyView() {

        //Unregister listeners
        topTenRef.removeEventListener(rankListener);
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

        //Initialize firebase reference
        database = FirebaseDatabase.getInstance();
        // Reads the separate top_ten node, and the whole list is reloaded on every change.
        topTenRef = database.getReference("top_ten");

        //Load top ten entries ordered by rank
        rankListener = topTenRef.orderByChild("rank").addValueEventListener(new ValueEventListener() {

            /**
             * Parse data snapshot for entries
             * @param dataSnapshot Contains all the information from database
             */
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // The list is replaced on each update, so rows never pile up across changes.
                adapter.entries = new ArrayList<>();

                //For each child returned
                for(DataSnapshot player : dataSnapshot.getChildren()) {

                    //Check if player name is the current user
                    String name = player.child("username").getValue(String.class);
                    // The user is matched by username ignoring case, not by id as on the main
                    // leaderboard; a row without a username throws here.
                    boolean isPlayer = name.equalsIgnoreCase(Objects.requireNonNull(activity).username);

                    //Load other player information
                    adapter.entries.add(new PlayerStats(name, player.child("score").getValue(Integer.class), player.child("rank").getValue(Integer.class), isPlayer));

                    //Notify the list of new values
                    adapter.notifyDataSetChanged();
                }

                //Hide progress and show leaderboard
                activity.currentPage++;
                // Shares currentPage with the leaderboard fragment; content appears once both have
                // loaded, then the count restarts at 0.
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
