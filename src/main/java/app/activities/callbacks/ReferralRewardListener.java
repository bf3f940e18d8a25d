/*
 * Chained from SignInResultListener. When the referrer document exists, it merges incremented
 * referrals and wickets counts back into it and sets prefs_rewarded, which stops later sign-ins
 * from looking the referrer up again. In every case it then opens MainActivity and finishes the
 * login screen.
 */
package app.activities.callbacks;

import android.content.Intent;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.SetOptions;
import com.dalterix.pytch.R;
import com.dalterix.pytch.ui.activities.LoginActivity;
import com.dalterix.pytch.ui.activities.MainActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Handler for the referrer lookup after a referred player's first sign-in: rewards the referrer
 * once and opens the main screen.
 */
public class ReferralRewardListener implements OnSuccessListener<DocumentSnapshot> {

    //Reference to activity on which callback will be performed
    public final LoginActivity activity;

    //Constructor for creating handler
    public ReferralRewardListener(LoginActivity activity) {
        this.activity = activity;
    }

    /**
     * Adds one referral and one wicket to the referrer's document and marks the reward as given;
     * a missing referrer document only opens the main screen.
     * @param document Referrer's users document
     */
    @Override
    public void onSuccess(DocumentSnapshot document) {
        if (document.exists()) {
            // A record made by an anonymous referral sign-in has no referrals field yet.
            Long referrals = document.get("referrals", Long.class);

            Map<String, Object> updates = new HashMap<>();
            // Example: a stored count of 2 becomes 3, and a missing field becomes 1.
            updates.put("referrals", (referrals == null ? 0 : referrals) + 1);
            updates.put("wickets", document.get("wickets", Long.class) + 1);

            // The target id is read again from prefs, not from the snapshot; merge keeps every
            // other field of the referrer's document.
            activity.firestore.collection("users")
                    .document(activity.prefs3.getString(activity.getString(R.string.prefs_referrer_uid), null))
                    .set(updates, SetOptions.merge());
            // Set right after the write is started, without waiting for it to complete.
            activity.prefs3.edit().putBoolean(activity.getString(R.string.prefs_rewarded), true).apply();
        }

        // Keeps the music playing through the login screen's pause while MainActivity opens.
        BaseMusicActivity.skipNextPause = true;
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }
}
