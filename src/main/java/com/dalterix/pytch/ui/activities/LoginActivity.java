/*
 * Runs the sign-in screen. The sign-in button launches a Google Play Games sign-in, and the skip
 * button records a skip in shared preferences and opens MainActivity. The sign-in result returns
 * to onActivityResult under request code 11, where the server auth code becomes a Play Games
 * credential. That credential either signs the user in to Firebase or is linked to the user
 * already signed in. Either way, the Firestore document users/<uid> then decides the next step: a
 * new profile plus a realtime-database leaderboard entry are written, or the user is welcomed back
 * and sent to MainActivity. A connectivity subscription shows an offline snackbar and hides it
 * 3000 ms after reconnecting.
 */
package com.dalterix.pytch.ui.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import app.activities.callbacks.BaseMusicActivity;
import app.activities.callbacks.SignInCompleteListener;
import app.activities.callbacks.SignInResultListener;
import app.connectivity.ConnectivityChecker;

import app.util.MessageBuilder;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PlayGamesAuthProvider;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.dalterix.pytch.PytchCricket;
import com.dalterix.pytch.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class LoginActivity extends BaseMusicActivity
        implements View.OnClickListener, View.OnTouchListener {

    public View loadingContainer, signInButton, skipButton;
    public FirebaseAuth auth;
    public FirebaseFirestore firestore;
    /**
     * Opened with the shared prefs_name file. It receives the signed-in flag for returning users
     * and the skipped and game-unlocked flags from the skip button.
     */
    public SharedPreferences prefs3;
    public boolean shouldOpenMain = true;
    public long referralDelay;
    /**
     * Created on the main thread during construction, so the delayed snackbar hide runs on the UI
     * thread.
     */
    public Handler handler = new Handler();

    public TextView snackbarText;
    public View snackbarView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_login);


        // Hides the status bar for this screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        // Shown when sign-in starts and hidden on every failure path and on the returning-user
        // path. It is not hidden here on the new-profile path.
        loadingContainer = findViewById(R.id.login_loading_container);


        snackbarView = findViewById(R.id.custom_snackbar_view);
        snackbarText = snackbarView.findViewById(R.id.custom_snackbar_text);

        signInButton = findViewById(R.id.sign_in_btn);
        skipButton = findViewById(R.id.skip_btn);

        signInButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);

        signInButton.setOnTouchListener(this);
        skipButton.setOnTouchListener(this);

        // Checks run on the io scheduler and results arrive on the main thread. Each result also
        // updates the shared PytchCricket.initialized flag before the snackbar is shown or queued
        // to fade out.
        connectivity = ConnectivityChecker.checkConnectivity()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(connected -> {
                    PytchCricket.initialized = connected;
                    if (connected) {
                        snackbarText.setText(R.string.snack_back_online);
                        snackbarText.setBackgroundColor(getResources().getColor(R.color.boringTeal));
                        handler.postDelayed(() -> setViewVisibility(snackbarView, false), 3000);
                    } else {
                        snackbarText.setText(R.string.snack_no_internet);
                        snackbarText.setBackgroundColor(getResources().getColor(R.color.perfectRed));
                        setViewVisibility(snackbarView, true);
                    }
                });

        // Both instances are used in the nested callbacks of onActivityResult to read the current
        // user and the users collection.
        auth = FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.getInstance();

        prefs3 = getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 11 is the request code passed to startActivityForResult in onClick. Other request codes
        // only reach the superclass.
        if (requestCode == 11) {
            // The sign-in result is read from the returned intent. Its isSuccess decides between
            // the credential flow and the error dialog at the bottom.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                // With no signed-in user, the credential is used to sign in. Otherwise, it is
                // passed to linkWithCredential(...) on the current user. Both paths then look up the
                // "users" document keyed by that user's getUid() value.
                if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                    //sign in
                    AuthCredential credential = PlayGamesAuthProvider.getCredential(account.getServerAuthCode());
                    // Signs in to Firebase with the Play Games credential. On success the newly
                    // signed-in user is read back from auth.
                    FirebaseAuth.getInstance().signInWithCredential(credential)
                            .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                                @Override
                                public void onComplete(Task<AuthResult> task) {

                                    if (task.isSuccessful()) {
                                        final FirebaseUser user = auth.getCurrentUser();
                                        // Fetches the user's profile document before deciding
                                        // whether this is a new or returning user.
                                        firestore.collection("users")
                                                .document(user.getUid())
                                                .get()
                                                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                                    @Override
                                                    public void onComplete(Task<DocumentSnapshot> task2) {
                                                        if (task2.isSuccessful()) {
                                                            DocumentSnapshot document = task2.getResult();
                                                            // u stays "none" only when reading username throws,
                                                            // for example when the field holds a non-string
                                                            // value. A missing or null field gives null, which
                                                            // becomes "nil" below.
                                                            String u = "none";
                                                            try {
                                                                u = document.get("username", String.class);
                                                            } catch (Exception e) {
                                                            }

                                                            if (u == null) {
                                                                u = "nil";
                                                            }
                                                            // A profile is written when the document is absent
                                                            // or its username is "none" or unreadable. For
                                                            // example, a document whose username is null gives
                                                            // "nil" and is treated as a returning user.
                                                            if (!document.exists() || u.equals("none")) {

                                                                // A null or empty display name is stored as "nil" in
                                                                // both the profile and the leaderboard entry.
                                                                String usernameTemp = user.getDisplayName();
                                                                if (usernameTemp == null || usernameTemp.isEmpty()) {
                                                                    usernameTemp = "nil";
                                                                }

                                                                final String username = usernameTemp;

                                                                // The profile is written with SetOptions.merge,
                                                                // which overwrites only these keys and keeps any
                                                                // other fields already in the document.
                                                                Map<String, Object> user2 = new HashMap<>();
                                                                user2.put("username", username);
                                                                user2.put("uid", user.getUid());
                                                                user2.put("boosters", 2);
                                                                user2.put("referrals", 0);
                                                                user2.put("referred_by", "none");
                                                                user2.put("wickets", 0);

                                                                // Only this sign-in branch stores the account email.
                                                                // The link branch leaves the email unset.
                                                                user2.put("email", account.getEmail());

                                                                user2.put("cent", 0);
                                                                user2.put("tcent", 0);
                                                                user2.put("uboosters", 0);
                                                                user2.put("uwickets", 0);
                                                                user2.put("themes", 0);
                                                                user2.put("level", 1);

                                                                // The Firestore profile and the realtime-database
                                                                // leaderboard entry are keyed by the same getUid()
                                                                // value. The two writes start together and complete
                                                                // independently, each reporting to its own listener.
                                                                firestore.collection("users").document(user.getUid())
                                                                        .set(user2, SetOptions.merge())
                                                                        .addOnCompleteListener(new SignInResultListener(LoginActivity.this));
                                                                // Starting values for the user's leaderboard node;
                                                                // the username matches the profile's.
                                                                HashMap<String, Object> userLeaderboard =
                                                                        new HashMap<>();
                                                                userLeaderboard.put("username", username);
                                                                userLeaderboard.put("score", 0);
                                                                userLeaderboard.put("alltimehigh", 0);
                                                                userLeaderboard.put("tSixes", 0);
                                                                userLeaderboard.put("tFours", 0);
                                                                userLeaderboard.put("rewardedads", 0);
                                                                userLeaderboard.put("matches", 0);
                                                                userLeaderboard.put("lMatches", 0);


                                                                // setValue replaces the whole node at
                                                                // leaderboard/<uid> with these fields.
                                                                FirebaseDatabase.getInstance()
                                                                        .getReference("leaderboard").child(user.getUid())
                                                                        .setValue(userLeaderboard)
                                                                        .addOnCompleteListener(new SignInCompleteListener(LoginActivity.this));


                                                            } else {
                                                                // Returning user: the signed-in preference is saved
                                                                // before MainActivity starts.
                                                                loadingContainer.setVisibility(View.INVISIBLE);
                                                                prefs3.edit()
                                                                        .putBoolean(getString(R.string.prefs_signed_in), true)
                                                                        .apply();
                                                                // Sets the shared skipNextPause flag before the
                                                                // activity switch, as the skip button does.
                                                                BaseMusicActivity.skipNextPause = true;
                                                                Toast.makeText(LoginActivity.this,
                                                                        MessageBuilder.start("Welcome back ")
                                                                                .append(user.getDisplayName())
                                                                                .append("!").toString(),
                                                                        Toast.LENGTH_SHORT)
                                                                        .show();

                                                                // finish() removes this screen, so Back from
                                                                // MainActivity does not return to it.
                                                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                                                startActivity(intent);
                                                                finish();
                                                            }
                                                        } else {
                                                            //failed
                                                            loadingContainer.setVisibility(View.INVISIBLE);
                                                            // Reached when the profile read fails after a
                                                            // successful Firebase sign-in.
                                                            Toast.makeText(LoginActivity.this,
                                                                    "Couldn't sign in. Please try again later.",
                                                                    Toast.LENGTH_SHORT)
                                                                    .show();
                                                        }
                                                    }
                                                });

                                    } else {
                                        //failed
                                        task.getException().printStackTrace();
                                        // Reached when the Firebase sign-in task fails; its
                                        // exception's stack trace is printed first.
                                        loadingContainer.setVisibility(View.INVISIBLE);
                                        Toast.makeText(LoginActivity.this,
                                                "Couldn't sign in. Please try again later.",
                                                Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                }
                            });
                } else {
                    // requireNonNull throws a NullPointerException at this point if the auth code is
                    // null, instead of passing null on.
                    AuthCredential credential = PlayGamesAuthProvider.getCredential(Objects.requireNonNull(account.getServerAuthCode()));
                    // Attaches the Play Games credential to the current Firebase user instead of
                    // signing in again. A failed link goes to the failure listener below.
                    FirebaseAuth
                            .getInstance()
                            .getCurrentUser()
                            .linkWithCredential(credential)
                            .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                                @Override
                                public void onSuccess(AuthResult authResult) {
                                    // After linking, the current user keeps its uid, which keys
                                    // the profile lookup.
                                    FirebaseUser user = auth.getCurrentUser();
                                    firestore.collection("users")
                                            .document(user.getUid())
                                            .get()
                                            .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                                @Override
                                                public void onComplete(Task<DocumentSnapshot> task2) {
                                                    if (task2.isSuccessful()) {
                                                        DocumentSnapshot document = task2.getResult();
                                                        // A document without a username (the record a
                                                        // referral link made) still gets the new profile.
                                                        String u = null;
                                                        // u stays null when the read throws or the field is
                                                        // missing, so both cases lead to writing a profile.
                                                        try {
                                                            u = document.get("username", String.class);
                                                        } catch (Exception e) {
                                                        }
                                                        // For example, a document holding username "Ann" is
                                                        // a returning user, while a document that exists
                                                        // without a username gets the profile written.
                                                        if (!document.exists() || u == null) {
                                                            String usernameTemp = user.getDisplayName();
                                                            if (usernameTemp == null || usernameTemp.isEmpty()) {
                                                                usernameTemp = "nil";
                                                            }

                                                            final String username = usernameTemp;

                                                            Map<String, Object> user2 = new HashMap<>();
                                                            user2.put("username",
                                                                    username);
                                                            user2.put("uid",
                                                                    user.getUid());
                                                            // New profiles start with 2 boosters.
                                                            user2.put("boosters",
                                                                    2);

                                                            // referrals is reset to 0 even on a document that
                                                            // already exists, because merge overwrites the
                                                            // listed keys.
                                                            user2.put("referrals", 0);
                                                            // The record a referral link made keeps its
                                                            // referrer and its wicket.
                                                            if (!document.exists()) {
                                                                user2.put("referred_by", "none");
                                                                user2.put("wickets", 0);
                                                            }

                                                            // These counters and level 1 are written for every
                                                            // new or completed profile in this branch.
                                                            user2.put("cent", 0);
                                                            user2.put("tcent", 0);
                                                            user2.put("uboosters", 0);
                                                            user2.put("uwickets", 0);
                                                            user2.put("themes", 0);
                                                            user2.put("level", 1);

                                                            firestore.collection("users").document(user.getUid())
                                                                    .set(user2, SetOptions.merge())
                                                                    .addOnCompleteListener(new SignInResultListener(LoginActivity.this));
                                                            // Same starting leaderboard fields as the sign-in
                                                            // branch, under the same uid.
                                                            HashMap<String, Object> userLeaderboard =
                                                                    new HashMap<>();
                                                            userLeaderboard.put("username", username);
                                                            userLeaderboard.put("score", 0);
                                                            userLeaderboard.put("alltimehigh", 0);
                                                            userLeaderboard.put("tSixes", 0);
                                                            userLeaderboard.put("tFours", 0);
                                                            userLeaderboard.put("rewardedads", 0);
                                                            userLeaderboard.put("matches", 0);
                                                            userLeaderboard.put("lMatches", 0);


                                                            // Replaces any existing node at leaderboard/<uid>
                                                            // with these starting values.
                                                            FirebaseDatabase.getInstance()
                                                                    .getReference("leaderboard").child(user.getUid())
                                                                    .setValue(userLeaderboard)
                                                                    .addOnCompleteListener(new SignInCompleteListener(LoginActivity.this));

                                                        } else {
                                                            // Returning user after linking: same steps as the
                                                            // sign-in branch, ending in MainActivity.
                                                            loadingContainer.setVisibility(View.INVISIBLE);
                                                            prefs3.edit()
                                                                    .putBoolean(getString(R.string.prefs_signed_in), true)
                                                                    .apply();
                                                            BaseMusicActivity.skipNextPause = true;
                                                            Toast.makeText(LoginActivity.this,
                                                                    MessageBuilder.start("Welcome back ")
                                                                            .append(user.getDisplayName())
                                                                            .append("!").toString(),
                                                                    Toast.LENGTH_SHORT)
                                                                    .show();

                                                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                                            startActivity(intent);
                                                            finish();
                                                        }
                                                    } else {
                                                        //failed
                                                        loadingContainer.setVisibility(View.INVISIBLE);
                                                        // Reached when the profile read fails after a
                                                        // successful link.
                                                        Toast.makeText(LoginActivity.this,
                                                                "Couldn't sign in. Please try again later.",
                                                                Toast.LENGTH_SHORT)
                                                                .show();
                                                    }
                                                }
                                            });

                                }
                            }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // Logs the link failure, then hides loading and shows the same retry
                            // toast as the other failure paths.
                            Log.e("Errorr", e.toString());
                            loadingContainer.setVisibility(View.INVISIBLE);
                            Toast.makeText(LoginActivity.this,
                                    "Couldn't sign in. Please try again later.",
                                    Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
                }
            } else { //Google play authentication failed
                // Uses the sign-in status message, or "Unknown error" when that message is null or
                // empty.
                String message = result.getStatus().getStatusMessage();
                if (message == null || message.isEmpty()) {
                    message = "Unknown error";
                }
                loadingContainer.setVisibility(View.INVISIBLE);
                // The OK button has no listener, so pressing it only dismisses the dialog.
                new AlertDialog.Builder(this)
                        .setMessage(message)
                        .setNeutralButton(android.R.string.ok, null)
                        .show();
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Lets the base activity handle the click before the buttons are matched.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.sign_in_btn:
                // Loading is shown before the sign-in intent launches, and every later outcome in
                // onActivityResult decides whether it is hidden.
                loadingContainer.setVisibility(View.VISIBLE);

                // Requests a server auth code for the web client id. onActivityResult passes that
                // code to PlayGamesAuthProvider, which needs it to build the credential.
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                        .requestServerAuthCode(getString(R.string.default_web_client_id))
                        .build();

                GoogleSignInClient mGoogleSignInClient =
                        GoogleSignIn.getClient(LoginActivity.this, gso);
                // Request code 11 routes the result to the sign-in handling in onActivityResult.
                startActivityForResult(mGoogleSignInClient.getSignInIntent(), 11);
                break;

            case R.id.skip_btn:
                // Skipping stores game-unlocked as false and skipped as true, and writes no
                // signed-in flag.
                prefs3.edit()
                        .putBoolean(getString(R.string.prefs_game_unlocked), false)
                        .putBoolean(getString(R.string.prefs_skipped), true)
                        .apply();
                // Set before the activity switch, as on the returning-user paths.
                BaseMusicActivity.skipNextPause = true;
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
                break;

        }
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // On press the view grows by 0.05 from its current scale. For example, 1.0 becomes
                // 1.05, and release then animates to an absolute 0.95.
                v.animate().scaleXBy(0.05f)
                        .setDuration(200)
                        .start();
                v.animate().scaleYBy(0.05f)
                        .setDuration(200)
                        .start();
                break;
            case MotionEvent.ACTION_UP:
                // The running grow animation is cancelled before the release animation, so the two
                // do not conflict.
                v.animate().cancel();
                v.animate().scaleX(0.95f)
                        .setDuration(200)
                        .start();
                v.animate().scaleY(0.95f)
                        .setDuration(200)
                        .start();
                break;
            case MotionEvent.ACTION_CANCEL:
                v.animate().cancel();
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the button's onClick still runs.
        return false;
    }

    public final void setViewVisibility(View viewToAnimate, boolean visible) {
        Transition transition = new Fade();
        transition.setDuration(600);
        // The fade targets the view by id, so the view needs an id for the transition to apply.
        transition.addTarget(viewToAnimate.getId());

        // The parent must be a ViewGroup. The delayed transition animates the visibility change
        // made on the next line.
        TransitionManager.beginDelayedTransition((ViewGroup) viewToAnimate.getParent(), transition);
        viewToAnimate.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
