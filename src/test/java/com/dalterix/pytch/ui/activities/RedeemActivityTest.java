/*
 * Tests of RedeemActivity, opened as the won-reward notification does, with a position and a date.
 * They check the image, amount and date for each position, and switching between the Paytm and UPI
 * forms. They also check each form's validation toasts, including the offline message when
 * PytchCricket.initialized is false. A valid request must be stored under a redeemRequests/ path
 * with the user marked redeemed. If the user write is denied, neither record may remain. The io
 * scheduler is swapped for a TestScheduler, so the connectivity probe only ticks when a test
 * advances it.
 */
package com.dalterix.pytch.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dalterix.pytch.Host;
import com.dalterix.pytch.PytchCricket;
import com.dalterix.pytch.R;
import com.google.firebase.firestore.FirebaseFirestore;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RedeemActivityTest {

    String uid;
    RedeemActivity activity;
    /**
     * The scheduler lambda reads this field at each call, so replacing it sends later probes to
     * the new scheduler.
     */
    TestScheduler io = new TestScheduler();

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // The connectivity probe's ticks wait on a scheduler that only a test advances: no network here
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        uid = Host.signInToFirebase().uid;
        activity = open(2);
        // Set after the screen opens, so submits count as online. The offline checks turn it back
        // off.
        PytchCricket.initialized = true;
    }

    @After
    public void tearDown() {
        // Restores the real schedulers for other test classes.
        RxJavaPlugins.reset();
    }

    /** Opens the screen as the won-reward notification does. */
    RedeemActivity open(int position) {
        Intent intent = new Intent(Host.app(), RedeemActivity.class);
        intent.putExtra("position", position);
        // The date extra is shown with hyphens in place of spaces, as the redeem_date check
        // expects.
        intent.putExtra("date", "12 May 2020");
        return Host.start(RedeemActivity.class, intent);
    }

    /** Fills the inputs in order, clicks the button and gives the toast shown, if any. */
    String submit(int button, int[] inputs, String... values) {
        // values pair with inputs by index, so at least as many values as inputs are needed.
        for (int i = 0; i < inputs.length; i++) {
            ((EditText) activity.findViewById(inputs[i])).setText(values[i]);
        }
        // Cleared so a null result means this click showed no toast, not that an earlier one was
        // read.
        ShadowToast.reset();
        activity.findViewById(button).performClick();
        Host.idle();
        return ShadowToast.getTextOfLatestToast();
    }

    static final int[] PAYTM = {R.id.paytm_name_input, R.id.paytm_phone_input, R.id.paytm_confirm_input};
    static final int[] UPI = {R.id.upi_name_input, R.id.upi_phone_input, R.id.upi_input, R.id.upi_confirm_input};

    /**
     * The request's document id is not known, so the first path under redeemRequests/ is taken; it
     * gives null when none was stored.
     */
    Map<String, Object> request() {
        for (Map.Entry<String, Map<String, Object>> document : FirebaseFirestore.documents.entrySet()) {
            if (document.getKey().startsWith("redeemRequests/")) return document.getValue();
        }
        return null;
    }

    String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheRewardAndSwitchesForms() {
        // Positions 1 to 3 give Rs.50, 30 and 20 with won_1 to won_3. setUp's open(2) is why the
        // stored amount below is 30.
        int[] amounts = {50, 30, 20};
        int[] images = {R.drawable.won_1, R.drawable.won_2, R.drawable.won_3};
        for (int position = 1; position <= 3; position++) {
            RedeemActivity screen = open(position);
            ImageView won = screen.findViewById(R.id.won_image);
            assertEquals(images[position - 1], shadowOf(won.getDrawable()).getCreatedFromResId());
            assertEquals("12-May-2020", ((TextView) screen.findViewById(R.id.redeem_date)).getText().toString());
            assertTrue(((TextView) screen.findViewById(R.id.redeem_details)).getText().toString()
                    .contains("Rs." + amounts[position - 1] + "."));
        }

        // Each form shows its own container in place of the victory view, and back restores the
        // victory view.
        for (int form : new int[] {R.id.redeem_paytm, R.id.redeem_upi}) {
            View container = activity.findViewById(form == R.id.redeem_paytm ? R.id.paytm_container : R.id.upi_container);
            activity.findViewById(form).performClick();
            assertEquals(View.VISIBLE, container.getVisibility());
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.victory_container).getVisibility());
            activity.findViewById(R.id.back).performClick();
            assertEquals(View.INVISIBLE, container.getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.victory_container).getVisibility());
        }
        activity.findViewById(R.id.close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void paytmRequestIsStoredAndConfirmed() {
        activity.findViewById(R.id.redeem_paytm).performClick();
        // null means no validation toast: the inputs passed.
        assertNull(submit(R.id.paytm_redeem_btn, PAYTM, "Ravi Kumar", "9876543210", "9876543210"));

        Map<String, Object> request = request();
        assertEquals("paytm", request.get("paymentMethod"));
        assertEquals(30L, request.get("amount"));
        assertEquals(uid, request.get("uid"));
        assertEquals("9876543210", request.get("phone"));
        assertEquals("Ravi Kumar", request.get("name"));
        // The request is stored as unpaid.
        assertEquals(false, request.get("paid"));
        assertEquals(true, FirebaseFirestore.documents.get("users/" + uid).get("redeemed"));
        // The processing view shows after submit.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.processing_container).getVisibility());

        assertEquals("Request Received", dialogText(androidx.appcompat.R.id.alertTitle));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void submitButtonsCheckTheirForms() {
        String name = "Please enter your full name", phone = "Please enter a valid phone number";
        String vpa = "Please enter a valid UPI ID (VPA)";
        // A name of one space counts as empty.
        assertEquals(name, submit(R.id.paytm_redeem_btn, PAYTM, " ", "9876543210", "9876543210"));
        // Five digits are not a valid phone number.
        assertEquals(phone, submit(R.id.paytm_redeem_btn, PAYTM, "Ravi", "98765", "98765"));
        assertEquals("The phone numbers do not match!",
                submit(R.id.paytm_redeem_btn, PAYTM, "Ravi", "9876543210", "9876543211"));

        assertEquals(name, submit(R.id.upi_redeem_btn, UPI, "", "", "ravi@upi", "ravi@upi"));
        // A VPA with no @, or with a dotted domain after it, is rejected, while ravi@upi passes.
        assertEquals(vpa, submit(R.id.upi_redeem_btn, UPI, "Ravi", "", "ravi.upi", "ravi.upi"));
        assertEquals(vpa, submit(R.id.upi_redeem_btn, UPI, "Ravi", "", "ravi@bank.com", "ravi@bank.com"));
        assertEquals("The UPI id's do not match!", submit(R.id.upi_redeem_btn, UPI, "Ravi", "", "ravi@upi", "ravi@up"));
        // The UPI phone may be blank but, when given, must be valid.
        assertEquals(phone, submit(R.id.upi_redeem_btn, UPI, "Ravi", "12345", "ravi@upi", "ravi@upi"));
        assertNull(request());

        PytchCricket.initialized = false;
        String offline = "Please connect to the internet or try again later";
        // Inputs that pass validation are still refused while offline, and nothing is stored.
        assertEquals(offline, submit(R.id.paytm_redeem_btn, PAYTM, "Ravi", "9876543210", "9876543210"));
        assertEquals(offline, submit(R.id.upi_redeem_btn, UPI, "Ravi", "", "ravi@upi", "ravi@upi"));
        assertNull(request());
    }

    @Test
    public void failedUserUpdateShowsErrorAndWithdrawsTheRequest() {
        // The users document write is refused from here.
        FirebaseFirestore.denied.add("users/" + uid);
        activity.findViewById(R.id.redeem_upi).performClick();
        // The phone is optional for UPI
        assertNull(submit(R.id.upi_redeem_btn, UPI, "Ravi", "", " ravi.k@upi ", "ravi.k@upi"));
        // Nothing is left behind: no user update and no orphan request.
        assertNull(FirebaseFirestore.documents.get("users/" + uid));
        assertNull(request());

        assertEquals("Error", dialogText(androidx.appcompat.R.id.alertTitle));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertTrue(activity.isFinishing());

        // The retry stores its request alone
        FirebaseFirestore.denied.clear();
        activity = open(2);
        activity.findViewById(R.id.redeem_upi).performClick();
        assertNull(submit(R.id.upi_redeem_btn, UPI, "Ravi", "", " ravi.k@upi ", "ravi.k@upi"));
        Map<String, Object> request = request();
        assertEquals("upi", request.get("paymentMethod"));
        assertEquals("ravi.k@upi", request.get("vpa"));
        // A blank optional phone is stored as an empty string.
        assertEquals("", request.get("phone"));
        assertEquals(uid, request.get("uid"));
        assertEquals("Request Received", dialogText(androidx.appcompat.R.id.alertTitle));
    }

    @Test
    public void leavingStopsTheConnectivityProbe() {
        io = new TestScheduler(); // apart from the probe of the screen that setUp opened
        Robolectric.buildActivity(RedeemActivity.class, new Intent(Host.app(), RedeemActivity.class)
                .putExtra("date", "12 May 2020")).setup().destroy();
        // Two seconds of probe ticks would run here if the destroyed screen still held its
        // subscription. initialized staying true shows none changed it.
        io.advanceTimeBy(2, TimeUnit.SECONDS);
        Host.idle();
        assertTrue(PytchCricket.initialized);
    }
}
