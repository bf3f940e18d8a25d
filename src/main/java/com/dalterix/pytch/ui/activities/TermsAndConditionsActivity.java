/*
 * Shows the game's terms as HTML and records the player's choice in shared preferences. onCreate
 * renders the terms and prepares one reusable dialog builder and the preferences handle. It then
 * registers the activity as both the click and the touch listener on the accept and reject
 * buttons. A touch plays a short scale animation, and because onTouch does not consume the event,
 * onClick still runs after it. Accepting stores true and moves on to MainActivity; rejecting
 * stores false and opens a warning dialog where OK closes the task and Cancel keeps the player
 * here.
 */
package com.dalterix.pytch.ui.activities;

import androidx.appcompat.app.AlertDialog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.activities.callbacks.BaseMusicActivity;

import com.dalterix.pytch.R;

public class TermsAndConditionsActivity extends BaseMusicActivity implements View.OnTouchListener, View.OnClickListener {

    public View acceptButton;
    public View rejectButton;
    /**
     * One builder is reused for every press of reject. Each press overwrites its title, message,
     * icon and buttons before a new dialog is created from it.
     */
    public AlertDialog.Builder dialogBuilder;
    /**
     * Holds the most recently created reject dialog and stays null until reject is first pressed.
     */
    public AlertDialog dialog;
    /**
     * Assigned in onCreate before the button listeners are attached, so onClick can always write
     * through it.
     */
    public SharedPreferences prefs6;

    @Override
    public void onClick(View v) {
        // Passes the click to the base activity first, then handles the two buttons that belong to
        // this screen.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.reject_tc:
                // The rejection is saved before the dialog appears, so the stored value is false
                // even if the player then picks Cancel and stays.
                prefs6.edit().putBoolean(getString(R.string.prefs_terms_accepted), false).apply();
                AlertDialog.Builder s = dialogBuilder;
                s.setTitle("Terms Rejected").setMessage("Please read and accept the terms and conditions to play the game. Press OK to exit. Press Cancel to go back and read the terms and conditions.");
                // OK finishes the activity and removes its task, so the app closes instead of
                // returning to an earlier screen.
                s.setPositiveButton(android.R.string.ok, (dialog, which) -> finishAndRemoveTask());
                // The Cancel handler is empty: the dialog button dismisses the dialog and leaves
                // the player on the terms, with the preference still false.
                s.setNegativeButton(android.R.string.cancel, (dialog, which) -> {

                });
                s.setIcon(R.drawable.ic_icon_warning);
                dialog = s.create();
                // Keep the dialog unfocusable while showing so the immersive system UI flags stay applied
                dialog.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                );
                // show() has to come first, because the decor view adjusted on the next line
                // belongs to a window that is only set up once the dialog is shown.
                dialog.show();
                // This runs while the window is still unfocusable, so the visibility value is
                // applied before the dialog can take focus.
                dialog.getWindow().getDecorView().setSystemUiVisibility(4871);
                // Clearing the flag after the visibility change lets the dialog take focus, so its
                // OK and Cancel buttons receive input.
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                break;

