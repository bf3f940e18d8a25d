/*
 * Shows the signed-in user's wicket and referral counts and lets them share an invite link.
 * onCreate binds views, rounds the background image with a custom outline and shows zero counts at
 * once. It then replaces them with the "referrals" and "wickets" fields of the user's document in
 * Firestore's "users" collection. The invite button builds a short dynamic link carrying the user
 * id as the "invitedby" query value; once the link is ready it opens a share intent and closes
 * this screen. A connectivity subscription updates the shared PytchCricket.initialized flag and a
 * status snackbar.
 */
package com.dalterix.pytch.ui.activities;

import android.content.Intent;
import android.graphics.Outline;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.TextView;

import app.activities.callbacks.BaseMusicActivity;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.dalterix.pytch.PytchCricket;
import com.dalterix.pytch.R;

public class ReferralActivity extends BaseMusicActivity implements View.OnTouchListener {

    public View backView, inviteButton;
    public ImageView referralsBg;
    public TextView wicketsCountText, totalPeopleInvitedText;
    public FirebaseUser currentUser;
    public String userId;
    public long referralCount = 0;
    public long wicketCount = 0;
    public Handler handler = new Handler();
    public View snackbarView;
    public TextView snackbarText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the layout is inflated with AppTheme.
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_referral);

        backView = findViewById(R.id.back);
        referralsBg = findViewById(R.id.referrals_bg);
        inviteButton = findViewById(R.id.invite_btn);
        wicketsCountText = findViewById(R.id.wickets_count);
        totalPeopleInvitedText = findViewById(R.id.totalPeopleInvited);
        snackbarView = findViewById(R.id.custom_snackbar_view);
        snackbarText = snackbarView.findViewById(R.id.custom_snackbar_text);

        connectivity = app.connectivity.ConnectivityChecker.checkConnectivity()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((isConnected) -> {
                    PytchCricket.initialized = isConnected;
                    if (isConnected) {
                        snackbarText.setText(R.string.snack_back_online);
                        snackbarText.setBackgroundColor(getResources().getColor(R.color.boringTeal));
                        handler.postDelayed(() -> animateVisibility(snackbarView, false), 3000);
                    } else {
                        snackbarText.setText(R.string.snack_no_internet);
                        snackbarText.setBackgroundColor(getResources().getColor(R.color.perfectRed));
                        animateVisibility(snackbarView, true);
                    }
                });

        // The outline starts above the view, so only the bottom corners show rounded
        referralsBg.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // With a 35 dp radius and a top edge 50 dp above the view, the top arcs fall
                // outside the clip. The current width and height are read each time the outline is
                // requested.
                outline.setRoundRect(0, dpToPx(-50), view.getWidth(), view.getHeight(), dpToPx(35));
            }
        });

        // The outline alone only shapes shadows; clipping to it is what actually rounds the image.
        referralsBg.setClipToOutline(true);

        currentUser = FirebaseAuth.getInstance().getCurrentUser();
        userId = currentUser.getUid();
        // These zeros stay on screen until the Firestore read succeeds.
        wicketsCountText.setText(String.valueOf(wicketCount));
        totalPeopleInvitedText.setText("Total " + referralCount + " people invited");

        FirebaseFirestore.getInstance()
                .collection("users")
                .document(userId)
                .get()
                .addOnSuccessListener(new OnSuccessListener() {
                    @Override
                    public void onSuccess(Object documentSnapshot) {
                        DocumentSnapshot user = (DocumentSnapshot) documentSnapshot;
                        try {
                            // get with Long.class is unboxed into the long fields, so a missing
                            // field returns null and throws on unboxing, landing in the catch.
                            // Because the texts are set last, either failure leaves both texts
                            // unchanged, even if referralCount was already assigned.
                            referralCount = user.get("referrals", Long.class);
                            wicketCount = user.get("wickets", Long.class);
                            wicketsCountText.setText(String.valueOf(wicketCount));
                            totalPeopleInvitedText.setText("Total " + referralCount + " people invited");
                        } catch (Exception e) {
                            // Something went wrong :/
                        }
                    }
                });

        // Clicks route to onClick; touches only animate.
        backView.setOnClickListener(this);
        inviteButton.setOnClickListener(this);

        backView.setOnTouchListener(this);
        inviteButton.setOnTouchListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.invite_btn:
                String invitedBy = "http://invite.example/?invitedby=";
                // The user id follows the "invitedby=" parameter, so the link records who invited.
                // Short-link creation is asynchronous and only success is handled, so a failed
                // build leaves the screen open with nothing shared.
                String link = invitedBy + userId;

                FirebaseDynamicLinks.getInstance()
                        .createDynamicLink()
                        .setLink(Uri.parse(link))
                        .setDomainUriPrefix("http://invite.example/")
                        .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.example.app").setMinimumVersion(125).build())
                        .buildShortDynamicLink()
                        .addOnSuccessListener(new OnSuccessListener() {
                            @Override
                            public void onSuccess(Object shortDynamicLink) {
                                // The share text embeds the short link. The share intent starts
                                // before finish(), so this screen closes as the sharing app opens.
                                Uri mInvitationUrl = ((ShortDynamicLink) shortDynamicLink).getShortLink();
                                String refMessage = "Hey! Use this link to get an extra wicket in Pytch Cricket! " + mInvitationUrl;
                                Intent sharingIntent = new Intent();
                                sharingIntent.setAction(Intent.ACTION_SEND);
                                sharingIntent.putExtra(Intent.EXTRA_TEXT, refMessage);
                                sharingIntent.setType("text/plain");
                                startActivity(sharingIntent);
                                finish();
                            }
                        });
                break;
        }
    }

    /**
     * Same press animation as the redeem screen: 1.05 while held, 0.95 on release. Returning false
     * keeps the click firing.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                view.animate().scaleXBy(0.05f).setDuration(200).start();
                view.animate().scaleYBy(0.05f).setDuration(200).start();
                break;
            case MotionEvent.ACTION_UP:
                view.animate().cancel();
                view.animate().scaleX(0.95f).setDuration(200).start();
                view.animate().scaleY(0.95f).setDuration(200).start();
                break;
            case MotionEvent.ACTION_CANCEL:
                view.animate().cancel();
                break;
        }
        return false;
    }

    /**
     * The delayed hide posted after reconnecting calls this with show false 3000 ms later, giving
     * a 600 ms fade to GONE.
     */
    public final void animateVisibility(View target, boolean show) {
        Transition transition = new Fade();
        transition.setDuration(600);
        transition.addTarget(target.getId());
        TransitionManager.beginDelayedTransition((ViewGroup) target.getParent(), transition);
        target.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Scales by the horizontal physical dpi over DENSITY_DEFAULT (160) rather than by the logical
     * density, rounding to the nearest pixel. With an xdpi of 320, 35 dp gives 70 px and -50 dp
     * gives -100 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

}
