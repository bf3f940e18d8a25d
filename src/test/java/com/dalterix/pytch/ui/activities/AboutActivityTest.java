/*
 * Opens the About screen from the home menu and closes it again.
 */
package com.dalterix.pytch.ui.activities;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dalterix.pytch.Host;
import com.dalterix.pytch.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Before
    public void setUp() {
        Host.setUp();
        // commit, not apply, writes synchronously, so both flags are stored before MainActivity,
        // started next, reads them.
        Host.prefs().edit().putBoolean(Host.app().getString(R.string.prefs_terms_accepted), true)
                .putBoolean(Host.app().getString(R.string.prefs_instructions_shown), true).commit();
    }

    @Test
    public void homeMenuOpensAboutWhichCloses() throws Exception {
        MainActivity main = Host.start(MainActivity.class);
        main.findViewById(R.id.home_menu_btn).performClick();
        // The idle commits the menu's dialog fragment, so dialogFragment and its dialog exist for
        // the next lookup.
        Host.idle();
        main.dialogFragment.getDialog().findViewById(R.id.menu_about).performClick();

        // The About item only starts an Intent; follow pops it from the home screen and starts the
        // screen it names.
        AboutActivity about = (AboutActivity) Host.follow(Host.next(main));
        TextView close = about.findViewById(R.id.close_btn);
        assertTrue(close.isShown());
        close.performClick();
        assertTrue(about.isFinishing());
    }
}
