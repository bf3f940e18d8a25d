/*
 * Shows the player's profile screen. On creation it reads a serialized PlayerStats from the
 * launching intent, fills the text views with counts shortened by formatCount, sets a level
 * progress bar, and adds one badge image for each achievement flag stored as true in the app's
 * shared preferences. The same preferences hold the profile picture id, which is read again on
 * every resume so the picture follows changes made while another screen was in front. Clicks share
 * a PNG snapshot of the profile through a FileProvider, close the screen, open the Play Games
 * achievements screen or open the picture selector. Touch listeners on the share and close buttons
 * add a scale animation without consuming the event.
 */
package com.dalterix.pytch.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.util.MessageBuilder;
import app.leaderboard.PlayerStats;
import app.activities.callbacks.BaseMusicActivity;
import app.activities.callbacks.ProfileIntentListener;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;
import com.dalterix.pytch.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * Shows the local user's stats, level progress and unlocked badges
 */
public class ProfileActivity extends BaseMusicActivity implements View.OnClickListener, View.OnTouchListener {
    public View shareButton;
    public View closeButton;
    /**
     * The view that captureView renders when the profile is shared; only what is drawn inside it
     * ends up in the image.
     */
    public View profileContainer;
    /**
     * Kept invisible on screen and made visible only while the share snapshot is drawn, so it
     * appears in the shared image and not in the live layout.
     */
    public View pytchLabel;
    public ImageView profileImage;
    public TextView levelText;
    public TextView usernameText;
    public TextView scoreProgressText;
    public TextView matchesCountText;
    public TextView remainingBoostersText;
    public TextView remainingWicketsText;
    public TextView runsScoredText;
    public TextView sixesCountText;
    public TextView foursCountText;
    public TextView centuriesCountText;
    public TextView tripleCenturiesCountText;
    public TextView peopleCountText;
    public TextView usedBoostersCountText;
    public TextView usedWicketsCountText;
    public TextView themesUnlockedCountText;
    public ProgressBar scoreProgressBar;
    public LinearLayout badgesLayout;
    /**
     * Stats handed over in the launching intent; onCreate finishes the activity when they are
     * absent, so every later use can assume a value.
     */
    public PlayerStats localUser;
    /**
     * Holds the notification state as read when the screen opened, before onCreate resets the
     * stored value.
     */
    public int notifsState;
    /**
     * Assigned in onCreate only after localUser is known to be present, so it stays null on the
     * early-finish path.
     */
    public SharedPreferences prefs5;
    /**
     * A sorted map, so floorEntry returns the largest unit not above a value. The keys are powers
     * of 1000 up to 10^18, which still fits in a long.
     */
    public static final NavigableMap<Long, String> SUFFIXES;

    static {
        SUFFIXES = new TreeMap<>();
        SUFFIXES.put((long) 1000, "k");
        SUFFIXES.put((long) 1000000, "M");
        SUFFIXES.put((long) 1000000000, "G");
        SUFFIXES.put((long) 1000000000000L, "T");
        SUFFIXES.put((long) 1000000000000000L, "P");
        SUFFIXES.put((long) 1000000000000000000L, "E");
    }

    // Formats a count in a short form e.g. 13,700 becomes 13.7k
    public static String formatCount(long value) {
        // Negating Long.MIN_VALUE gives Long.MIN_VALUE again, so the next line would recurse
        // forever. Shifting by one unit changes nothing visible after truncation; the result is
        // "-9.2E".
        if (value == Long.MIN_VALUE) return formatCount(Long.MIN_VALUE + 1);
        if (value < 0) return "-" + formatCount(-value);
        if (value < 1000) return Long.toString(value);

        // The value is at least 1000 here and the smallest key is 1000, so floorEntry never
        // returns null. 999,999 maps to the 1000 key, giving truncated 9999 and "999.9k";
        // 1,000,000 maps to the 1000000 key and prints "1M".
        Map.Entry<Long, String> entry = SUFFIXES.floorEntry(value);
        Long divideBy = entry.getKey();
        String suffix = entry.getValue();

        // Divides by a tenth of the suffix unit so that one digit after the point survives as an
        // integer. For 1,500 the key is 1,000, truncated is 15 and the result is 1.5k. For 13,700
        // truncated is 137, so the result is 13.7k.
        long truncated = value / (divideBy / 10);
        // A decimal is kept only when its digit is not zero, because the double and integer
        // divisions differ only then. 2,000 gives truncated 20, where 2.0 equals 2, so it prints 2k.
        boolean hasDecimal = (truncated / 10d) != (truncated / 10);
        // The decimal branch relies on Double's own string form, so 137 prints as "13.7"; the
        // integer branch avoids a trailing ".0".
        return hasDecimal ? (truncated / 10d) + suffix : (truncated / 10) + suffix;
    }