            case R.id.accept_tc:
                // Writes true under the same key the reject path sets to false, so only the latest
                // choice is kept.
                prefs6.edit().putBoolean(getString(R.string.prefs_terms_accepted), true).apply();
                startActivity(new Intent(TermsAndConditionsActivity.this, MainActivity.class));
                // Called right after startActivity so that the new screen uses the upward slide
                // instead of the default transition.
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                // Finishing takes this screen off the back stack, so pressing Back in MainActivity
                // does not bring the terms back.
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_conditions);

        acceptButton = findViewById(R.id.accept_tc);
        rejectButton = findViewById(R.id.reject_tc);

        TextView tcT = findViewById(R.id.terms_content);
        // LinkMovementMethod makes the anchor tags in the HTML, such as the privacy policy link,
        // tappable; without it they would show as styled text that does nothing when tapped.
        tcT.setMovementMethod(LinkMovementMethod.getInstance());
        // Html.fromHtml turns the markup into styled text, so headings, bold runs, paragraphs and
        // the bullet list are drawn by the TextView itself.
        tcT.setText(Html.fromHtml(
            "<h1>Terms and Conditions (\"Terms of Use\")</h1>\n" +
            "<p>Last updated: 3<sup>rd</sup> November 2019</p>\n" +
            "<p>Please read these Terms and Conditions (\"Terms\", \"Terms and Conditions\") carefully before using the Cricket mobile game (the \"Service\") operated by Acme Games Co. (\"us\", \"we\", or \"our\").</p>\n" +
            "<p>Your access to and use of the Service is conditioned on your acceptance of and compliance with these Terms. These Terms apply to all visitors, users and others who access or use the Service.</p>\n" +
            "<p><strong>By accessing or using the Service you agree to be bound by these Terms. If you disagree with any part of the terms then you may not access the Service.&nbsp;</strong></p>\n" +
            "<p><strong>&nbsp;</strong></p>\n" +
            "<p><strong>Privacy Policy</strong></p>\n" +
            "<p>Any information that you or other users provide to us is subject to our \n  <a href=\"https://www.acme-games.example/privacy\">Privacy Policy</a>, which governs our collection and use of your information. You understand that through your use of the Services you consent to the collection and use (as set forth in the Privacy Policy) of this information, including transfer of this information to the United States, India, and/or other countries for storage, processing and use by Acme Games. As part of providing you the Services, we may need to provide you with certain communications such as service announcements and administrative messages. These communications are considered part of the Services and your account, which you may not be able to opt-out from receiving.\n</p>\n" +
            "<p>&nbsp;</p>\n" +
            "<p><strong>Rewards</strong></p>\n" +
            "<p>If you wish to redeem the cash rewards made available through the Service (\"Purchase\"), you may be asked to supply certain information including, but not limited to, your Full Name, Email Address, Phone Number.</p>\n" +
            "<p>Rewards are only available to the players from “India”. We will not provide cash rewards for people outside India.</p>\n" +
            "<p>Cash earned as reward will be transferred to the respective user, only upon redeeming the reward via the game. &nbsp;Cash will be transferred only to the user’s Virtual Payment Address (UPI ID) or to the user’s PayTm Wallet.</p>\n" +
            "<p>We are not responsible for issues that may arise from incorrect details provided by the user and have the full right to take necessary actions including, but not limited to, cancelling the cash reward and/or suspending the user from game.</p>\n" +
            "<p>You have the chance to redeem the cash reward for up to 5 days from the rewarded date or until the next time you earn a reward. We are not responsible for missing the deadline to redeem the reward.</p>\n" +
            "<p>&nbsp;</p>\n" +
            "<p><strong>Purchases</strong></p>\n" +
            "<p>If you wish to purchase any product or service made available through the Service (\"Purchase\"), you may be asked to supply certain information relevant to your Purchase including, but not limited to, your Full Name, Email Address, Phone Number.</p>\n" +
            "<p>&nbsp;</p>\n" +
            "<p><strong>Disclaimers and Warranties</strong></p>\n" +
            "<p>EXCEPT AS EXPRESSLY STATED IN THIS AGREEMENT, NEITHER PARTY MAKES ANY EXPRESS WARRANTIES TO THE OTHER, AND THERE ARE NO IMPLIED WARRANTIES OR CONDITIONS, INCLUDING, WITHOUT LIMITATION, THE IMPLIED WARRANTIES OF MERCHANTABILITY OR FITNESS FOR A PARTICULAR PURPOSE.</p>\n" +
            "<p>\n  <br>\n" +
            "</p>\n" +
            "<p><strong>Intellectual Property Rights</strong></p>\n" +
            "<p>The Service and all of their contents, features, and functionality (including but not limited to all information, software, text, displays, images, video and audio, and the design, selection and arrangement thereof), are owned by Acme Games Co., it’s licencors, or other providers of such material and are protected by the Indian and international copyright, trademark, patent, trade secret, and other intellectual property or proprietary rights laws.</p>\n" +
            "<p>These Terms of Use grant you a personal, non-exclusive, non-transferable, revocable license to access and use the Services. You may access the material on the Services only for your own personal, non-commercial use. You must not reproduce, distribute, modify, create derivative works of, publicly display, publicly perform, republish, download, store or transmit any of the material on our Game or Websites, except as incidental to normal usage, such as the making of temporary copies in RAM or cache of your Mobile device or Internet browser, and for features of the Services that enable sharing via e-mail, social media, linking, and other platforms expressly enabled by the Services. You may download a single copy of the Game to each of your mobile devices solely for your own personal, non-commercial use, provided you agree to by bound by these Terms of Use.</p>\n" +
            "<p>You must not:</p>\n" +
            "<ul>\n  <li>Modify copies of any materials from the Game.</li>\n  <li>Use any illustrations, photographs, video or audio sequences or any graphics separately from the accompanying text.</li>\n  <li>Delete or alter any copyright, trademark, or other proprietary rights notices from copies of the materials from the Game.</li>\n  <li>Reverse-engineer or otherwise attempt to steal the software code of the Services.</li>\n</ul>\n" +
            "<p>Any use of the Services not expressly permitted by these Terms of Use is a breach of these Terms of Use and may violate copyright, trademark, and other laws.</p>\n" +
            "<p>&nbsp;</p>\n" +
            "<p><strong>Links to Other Web Sites</strong></p>\n" +
            "<p>Our Service may contain links to third-party web sites or services that are not owned or controlled by Acme Games Co.</p>\n" +
            "<p>Acme Games Co. has no control over, and assumes no responsibility for, the content, privacy policies, or practices of any third-party web sites or services. You further acknowledge and agree that Acme Games Co. shall not be responsible or liable, directly or indirectly, for any damage or loss caused or alleged to be caused by or in connection with use of or reliance on any such content, goods or services available on or through any such web sites or services.</p>\n" +
            "<p>&nbsp;</p>\n" +
            "<p><strong>Ending These Terms</strong></p>\n" +
            "<p>You may end your legal agreement with Acme Games Co., at any time by contacting us and discontinuing your use of the Services.</p>\n" +
            "<p>We may suspend or terminate your account or cease providing you with all or part of the Services at any time for any or no reason, including, but not limited to, if we reasonably believe: (i) you have violated these Terms of Use; (ii) you create risk or possible legal exposure for us; (iii) your account should be removed due to prolonged inactivity; or (iv) our provision of the Services to you is no longer commercially viable. We will make reasonable efforts to notify you by the email address associated with your account or the next time you attempt to access your account, depending on the circumstances, in all such cases, the Terms of Use shall terminate, including without limitation your license to use the Services.</p>\n" +
            "<p>&nbsp;</p>\n" +
            "<p><strong>Changes</strong></p>\n" +
            "<p>We reserve the right, at our sole discretion, to modify or replace these Terms at any time. The changes will be retroactive and will always be available at https://www.acme-games.example/tos If a revision is material, we will try to provide at least 15 days' notice prior to any new terms taking effect via a notification or an email to the email address associated with your account. What constitutes a material change will be determined at our sole discretion.</p>\n" +
            "<p>&nbsp;</p>\n" +
            "<p><strong>Contact Us</strong></p>\n" +
            "<p>If you have any questions about these Terms, please contact us at support@acme-games.example</p>\n" +
            "<p>&nbsp;</p>"
        ));

        // Built once with this activity as its context, then reused and reconfigured by each
        // reject press in onClick.
        dialogBuilder = new AlertDialog.Builder(this);
        dialog = null;

        // Opens the preference file named in resources in private mode; any code that opens the
        // same file and key sees the choice stored here.
        prefs6 = getSharedPreferences(getString(R.string.prefs_name), Context.MODE_PRIVATE);
        // Listeners are attached only after prefs6 and dialogBuilder exist, so a click can never
        // reach onClick while either is still null.
        acceptButton.setOnClickListener(this);
        rejectButton.setOnClickListener(this);

        // The same object also listens for touches, so every press animates before the click is
        // handled.
        acceptButton.setOnTouchListener(this);
        rejectButton.setOnTouchListener(this);
    }

    /**
     * Gives a press-and-release scale animation to whichever button is touched, then lets the
     * event continue on to click handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN: {
                // scaleXBy and scaleYBy add to the current scale, so a button at 1.0 grows to 1.05
                // over 200 ms.
                v.animate().scaleXBy(0.05f).setDuration(200).start();
                v.animate().scaleYBy(0.05f).setDuration(200).start();
                break;
            }

            case MotionEvent.ACTION_UP: {
                // Cancelling first stops a grow that has not finished, so the shrink starts from
                // wherever the button is now.
                v.animate().cancel();
                // The target is absolute: a button at 1.05 shrinks to 0.95. The next press grows
                // it from 0.95 to 1.00, so after the first tap a button rests at 0.95.
                v.animate().scaleX(0.95f).setDuration(200).start();
                v.animate().scaleY(0.95f).setDuration(200).start();
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                // A cancelled gesture just stops the animation, leaving the button at whatever
                // scale it had reached.
                v.animate().cancel();
                break;
            }
        }
        // Returning false leaves the event unconsumed, so the click listener still fires on
        // release.
        return false;
    }
}
