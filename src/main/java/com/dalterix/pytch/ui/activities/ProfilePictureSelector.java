/*
 * Lets the user choose one of four profile pictures, storing the choice as an integer from 1 to 4
 * in private shared preferences and marking it with a visible indicator. onCreate reads the stored
 * id, defaulting to 1, to set the first indicator. onClick updates both the indicators and the
 * stored value on each pick, so the screen and the preference stay in step. The close button
 * finishes the activity and also gets a press-scale animation through onTouch.
 */
package com.dalterix.pytch.ui.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import app.activities.callbacks.BaseMusicActivity;

import com.dalterix.pytch.R;

public class ProfilePictureSelector extends BaseMusicActivity implements View.OnClickListener, View.OnTouchListener{

    public ImageView profilePictureOne, profilePictureTwo, profilePictureThree, profilePictureFour;
    public View indicatorOne, indicatorTwo, indicatorThree, indicatorFour;
    public View closeButton;

    /**
     * Opened in onCreate from the file named by prefs_name; onClick writes through it, so it must
     * be set before any click arrives.
     */
    public SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_picture_selector);

        profilePictureOne = (ImageView) findViewById(R.id.profile_picture_one);
        profilePictureTwo = (ImageView) findViewById(R.id.profile_picture_two);
        profilePictureThree = (ImageView) findViewById(R.id.profile_picture_three);
        profilePictureFour = (ImageView) findViewById(R.id.profile_picture_four);
        indicatorOne = findViewById(R.id.active_indicator_one);
        indicatorTwo = findViewById(R.id.active_indicator_two);
        indicatorThree = findViewById(R.id.active_indicator_three);
        indicatorFour = findViewById(R.id.active_indicator_four);
        closeButton = findViewById(R.id.close_btn);

        preferences = getSharedPreferences(getString(R.string.prefs_name), Context.MODE_PRIVATE);

        // The default of 1 means a user who never chose sees the first indicator. A stored value
        // outside 1 to 4 matches no case and leaves the indicators as the layout declares them.
        int profilePictureId = preferences.getInt(getString(R.string.prefs_profile_picture_id), 1);

        // Show the indicator of the currently stored picture
        switch (profilePictureId) {
            // Each case shows exactly one indicator and hides the other three; INVISIBLE keeps
            // their layout space so the row does not shift.
            case 1:
                indicatorOne.setVisibility(View.VISIBLE);
                indicatorTwo.setVisibility(View.INVISIBLE);
                indicatorThree.setVisibility(View.INVISIBLE);
                indicatorFour.setVisibility(View.INVISIBLE);
                break;

            case 2:
                indicatorOne.setVisibility(View.INVISIBLE);
                indicatorTwo.setVisibility(View.VISIBLE);
                indicatorThree.setVisibility(View.INVISIBLE);
                indicatorFour.setVisibility(View.INVISIBLE);
                break;

            case 3:
                indicatorOne.setVisibility(View.INVISIBLE);
                indicatorTwo.setVisibility(View.INVISIBLE);
                indicatorThree.setVisibility(View.VISIBLE);
                indicatorFour.setVisibility(View.INVISIBLE);
                break;

            case 4:
                indicatorOne.setVisibility(View.INVISIBLE);
                indicatorTwo.setVisibility(View.INVISIBLE);
                indicatorThree.setVisibility(View.INVISIBLE);
                indicatorFour.setVisibility(View.VISIBLE);
                break;
        }

        profilePictureOne.setOnClickListener(this);
        profilePictureTwo.setOnClickListener(this);
        profilePictureThree.setOnClickListener(this);
        profilePictureFour.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // Only the close button gets the touch animation; the pictures respond to clicks alone.
        closeButton.setOnTouchListener(this);
    }

    /**
     * Adds nothing to the superclass; the selection state is set only in onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // The superclass handler runs first for every click, before the picture or close cases.
        super.onClick(view);

        switch (view.getId()) {
            case R.id.profile_picture_one:
                indicatorOne.setVisibility(View.VISIBLE);
                indicatorTwo.setVisibility(View.INVISIBLE);
                indicatorThree.setVisibility(View.INVISIBLE);
                indicatorFour.setVisibility(View.INVISIBLE);
                // apply() updates the in-memory value at once and writes to disk in the
                // background, so a read right after this returns 1.
                preferences.edit().putInt(getString(R.string.prefs_profile_picture_id), 1).apply();
                break;

            case R.id.profile_picture_two:
                indicatorOne.setVisibility(View.INVISIBLE);
                indicatorTwo.setVisibility(View.VISIBLE);
                indicatorThree.setVisibility(View.INVISIBLE);
                indicatorFour.setVisibility(View.INVISIBLE);
                preferences.edit().putInt(getString(R.string.prefs_profile_picture_id), 2).apply();
                break;

            case R.id.profile_picture_three:
                indicatorOne.setVisibility(View.INVISIBLE);
                indicatorTwo.setVisibility(View.INVISIBLE);
                indicatorThree.setVisibility(View.VISIBLE);
                indicatorFour.setVisibility(View.INVISIBLE);
                preferences.edit().putInt(getString(R.string.prefs_profile_picture_id), 3).apply();
                break;

            case R.id.profile_picture_four:
                indicatorOne.setVisibility(View.INVISIBLE);
                indicatorTwo.setVisibility(View.INVISIBLE);
                indicatorThree.setVisibility(View.INVISIBLE);
                indicatorFour.setVisibility(View.VISIBLE);
                preferences.edit().putInt(getString(R.string.prefs_profile_picture_id), 4).apply();
                break;

            case R.id.close_btn:
                // Nothing needs saving here because each pick was stored when it was clicked.
                finish();
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // From a scale of 1.0 the button grows to 1.05 over 200 ms.
                view.animate().scaleXBy(0.05f).setDuration(200).start();
                view.animate().scaleYBy(0.05f).setDuration(200).start();
                break;

            case MotionEvent.ACTION_UP:
                view.animate().cancel();
                // Release settles at an absolute 0.95, not back to 1.0.
                view.animate().scaleX(0.95f).setDuration(200).start();
                view.animate().scaleY(0.95f).setDuration(200).start();
                break;

            case MotionEvent.ACTION_CANCEL:
                view.animate().cancel();
                break;
        }
        // Returning false lets the click listener still receive the tap and call finish.
        return false;
    }
}
