/*
 * Reads the invitedby query parameter from the launch link and stores it as the referrer uid in
 * the activity's preferences. It then either starts an anonymous sign-in with that uid or routes
 * on through LaunchActivity.routeToNextScreen, and exactly one of those two paths runs per call.
 */
package app.activities.callbacks;

import android.net.Uri;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.dalterix.pytch.R;
import com.dalterix.pytch.ui.activities.LaunchActivity;

/**
 * Handler for the dynamic link lookup of the launch screen. A referral link carries the
 * referrer's uid as invitedby=uid.
 */
public class LaunchLinkListener implements OnSuccessListener<PendingDynamicLinkData> {

    //Reference to activity on which callback will be performed
    public final LaunchActivity activity;

    //Referrer uid saved before this lookup, empty when none
    public final String referrerUid;


    //================================== Constructors ==================================


    /**
     * Constructor for creating handler
     * @param activity Launch activity
     * @param referrerUid Referrer uid saved before this lookup
     */
    public LaunchLinkListener(LaunchActivity activity, String referrerUid) {
        this.activity = activity;
        this.referrerUid = referrerUid;
    }

    /**
     * Saves the referrer of a referral link and, with no user signed in, signs in anonymously
     * with that referrer; otherwise routes on.
     * @param linkData Link data, null when the launch carries no link
     */
    @Override
    public void onSuccess(PendingDynamicLinkData linkData) {
        // A null result and a link without a URI both fall through to routing, the same as no
        // link.
        Uri deepLink = linkData == null ? null : linkData.getLink();
        // getQueryParameter gives null when invitedby is absent, so such a link also just routes
        // on.
        String invitedBy = deepLink == null ? null : deepLink.getQueryParameter("invitedby");

        if (invitedBy != null) {
            // A new referrer overwrites any uid saved before, even when a user is already signed
            // in.
            activity.preferences.edit().putString(activity.getString(R.string.prefs_referrer_uid), invitedBy).apply();

            // The anonymous sign-in creates the user record and routes once it is written.
            if (activity.currentUser == null) {
                activity.signInAnonymously(invitedBy);
                return;
            }
        }
        LaunchActivity.routeToNextScreen(activity);
    }
}
