package com.dalterix.pytch.ui.activities;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PiracyMessageTest {

    @Test
    public void showsItsLayout() {
        PiracyMessage activity = Robolectric.buildActivity(PiracyMessage.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
    }
}
