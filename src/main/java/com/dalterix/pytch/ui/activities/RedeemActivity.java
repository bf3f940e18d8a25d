/*
 * Shows a won reward (position 1, 2 or 3) and collects payout details, either a phone number on
 * the paytm form or a UPI ID on the upi form, then files a request document in Firestore. onCreate
 * reads the position and date from the launching Intent, binds views, picks the trophy image and
 * builds the message text with rewardAmount. onClick switches between the victory panel and the
 * two forms, validates input and writes to the "redeemRequests" collection, handing completion to
 * RedeemListener. A connectivity subscription keeps the shared PytchCricket.initialized flag
 * current, and both submit paths refuse to write while it is false.
 */
package com.dalterix.pytch.ui.activities;

import androidx.appcompat.app.AlertDialog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.activities.callbacks.BaseMusicActivity;
import app.connectivity.ConnectivityChecker;
import app.activities.callbacks.RedeemListener;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.dalterix.pytch.PytchCricket;
import com.dalterix.pytch.R;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Registers itself as both click and touch listener on every button: touches only animate, clicks
 * do the work.
 */
public class RedeemActivity extends BaseMusicActivity implements View.OnTouchListener {

    public ImageView wonImage;
    public View redeemPaytmButton, redeemUpiButton, closeButton, backButton, victoryContainer, paytmContainer, upiContainer, processingContainer;
    public View paytmRedeemButton, upiRedeemButton;
    public MaterialEditText paytmNameInput, paytmPhoneInput, paytmConfirmInput, upiNameInput, upiPhoneInput, upiInput, upiConfirmInput;