    public final void refreshProfileImage () {
        // Falls back to picture 1 when no choice has been stored yet.
        int pictureId = prefs5.getInt(getString(R.string.prefs_profile_picture_id), 1);

        // Ids other than 1 to 4 match no case and leave whatever drawable the view already shows.
        switch (pictureId) {
            case 1:
                profileImage.setImageResource(R.drawable.captain_avatar_2048);
                break;
            case 2:
                profileImage.setImageResource(R.drawable.batsman_avatar_2048);
                break;
            case 3:
                profileImage.setImageResource(R.drawable.bowler_avatar_2048);
                break;
            case 4:
                profileImage.setImageResource(R.drawable.robot_boundary_avatar_2048);
                break;
        }
    }

    public Bitmap captureView(View view) {
        // The bitmap matches the view's current size. createBitmap rejects a zero width or height,
        // so the view must already be laid out.
        Bitmap screenshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screenshot);
        // Renders the view and its children, with their current visibility, into the bitmap rather
        // than onto the screen.
        view.draw(canvas);

        return screenshot;
    }

    @Override
    public void onClick(View v) {
        // The base class handling runs for every click before the id switch.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.share_btn:

                // The visibility changes must come before the capture, because draw uses the
                // visibility each child has at that moment. The snapshot therefore shows the label
                // and hides the buttons.
                shareButton.setVisibility(View.INVISIBLE);
                closeButton.setVisibility(View.INVISIBLE);
                pytchLabel.setVisibility(View.VISIBLE);

                Bitmap screenshot = captureView(profileContainer);

                // The original visibility is restored in the same handler on the UI thread, so no
                // frame with the swapped state reaches the screen.
                shareButton.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.VISIBLE);
                pytchLabel.setVisibility(View.INVISIBLE);

                FileOutputStream fos;

                try {
                    //Write file
                    String filename = "profile_screenshot.png";

                    // A fixed folder and file name in the app cache, so each share overwrites the
                    // previous snapshot. mkdirs simply returns false when the folder already
                    // exists.
                    File file = new File(getCacheDir(), "images");
                    file.mkdirs();

                    String file_path = file + "/" + filename;
                    // A file that cannot be opened throws FileNotFoundException, an IOException,
                    // which the catch below handles, so no chooser is shown.
                    fos = new FileOutputStream(file_path);

                    //Compress bitmap
                    screenshot.compress(Bitmap.CompressFormat.PNG, 100, fos);

                    //Flush and close
                    fos.close();


                    //Share image
                    File imagePath = new File(getCacheDir(), "images");
                    // Rebuilds the same path written above, so the URI points at the snapshot just
                    // saved.
                    File newFile = new File(imagePath, "profile_screenshot.png");

                    // The authority must match a provider declared for the app, and the cache
                    // "images" folder must be one of its configured paths; otherwise getUriForFile
                    // throws IllegalArgumentException, which this catch does not handle.
                    Uri uri = FileProvider.getUriForFile(this, "com.dalterix.pytch.fileprovider", newFile);

                    if (uri != null) {
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        // Temp permission for receiving app to read this file
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // For a FileProvider URI the type comes from the file extension, so
                        // receivers see a PNG image.
                        shareIntent.setDataAndType(uri, getContentResolver().getType(uri));
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        // The store link travels with the image as text; receiving apps may use or
                        // ignore it.
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "Download now on Google Play Store: https://play.google.com/store/apps/details?id=com.dalterix.pytch&hl");
                        startActivity(Intent.createChooser(shareIntent, "Choose an app"));

                    }
                } catch (IOException e) {
                    // Write failures are only logged; the screen stays as it was and nothing is
                    // shared.
                    e.printStackTrace();
                }

                break;
            case R.id.close_btn:
                finish();
                break;
            case R.id.show_achievement_btn:
                // The request runs asynchronously. Only a success listener is attached, so on
                // failure nothing opens. ProfileIntentListener receives the resulting intent.
                Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).getAchievementsIntent().addOnSuccessListener(new ProfileIntentListener(this));
                break;
            case R.id.profile_image:
                // Launch profile selection activity
                Intent profileSelectorIntent = new Intent(ProfileActivity.this, ProfilePictureSelector.class);

                // The flag is static on BaseMusicActivity, so every activity built on it sees it.
                // It is set before the launch so it is already in place when this activity pauses
                // because of that launch.
                BaseMusicActivity.skipNextPause = true;

                startActivity(profileSelectorIntent); // Intent is launched

                // Called right after startActivity so the slide animations replace the default
                // transition for that launch.
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated before the findViewById calls below, or they would return
        // null.
        setContentView(R.layout.activity_profile);

        shareButton = findViewById(R.id.share_btn);
        closeButton = findViewById(R.id.close_btn);
        profileContainer = findViewById(R.id.profile_container);
        pytchLabel = findViewById(R.id.pytch_label);
        profileImage = findViewById(R.id.profile_image);
        levelText = findViewById(R.id.level_text);
        usernameText = findViewById(R.id.profile_username);
        scoreProgressText = findViewById(R.id.score_progress_text);
        scoreProgressBar = findViewById(R.id.score_progress_bar);
        matchesCountText = findViewById(R.id.matches_count);
        remainingBoostersText = findViewById(R.id.remaining_boosters_count);
        remainingWicketsText = findViewById(R.id.remaining_wickets_count);
        runsScoredText = findViewById(R.id.runs_scored);
        sixesCountText = findViewById(R.id.sixes_count);
        foursCountText = findViewById(R.id.fours_count);
        centuriesCountText = findViewById(R.id.centuries_count);
        tripleCenturiesCountText = findViewById(R.id.triple_centuries_count);
        peopleCountText = findViewById(R.id.people_count);
        usedBoostersCountText = findViewById(R.id.used_boosters_count);
        usedWicketsCountText = findViewById(R.id.used_wickets_count);
        themesUnlockedCountText = findViewById(R.id.themes_unlocked_count);
        badgesLayout = findViewById(R.id.badges_linear_layout);

        // Get local user stats passed with the intent
        localUser = (PlayerStats) getIntent().getSerializableExtra("local_user");

        // Nothing to show without user stats
        if (localUser == null) {
            // The return keeps the rest of onCreate from using a null localUser. prefs5 is never
            // assigned on this path, which is why onResume checks it.
            finish();
            return;
        }

        prefs5 = getSharedPreferences(getString(R.string.prefs_name), Context.MODE_PRIVATE);

        // The field keeps the value seen on opening. Only states 1 and 2 are cleared back to 0 in
        // storage; any other stored value is left unchanged.
        notifsState = prefs5.getInt(getString(R.string.prefs_profile_notifs_id), 0);
        if (notifsState == 1 || notifsState == 2)
            prefs5.edit().putInt(getString(R.string.prefs_profile_notifs_id), 0).apply();

        // Link profile picture selector event listener
        refreshProfileImage();
        // Clicks on the picture reach the profile_image case of onClick, which opens the selector;
        // the choice is picked up again in onResume.
        profileImage.setOnClickListener(this);

        // Link all stats with UI

        usernameText.setText(localUser.name);

        // Every count goes through formatCount, so for example a score of 13,700 shows as "13.7k"
        // and 950 shows as "950".
        sixesCountText.setText(formatCount(localUser.sixes));
        runsScoredText.setText(formatCount(localUser.score));
        foursCountText.setText(formatCount(localUser.fours));
        remainingBoostersText.setText(formatCount(localUser.lastSlot));
        remainingWicketsText.setText(formatCount(localUser.createdAt));
        matchesCountText.setText(formatCount(localUser.matches));
        centuriesCountText.setText(formatCount(localUser.centuries));
        tripleCenturiesCountText.setText(formatCount(localUser.tripleCenturies));
        peopleCountText.setText(formatCount(localUser.rewardsWon));
        usedBoostersCountText.setText(formatCount(localUser.referrals));
        usedWicketsCountText.setText(formatCount(localUser.invites));
        themesUnlockedCountText.setText(formatCount(localUser.themesUnlocked));

        levelText.setText(formatCount(localUser.level));

        long runs = localUser.score, level = localUser.level;

        // The bar spans from the run total levelToRuns gives for the current level up to the total
        // it gives for the next level.
        long currentLevelRunFloor = levelToRuns(level), currentLevelNext = levelToRuns(level + 1);

        long nextLevelRunCap = currentLevelNext;
        long nextLevelRunFloor = currentLevelRunFloor;

        // At level 1 the bar starts from zero runs whatever levelToRuns returns for that level.
        if (level == 1)
            nextLevelRunFloor = 0;

        // With a floor of 100, a cap of 250 and 175 runs, runsNeeded is 75 and scoreRange is 150.
        long runsNeeded = nextLevelRunCap - runs;
        long scoreRange = nextLevelRunCap - nextLevelRunFloor;

        // The ternary gives 0 when the runs sit exactly on the floor. Otherwise progress is the
        // share of the range already covered, truncated to an int: in the example, 75 of 150 gives
        // 50. At level 1 with a cap of 100 and 40 runs it gives 40.
        int progress = runsNeeded == scoreRange ? 0 :
                (int) ( (float) (runs - nextLevelRunFloor) / (float) scoreRange * 100f);
        scoreProgressBar.setProgress(progress);

        // runsNeeded is printed as the raw number, not through formatCount.
        scoreProgressText.setText(runsNeeded + " runs to level " + (level + 1));

        // Enable badges/achievements unlocked by local user if any
        if (prefs5.getBoolean(getString(R.string.achievement_duck_it_up), false)) {
            ImageView badgeIv = new ImageView(this);
            badgeIv.setLayoutParams(new LinearLayout.LayoutParams(MessageBuilder.dimenToPx(this, R.dimen._40sdp),
                    MessageBuilder.dimenToPx(this, R.dimen._40sdp)));
            badgeIv.setImageResource(R.drawable.duck);
            badgesLayout.addView(badgeIv);
        }

        if (prefs5.getBoolean(getString(R.string.achievement_noob), false)) {
            ImageView badgeIv = new ImageView(this);
            badgeIv.setLayoutParams(new LinearLayout.LayoutParams(MessageBuilder.dimenToPx(this, R.dimen._40sdp),
                    MessageBuilder.dimenToPx(this, R.dimen._40sdp)));
            badgeIv.setImageResource(R.drawable.noob);
            badgesLayout.addView(badgeIv);
        }

        if (prefs5.getBoolean(getString(R.string.achievement_amateur), false)) {
            ImageView badgeIv = new ImageView(this);
            badgeIv.setLayoutParams(new LinearLayout.LayoutParams(MessageBuilder.dimenToPx(this, R.dimen._40sdp),
                    MessageBuilder.dimenToPx(this, R.dimen._40sdp)));
            badgeIv.setImageResource(R.drawable.amateur);
            badgesLayout.addView(badgeIv);
        }

        if (prefs5.getBoolean(getString(R.string.achievement_bot), false)) {
            ImageView badgeIv = new ImageView(this);
            badgeIv.setLayoutParams(new LinearLayout.LayoutParams(MessageBuilder.dimenToPx(this, R.dimen._40sdp),
                    MessageBuilder.dimenToPx(this, R.dimen._40sdp)));
            badgeIv.setImageResource(R.drawable.bot);
            badgesLayout.addView(badgeIv);
        }

        if (prefs5.getBoolean(getString(R.string.achievement_master), false)) {
            ImageView badgeIv = new ImageView(this);
            badgeIv.setLayoutParams(new LinearLayout.LayoutParams(MessageBuilder.dimenToPx(this, R.dimen._40sdp),
                    MessageBuilder.dimenToPx(this, R.dimen._40sdp)));
            badgeIv.setImageResource(R.drawable.master);
            badgesLayout.addView(badgeIv);
        }

        if (prefs5.getBoolean(getString(R.string.achievement_king), false)) {
            ImageView badgeIv = new ImageView(this);
            badgeIv.setLayoutParams(new LinearLayout.LayoutParams(MessageBuilder.dimenToPx(this, R.dimen._40sdp),
                    MessageBuilder.dimenToPx(this, R.dimen._40sdp)));
            badgeIv.setImageResource(R.drawable.king);
            badgesLayout.addView(badgeIv);
        }

        if (prefs5.getBoolean(getString(R.string.achievement_baby), false)) {
            ImageView badgeIv = new ImageView(this);
            badgeIv.setLayoutParams(new LinearLayout.LayoutParams(MessageBuilder.dimenToPx(this, R.dimen._40sdp),
                    MessageBuilder.dimenToPx(this, R.dimen._40sdp)));
            badgeIv.setImageResource(R.drawable.baby);
            badgesLayout.addView(badgeIv);
        }

        if (prefs5.getBoolean(getString(R.string.achievement_is_that_all_you_got), false)) {
            ImageView badgeIv = new ImageView(this);
            badgeIv.setLayoutParams(new LinearLayout.LayoutParams(MessageBuilder.dimenToPx(this, R.dimen._40sdp),
                    MessageBuilder.dimenToPx(this, R.dimen._40sdp)));
            badgeIv.setImageResource(R.drawable.all_you_got);
            badgesLayout.addView(badgeIv);
        }

        if (prefs5.getBoolean(getString(R.string.achievement_slasher), false)) {
            ImageView badgeIv = new ImageView(this);
            badgeIv.setLayoutParams(new LinearLayout.LayoutParams(MessageBuilder.dimenToPx(this, R.dimen._40sdp),
                    MessageBuilder.dimenToPx(this, R.dimen._40sdp)));
            badgeIv.setImageResource(R.drawable.slasher);
            badgesLayout.addView(badgeIv);
        }

        if (prefs5.getBoolean(getString(R.string.achievement_blaster), false)) {
            ImageView badgeIv = new ImageView(this);
            badgeIv.setLayoutParams(new LinearLayout.LayoutParams(MessageBuilder.dimenToPx(this, R.dimen._40sdp),
                    MessageBuilder.dimenToPx(this, R.dimen._40sdp)));
            badgeIv.setImageResource(R.drawable.blaster);
            badgesLayout.addView(badgeIv);
        }

        if (prefs5.getBoolean(getString(R.string.achievement_machine), false)) {
            ImageView badgeIv = new ImageView(this);
            badgeIv.setLayoutParams(new LinearLayout.LayoutParams(MessageBuilder.dimenToPx(this, R.dimen._40sdp),
                    MessageBuilder.dimenToPx(this, R.dimen._40sdp)));
            badgeIv.setImageResource(R.drawable.machine);
            badgesLayout.addView(badgeIv);
        }

        if (prefs5.getBoolean(getString(R.string.achievement_just_getting_started), false)) {
            ImageView badgeIv = new ImageView(this);
            badgeIv.setLayoutParams(new LinearLayout.LayoutParams(MessageBuilder.dimenToPx(this, R.dimen._40sdp),
                    MessageBuilder.dimenToPx(this, R.dimen._40sdp)));
            badgeIv.setImageResource(R.drawable.getting_started);
            badgesLayout.addView(badgeIv);
        }

        if (prefs5.getBoolean(getString(R.string.achievement_impressive_human), false)) {
            ImageView badgeIv = new ImageView(this);
            badgeIv.setLayoutParams(new LinearLayout.LayoutParams(MessageBuilder.dimenToPx(this, R.dimen._40sdp),
                    MessageBuilder.dimenToPx(this, R.dimen._40sdp)));
            badgeIv.setImageResource(R.drawable.impressive);
            badgesLayout.addView(badgeIv);
        }

        // Badges that count sixes, centuries or friends each have their own key, so any mix of
        // them can appear together.
        if (prefs5.getBoolean(getString(R.string.achievement_hundred_sixes), false)) {
            ImageView badgeIv = new ImageView(this);
            badgeIv.setLayoutParams(new LinearLayout.LayoutParams(MessageBuilder.dimenToPx(this, R.dimen._40sdp),
                    MessageBuilder.dimenToPx(this, R.dimen._40sdp)));
            badgeIv.setImageResource(R.drawable.b_100_6s);
            badgesLayout.addView(badgeIv);
        }

        if (prefs5.getBoolean(getString(R.string.achievement_up_up_and_away), false)) {
            ImageView badgeIv = new ImageView(this);
            badgeIv.setLayoutParams(new LinearLayout.LayoutParams(MessageBuilder.dimenToPx(this, R.dimen._40sdp),
                    MessageBuilder.dimenToPx(this, R.dimen._40sdp)));
            badgeIv.setImageResource(R.drawable.up_up_and_away);
            badgesLayout.addView(badgeIv);
        }

        if (prefs5.getBoolean(getString(R.string.achievement_thousand_sixes), false)) {
            ImageView badgeIv = new ImageView(this);
            badgeIv.setLayoutParams(new LinearLayout.LayoutParams(MessageBuilder.dimenToPx(this, R.dimen._40sdp),
                    MessageBuilder.dimenToPx(this, R.dimen._40sdp)));
            badgeIv.setImageResource(R.drawable.b_1000_6s);
            badgesLayout.addView(badgeIv);
        }

        if (prefs5.getBoolean(getString(R.string.achievement_warming_up), false)) {
            ImageView badgeIv = new ImageView(this);
            badgeIv.setLayoutParams(new LinearLayout.LayoutParams(MessageBuilder.dimenToPx(this, R.dimen._40sdp),
                    MessageBuilder.dimenToPx(this, R.dimen._40sdp)));
            badgeIv.setImageResource(R.drawable.warming_up);
            badgesLayout.addView(badgeIv);
        }

        if (prefs5.getBoolean(getString(R.string.achievement_love_of_fours), false)) {
            ImageView badgeIv = new ImageView(this);
            badgeIv.setLayoutParams(new LinearLayout.LayoutParams(MessageBuilder.dimenToPx(this, R.dimen._40sdp),
                    MessageBuilder.dimenToPx(this, R.dimen._40sdp)));
            badgeIv.setImageResource(R.drawable.love_of_fours);
            badgesLayout.addView(badgeIv);
        }

        if (prefs5.getBoolean(getString(R.string.achievement_breaking_boundaries), false)) {
            ImageView badgeIv = new ImageView(this);
            badgeIv.setLayoutParams(new LinearLayout.LayoutParams(MessageBuilder.dimenToPx(this, R.dimen._40sdp),
                    MessageBuilder.dimenToPx(this, R.dimen._40sdp)));
            badgeIv.setImageResource(R.drawable.breaking_boundaries);
            badgesLayout.addView(badgeIv);
        }

        if (prefs5.getBoolean(getString(R.string.achievement_boundary_demon), false)) {
            ImageView badgeIv = new ImageView(this);
            badgeIv.setLayoutParams(new LinearLayout.LayoutParams(MessageBuilder.dimenToPx(this, R.dimen._40sdp),
                    MessageBuilder.dimenToPx(this, R.dimen._40sdp)));
            badgeIv.setImageResource(R.drawable.boundary_demon);
            badgesLayout.addView(badgeIv);
        }

        if (prefs5.getBoolean(getString(R.string.achievement_aye_aye_captain), false)) {
            ImageView badgeIv = new ImageView(this);
            badgeIv.setLayoutParams(new LinearLayout.LayoutParams(MessageBuilder.dimenToPx(this, R.dimen._40sdp),
                    MessageBuilder.dimenToPx(this, R.dimen._40sdp)));
            badgeIv.setImageResource(R.drawable.captain);
            badgesLayout.addView(badgeIv);
        }

        if (prefs5.getBoolean(getString(R.string.achievement_old_are_you), false)) {
            ImageView badgeIv = new ImageView(this);
            badgeIv.setLayoutParams(new LinearLayout.LayoutParams(MessageBuilder.dimenToPx(this, R.dimen._40sdp),
                    MessageBuilder.dimenToPx(this, R.dimen._40sdp)));
            badgeIv.setImageResource(R.drawable.old_are_you);
            badgesLayout.addView(badgeIv);
        }

        if (prefs5.getBoolean(getString(R.string.achievement_ten_times_the_charm), false)) {
            ImageView badgeIv = new ImageView(this);
            badgeIv.setLayoutParams(new LinearLayout.LayoutParams(MessageBuilder.dimenToPx(this, R.dimen._40sdp),
                    MessageBuilder.dimenToPx(this, R.dimen._40sdp)));
            badgeIv.setImageResource(R.drawable.ten_times_the_charm);
            badgesLayout.addView(badgeIv);
        }

        if (prefs5.getBoolean(getString(R.string.achievement_fify_and_more_to_go), false)) {
            ImageView badgeIv = new ImageView(this);
            badgeIv.setLayoutParams(new LinearLayout.LayoutParams(MessageBuilder.dimenToPx(this, R.dimen._40sdp),
                    MessageBuilder.dimenToPx(this, R.dimen._40sdp)));
            badgeIv.setImageResource(R.drawable.b_50_100s);
            badgesLayout.addView(badgeIv);
        }

        if (prefs5.getBoolean(getString(R.string.achievement_gangsta), false)) {
            ImageView badgeIv = new ImageView(this);
            badgeIv.setLayoutParams(new LinearLayout.LayoutParams(MessageBuilder.dimenToPx(this, R.dimen._40sdp),
                    MessageBuilder.dimenToPx(this, R.dimen._40sdp)));
            badgeIv.setImageResource(R.drawable.gangsta);
            badgesLayout.addView(badgeIv);
        }

        if (prefs5.getBoolean(getString(R.string.achievement_steroids), false)) {
            ImageView badgeIv = new ImageView(this);
            badgeIv.setLayoutParams(new LinearLayout.LayoutParams(MessageBuilder.dimenToPx(this, R.dimen._40sdp),
                    MessageBuilder.dimenToPx(this, R.dimen._40sdp)));
            badgeIv.setImageResource(R.drawable.steroids);
            badgesLayout.addView(badgeIv);
        }

        if (prefs5.getBoolean(getString(R.string.achievement_slow_down), false)) {
            ImageView badgeIv = new ImageView(this);
            badgeIv.setLayoutParams(new LinearLayout.LayoutParams(MessageBuilder.dimenToPx(this, R.dimen._40sdp),
                    MessageBuilder.dimenToPx(this, R.dimen._40sdp)));
            badgeIv.setImageResource(R.drawable.slow_down);
            badgesLayout.addView(badgeIv);
        }

        if (prefs5.getBoolean(getString(R.string.achievement_three_hundred_woof), false)) {
            ImageView badgeIv = new ImageView(this);
            badgeIv.setLayoutParams(new LinearLayout.LayoutParams(MessageBuilder.dimenToPx(this, R.dimen._40sdp),
                    MessageBuilder.dimenToPx(this, R.dimen._40sdp)));
            badgeIv.setImageResource(R.drawable.b_300_woof);
            badgesLayout.addView(badgeIv);
        }

        if (prefs5.getBoolean(getString(R.string.achievement_triple_threat), false)) {
            ImageView badgeIv = new ImageView(this);
            badgeIv.setLayoutParams(new LinearLayout.LayoutParams(MessageBuilder.dimenToPx(this, R.dimen._40sdp),
                    MessageBuilder.dimenToPx(this, R.dimen._40sdp)));
            badgeIv.setImageResource(R.drawable.triple_threat);
            badgesLayout.addView(badgeIv);
        }

        if (prefs5.getBoolean(getString(R.string.achievement_unstoppable), false)) {
            ImageView badgeIv = new ImageView(this);
            badgeIv.setLayoutParams(new LinearLayout.LayoutParams(MessageBuilder.dimenToPx(this, R.dimen._40sdp),
                    MessageBuilder.dimenToPx(this, R.dimen._40sdp)));
            badgeIv.setImageResource(R.drawable.unstoppable);
            badgesLayout.addView(badgeIv);
        }

        if (prefs5.getBoolean(getString(R.string.achievement_smash), false)) {
            ImageView badgeIv = new ImageView(this);
            badgeIv.setLayoutParams(new LinearLayout.LayoutParams(MessageBuilder.dimenToPx(this, R.dimen._40sdp),
                    MessageBuilder.dimenToPx(this, R.dimen._40sdp)));
            badgeIv.setImageResource(R.drawable.smash);
            badgesLayout.addView(badgeIv);
        }

        if (prefs5.getBoolean(getString(R.string.achievement_not_a_loner), false)) {
            ImageView badgeIv = new ImageView(this);
            badgeIv.setLayoutParams(new LinearLayout.LayoutParams(MessageBuilder.dimenToPx(this, R.dimen._40sdp),
                    MessageBuilder.dimenToPx(this, R.dimen._40sdp)));
            badgeIv.setImageResource(R.drawable.not_a_loner);
            badgesLayout.addView(badgeIv);
        }

        // The social badges follow the same pattern; the order of these blocks decides their place
        // in the row.
        if (prefs5.getBoolean(getString(R.string.achievement_five_friends), false)) {
            ImageView badgeIv = new ImageView(this);
            badgeIv.setLayoutParams(new LinearLayout.LayoutParams(MessageBuilder.dimenToPx(this, R.dimen._40sdp),
                    MessageBuilder.dimenToPx(this, R.dimen._40sdp)));
            badgeIv.setImageResource(R.drawable.b_5_friends);
            badgesLayout.addView(badgeIv);
        }

        if (prefs5.getBoolean(getString(R.string.achievement_popular_kid), false)) {
            ImageView badgeIv = new ImageView(this);
            badgeIv.setLayoutParams(new LinearLayout.LayoutParams(MessageBuilder.dimenToPx(this, R.dimen._40sdp),
                    MessageBuilder.dimenToPx(this, R.dimen._40sdp)));
            badgeIv.setImageResource(R.drawable.popular);
            badgesLayout.addView(badgeIv);
        }

        if (prefs5.getBoolean(getString(R.string.achievement_social_butterfly), false)) {
            ImageView badgeIv = new ImageView(this);
            badgeIv.setLayoutParams(new LinearLayout.LayoutParams(MessageBuilder.dimenToPx(this, R.dimen._40sdp),
                    MessageBuilder.dimenToPx(this, R.dimen._40sdp)));
            badgeIv.setImageResource(R.drawable.butterfly);
            badgesLayout.addView(badgeIv);
        }

        if (prefs5.getBoolean(getString(R.string.achievement_hundred_lives_destroyed), false)) {
            ImageView badgeIv = new ImageView(this);
            badgeIv.setLayoutParams(new LinearLayout.LayoutParams(MessageBuilder.dimenToPx(this, R.dimen._40sdp),
                    MessageBuilder.dimenToPx(this, R.dimen._40sdp)));
            badgeIv.setImageResource(R.drawable.b_100_lives);
            badgesLayout.addView(badgeIv);
        }

        if (prefs5.getBoolean(getString(R.string.achievement_sixy), false)) {
            ImageView badgeIv = new ImageView(this);
            badgeIv.setLayoutParams(new LinearLayout.LayoutParams(MessageBuilder.dimenToPx(this, R.dimen._40sdp),
                    MessageBuilder.dimenToPx(this, R.dimen._40sdp)));
            badgeIv.setImageResource(R.drawable.sixy);
            badgesLayout.addView(badgeIv);
        }

        if (prefs5.getBoolean(getString(R.string.achievement_mid_air), false)) {
            ImageView badgeIv = new ImageView(this);
            badgeIv.setLayoutParams(new LinearLayout.LayoutParams(MessageBuilder.dimenToPx(this, R.dimen._40sdp),
                    MessageBuilder.dimenToPx(this, R.dimen._40sdp)));
            badgeIv.setImageResource(R.drawable.mid_air);
            badgesLayout.addView(badgeIv);
        }

        if (prefs5.getBoolean(getString(R.string.achievement_laying_low), false)) {
            ImageView badgeIv = new ImageView(this);
            badgeIv.setLayoutParams(new LinearLayout.LayoutParams(MessageBuilder.dimenToPx(this, R.dimen._40sdp),
                    MessageBuilder.dimenToPx(this, R.dimen._40sdp)));
            badgeIv.setImageResource(R.drawable.laying_low);
            badgesLayout.addView(badgeIv);
        }

        // This is the last badge check, so its image, when present, is placed at the end of the
        // row.
        if (prefs5.getBoolean(getString(R.string.achievement_boundary_hunter), false)) {
            ImageView badgeIv = new ImageView(this);
            badgeIv.setLayoutParams(new LinearLayout.LayoutParams(MessageBuilder.dimenToPx(this, R.dimen._40sdp),
                    MessageBuilder.dimenToPx(this, R.dimen._40sdp)));
            badgeIv.setImageResource(R.drawable.boundary_hunter);
            badgesLayout.addView(badgeIv);
        }

        // The profile picture listener is set earlier. The achievements button has no field, so it
        // is looked up here only to register it.
        shareButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        findViewById(R.id.show_achievement_btn).setOnClickListener(this);

        // Only share and close get the press animation. onTouch returns false, so their clicks
        // still reach onClick.
        shareButton.setOnTouchListener(this);
        closeButton.setOnTouchListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // prefs5 is null only when onCreate finished early without stats; the check keeps that
        // path from reading preferences that were never opened.
        if (prefs5 != null) {
            refreshProfileImage();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The raw action is switched on directly, so only these three single-pointer actions
        // animate and any other action is ignored.
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:

                // Button press animation, 5% increase in size
                v.animate().scaleXBy(0.05f).setDuration(200).start();
                v.animate().scaleYBy(0.05f).setDuration(200).start();

                break;
            case MotionEvent.ACTION_UP:

                // Button release animation
                v.animate().cancel();
                // Release cancels any running press animation and sets an absolute scale, so after
                // one tap the button rests at 0.95 of its size. The next press grows it by 0.05
                // from there.
                v.animate().scaleX(0.95f).setDuration(200).start();
                v.animate().scaleY(0.95f).setDuration(200).start();
                break;
            case MotionEvent.ACTION_CANCEL:
                // Stop the press animation
                v.animate().cancel();
                break;
        }

        // Returning false leaves the event unconsumed, so the view's click handling still runs.
        return false;
    }
    public int dpToPx(float dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Uses the screen's reported horizontal dpi against the 160 dpi baseline rather than the
        // display density bucket; on a 320 xdpi screen, 10 dp rounds to 20 px.
        return Math.round((dp * (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT)));
    }
}
