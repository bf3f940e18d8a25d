/*
 * Shows the event progress screen. It takes the player's stats from the launching intent, displays
 * long matches against 300 and rewards won against 30, and marks the event badge as seen in shared
 * preferences. The close button finishes the activity, grows slightly while pressed and shrinks on
 * release.
 */
package com.dalterix.pytch.ui.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.activities.callbacks.BaseMusicActivity;
import app.leaderboard.PlayerStats;

import com.dalterix.pytch.R;

public class EventActivity extends BaseMusicActivity implements View.OnClickListener, View.OnTouchListener {
    public TextView matchesCountView, invitesCountView;
    public View closeButton;
    public SharedPreferences preferences;
    public PlayerStats localUser;

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();

        if (id == R.id.close_btn) finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);

        matchesCountView = findViewById(R.id.matches_count_event);
        invitesCountView = findViewById(R.id.invites_count_event);
        closeButton = findViewById(R.id.close_btn);

        // The intent must carry a serializable PlayerStats under local_user, because both counts
        // below read it directly.
        localUser = (PlayerStats) getIntent().getSerializableExtra("local_user");
        preferences = getSharedPreferences(getString(R.string.prefs_name), 0);

        // The hide-badge flag is written only on the first open; later opens find it set and skip
        // the write.
        if (!preferences.getBoolean(getString(R.string.prefs_hide_event_badge), false))
            preferences.edit().putBoolean(getString(R.string.prefs_hide_event_badge), true).apply();

        matchesCountView.setText(String.format("%s/300", localUser.longMatches));
        invitesCountView.setText(String.format("%s/30", localUser.rewardsWon));

        closeButton.setOnClickListener(this);

        closeButton.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // From scale 1.0, a press grows the view by 0.05 to 1.05 and a release sets it to 0.95, so
        // the next press brings it back to 1.0.
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                v.animate().cancel();
                break;

            case MotionEvent.ACTION_DOWN:
                v.animate().scaleXBy(0.05f).setDuration(200).start();
                v.animate().scaleYBy(0.05f).setDuration(200).start();
                break;

            case MotionEvent.ACTION_UP:
                v.animate().cancel();
                v.animate().scaleX(0.95f).setDuration(200).start();
                v.animate().scaleY(0.95f).setDuration(200).start();
                break;
        }
        // Returning false leaves the event unconsumed, so the view still delivers the click to
        // onClick.
        return false;
    }
}
