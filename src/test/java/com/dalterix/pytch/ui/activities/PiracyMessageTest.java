/*
 * Builds PiracyMessage through its whole lifecycle with setup() and checks that the
 * unlicensed-copy text appears in exactly one view that is actually shown.
 */
package com.dalterix.pytch.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PiracyMessageTest {

    @Test
    public void showsTheMessage() {
        PiracyMessage activity = Robolectric.buildActivity(PiracyMessage.class).setup().get();
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the given string, ignoring case.
        activity.getWindow().getDecorView().findViewsWithText(found,
                "This copy of the app is not licensed.", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        // isShown also needs every ancestor to be visible, so a hidden container would fail this
        // check.
        assertTrue(found.get(0).isShown());
    }
}
