/*
 * Starts whatever intent the task delivers, so the screen that opens is decided by the task that
 * produced it, not here.
 */
package app.activities.callbacks;

import android.content.Intent;

import com.google.android.gms.tasks.OnSuccessListener;
import com.dalterix.pytch.ui.activities.ProfileActivity;

/**
 * Handler for the achievements intent: opens the achievements screen from the profile.
 */
public class ProfileIntentListener implements OnSuccessListener<Intent> {

    //Reference to activity on which callback will be performed
    public final ProfileActivity activity;

    //Constructor for creating handler
    public ProfileIntentListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Intent intent) {
        activity.startActivity(intent);
    }
}
