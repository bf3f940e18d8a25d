/*
 * Success does nothing here. On failure it hides the loading overlay, shows a toast and clears the
 * activity's shouldOpenMain flag, which SignInResultListener reads when the profile write
 * completes.
 */
package app.activities.callbacks;

import android.view.View;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.dalterix.pytch.ui.activities.LoginActivity;

/**
 * Handler for the new player's leaderboard entry write. On failure the player stays on the login
 * screen; on success the profile write's handler opens the main screen.
 */
public class SignInCompleteListener implements OnCompleteListener<Void> {

    //Reference to activity on which callback will be performed
    public final LoginActivity activity;

    //Constructor for creating handler
    public SignInCompleteListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Task<Void> task) {
        if (!task.isSuccessful()) {
            // Stops the profile write's handler from opening the main screen once.
            activity.shouldOpenMain = false;
            // INVISIBLE keeps the layout's space but uncovers the screen, so the player can tap
            // sign-in again.
            activity.loadingContainer.setVisibility(View.INVISIBLE);
            Toast.makeText(activity,
                    "Couldn't sign in. Please try again later.",
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
