/*
 * Asserts nothing, so it fails only when a screen throws while starting or an Intent names a class
 * that cannot be loaded; its output is the printed walk.
 */
package com.dalterix.pytch;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README, "Start"): Robolectric makes the manifest's Application, then this
 * starts the launcher activity and each screen the app starts from there, printing every screen
 * and its visible texts. Run it with: mvn -q -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.setUp();
        Intent intent = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
        // The five-hop cap stops screens that start one another in a loop. The component check
        // stops at an Intent with no explicit class, such as a share, which follow could not load.
        for (int hop = 0; hop < 5 && intent != null && intent.getComponent() != null; hop++) {
            Activity screen = Host.follow(intent);
            System.out.println("== " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finished)" : ""));
            print(screen.getWindow().getDecorView());
            intent = Host.next(screen);
        }
    }

    /**
     * Prints the text of each shown TextView under the view.
     */
    static void print(View view) {
        // isShown also checks the ancestors, so a hidden group prunes its whole subtree at once.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines become spaces so that each text stays on one indented line under its
            // screen's header.
            System.out.println("   " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
