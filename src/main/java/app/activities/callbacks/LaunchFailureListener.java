/*
 * Any exception is ignored and routing goes on through LaunchActivity.routeToNextScreen, so a
 * failed link lookup never holds the user on the launch screen.
 */
package app.activities.callbacks;

import com.google.android.gms.tasks.OnFailureListener;
import com.dalterix.pytch.ui.activities.LaunchActivity;

/**
 * Handler for a failed dynamic link lookup: the launch screen routes on as without a link.
 */
public class LaunchFailureListener implements OnFailureListener {

    //Reference to activity on which callback will be performed
    public final LaunchActivity activity;

    //Constructor for creating handler
    public LaunchFailureListener(LaunchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Exception e) {
        LaunchActivity.routeToNextScreen(activity);
    }
}