    /**
     * Read from the "position" extra, defaulting to 0 when absent; any value other than 1, 2 or 3
     * leaves the image unset and makes rewardAmount return 0.
     */
    public int rewardPosition;
    public String rewardDate;
    public FirebaseFirestore firestore;
    public AlertDialog.Builder dialogBuilder;
    public AlertDialog dialog;
    /**
     * Built with the no-arg constructor while the activity is constructed, so it is bound to that
     * thread's looper, and the delayed snackbar hide posted through it runs there.
     */
    public Handler handler = new Handler();
    public View snackbarView;
    public TextView snackbarText;
    public TextView redeemDate;
    public TextView redeemDetails;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem);

        Intent intent = getIntent();
        rewardPosition = intent.getIntExtra("position", 0); // 1, 2 or 3
        rewardDate = intent.getStringExtra("date");

        snackbarView = findViewById(R.id.custom_snackbar_view);
        snackbarText = snackbarView.findViewById(R.id.custom_snackbar_text);
        wonImage = findViewById(R.id.won_image);
        redeemPaytmButton = findViewById(R.id.redeem_paytm);
        redeemUpiButton = findViewById(R.id.redeem_upi);
        closeButton = findViewById(R.id.close);
        backButton = findViewById(R.id.back);
        victoryContainer = findViewById(R.id.victory_container);
        redeemDate = findViewById(R.id.redeem_date);
        redeemDetails = findViewById(R.id.redeem_details);
        processingContainer = findViewById(R.id.processing_container);

        paytmNameInput = findViewById(R.id.paytm_name_input);
        paytmPhoneInput = findViewById(R.id.paytm_phone_input);
        paytmConfirmInput = findViewById(R.id.paytm_confirm_input);
        upiNameInput = findViewById(R.id.upi_name_input);
        upiPhoneInput = findViewById(R.id.upi_phone_input);
        upiInput = findViewById(R.id.upi_input);
        upiConfirmInput = findViewById(R.id.upi_confirm_input);

        paytmRedeemButton = findViewById(R.id.paytm_redeem_btn);
        upiRedeemButton = findViewById(R.id.upi_redeem_btn);
        paytmContainer = findViewById(R.id.paytm_container);
        upiContainer = findViewById(R.id.upi_container);

        firestore = FirebaseFirestore.getInstance();

        dialogBuilder = new AlertDialog.Builder(this);
        dialog = null;

        // Results are observed on the main thread because the lambda touches views. Going online
        // updates the snackbar text and fades it out after 3000 ms; going offline shows it at
        // once. The flag written here is the one onClick checks before any Firestore write.
        connectivity = ConnectivityChecker.checkConnectivity()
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

        if (rewardPosition == 1) {
            wonImage.setImageDrawable(getDrawable(R.drawable.won_1));
        } else if (rewardPosition == 2) {
            wonImage.setImageDrawable(getDrawable(R.drawable.won_2));
        } else if (rewardPosition == 3) {
            wonImage.setImageDrawable(getDrawable(R.drawable.won_3));
        }

        // Every space becomes a hyphen, so "a b c" is shown as "a-b-c".
        redeemDate.setText(rewardDate.replaceAll(" ", "-"));
        // Only positions 1 to 3 mention an amount; position 2, for example, reads "Rs.30". Any
        // other position gets the sentence without a figure instead of "Rs.0".
        redeemDetails.setText((rewardPosition == 1 || rewardPosition == 2 || rewardPosition == 3) ? "You haven't redeemed your reward of Rs." + rewardAmount() + ". Please choose anyone of payment options below to claim your reward." : "You haven't redeemed your reward. Please choose anyone of payment options below to claim your reward.");

        redeemPaytmButton.setOnClickListener(this);
        redeemUpiButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        paytmRedeemButton.setOnClickListener(this);
        upiRedeemButton.setOnClickListener(this);

        // onTouch returns false, so the scale animation runs alongside the click rather than
        // consuming it.
        redeemPaytmButton.setOnTouchListener(this);
        redeemUpiButton.setOnTouchListener(this);
        backButton.setOnTouchListener(this);
        closeButton.setOnTouchListener(this);
        paytmRedeemButton.setOnTouchListener(this);
        upiRedeemButton.setOnTouchListener(this);

    }

    /**
     * Maps position to a rupee amount: 1 gives 50, 2 gives 30, 3 gives 20, anything else 0. The
     * result feeds both the on-screen text and the "amount" field of the request.
     */
    public final int rewardAmount() {
        int amount = 0;
        if (rewardPosition == 1) {
            amount = 50;
        } else if (rewardPosition == 2) {
            amount = 30;
        } else if (rewardPosition == 3) {
            amount = 20;
        }
        return amount;
    }

    @Override
    public void onClick(View view) {
        // The base class's onClick runs before this switch for every click.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.close:
                finish();
                break;
            // Restores the victory panel and hides both forms, whichever was open, along with the
            // back button itself.
            case R.id.back:
                victoryContainer.setVisibility(View.VISIBLE);
                paytmContainer.setVisibility(View.INVISIBLE);
                upiContainer.setVisibility(View.INVISIBLE);
                backButton.setVisibility(View.INVISIBLE);
                break;
            case R.id.redeem_upi:
                victoryContainer.setVisibility(View.INVISIBLE);
                upiContainer.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                break;
            case R.id.redeem_paytm:
                victoryContainer.setVisibility(View.INVISIBLE);
                paytmContainer.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                break;
            case R.id.paytm_redeem_btn:
                // Checks run in order and only the first failure is toasted: an empty name, then a
                // trimmed phone that is not exactly 10 characters or fails Patterns.PHONE, then a
                // confirmation that differs after trimming.
                if (PytchCricket.initialized) {
                    String paytmName = paytmNameInput.getText().toString();
                    String paytmPhone = paytmPhoneInput.getText().toString();
                    String paytmConfirm = paytmConfirmInput.getText().toString();

                    if (paytmName.trim().length() == 0) {
                        Toast.makeText(this, "Please enter your full name", Toast.LENGTH_LONG).show();
                    } else if (paytmPhone.trim().length() == 0 || paytmPhone.trim().length() != 10 || !Patterns.PHONE.matcher(paytmPhone).matches()) {
                        Toast.makeText(this, "Please enter a valid phone number", Toast.LENGTH_LONG).show();
                    } else if (!paytmConfirm.trim().equals(paytmPhone.trim())) {
                        Toast.makeText(this, "The phone numbers do not match!", Toast.LENGTH_LONG).show();
                    } else {
                        // validated becomes the request document, with paid starting as false.
                        // redeemed holds {"redeemed": true} and is given to RedeemListener
                        // together with this activity, for use once the add completes.
                        Map<String, Object> validated = new HashMap<>();
                        Map<String, Object> redeemed = new HashMap<>();
                        validated.put("paymentMethod", "paytm");
                        validated.put("amount", rewardAmount());
                        validated.put("uid", FirebaseAuth.getInstance().getCurrentUser().getUid());
                        validated.put("phone", paytmPhone);
                        validated.put("name", paytmName);
                        validated.put("paid", false);
                        redeemed.put("redeemed", true);

                        firestore
                                .collection("redeemRequests")
                                .add(validated)
                                .addOnCompleteListener(new RedeemListener(this, redeemed));
                        // The processing overlay appears as soon as the write is queued, before
                        // its result arrives; nothing in this class hides it again.
                        processingContainer.setVisibility(View.VISIBLE);
                    }
                } else {
                    Toast.makeText(this, "Please connect to the internet or try again later", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.upi_redeem_btn:
                if (PytchCricket.initialized) {
                    String upiName = upiNameInput.getText().toString();
                    String upiPhone = upiPhoneInput.getText().toString();
                    String upi = upiInput.getText().toString();
                    String upiConfirm = upiConfirmInput.getText().toString();

                    // The phone number is optional here, but must be valid when given
                    boolean phoneValid = true;
                    // A blank field keeps phoneValid true, while "98765" (5 characters) makes it
                    // false. That failure is reported only after the name and UPI checks pass.
                    if (upiPhone.trim().length() > 0) {
                        phoneValid = !(upiPhone.trim().length() == 0 || upiPhone.trim().length() != 10 || !Patterns.PHONE.matcher(upiPhone).matches());
                    }

                    if (upiName.trim().length() == 0) {
                        Toast.makeText(this, "Please enter your full name", Toast.LENGTH_LONG).show();
                    } else if (upi.trim().length() == 0 || upi.trim().length() > 255 || !upi.contains("@")) {
                        Toast.makeText(this, "Please enter a valid UPI ID (VPA)", Toast.LENGTH_LONG).show();
                    } else {
                        upi = upi.trim();
                        upiConfirm = upiConfirm.trim();

                        final Pattern vpaPattern = Pattern.compile("^([A-Za-z0-9\\.])+\\@[A-Za-z0-9]+$");
                        if (!(vpaPattern.matcher(upi).matches())) {
                            Toast.makeText(this, "Please enter a valid UPI ID (VPA)", Toast.LENGTH_LONG).show();
                        } else if (!upi.equals(upiConfirm)) {
                            Toast.makeText(this, "The UPI id's do not match!", Toast.LENGTH_LONG).show();
                        } else if (!phoneValid) {
                            Toast.makeText(this, "Please enter a valid phone number", Toast.LENGTH_LONG).show();
                        } else {
                            // Same shape as the paytm request, but it carries "vpa" and stores
                            // "phone" as an empty string when none was entered.
                            Map<String, Object> validated = new HashMap<>();
                            Map<String, Object> redeemed = new HashMap<>();
                            validated.put("paymentMethod", "upi");
                            validated.put("amount", rewardAmount());
                            validated.put("vpa", upi);
                            validated.put("name", upiName);
                            validated.put("phone", upiPhone);
                            validated.put("paid", false);
                            validated.put("uid", FirebaseAuth.getInstance().getCurrentUser().getUid());
                            redeemed.put("redeemed", true);

                            firestore
                                    .collection("redeemRequests")
                                    .add(validated)
                                    .addOnCompleteListener(new RedeemListener(this, redeemed));
                            // As on the paytm path, the overlay is shown right after the add is
                            // queued.
                            processingContainer.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    Toast.makeText(this, "Please connect to the internet or try again later", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * From scale 1.0, ACTION_DOWN grows each axis by 0.05 to 1.05, and ACTION_UP cancels that and
     * animates to an absolute 0.95. A later press therefore starts from 0.95 and grows to 1.0.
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
     * Starts a 600 ms fade on the parent, limited to the target's id, before changing visibility,
     * so the transition captures the change. The parent must be a ViewGroup for the cast. Hiding
     * uses GONE, which also frees the view's space.
     */
    public final void animateVisibility(View target, boolean show) {
        Transition transition = new Fade();
        transition.setDuration(600);
        transition.addTarget(target.getId());
        TransitionManager.beginDelayedTransition((ViewGroup) target.getParent(), transition);
        target.setVisibility(show ? View.VISIBLE : View.GONE);
    }

}
