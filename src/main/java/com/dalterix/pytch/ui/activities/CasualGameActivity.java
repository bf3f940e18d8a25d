/*
 * Runs the cricket match screen: a WebView loads the bundled game page and reports back through a
 * JsBridge registered as GameInterface, and its callbacks are moved onto the UI thread here.
 * Per-ball results go to showMessage, which keeps six and four streaks. The final score goes to
 * processMatchResult, which updates PlayerStats, preferences, the Firebase leaderboard and
 * Firestore, then either shows an interstitial ad or calls syncAchievements. The booster and
 * wicket buttons set shared flags that the next match-end and match-start callbacks read, and one
 * Handler schedules the booster hint, the ad delay and the wicket reveal. Leaderboard and
 * Firestore writes happen only while the inherited musicMuted flag is true.
 */
package com.dalterix.pytch.ui.activities;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentTransaction;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.web.bridge.JsBridge;
import app.callbacks.MatchCallbacks;
import app.callbacks.StateCallbacks;
import app.leaderboard.PlayerStats;
import app.activities.callbacks.BaseMusicActivity;
import app.ui.screens.PausedDialogFragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.dalterix.pytch.R;
import com.irozon.sneaker.Sneaker;
import com.irozon.sneaker.interfaces.OnSneakerClickListener;
import com.irozon.sneaker.interfaces.OnSneakerDismissListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * One object receives the game page's match and state callbacks, the Sneaker banner's click and
 * dismiss events, and the button clicks and touches, so all of that traffic meets in these shared
 * fields.
 */
public class CasualGameActivity extends BaseMusicActivity implements View.OnTouchListener, View.OnClickListener, MatchCallbacks, StateCallbacks, OnSneakerClickListener, OnSneakerDismissListener {

    public WebView webView;
    public JsBridge gameJsInterface;
    /**
     * boosterActive is set by a booster tap and consumed at match end. boosterCarryOver records
     * that the last match ended with a booster, so a wicket continue can restore it. wicketPending
     * hides the wicket offer once after it was used. adPending holds the ad back until the
     * level-up banner is dismissed.
     */
    public boolean boosterActive = false, boosterCarryOver = false, wicketActive = false, wicketPending = false, levelUpPending = false, adPending = false;
    public ImageView boosterButton, bgImage;
    public SharedPreferences prefs;
    public Animation boosterAnimation;
    public DatabaseReference leaderboardRef;
    public FirebaseFirestore firestore;
    public FirebaseUser firebaseUser;
    public PlayerStats userStats;
    public View pauseButton, boosterContainer, wicketsView, snackbarView, useWicketButton, loadingContainer;
    public TextView remainingBoostersText, wicketsCountText;
    /**
     * Per-match counters. The streaks reset on any other ball result and at match start and end.
     * The totals reset at match start and after the page loads. lastBallEvent holds the parsed
     * value of the latest ball message.
     */
    public int consecutiveSixes = 0, consecutiveFours = 0, lastBallEvent = 0, totalSixes = 0, totalFours = 0;
    /**
     * Century counts for the last finished match only; for example, 345 runs gives 3 and 1. They
     * feed syncAchievements and are zeroed when the next match starts.
     */
    public long roundCenturies = 0, roundTripleCenturies = 0;
    public PausedDialogFragment pauseDialog;
    public GoogleSignInAccount signInAccount;
    public AchievementsClient achievementsClient;
    public GamesClient gamesClient;
    /**
     * Preloaded in onCreate and reloaded after every close, so isLoaded decides each time whether
     * an ad can be shown.
     */
    public InterstitialAd interstitialAd;

