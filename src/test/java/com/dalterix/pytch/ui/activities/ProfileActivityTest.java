/*
 * Tests of ProfileActivity, opened in setUp with a PlayerStats as the "local_user" extra.
 * Preferences mark two achievements as earned and set picture id 3 before the screen starts. The
 * tests check the stats text and short count format, sharing a screenshot through a FileProvider,
 * and the Play Games achievements intent. They also check a picture round trip:
 * ProfilePictureSelector stores the chosen id, and the profile shows it after it resumes. The
 * controller is kept so that one test can stop and restart the same activity.
 */
package com.dalterix.pytch.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import app.leaderboard.PlayerStats;

import com.dalterix.pytch.Host;
import com.dalterix.pytch.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    /**
     * Kept so picksProfilePicture can drive this same activity through pause, stop, restart and
     * resume.
     */
    ActivityController<ProfileActivity> controller;
    ProfileActivity activity;

    /** The home screen's local_user: level 3 with 250 runs, and two badges earned. */
    @Before
    public void setUp() {
        Host.setUp();
        PlayerStats user = new PlayerStats();
        user.name = "Me";
        user.score = 250;
        user.level = 3;
        user.sixes = 5800;
        user.matches = 2000;
        user.rewardsWon = 7;
        // The two achievement flags become the two badges counted below. Picture id 3 is expected
        // to show bowler_avatar_2048.
        Host.prefs().edit().putBoolean(Host.app().getString(R.string.achievement_duck_it_up), true)
                .putBoolean(Host.app().getString(R.string.achievement_noob), true)
                .putInt(Host.app().getString(R.string.prefs_profile_picture_id), 3).commit();
        controller = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(Host.app(), ProfileActivity.class).putExtra("local_user", user)).setup();
        // Lets queued main-looper work finish before the views are read.
        Host.idle();
        activity = controller.get();
    }

    /**
     * Compares the resource id the drawable was created from, not the pixels, so the tests name
     * avatars by their drawable ids.
     */
    static int shown(ImageView image) {
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsStatsLevelAndBadges() {
        assertEquals("Me", activity.usernameText.getText().toString());
        // Worked numbers: sixes 5800 gives 5.8k and matches 2000 gives 2k with no trailing .0.
        // rewardsWon 7 lands in peopleCountText and the 250 score in runsScoredText.
        assertEquals("5.8k 2k 7 250", activity.sixesCountText.getText() + " " + activity.matchesCountText.getText()
                + " " + activity.peopleCountText.getText() + " " + activity.runsScoredText.getText());
        assertEquals("3", activity.levelText.getText().toString());
        assertEquals(75, activity.scoreProgressBar.getProgress());
        assertEquals("50 runs to level 4", activity.scoreProgressText.getText().toString());
        assertEquals(2, activity.badgesLayout.getChildCount());
        assertEquals(R.drawable.bowler_avatar_2048, shown(activity.profileImage));
    }

    @Test
    public void formatsCountsInShortForm() {
        // Below 1000 the number is plain; above that it gets one decimal and a k, M or E suffix,
        // and the sign is kept. Long.MIN_VALUE must reach -9.2E without overflowing.
        assertEquals("999 1.5k 13.7k -1.5k 2.5M -9.2E", ProfileActivity.formatCount(999) + " "
                + ProfileActivity.formatCount(1500) + " " + ProfileActivity.formatCount(13_700) + " " + ProfileActivity.formatCount(-1500) + " "
                + ProfileActivity.formatCount(2_500_000) + " " + ProfileActivity.formatCount(Long.MIN_VALUE));
    }

    @Test
    public void closesWithoutLocalUser() {
        // Started with no extras, so there is no local_user and the screen closes.
        ProfileActivity empty = Host.start(ProfileActivity.class);
        assertTrue(empty.isFinishing());
    }

    @Test
    public void sharesScreenshotThroughFileProvider() {
        // The click wraps an ACTION_SEND in a chooser, and the PNG stream is a content uri from
        // the app's FileProvider authority.
        activity.shareButton.performClick();
        Intent chooser = Host.next(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.dalterix.pytch.fileprovider", uri.getAuthority());
        assertEquals("image/png", share.getType());
        // A non-empty cached file proves the screenshot was actually written, not just referenced.
        assertTrue(new File(activity.getCacheDir(), "images/profile_screenshot.png").length() > 0);
    }

    @Test
    public void opensPlayGamesAchievements() throws Exception {
        // Sign-in must come first; Host.idle lets the achievements intent arrive after the queued
        // work.
        Host.signInToGames();
        activity.findViewById(R.id.show_achievement_btn).performClick();
        Host.idle();
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", Host.next(activity).getAction());
    }

    @Test
    public void picksProfilePicture() throws ClassNotFoundException {
        activity.profileImage.performClick();
        // Puts the profile behind the selector as a real launch would, so the later restart and
        // resume reloads the picture.
        controller.pause().stop();
        ProfilePictureSelector selector = (ProfilePictureSelector) Host.follow(Host.next(activity));
        // The selector starts on the stored id 3.
        assertEquals(android.view.View.VISIBLE, selector.indicatorThree.getVisibility());
        selector.profilePictureTwo.performClick();
        assertEquals(android.view.View.VISIBLE, selector.indicatorTwo.getVisibility());
        assertEquals(android.view.View.INVISIBLE, selector.indicatorThree.getVisibility());
        selector.closeButton.performClick();
        assertTrue(selector.isFinishing());
        // Closing the selector stores the newly picked id 2.
        assertEquals(2, Host.prefs().getInt(activity.getString(R.string.prefs_profile_picture_id), 0));

        controller.restart().resume();
        // On resume the image is read from preferences again, and id 2 shows batsman_avatar_2048.
        assertEquals(R.drawable.batsman_avatar_2048, shown(activity.profileImage));
    }
}
