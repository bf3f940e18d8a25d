/*
 * On success it marks the player signed in, sets skipNextPause and takes one of three paths. It
 * looks up the referrer document and hands over to ReferralRewardListener, or opens MainActivity,
 * or, after a failed leaderboard write reported by SignInCompleteListener, stays on the screen and
 * re-arms shouldOpenMain. On failure it only hides the loading overlay and shows a toast.
 */
package app.activities.callbacks;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.dalterix.pytch.R;
import com.dalterix.pytch.ui.activities.LoginActivity;
import com.dalterix.pytch.ui.activities.MainActivity;

import java.util.Objects;

/**
 * Handler for a new player's profile write, on both sign-in paths: records the sign-in, then
 * looks up the referrer or opens the main screen.
 */
public class SignInResultListener implements OnCompleteListener<Void> {

    //Reference to activity on which callback will be performed
    public final LoginActivity activity;

    //Constructor for creating handler
    public SignInResultListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Task<Void> task) {
        // The referral check is tested before shouldOpenMain, so on the referral path that flag is
        // neither read nor reset.
        if (task.isSuccessful()) {
            activity.loadingContainer.setVisibility(View.INVISIBLE);
            // apply updates the in-memory preferences at once and writes to disk later, so the
            // reads below see the new value.
            activity.prefs3.edit()
                    .putBoolean(activity.getString(R.string.prefs_signed_in), true)
                    .apply();
            // Set before a path is chosen, so whichever screen opens next, the login screen's
            // pause leaves the music playing.
            BaseMusicActivity.skipNextPause = true;
            // A referral reward is looked up only when an invite is linked and no reward has been
            // given yet. In that case this callback does not open the main screen itself.
            if (activity.prefs3.getBoolean(activity.getString(R.string.prefs_invite_linked), false)
                    && !activity.prefs3.getBoolean(activity.getString(R.string.prefs_rewarded), false)) {
                // prefs_referrer_uid must be stored whenever prefs_invite_linked is true, or the
                // requireNonNull in the lookup below throws.
                activity.referralDelay = 0L;
                Log.e("LoginAct",
                        activity.prefs3.getString(activity.getString(R.string.prefs_referrer_uid), null) + ", "
                                + activity.prefs3.getBoolean(activity.getString(R.string.prefs_rewarded), false));
                // Look up the referring user to hand out the referral reward
                activity.firestore.collection("users")
                        .document(Objects.requireNonNull(activity.prefs3.getString(activity.getString(R.string.prefs_referrer_uid), null)))
                        .get()
                        .addOnSuccessListener(new ReferralRewardListener(activity));
            } else if (activity.shouldOpenMain) {
                // This repeats the signed-in flag write before opening the main screen.
                activity.loadingContainer.setVisibility(View.INVISIBLE);
                activity.prefs3.edit()
                        .putBoolean(activity.getString(R.string.prefs_signed_in), true)
                        .apply();
                BaseMusicActivity.skipNextPause = true;
                // finish removes the login screen, so back from the main screen does not return to
                // it.
                Intent intent = new Intent(activity, MainActivity.class);
                activity.startActivity(intent);
                activity.finish();
            } else {
                // A false shouldOpenMain skips opening the main screen once and is then set back
                // to true, so the next completion opens it.
                activity.shouldOpenMain = true;
            }
        } else {
            // The profile write failed, so the player stays on this screen and can tap sign-in
            // again.
            activity.loadingContainer.setVisibility(View.INVISIBLE);
            Toast.makeText(activity,
                    "Couldn't sign in. Please try again later.",
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