    /**
     * Builds the screen, loads the game page and prepares ads and the pause dialog. userStats must
     * arrive in the launching intent before any of the later callbacks can work.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_casual_game);
        // The screen stays awake for the whole match, because play may go on without touch input.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        webView = findViewById(R.id.web_view);
        snackbarView = findViewById(R.id.custom_snackbar_view);
        TextView textView = snackbarView.findViewById(R.id.custom_snackbar_text);
        pauseButton = findViewById(R.id.pause_btn);
        boosterButton = findViewById(R.id.booster_btn);
        remainingBoostersText = findViewById(R.id.remaining_boosters);
        boosterContainer = findViewById(R.id.booster_btn_container);
        wicketsView = findViewById(R.id.wickets_view);
        useWicketButton = findViewById(R.id.use_wicket_btn);
        wicketsCountText = findViewById(R.id.wickets_count);
        loadingContainer = findViewById(R.id.loading_container);
        bgImage = findViewById(R.id.bg_image);
        // The bridge is given this activity so that calls from the page can reach the callback
        // methods below.
        gameJsInterface = new JsBridge(this);
        prefs = getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE);
        boosterAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_loop_anim);
        leaderboardRef = FirebaseDatabase.getInstance().getReference("leaderboard");
        firestore = FirebaseFirestore.getInstance();
        firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        // PlayerStats must arrive as the serializable local_user extra; it is dereferenced a few
        // lines down, so the screen cannot start without it.
        userStats = (PlayerStats) getIntent().getSerializableExtra("local_user");
        // Play Games popups are set up only when a Google account is signed in; every achievement
        // path later checks signInAccount for the same reason.
        signInAccount = GoogleSignIn.getLastSignedInAccount(this);
        if (signInAccount != null) {
            gamesClient = Games.getGamesClient(this, signInAccount);
            gamesClient.setViewForPopups(findViewById(R.id.causal_game_main_layout));
            gamesClient.setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        }
        // lastSlot is the remaining booster count shown on the button; when it is zero or below,
        // the booster control is faded out from the start.
        remainingBoostersText.setText(String.valueOf(userStats.lastSlot));
        if (userStats.lastSlot <= 0) {
            animateVisibility(boosterContainer, false);
        }
        WebSettings webSettings = webView.getSettings();
        // The bundled game needs JavaScript and DOM storage; universal file-URL access lets the
        // asset page reach other local files.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // Registered before loadUrl, so the object is injected into the page that is loaded next.
        webView.addJavascriptInterface(gameJsInterface, "GameInterface");
        webView.loadUrl("file:///android_asset/game/index.html");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String str) {
                Log.e("GameInterface", "onPageFinished");
                // Apply the stored theme once the game page has loaded
                if (str.contains("index.html") || str.contains("pytch-core-game")) {
                    // The preference holds a complete javascript: URL that applies a theme. When
                    // none is stored, the built-in default call runs instead, so the page always
                    // gets a theme once it finishes loading.
                    webView.loadUrl(prefs.getString(getString(R.string.prefs_current_active_theme), "javascript:lT('xmas-theme.svg', '#64cdf9', '#b1e8fb', '#b1e8fb', '#cddee8', '#d8e5ed', 'rgba(0, 0, 0, 0.0)', 'rgba(0, 0, 0, 0.0)', '#b22', '#ffffff', 'rgba(240, 245, 207, 0.0)', '#ffffff', '#E23F58', '#424d21', '#FFFFFF', '#e30047', '#5a8f37', '#FFFFFF', '#424d21', '#e30047', '#537990', '#073800', \"#073800 #b5183f #3DBA14 #d81d4a #991435 #5A8F37\", '#90b3c9')"));
                }
            }
        });
        // Replaces the plain chrome client set above and forwards page console output to Logcat;
        // returning true marks the message as handled.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.e("WebView", consoleMessage.message());
                return true;
            }
        });
        // Each button gets both listeners. onTouch only animates and returns false, so the click
        // still reaches onClick.
        pauseButton.setOnClickListener(this);
        boosterButton.setOnClickListener(this);
        useWicketButton.setOnClickListener(this);
        pauseButton.setOnTouchListener(this);
        boosterButton.setOnTouchListener(this);
        useWicketButton.setOnTouchListener(this);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        // After an ad closes, a fresh one is requested for the next show, music resumes if
        // enabled, and the achievement sync that the ad postponed runs.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
                if (musicEnabled) {
                    musicService.resumePlayback();
                }
                syncAchievements();
            }
        });
        // One dialog instance is reused for every pause. It is not cancelable, so only its own
        // controls close it, and it reports back to this activity.
        pauseDialog = new PausedDialogFragment();
        pauseDialog.setCancelable(false);
        pauseDialog.setPauseHandler(this);
    }

    /**
     * Handles one ball result, parsed as an integer. A 6 or a 4 extends its own streak and totals.
     * Any other value, including text that fails to parse and so stays 0, breaks both streaks.
     * Streak achievements fire on exact counts: the third six in a row unlocks one, the sixth
     * another, and fours use 3 and 63. Each unlock is recorded in preferences, so it is sent only
     * once.
     */
    @Override
    public void showMessage(String messageInfo) {
        lastBallEvent = 0;
        try {
            lastBallEvent = Integer.parseInt(messageInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // View, preference and Play Games work is posted to the UI thread, because the caller may
        // not be on it.
        runOnUiThread(() -> {
            if (lastBallEvent == 6) {
                userStats.sixes++;
                totalSixes++;
                consecutiveSixes++;
                consecutiveFours = 0;
                if (signInAccount != null) {
                    // The achievements client is created the first time it is needed and then
                    // shared by every later path.
                    if (achievementsClient == null) {
                        achievementsClient = Games.getAchievementsClient(CasualGameActivity.this, signInAccount);
                    }
                    if (!(prefs.getBoolean(getString(R.string.achievement_sixy), false)) && consecutiveSixes == 3) {
                        achievementsClient.unlock(getString(R.string.achievement_sixy));
                        prefs.edit().putBoolean(getString(R.string.achievement_sixy), true).apply();
                    }
                    if (!(prefs.getBoolean(getString(R.string.achievement_mid_air), false)) && consecutiveSixes == 6) {
                        achievementsClient.unlock(getString(R.string.achievement_mid_air));
                        prefs.edit().putBoolean(getString(R.string.achievement_mid_air), true).apply();
                    }
                }
                // The lifetime six count is saved locally on every six. The leaderboard copy is
                // written only when musicMuted is set, and that write needs a signed-in Firebase
                // user.
                prefs.edit().putLong(getString(R.string.prefs_total_sixes), userStats.sixes).apply();
                if (musicMuted)
                    leaderboardRef.child(firebaseUser.getUid()).child("tSixes").setValue(userStats.sixes);
            } else if (lastBallEvent == 4) {
                userStats.fours++;
                totalFours++;
                consecutiveFours++;
                // A four breaks the six streak and a six breaks the four streak, so the sequence
                // 6, 6, 4, 6 leaves consecutiveSixes at 1.
                consecutiveSixes = 0;
                if (signInAccount != null) {
                    if (achievementsClient == null) {
                        achievementsClient = Games.getAchievementsClient(CasualGameActivity.this, signInAccount);
                    }
                    if (!(prefs.getBoolean(getString(R.string.achievement_laying_low), false)) && consecutiveFours == 3) {
                        achievementsClient.unlock(getString(R.string.achievement_laying_low));
                        prefs.edit().putBoolean(getString(R.string.achievement_laying_low), true).apply();
                    }
                    if (!(prefs.getBoolean(getString(R.string.achievement_boundary_hunter), false)) && consecutiveFours == 63) {
                        achievementsClient.unlock(getString(R.string.achievement_boundary_hunter));
                        prefs.edit().putBoolean(getString(R.string.achievement_boundary_hunter), true).apply();
                    }
                }
                prefs.edit().putLong(getString(R.string.prefs_total_fours), userStats.fours).apply();
                if (musicMuted)
                    leaderboardRef.child(firebaseUser.getUid()).child("tFours").setValue(userStats.fours);
            } else {
                consecutiveSixes = 0;
                consecutiveFours = 0;
            }
            Log.e("four after", "" + consecutiveFours);
            Log.e("six after", "" + consecutiveSixes);
        });
    }

    /**
     * Receives the match's final score text and passes it to processMatchResult on the UI thread.
     */
    @Override
    public void showError(String scoreInfo) {
        runOnUiThread(() -> processMatchResult(scoreInfo));
    }

    /**
     * Settles one finished match. The score text is parsed as a double and truncated, so "345.0"
     * gives 345 runs. The steps run in order: hide the match buttons and offer a wicket, raise the
     * high score, charge any active booster, add centuries, add runs and one match, detect a level
     * up, write remote copies, save locally, then choose between the ad and the sync. Text that is
     * not a number throws after refreshWickets but before any stats change.
     */
    public void processMatchResult(String scoreInfo) {
        refreshWickets();
        // Collects fields for one merged Firestore write, made only if sync becomes true.
        Map<String, Object> updates = new HashMap<>();
        long runsEarned = (long) (Double.parseDouble(scoreInfo));
        // slotId holds the best single-match score and is only ever raised.
        if (runsEarned > userStats.slotId) {
            userStats.slotId = runsEarned;
            prefs.edit().putLong(getString(R.string.prefs_high_score), runsEarned).apply();
            if (musicMuted)
                leaderboardRef.child(firebaseUser.getUid()).child("alltimehigh").setValue(runsEarned);
        }
        boolean sync = false;
        // The booster is charged only here, at match end: lastSlot drops by one and referrals, the
        // used count, rises. boosterCarryOver keeps the state for a wicket continue, and
        // sbe(false) tells the page the booster is off.
        if (boosterActive) {
            userStats.lastSlot--;
            userStats.referrals++;
            updates.put("boosters", userStats.lastSlot);
            updates.put("uboosters", userStats.referrals);
            boosterCarryOver = true;
            boosterActive = false;
            sync = true;
            webView.loadUrl("javascript:sbe(false)");
        } else {
            boosterCarryOver = false;
            boosterActive = false;
        }
        // Integer division: 99 runs gives 0 centuries, and 300 gives 3 centuries and 1 triple
        // century.
        roundCenturies = runsEarned / 100;
        roundTripleCenturies = runsEarned / 300;
        if (signInAccount != null) {
            if (achievementsClient == null) {
                achievementsClient = Games.getAchievementsClient(CasualGameActivity.this, signInAccount);
            }
            // This unlock needs a score of exactly 0. The game view is snapshotted into bgImage
            // first; syncAchievements later restores the fixed background.
            if (!(prefs.getBoolean(getString(R.string.achievement_duck_it_up), false)) && runsEarned == 0) {
                bgImage.setImageBitmap(captureView(webView));
                achievementsClient.unlock(getString(R.string.achievement_duck_it_up));
                prefs.edit().putBoolean(getString(R.string.achievement_duck_it_up), true).apply();
            }
        }
        if (roundCenturies > 0) {
            userStats.centuries += roundCenturies;
            updates.put("cent", userStats.centuries);
            prefs.edit().putLong(getString(R.string.prefs_local_centuries), userStats.centuries).apply();
            sync = true;
            if (signInAccount != null) {
                if (!(prefs.getBoolean(getString(R.string.achievement_old_are_you), false))) {
                    bgImage.setImageBitmap(captureView(webView));
                    achievementsClient.unlock(getString(R.string.achievement_old_are_you));
                    prefs.edit().putBoolean(getString(R.string.achievement_old_are_you), true).apply();
                }
            }
        }
        if (roundTripleCenturies > 0) {
            userStats.tripleCenturies += roundTripleCenturies;
            updates.put("tcent", userStats.tripleCenturies);
            prefs.edit().putLong(getString(R.string.prefs_local_triple_centuries), userStats.tripleCenturies).apply();
            sync = true;
            if (signInAccount != null) {
                if (!(prefs.getBoolean(getString(R.string.achievement_three_hundred_woof), false))) {
                    bgImage.setImageBitmap(captureView(webView));
                    achievementsClient.unlock(getString(R.string.achievement_three_hundred_woof));
                    prefs.edit().putBoolean(getString(R.string.achievement_three_hundred_woof), true).apply();
                }
            }
        }
        // score is the cumulative run total across matches. dpToLevel maps it to a level, and
        // userStats.level is only ever raised.
        userStats.score += runsEarned;
        userStats.matches++;
        prefs.edit().putLong(getString(R.string.prefs_local_matches), userStats.matches).apply();
        long localLvl = dpToLevel(userStats.score);
        if (localLvl > userStats.level) {
            userStats.level = localLvl;
            updates.put("level", userStats.level);
            prefs.edit().putLong(getString(R.string.prefs_local_level), userStats.level).apply();
            sync = true;
            // A level up holds the ad back: adPending makes the banner's onDismiss show the ad
            // instead of the path at the end of this method.
            adPending = true;
            // Value 1 in this preference marks a level up; syncAchievements writes 2 for a newly
            // unlocked achievement.
            prefs.edit().putInt(getString(R.string.prefs_profile_notifs_id), 1).apply();
            Sneaker.with(this).setTitle("Level Up!", R.color.plainWhite)
                    .setMessage("Congrats on reaching level " + userStats.level + "!", R.color.plainWhite)
                    .setDuration(4000)
                    .autoHide(true)
                    .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setTypeface(ResourcesCompat.getFont(this, R.font.lato_bold))
                    .setOnSneakerClickListener(this)
                    .setOnSneakerDismissListener(this)
                    .setCornerRadius((int) dpToPx(15), (int) dpToPx(15))
                    .sneak(R.color.deeperBlue);
        }
        // Leaderboard totals are overwritten with the new values. A match above 20 runs also
        // counts as a long match, and long matches are counted only on this musicMuted path.
        if (musicMuted) {
            leaderboardRef.child(firebaseUser.getUid()).child("score").setValue(userStats.score);
            leaderboardRef.child(firebaseUser.getUid()).child("matches").setValue(userStats.matches);
            if (runsEarned > 20) {
                userStats.longMatches += 1;
                leaderboardRef.child(firebaseUser.getUid()).child("lMatches").setValue(userStats.longMatches);
                prefs.edit().putLong(getString(R.string.prefs_local_long_matches), userStats.longMatches).apply();
            }
        }
        if(musicMuted) {
            if (sync) {
                firestore.collection("users").document(firebaseUser.getUid()).set(updates, SetOptions.merge());
            }
        }
        // The booster count and cumulative score are saved locally after every match, whether or
        // not the remote writes ran.
        prefs.edit().putLong(getString(R.string.prefs_booster), userStats.lastSlot).apply();
        prefs.edit().putLong(getString(R.string.prefs_user_score), userStats.score).apply();
        // Three cases follow. Above 14 runs with no level up shows an ad if one is loaded,
        // otherwise it syncs; for example, 30 runs goes to showAdOrResume. At 14 or fewer it syncs
        // now and clears adPending, so a level-up banner then only syncs again on dismiss. Above
        // 14 with a level up does nothing here and leaves the work to onDismiss.
        if (runsEarned > 14 && !adPending) {
            showAdOrResume();
        } else if (runsEarned <= 14) {
            syncAchievements();
            adPending = false;
        }
    }

    /**
     * Opens the share sheet with a score challenge, on the UI thread.
     */
    @Override
    public void showLoading() {
        runOnUiThread(this::challengeFriends);
    }

    /**
     * Runs resetAfterLoad on the UI thread.
     */
    @Override
    public void hideLoading() {
        runOnUiThread(this::resetAfterLoad);
    }

    /**
     * Injects a synthetic tap on the UI thread.
     */
    @Override
    public void showPlayAgain() {
        runOnUiThread(this::simulateTap);
    }

    /**
     * Opens the share sheet.
     */
    @Override
    public void onShare() {
        shareGame();
    }

    /**
     * Resumes the WebView that the pause button paused.
     */
    @Override
    public void onHide() {
        reloadWebView();
    }

    /**
     * Leaves the screen through exitGame on the UI thread.
     */
    @Override
    public void onMatchEnd() {
        runOnUiThread(this::exitGame);
    }

    /**
     * Prepares the controls for a new match or a continue, on the UI thread.
     */
    @Override
    public void onMatchStart() {
        runOnUiThread(this::resetMatchState);
    }

    /**
     * Calls exitGame on the calling thread, without posting to the UI thread.
     */
    @Override
    public void onReset() {
        exitGame();
    }

    /**
     * Runs when the level-up banner is dismissed. It shows the ad that processMatchResult held
     * back, pausing music first, or syncs achievements when no ad is pending or loaded. The flag
     * is always cleared, so one level up leads to at most one ad.
     */
    @Override
    public void onDismiss() {
        if (adPending && interstitialAd.isLoaded()) {
            if (musicService != null) {
                musicService.pausePlayback();
            }
            interstitialAd.show();
        } else {
            syncAchievements();
        }
        adPending = false;
    }

    /**
     * Sends progress to Play Games: one-time unlocks, plus setSteps for each incremental
     * achievement unless its preference already marks it unlocked. It then reloads all achievement
     * states into preferences and checks the long-match theme reward. Matches and score/10 are
     * lifetime values, while totalSixes, totalFours and the century counts cover only the last
     * match. Without a signed-in account, only the final background reset runs.
     */
    public final void syncAchievements() {
        if (signInAccount != null) {
            if (achievementsClient == null) {
                achievementsClient = Games.getAchievementsClient(CasualGameActivity.this, signInAccount);
            }
            // The snapshot shown here lasts only until the method's last line replaces it with the
            // fixed background.
            bgImage.setImageBitmap(captureView(webView));
            if (!(prefs.getBoolean(getString(R.string.achievement_noob), false))
                    && userStats.matches > 0) {
                achievementsClient.unlock(getString(R.string.achievement_noob));
                prefs.edit().putBoolean(getString(R.string.achievement_noob), true).apply();
            }
            if (!(prefs.getBoolean(getString(R.string.achievement_amateur), false))) {
                achievementsClient.setSteps(getString(R.string.achievement_amateur), (int) userStats.matches);
            }
            if (!(prefs.getBoolean(getString(R.string.achievement_bot), false))) {
                achievementsClient.setSteps(getString(R.string.achievement_bot), (int) userStats.matches);
            }
            if (!(prefs.getBoolean(getString(R.string.achievement_master), false))) {
                achievementsClient.setSteps(getString(R.string.achievement_master), (int) userStats.matches);
            }
            if (!(prefs.getBoolean(getString(R.string.achievement_king), false))) {
                achievementsClient.setSteps(getString(R.string.achievement_king), (int) userStats.matches);
            }
            if (!(prefs.getBoolean(getString(R.string.achievement_baby), false))) {
                // Score steps use tenths of the cumulative score, so 1234 runs sends 123 steps.
                achievementsClient.setSteps(getString(R.string.achievement_baby), (int) (userStats.score / 10));
            }
            if (!(prefs.getBoolean(getString(R.string.achievement_is_that_all_you_got), false))) {
                achievementsClient.setSteps(getString(R.string.achievement_is_that_all_you_got), (int) (userStats.score / 10));
            }
            if (!(prefs.getBoolean(getString(R.string.achievement_slasher), false))) {
                achievementsClient.setSteps(getString(R.string.achievement_slasher), (int) (userStats.score / 10));
            }
            if (!(prefs.getBoolean(getString(R.string.achievement_blaster), false))) {
                achievementsClient.setSteps(getString(R.string.achievement_blaster), (int) (userStats.score / 10));
            }
            if (!(prefs.getBoolean(getString(R.string.achievement_machine), false))) {
                achievementsClient.setSteps(getString(R.string.achievement_machine), (int) (userStats.score / 10));
            }
            if (!(prefs.getBoolean(getString(R.string.achievement_just_getting_started), false))) {
                // These six and four counts cover the last match only and reset when a match
                // starts.
                achievementsClient.setSteps(getString(R.string.achievement_just_getting_started), totalSixes);
            }
            if (!(prefs.getBoolean(getString(R.string.achievement_impressive_human), false))) {
                achievementsClient.setSteps(getString(R.string.achievement_impressive_human), totalSixes);
            }
            if (!(prefs.getBoolean(getString(R.string.achievement_hundred_sixes), false))) {
                achievementsClient.setSteps(getString(R.string.achievement_hundred_sixes), totalSixes);
            }
            if (!(prefs.getBoolean(getString(R.string.achievement_up_up_and_away), false))) {
                achievementsClient.setSteps(getString(R.string.achievement_up_up_and_away), totalSixes);
            }
            if (!(prefs.getBoolean(getString(R.string.achievement_thousand_sixes), false))) {
                achievementsClient.setSteps(getString(R.string.achievement_thousand_sixes), totalSixes);
            }
            if (!(prefs.getBoolean(getString(R.string.achievement_warming_up), false))) {
                achievementsClient.setSteps(getString(R.string.achievement_warming_up), totalFours);
            }
            if (!(prefs.getBoolean(getString(R.string.achievement_love_of_fours), false))) {
                achievementsClient.setSteps(getString(R.string.achievement_love_of_fours), totalFours);
            }
            if (!(prefs.getBoolean(getString(R.string.achievement_breaking_boundaries), false))) {
                achievementsClient.setSteps(getString(R.string.achievement_breaking_boundaries), totalFours);
            }
            if (!(prefs.getBoolean(getString(R.string.achievement_boundary_demon), false))) {
                achievementsClient.setSteps(getString(R.string.achievement_boundary_demon), totalFours);
            }
            if (!(prefs.getBoolean(getString(R.string.achievement_aye_aye_captain), false))) {
                achievementsClient.setSteps(getString(R.string.achievement_aye_aye_captain), totalFours);
            }
            if (!(prefs.getBoolean(getString(R.string.achievement_ten_times_the_charm), false))) {
                // Century steps come from the last match alone, for example 3 for a 345-run match,
                // not from the lifetime centuries total.
                achievementsClient.setSteps(getString(R.string.achievement_ten_times_the_charm), (int) roundCenturies);
            }
            if (!(prefs.getBoolean(getString(R.string.achievement_fify_and_more_to_go), false))) {
                achievementsClient.setSteps(getString(R.string.achievement_fify_and_more_to_go), (int) roundCenturies);
            }
            if (!(prefs.getBoolean(getString(R.string.achievement_gangsta), false))) {
                achievementsClient.setSteps(getString(R.string.achievement_gangsta), (int) roundCenturies);
            }
            if (!(prefs.getBoolean(getString(R.string.achievement_steroids), false))) {
                achievementsClient.setSteps(getString(R.string.achievement_steroids), (int) roundCenturies);
            }
            if (!(prefs.getBoolean(getString(R.string.achievement_slow_down), false))) {
                achievementsClient.setSteps(getString(R.string.achievement_slow_down), (int) roundCenturies);
            }
            if (!(prefs.getBoolean(getString(R.string.achievement_triple_threat), false))) {
                achievementsClient.setSteps(getString(R.string.achievement_triple_threat), (int) roundTripleCenturies);
            }
            if (!(prefs.getBoolean(getString(R.string.achievement_unstoppable), false))) {
                achievementsClient.setSteps(getString(R.string.achievement_unstoppable), (int) roundTripleCenturies);
            }
            if (!(prefs.getBoolean(getString(R.string.achievement_smash), false))) {
                achievementsClient.setSteps(getString(R.string.achievement_smash), (int) roundTripleCenturies);
            }
            // Mirror the unlocked state of every achievement into the preferences
            achievementsClient.load(true).addOnSuccessListener(annotatedData -> {
                // This listener runs later, once the load completes; the buffer is released after
                // the loop to free its data.
                AchievementBuffer buffer = annotatedData.get();
                for (Achievement achievement : buffer) {
                    if (achievement.getState() == Achievement.STATE_UNLOCKED) {
                        // An achievement seen as unlocked for the first time sets the profile
                        // notification marker to 2. Locked ones are written false, so the local
                        // gates reopen whenever the loaded state says locked.
                        boolean unlock = prefs.getBoolean(achievement.getAchievementId(), false);
                        prefs.edit().putBoolean(achievement.getAchievementId(), true).apply();
                        if (!unlock) {
                            prefs.edit().putInt(getString(R.string.prefs_profile_notifs_id), 2).apply();
                        }
                    } else {
                        prefs.edit().putBoolean(achievement.getAchievementId(), false).apply();
                    }
                }
                buffer.release();
            });
            try {
                // The reward needs at least 300 long matches and a false entry for the theme in
                // themeStates. After the merged write, both themeStates and the preference mark it
                // unlocked, so later syncs skip it.
                if (userStats.longMatches >= 300 && !userStats.themeStates.get(getString(R.string.theme_id_3))) {
                    Map<String, Object> themeUnlockMap = new HashMap<>();
                    themeUnlockMap.put("unlocked", true);
                    firestore.collection("users").document(firebaseUser.getUid()).collection("themes").document(getString(R.string.theme_id_3))
                            .set(themeUnlockMap, SetOptions.merge());
                    prefs.edit().putBoolean(getString(R.string.theme_id_3), true).apply();
                    userStats.themeStates.put(getString(R.string.theme_id_3), true);
                    AlertDialog.Builder dialog = new AlertDialog.Builder(CasualGameActivity.this);
                    dialog.setTitle("Theme Unlocked!!!").setMessage("Congrats! You've played 300 matches and unlocked the exclusive Christmas Theme permanently!");
                    // Apply Theme opens ThemesActivity and sets skipNextPause first, as the other
                    // screen launches in this activity do.
                    dialog.setPositiveButton("Apply Theme", (dialogInterface, i) -> {
                        Intent themesActivity;
                        themesActivity = new Intent(this, ThemesActivity.class);
                        skipNextPause = true;
                        startActivity(themesActivity);
                        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                    });
                    dialog.setNegativeButton("Okay", null);
                    dialog.create().show();
                }
            } catch (Exception e) {
            }

        }
        // Runs on every path, so any snapshot placed in bgImage during the unlocks is replaced.
        bgImage.setImageResource(R.drawable.bat_bg);
    }

    /**
     * Music toggle callback; the choice is saved to preferences even when no music service is
     * bound.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (enabled) {
            enableMusic();
        } else disableMusic();
    }

    public void disableMusic() {
        if (musicService != null) {
            musicService.pausePlayback();
        }
        prefs.edit().putBoolean(getString(R.string.prefs_music_on), false).apply();
    }

    /**
     * Volume 60 is the in-match level; exitGame puts it back to 80.
     */
    public void enableMusic() {
        if (musicService != null) {
            musicService.resumePlayback();
            musicService.setVolume(60);
        }
        prefs.edit().putBoolean(getString(R.string.prefs_music_on), true).apply();
    }

    /**
     * When an ad is loaded, it pauses music and shows the ad one second later through adRunnable,
     * and onAdClosed then syncs. When no ad is loaded, it syncs at once, because no close event
     * will come.
     */
    public void showAdOrResume() {
        if (interstitialAd.isLoaded()) {
            if (musicService != null) {
                musicService.pausePlayback();
            }
            handler.postDelayed(adRunnable, 1000);
        } else {
            syncAchievements();
        }
    }

    /**
     * Match-end controls; createdAt holds the wicket count. If there are wickets and none was used
     * this match, the offer appears after 2 seconds with its count. With no wickets, or right
     * after a continue (wicketPending), it stays hidden and the flag is cleared, so each match can
     * be continued only once.
     */
    public void refreshWickets() {
        if (userStats.createdAt <= 0 || wicketPending) {
            wicketsView.setVisibility(View.INVISIBLE);
            if (wicketPending)
                wicketPending = false;
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    wicketsView.setVisibility(View.VISIBLE);
                }
            }, 2000);
            wicketsCountText.setText(String.valueOf(userStats.createdAt));
        }
        // Booster and pause controls are always hidden at match end, and the streaks reset so they
        // cannot carry into a continue.
        animateVisibility(boosterContainer, false);
        animateVisibility(pauseButton, false);
        consecutiveSixes = 0;
        consecutiveFours = 0;
    }

    /**
     * Match-start setup. After a wicket continue with a carried-over booster, the active style is
     * shown. After a continue without one, the hint cycle restarts. A fresh match clears the
     * booster and fades all controls in. Every path zeroes the per-match counters that
     * syncAchievements sends as steps.
     */
    public void resetMatchState() {
        // Pending hint callbacks are removed first, so a hint from the previous match cannot pulse
        // or hide the control during this one.
        handler.removeCallbacks(hideBoosterHintRunnable);
        handler.removeCallbacks(boosterHintRunnable);
        wicketsView.setVisibility(View.INVISIBLE);
        if (wicketActive) {
            if (boosterActive) {
                boosterButton.setBackground(getDrawable(R.drawable.booster_active_bg));
                boosterContainer.clearAnimation();
                animateVisibility(boosterContainer, true);
                animateVisibility(pauseButton, true);
                remainingBoostersText.setText(String.valueOf(userStats.lastSlot));
            } else {
                boosterButton.setBackground(getDrawable(R.drawable.circle_btn_red));
                boosterContainer.clearAnimation();
                remainingBoostersText.setText(String.valueOf(userStats.lastSlot));
                animateVisibility(pauseButton, true);
                showBoosterHint();
            }
        } else {
            boosterActive = false;
            boosterButton.setBackground(getDrawable(R.drawable.circle_btn_red));
            boosterContainer.clearAnimation();
            remainingBoostersText.setText(String.valueOf(userStats.lastSlot));
            animateVisibility(boosterContainer, true);
            animateVisibility(pauseButton, true);
            showBoosterHint();
        }
        consecutiveSixes = 0;
        consecutiveFours = 0;
        totalSixes = 0;
        totalFours = 0;
        roundCenturies = 0;
        roundTripleCenturies = 0;
    }

    /**
     * Runs once the page reports loading is done. It sets match volume, hides the loading overlay,
     * resets the booster control and the per-match counters, and starts the hint cycle.
     */
    public void resetAfterLoad() {
        if (musicService != null) {
            musicService.setVolume(60);
        }
        handler.removeCallbacks(hideBoosterHintRunnable);
        handler.removeCallbacks(boosterHintRunnable);
        boosterButton.setBackground(getDrawable(R.drawable.circle_btn_red));
        boosterContainer.clearAnimation();
        remainingBoostersText.setText(String.valueOf(userStats.lastSlot));
        loadingContainer.setVisibility(View.INVISIBLE);
        showBoosterHint();
        consecutiveSixes = 0;
        consecutiveFours = 0;
        totalSixes = 0;
        totalFours = 0;
        roundCenturies = 0;
        roundTripleCenturies = 0;
    }

    /**
     * Leaves the screen. It restores the louder volume and closes the pause dialog allowing state
     * loss, so this works even after state is saved. It also cancels the hint callbacks so none
     * run after finish.
     */
    public void exitGame() {
        if (musicService != null) {
            musicService.setVolume(80);
        }
        try {
            if (pauseDialog != null) {
                pauseDialog.dismissAllowingStateLoss();
            }
        } catch (Exception e) {
        }
        handler.removeCallbacks(hideBoosterHintRunnable);
        handler.removeCallbacks(boosterHintRunnable);
        finish();
    }

    /**
     * Pairs with webView.onPause in the pause button handler.
     */
    public void reloadWebView() {
        webView.onResume();
    }

    /**
     * Sends fixed promotional text through ACTION_SEND, without wrapping the intent in a chooser.
     */
    public void shareGame() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey! Check out Pytch cricket on google play store. Earn daily cash rewards playing the game. Download now: https://play.google.com/store/apps/details?id=com.example.cricket");
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    /**
     * Embeds userStats.score, the cumulative total, not the best match score in slotId.
     */
    public void challengeFriends() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey! I challenge you to beat my score of " + userStats.score + " in Pytch Cricket: https://play.google.com/store/apps/details?id=com.example.cricket");
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    // Dispatches a synthetic tap near the bottom centre of the screen
    public void simulateTap() {
        // Screen size is converted to dp and back. For example, 1080x2400 px at density 2.5 is
        // 432x960 dp, so the tap lands at x=216 dp and y=940 dp, which is 540 px and 2350 px, 20
        // dp above the bottom edge.
        DisplayMetrics display = this.getResources().getDisplayMetrics();
        float height = display.heightPixels;
        float density = display.density;
        float hpx = height / density;
        float width = display.widthPixels / density;
        // Down and up share one timestamp, making a zero-length tap.
        long downTime = SystemClock.uptimeMillis();
        long eventTime = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[1];
        MotionEvent.PointerProperties pointer = new MotionEvent.PointerProperties();

        pointer.id = 0;
        pointer.toolType = MotionEvent.TOOL_TYPE_FINGER;

        pp[0] = pointer;
        MotionEvent.PointerCoords[] pointerCoords = new MotionEvent.PointerCoords[1];
        MotionEvent.PointerCoords pc = new MotionEvent.PointerCoords();
        pc.x = dpToPx(width / 2f);
        pc.y = dpToPx((hpx) - 20);
        pc.pressure = 1;
        pc.size = 1;

        pointerCoords[0] = pc;
        MotionEvent ev = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN,
                1, pp, pointerCoords,
                0, 0, 1, 1, 0, 0, 0, 0);
        // Sent through the activity's own dispatch, so it reaches whichever view lies under that
        // point.
        dispatchTouchEvent(ev);
        ev = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, 1, pp,
                pointerCoords, 0, 0, 1, 1, 0, 0, 0, 0);
        dispatchTouchEvent(ev);
    }

    // Pulses the booster button, then hides it after a few seconds
    public Runnable boosterHintRunnable = new Runnable() {
        @Override
        public void run() {
            // Skipped if the booster was armed during the 10-second wait.
            if (!boosterActive) {
                boosterContainer.startAnimation(boosterAnimation);
                handler.postDelayed(hideBoosterHintRunnable, 5000);
            }
        }
    };
    /**
     * Created during field initialization, so it is bound to the looper of the thread that builds
     * the activity. Every delayed UI step is posted and cancelled through it.
     */
    public Handler handler = new Handler();
    /**
     * Shows the interstitial after the one-second delay set in showAdOrResume.
     */
    public Runnable adRunnable = new Runnable() {
        @Override
        public void run() {
            interstitialAd.show();
            handler.removeCallbacks(adRunnable);
        }
    };

    /**
     * Ends the pulse. The control fades out unless the booster is active, so an armed booster
     * keeps its count visible.
     */
    public Runnable hideBoosterHintRunnable = new Runnable() {
        @Override
        public void run() {
            boosterContainer.clearAnimation();
            if (!boosterActive) {
                animateVisibility(boosterContainer, false);
            }
            handler.removeCallbacks(boosterHintRunnable);
            handler.removeCallbacks(hideBoosterHintRunnable);
        }
    };
    /**
     * Fades the snackbar view out and drops any other pending run of itself.
     */
    public Runnable hideSnackbarRunnable = new Runnable() {
        @Override
        public void run() {
            animateVisibility(snackbarView, false);
            handler.removeCallbacks(hideSnackbarRunnable);
        }
    };

    /**
     * Draws the view into a new ARGB bitmap of its current size. The view must already be laid
     * out, because createBitmap rejects a zero width or height.
     */
    public Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Starts the hint cycle. With boosters left, the control fades in, pulses after 10 seconds,
     * and the pulse hides it 5 seconds later; with none, it is hidden at once. Existing callbacks
     * are removed first, so repeated calls restart the cycle instead of stacking it.
     */
    public final void showBoosterHint() {
        handler.removeCallbacks(hideBoosterHintRunnable);
        handler.removeCallbacks(boosterHintRunnable);
        if (userStats.lastSlot > 0) {
            animateVisibility(boosterContainer, true);
            handler.postDelayed(boosterHintRunnable, 10000);
        } else {
            boosterContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fades a view over 600 ms by targeting its id in a delayed transition on its parent and then
     * changing visibility. The parent must be a ViewGroup and the view must have an id. Hiding
     * uses GONE, while other code here sets INVISIBLE directly.
     */
    public final void animateVisibility(View viewToAnimate, boolean show) {
        Transition autoTransition = new Fade();
        autoTransition.setDuration(600);
        autoTransition.addTarget(viewToAnimate.getId());
        TransitionManager.beginDelayedTransition((ViewGroup) viewToAnimate.getParent(), autoTransition);
        viewToAnimate.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Rounds to whole pixels: 15 dp at density 2.75 is 41.25, returned as 41.0.
     */
    public float dpToPx(float dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * The base class handles the click first, then the three buttons are handled by id.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        FragmentTransaction transaction;
        Fragment frag;
        // The transaction and any existing dialog fragment are looked up on every click but used
        // only by the pause case.
        transaction = getSupportFragmentManager().beginTransaction();
        frag = getSupportFragmentManager().findFragmentByTag("dialog");
        switch (v.getId()) {
            case R.id.use_wicket_btn:
                // A wicket continues the match. The booster state from the last match end is
                // restored without another charge, because processMatchResult already charged it,
                // and wicketPending makes the next refreshWickets hide the offer.
                boosterActive = boosterCarryOver;
                wicketActive = true;
                wicketPending = true;
                webView.loadUrl("javascript:sct(true)");
                // createdAt, the wicket count, drops by one and invites counts used wickets. Both
                // are saved in one preference edit and, when musicMuted is set, merged into
                // Firestore.
                userStats.createdAt--;
                userStats.invites++;
                Map<String, Object> updates = new HashMap<>();
                updates.put("wickets", userStats.createdAt);
                updates.put("uwickets", userStats.invites);
                prefs.edit().putLong(getString(R.string.prefs_local_wickets), userStats.createdAt).putLong(getString(R.string.prefs_local_used_wickets), userStats.invites).apply();
                if (musicMuted) {
                    firestore.collection("users").document(firebaseUser.getUid())
                            .set(updates, SetOptions.merge());
                }
                try {
                    wicketsView.setVisibility(View.INVISIBLE);
                } catch (NullPointerException e) {
                }
                break;
            case R.id.booster_btn:
                // This only arms the booster: the label shows lastSlot minus one, but lastSlot
                // itself drops in processMatchResult at match end.
                if (!boosterActive) {
                    if (userStats.lastSlot > 0) {
                        boosterActive = true;
                        webView.loadUrl("javascript:sbe(true)");
                        try {
                            // getAnimation can be null when no pulse is running, so the cancel is
                            // wrapped to fail quietly.
                            boosterContainer.getAnimation().cancel();
                        } catch (Exception e) {
                        }

                        boosterContainer.clearAnimation();
                        animateVisibility(boosterContainer, true);
                        boosterButton.setBackground(getDrawable(R.drawable.booster_active_bg));
                        remainingBoostersText.setText(String.valueOf(userStats.lastSlot - 1));
                    }
                } else
                    Toast.makeText(this, "Booster already active", Toast.LENGTH_SHORT).show();
                break;
            case R.id.pause_btn:
                // The page is paused before the dialog opens; onHide resumes it.
                webView.onPause();
                // Any earlier fragment with the dialog tag is removed in the same transaction that
                // shows the new one.
                if (frag != null) {
                    transaction.remove(frag);
                }
                try {
                    transaction.addToBackStack(null);
                } catch (Exception e) {
                }
                try {
                    // getDialog is null before the first show, so requireNonNull throws and the
                    // catch performs the show. After that, the dialog is shown only if it is not
                    // already visible.
                    if (!Objects.requireNonNull(pauseDialog.getDialog()).isShowing()) {
                        pauseDialog.show(transaction, "dialog");
                    }
                    if(pauseDialog.isAdded())
                        return;
                } catch (Exception e) {
                    pauseDialog.show(transaction, "dialog");
                }
                break;
        }
    }

    /**
     * Tapping the level-up banner opens the profile with the updated stats, but only when
     * musicMuted is set.
     */
    @Override
    public void onSneakerClick(View view) {
        if (musicMuted) {
            Intent profileActivity = new Intent(this, ProfileActivity.class);
            profileActivity.putExtra("local_user", userStats);
            skipNextPause = true;
            startActivity(profileActivity);
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        }
    }

    /**
     * Press feedback. Down grows the view by 0.05 relative to its current scale, for example 1.0
     * to 1.05; up cancels that and settles at an absolute 0.95. Returning false leaves the event
     * for the click listener.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                view.animate().scaleXBy(0.05f).setDuration(200).start();
                view.animate().scaleYBy(0.05f).setDuration(200).start();
                break;
            case MotionEvent.ACTION_UP:
                view.animate().cancel();
                view.animate().scaleX(0.95f).setDuration(200).start();
                view.animate().scaleY(0.95f).setDuration(200).start();
                break;
            case MotionEvent.ACTION_CANCEL:
                view.animate().cancel();
        }
        return false;
    }
}
