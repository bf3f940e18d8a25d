/*
 * Robolectric tests of how a notification payload reaches the user. A LaunchActivity started with
 * LINK and MESSAGE extras is followed to PayloadHandleActivity. That screen shows the message, and
 * on proceed it sends an ACTION_VIEW intent for the link and finishes. When either extra is absent
 * or empty, the screen finishes as soon as it starts.
 */
package com.dalterix.pytch.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.dalterix.pytch.Host;
import com.dalterix.pytch.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayloadHandleActivityTest {

    @Before
    public void setUp() {
        Host.setUp();
    }

    @Test
    public void notificationLinkShowsMessageAndProceedOpensLink() throws Exception {
        Intent notification = new Intent(Host.app(), LaunchActivity.class)
                .putExtra("LINK", "http://games.studio.example/news").putExtra("MESSAGE", "New season");
        // Android goes straight to onDestroy when onCreate finishes the activity
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, notification).create().get();
        // The payload screen is reached by following the intent the launch screen sent, so the
        // extras checked are the ones it passed on.
        PayloadHandleActivity payload = (PayloadHandleActivity) Host.follow(
                LaunchActivityTest.routedTo(PayloadHandleActivity.class, launch));
        assertEquals("New season", payload.messageView.getText().toString());
        payload.findViewById(R.id.proceed_btn).performClick();
        Intent view = Host.next(payload);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://games.studio.example/news"), view.getData());
        // Opening the link also closes the screen.
        assertTrue(payload.isFinishing());
    }

    @Test
    public void closesWithoutBothExtras() {
        // With no extras at all, the screen closes during start.
        assertTrue(Host.start(PayloadHandleActivity.class).isFinishing());
        // An empty MESSAGE counts as missing even when LINK is present.
        Intent noMessage = new Intent(Host.app(), PayloadHandleActivity.class)
                .putExtra("LINK", "http://games.studio.example/news").putExtra("MESSAGE", "");
        assertTrue(Host.start(PayloadHandleActivity.class, noMessage).isFinishing());
    }
}
