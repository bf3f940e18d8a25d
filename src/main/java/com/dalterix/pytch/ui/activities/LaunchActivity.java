/*
 * Entry screen that decides where the app goes next. onCreate registers five notification channels
 * on Android 8.0 and later, hands notification launches carrying a LINK extra to
 * PayloadHandleActivity, and loads the Firebase user, Firestore and preferences. onResume resolves
 * any Firebase dynamic link with listener objects given this activity and the stored referrer ID.
 * routeToNextScreen picks MainActivity or LoginActivity from the signed-in, skipped and
 * invite-linked flags, while createUserRecord writes the referral record to Firestore and then
 * routes.
 */
package com.dalterix.pytch.ui.activities;

import androidx.appcompat.app.AppCompatActivity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import app.activities.callbacks.LaunchFailureListener;
import app.activities.callbacks.LaunchLinkListener;

import com.github.javiersantos.piracychecker.PiracyChecker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.dalterix.pytch.R;

import java.util.HashMap;
import java.util.Map;

public class LaunchActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Refreshed by routeToNextScreen before it is checked, since sign-in may have changed after
     * onCreate.
     */
    public FirebaseUser currentUser;
    public FirebaseFirestore firestore;
    public SharedPreferences preferences;
    public PiracyChecker piracyChecker;
    /**
     * Set by the first routeToNextScreen call, so any later call on the same instance returns at
     * once and no second screen is started.
     */
    public boolean routed = false;

    /**
     * Static entry point that writes the user record with the given ID stored as the referrer.
     */
    public static void grantReferral(LaunchActivity instance, String UID) {
        instance.createUserRecord(UID);
    }

    /**
     * No failure listener is attached. After a successful anonymous sign-in, the user record is
     * created with the referrer ID; on failure nothing is written or routed from here.
     */
    public final void signInAnonymously(final String referrerUid) {
        FirebaseAuth.getInstance().signInAnonymously()
                .addOnSuccessListener(new OnSuccessListener() {
                    @Override
                    public void onSuccess(Object o) {
                        AuthResult authResult = (AuthResult) o;
                        grantReferral(LaunchActivity.this, referrerUid);
                    }
                });
    }

    /**
     * Needs a signed-in user, since both the document ID and the uid field come from
     * getCurrentUser().
     */
    public final void createUserRecord(String referredBy) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        Map<String, Object> userRecord = new HashMap<>();
        userRecord.put("uid", user.getUid());
        userRecord.put("referred_by", referredBy);
        userRecord.put("wickets", 1);

        // Merging into users/<uid> sets uid, referred_by and wickets = 1 while keeping any other
        // fields of an existing document.
        firestore.collection("users").document(user.getUid())
                .set(userRecord, SetOptions.merge())
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // Both outcomes route onward; only success stores the invite-linked flag,
                        // and failure shows a short error toast first.
                        if (!task.isSuccessful()) {
                            Toast.makeText(LaunchActivity.this, "Error granting referral reward", Toast.LENGTH_SHORT).show();
                            routeToNextScreen(LaunchActivity.this);
                        }
                        else {
                            preferences.edit().putBoolean(getString(R.string.prefs_invite_linked), true).apply();
                            routeToNextScreen(LaunchActivity.this);
                        }
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);

        // Notification channels exist only from API 26 (O); on older versions this block is
        // skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);

            NotificationChannel mainChannel = new NotificationChannel(
                    getString(R.string.default_notification_channel_id),
                    getString(R.string.default_notification_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            mainChannel.setDescription(getString(R.string.default_notification_channel_desc));

            NotificationChannel wonReminderChannel = new NotificationChannel(
                    getString(R.string.won_reminder_notification_channel_id),
                    getString(R.string.won_reminder_notification_channel_name),
                    NotificationManager.IMPORTANCE_HIGH);
            wonReminderChannel.setDescription(getString(R.string.won_reminder_notification_channel_desc));

            NotificationChannel leaderboardUpChannel = new NotificationChannel(
                    getString(R.string.leaderboard_up_reminder_notification_channel_id),
                    getString(R.string.leaderboard_up_reminder_notification_channel_name),
                    NotificationManager.IMPORTANCE_HIGH);
            leaderboardUpChannel.setDescription(getString(R.string.leaderboard_up_reminder_notification_channel_desc));

            NotificationChannel feedbackChannel = new NotificationChannel(
                    getString(R.string.feedback_notification_channel_id),
                    getString(R.string.feedback_notification_channel_name),
                    NotificationManager.IMPORTANCE_HIGH);
            feedbackChannel.setDescription(getString(R.string.feedback_notification_channel_desc));

            NotificationChannel promosChannel = new NotificationChannel(
                    getString(R.string.promos_notification_channel_id),
                    getString(R.string.promos_notification_channel_name),
                    NotificationManager.IMPORTANCE_HIGH);
            promosChannel.setDescription(getString(R.string.promos_notification_channel_desc));

            // Creating a channel whose ID already exists does not duplicate it, so these calls can
            // run on every launch.
            manager.createNotificationChannel(mainChannel);
            manager.createNotificationChannel(wonReminderChannel);
            manager.createNotificationChannel(leaderboardUpChannel);
            manager.createNotificationChannel(feedbackChannel);
            manager.createNotificationChannel(promosChannel);
        }

        // Notification with link
        if ((getIntent().getExtras() != null) && (getIntent().getStringExtra("LINK") != null)) {
            // The link and message extras are copied so PayloadHandleActivity receives the same
            // payload.
            Intent intent = new Intent(this, PayloadHandleActivity.class);
            intent.putExtra("LINK", getIntent().getStringExtra("LINK"));
            intent.putExtra("MESSAGE", getIntent().getStringExtra("MESSAGE"));
            startActivity(intent);
            // finish() does not return from onCreate, so the fields below are still set for this
            // instance.
            finish();
        }

        currentUser = FirebaseAuth.getInstance().getCurrentUser();
        firestore = FirebaseFirestore.getInstance();

        preferences = getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE);
    }

    @Override
    public void onDestroy() {
        try {
            // A NullPointerException, such as when piracyChecker is still null, is swallowed so
            // super.onDestroy() still runs.
            piracyChecker.a();
        }
        catch (NullPointerException ignored) {
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the dynamic-link lookup repeats each time the activity returns;
        // the success listener is scoped to this activity's lifecycle.
        final String referrerUid = preferences.getString(getString(R.string.prefs_referrer_uid), "");

        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new LaunchLinkListener(this, referrerUid))
                .addOnFailureListener(new LaunchFailureListener(this));
    }

    public static void routeToNextScreen(LaunchActivity instance) {
        if (instance.routed) return;
        instance.routed = true;

        // All three flags default to false, so a fresh install with none stored goes to
        // LoginActivity.
        boolean confirmedSignedIn = instance.preferences.getBoolean(instance.getString(R.string.prefs_signed_in), false);
        boolean inviteLinked = instance.preferences.getBoolean(instance.getString(R.string.prefs_invite_linked), false);
        boolean skip = instance.preferences.getBoolean(instance.getString(R.string.prefs_skipped), false);

        // The game is unlocked only when the signed-in flag is set and isAnonymous() is false. Any
        // exception, including a null user, leaves it locked.
        try {
            instance.currentUser = FirebaseAuth.getInstance().getCurrentUser();

            if (confirmedSignedIn && !instance.currentUser.isAnonymous())
                instance.preferences.edit().putBoolean(instance.getString(R.string.prefs_game_unlocked), true).apply();
        }
        catch (Exception ignored) {

        }

        // The skip flag wins: it opens MainActivity even when the signed-in flag is false.
        if (skip || confirmedSignedIn) {
            if (skip) {
                instance.startActivity(new Intent(instance, MainActivity.class));
                instance.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                instance.finish();
            }
            else {
                // In this branch the signed-in flag is true, so with a current user MainActivity
                // starts.
                if (instance.currentUser != null) {
                    if (confirmedSignedIn || inviteLinked) {
                        instance.startActivity(new Intent(instance, MainActivity.class));
                        instance.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        instance.finish();
                    }
                    else {
                        instance.createUserRecord(instance.preferences.getString(instance.getString(R.string.prefs_referrer_uid), "none"));
                    }
                }
            }
        }
        else {
            // With neither skip nor signed-in set, the user goes to LoginActivity and this screen
            // closes.
            Intent loginIntent = new Intent(instance, LoginActivity.class);
            instance.startActivity(loginIntent);
            instance.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            instance.finish();
        }
    }

    /**
     * The GoogleApiClient callbacks take no action.
     */
    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }
}
