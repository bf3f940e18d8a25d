/*
 * Checks TermsAndConditionsActivity as reached from MainActivity: setUp starts MainActivity,
 * checks that it finishes, and follows the intent it started to get the terms screen. Accepting
 * stores the terms-accepted preference, opens MainActivity and finishes. Rejecting clears the
 * preference and asks in a dialog, where the negative button keeps the screen open and the
 * positive one finishes it.
 */
package com.dalterix.pytch.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.dalterix.pytch.Host;
import com.dalterix.pytch.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TermsAndConditionsActivityTest {

    public TermsAndConditionsActivity terms;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // MainActivity hands a user without accepted terms to this screen
        MainActivity main = Host.start(MainActivity.class);
        assertTrue(main.isFinishing());
        terms = (TermsAndConditionsActivity) Host.follow(Host.next(main));
    }

    /**
     * A missing preference counts as not accepted.
     */
    private boolean accepted() {
        return Host.prefs().getBoolean(Host.app().getString(R.string.prefs_terms_accepted), false);
    }

    @Test
    public void acceptOpensMain() {
        terms.findViewById(R.id.accept_tc).performClick();
        assertTrue(accepted());
        assertEquals(MainActivity.class.getName(), Host.next(terms).getComponent().getClassName());
        assertTrue(terms.isFinishing());
    }

    @Test
    public void rejectAsksToExit() {
        // The preference is set to true first, so the false read after the reject click shows that
        // the click cleared it.
        Host.prefs().edit().putBoolean(Host.app().getString(R.string.prefs_terms_accepted), true).commit();
        terms.findViewById(R.id.reject_tc).performClick();
        assertFalse(accepted());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertFalse(terms.isFinishing());

        // Each reject shows a new dialog, so the latest one is fetched again.
        terms.findViewById(R.id.reject_tc).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertTrue(terms.isFinishing());
    }
}
