/*
 * Runs a ranked cricket match inside a WebView and connects the page's callbacks, which arrive
 * through the JsBridge registered as "GameInterface", to native controls for boosters, wickets,
 * pausing, ads, music and score saving. onCreate loads the page and posts a 30-second fallback to
 * CasualGameActivity, which hideLoading cancels through onGameLoaded. After that, onMatchStart
 * resets the booster controls. showError hands each innings score to onScoreReceived, which
 * updates the high score, the running total and the booster count in SharedPreferences, the
 * Realtime Database and Firestore. The flags boosterActive, restoreBooster, wicketActive and
 * active, plus the counters in localUser, are shared by the click handlers and the score path, and
 * all timed UI changes go through the one Handler.
 */
package com.dalterix.pytch.ui.activities;

import androidx.fragment.app.FragmentTransaction;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.DisplayMetrics;
import android.util.Log;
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
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.dalterix.pytch.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Serves as the touch and click listener for the pause, booster and use-wicket buttons, and as the
 * callback object handed to JsBridge and PausedDialogFragment through this.
 */
public class RankedGameActivity extends BaseMusicActivity
        implements View.OnTouchListener, View.OnClickListener,
        MatchCallbacks, StateCallbacks {

    /**
     * The ad is reloaded after every close in onCreate's listener, so the isLoaded check in
     * showInterstitialAd can pass again next innings.
     */
    public InterstitialAd interstitialAd;
    public View boosterContainer, pauseButton, snackbarView, wicketsView, useWicketButton;
    public TextView remainingBoosters, wicketsCount;
    public ImageView boosterButton;
    public FirebaseFirestore firestore;
    public FirebaseUser firebaseUser;
    public SharedPreferences prefs8;
    public PausedDialogFragment resultDialog;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so every posted runnable below touches views safely.
     */
    public Handler handler = new Handler();
    public Runnable
            showAdRunnable = new Runnable() {
                @Override
                public void run() {
                    // Runs 500 ms after showInterstitialAd paused the music; removing the callback
                    // drops any extra copies queued by repeated calls.
                    interstitialAd.show();
                    handler.removeCallbacks(showAdRunnable);
                }
            },
            hideBoosterRunnable = new Runnable() {
                @Override
                public void run() {
                    // Ends the pulse and hides the button only if no booster is armed, then
                    // cancels both runnables so the cycle stops until updateBoosterVisibility
                    // starts it again.
                    boosterContainer.clearAnimation();
                    if (!boosterActive)
                        setViewVisible(boosterContainer, false);
                    handler.removeCallbacks(showBoosterRunnable);
                    handler.removeCallbacks(hideBoosterRunnable);
                }
            },
            showBoosterRunnable = new Runnable() {
                @Override
                public void run() {
                    // Fires 10 s after updateBoosterVisibility and pulses the button for 5 s:
                    // visible at 0 s, pulsing at 10 s, hidden at 15 s, unless a booster is armed
                    // by then.
                    if (!boosterActive) {
                        boosterContainer.startAnimation(pulseAnimation);
                        handler.postDelayed(hideBoosterRunnable, 5000);
                    }
                }
            },
            hideSnackbarRunnable = new Runnable() {
                @Override
                public void run() {
                    setViewVisible(snackbarView, false);
                    handler.removeCallbacks(hideSnackbarRunnable);
                }
            },
            startCasualRunnable = new Runnable() {
                @Override
                public void run() {
                    // Fallback when the page never reports it has loaded; passes on the same
                    // PlayerStats and finishes, so the ranked screen is not left on the back
                    // stack.
                    Intent gameIntent = new Intent(RankedGameActivity.this, CasualGameActivity.class);
                    gameIntent.putExtra("local_user", localUser);
                    startActivity(gameIntent);
                    overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                    finish();
                }
            };
    /**
     * boosterActive means a booster is armed for the current innings. restoreBooster records
     * whether the innings just scored used one. wicketActive is only ever set true in this class,
     * once a wicket is used. active suppresses the wickets offer for one score after a wicket is
     * used.
     */
    public boolean boosterActive = false, restoreBooster = false, wicketActive = false, active = false;
    public WebView webView;
    public Animation pulseAnimation;
    public JsBridge gameJsBridge;
    /**
     * The code treats lastSlot as the booster count, createdAt as the wicket count, slotId as the
     * high score and score as the running total.
     */
    public PlayerStats localUser;
    public DatabaseReference leaderboardRef;
    public View loadingContainer;

    public void muteMusic() {
        if (musicService != null)
            musicService.pausePlayback();
        // The preference is written even when no music service is bound, so the choice still holds
        // the next time the service starts.
        prefs8.edit().putBoolean(getString(R.string.prefs_music_on), false).apply();
    }

    public void showInterstitialAd() {
        // Does nothing unless an ad is already loaded, and in that case the music keeps playing.
        if (interstitialAd.isLoaded()) {
            if (musicService != null)
                musicService.pausePlayback();
            handler.postDelayed(showAdRunnable, 500);
        }
    }

    public void unmuteMusic() {
        if (musicService != null) {
            musicService.resumePlayback();
            // Game volume is 30; exitGame raises it to 80.
            musicService.setVolume(30);
        }
        prefs8.edit().putBoolean(getString(R.string.prefs_music_on), true).apply();
    }

    /**
     * Runs at the start of every score. Example: createdAt 2 and active false reveals the view
     * after 2 s showing "2". Using a wicket sets active and drops the count to 1. The next score
     * hides the view and clears active, and the score after that offers "1" again. Booster and
     * pause stay hidden while the offer is shown.
     */
    public void updateWicketsUi() {
        if (localUser.createdAt > 0 && !active) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    wicketsView.setVisibility(View.VISIBLE);
                }
            }, 2000);
            wicketsCount.setText(String.valueOf(localUser.createdAt));
        } else {
            wicketsView.setVisibility(View.INVISIBLE);
            if (active)
                active = false;
        }

        setViewVisible(boosterContainer, false);
        setViewVisible(pauseButton, false);
    }

    /**
     * Called on match start. It stops the booster cycle and hides the wickets offer, then picks
     * one of three layouts depending on whether a wicket was ever used and whether the booster is
     * still armed.
     */
    public void resetBoosterState() {

        handler.removeCallbacks(hideBoosterRunnable);
        handler.removeCallbacks(showBoosterRunnable);
        wicketsView.setVisibility(View.INVISIBLE);
        if (wicketActive) {
            // boosterActive here comes from restoreBooster, copied in the use-wicket click, so a
            // booster spent in the wicketed innings shows as armed again without restarting the
            // pulse cycle.
            if (boosterActive) {
                boosterButton.setBackground(getDrawable(R.drawable.booster_active_bg));
                boosterContainer.clearAnimation();
                setViewVisible(boosterContainer, true);
                setViewVisible(pauseButton, true);
                remainingBoosters.setText(String.valueOf(localUser.lastSlot));
            } else {
                boosterButton.setBackground(getDrawable(R.drawable.circle_btn_red));
                boosterContainer.clearAnimation();
                remainingBoosters.setText(String.valueOf(localUser.lastSlot));
                setViewVisible(pauseButton, true);
                updateBoosterVisibility();
            }
        } else {
            // With no wicket ever used, every match starts disarmed, with the full 10 s/5 s pulse
            // cycle.
            boosterActive = false;
            boosterButton.setBackground(getDrawable(R.drawable.circle_btn_red));
            boosterContainer.clearAnimation();
            remainingBoosters.setText(String.valueOf(localUser.lastSlot));
            setViewVisible(boosterContainer, true);
            setViewVisible(pauseButton, true);
            updateBoosterVisibility();
        }
    }

    public void onGameLoaded() {
        if (musicService != null)
            musicService.setVolume(30);
        // The game is up, so the fallback to casual mode is no longer needed
        handler.removeCallbacks(startCasualRunnable);
        // Clears any pending cycle first, so updateBoosterVisibility below starts from exactly one
        // scheduled pulse.
        handler.removeCallbacks(hideBoosterRunnable);
        handler.removeCallbacks(showBoosterRunnable);
        boosterButton.setBackground(getDrawable(R.drawable.circle_btn_red));
        boosterContainer.clearAnimation();
        remainingBoosters.setText(String.valueOf(localUser.lastSlot));
        loadingContainer.setVisibility(View.INVISIBLE);
        updateBoosterVisibility();
    }

    public void exitGame() {
        if (musicService != null)
            musicService.setVolume(80);
        // Dismissing can throw when the dialog is not attached; the exception is swallowed so
        // finish() still runs.
        try {
            if (resultDialog != null)
                resultDialog.dismissAllowingStateLoss();
        } catch (Exception e) {
        }
        handler.removeCallbacks(hideBoosterRunnable);
        handler.removeCallbacks(showBoosterRunnable);
        finish();
    }

    public void resumeWebView() {
        webView.onResume();
    }

    public void shareApp() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // Reached from the bridge's onShare callback.
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Hey! Check out Pytch cricket on google play store. Earn daily cash rewards playing the game. " +
                "Download now: https://play.google.com/store/apps/details?id=com.example.cricket");
        shareIntent.setType("text/plain");
        startActivity(shareIntent);
    }

    public void shareChallenge() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // localUser.score is the running total built up in onScoreReceived, not the last innings.
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Hey! I challenge you to beat my score of " + localUser.score +
                " in Pytch Cricket: https://play.google.com/store/apps/details?id=com.example.cricket");
        shareIntent.setType("text/plain");
        startActivity(shareIntent);
    }


    // Dispatches a synthetic tap near the bottom centre of the screen
    public void simulateTap() {
        // Example at 1080x1920 px with density 3: the width is 360 dp, so x is 180 dp, which
        // becomes 540 px. y is 640 − 20 = 620 dp, which becomes 1860 px. The result is 20 dp above
        // the bottom edge, horizontally centred.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float screenHeight = metrics.heightPixels;
        float screenDensity = metrics.density;
        float screenWidth = metrics.widthPixels;
        screenWidth /= screenDensity;
        long downTime = SystemClock.uptimeMillis();
        long eventTime = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] pointerProperties = new MotionEvent.PointerProperties[1];
        MotionEvent.PointerProperties pointerProperty = new MotionEvent.PointerProperties();
        pointerProperty.id = 0;
        pointerProperty.toolType = MotionEvent.TOOL_TYPE_FINGER;
        pointerProperties[0] = pointerProperty;
        MotionEvent.PointerCoords[] pointerCoordses = new MotionEvent.PointerCoords[1];
        MotionEvent.PointerCoords pointerCoords = new MotionEvent.PointerCoords();
        pointerCoords.x = dpToPx(screenWidth / 2);
        pointerCoords.y = dpToPx(screenHeight / screenDensity - 20);
        pointerCoords.pressure = 1;
        pointerCoords.size = 1;

        pointerCoordses[0] = pointerCoords;
        // DOWN and UP share one timestamp and go through the activity's own dispatchTouchEvent, so
        // they reach whichever view lies under that point.
        MotionEvent curEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, 1, pointerProperties, pointerCoordses, 0, 0, 1, 1, 0, 0, 0, 0);
        dispatchTouchEvent(curEvent);

        curEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, 1, pointerProperties, pointerCoordses, 0, 0, 1, 1, 0, 0, 0, 0);
        dispatchTouchEvent(curEvent);
    }

    public final void updateBoosterVisibility() {
        handler.removeCallbacks(hideBoosterRunnable);
        handler.removeCallbacks(showBoosterRunnable);
        // With boosters left, the button shows at once and the pulse is scheduled 10 s later; with
        // none, it becomes INVISIBLE, which keeps its layout space.
        if (localUser.lastSlot > 0) {
            setViewVisible(boosterContainer, true);
            handler.postDelayed(showBoosterRunnable, 10000);
        } else {
            boosterContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fades the change over 600 ms on the parent, which must be a ViewGroup for the cast. Hiding
     * uses GONE, which frees the view's layout space, unlike the INVISIBLE used elsewhere.
     */
    public final void setViewVisible(View view, boolean visible) {
        Transition fade = new Fade();
        fade.setDuration(600);
        // Add a target for transition
        fade.addTarget(view.getId());
        TransitionManager.beginDelayedTransition((ViewGroup) view.getParent(), fade);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showError(final String score) {
        // Bridge callbacks can come off the main thread, so the score work is moved onto the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onScoreReceived(score);
            }
        });
    }

    public void onScoreReceived(String jsonScore) {
        updateWicketsUi();
        // The page sends a numeric string; "23.0" becomes 23 after truncation. Non-numeric text
        // throws NumberFormatException after updateWicketsUi has already run.
        final long score = (long) Double.parseDouble(jsonScore);
        long slotId = localUser.slotId;

        // An ad is attempted only for innings scoring more than 14.
        if (score > 14) {
            showInterstitialAd();
        }

        // Example: slotId 20 and score 23 store 23 as the high score in prefs and under
        // leaderboard/<uid>/alltimehigh.
        if (score > slotId) {
            localUser.slotId = score;
            slotId = score;
            prefs8.edit().putLong(getString(R.string.prefs_high_score), slotId).apply();
            leaderboardRef.child(firebaseUser.getUid()).child("alltimehigh").setValue(slotId);
        }

        // The booster is paid for only now, when its innings ends. With lastSlot 3 it becomes 2
        // and is merged into the Firestore "boosters" field. restoreBooster remembers the spend so
        // a wicket can rearm it.
        if (boosterActive) {
            --localUser.lastSlot;
            Map<String, Object> updateLocalUser = new HashMap<>();
            updateLocalUser.put("boosters", localUser.lastSlot);
            firestore.collection("users").document(firebaseUser.getUid()).set(updateLocalUser, SetOptions.merge());
            restoreBooster = true;
            boosterActive = false;
            // Tells the page to switch the booster off with sbe(false).
            webView.loadUrl("javascript:sbe(" + false + ")");
        } else {
            restoreBooster = false;
            boosterActive = false;
        }
        // Example: total 100 plus score 23 saves 123 to leaderboard/<uid>/score and to prefs.
        final long newScore = score + localUser.score;
        localUser.score = newScore;

        leaderboardRef.child(firebaseUser.getUid()).child("score").setValue(newScore);

        // Runs on both branches, so the stored booster count always matches localUser after every
        // score.
        prefs8.edit().putLong(getString(R.string.prefs_booster), localUser.lastSlot).apply();
        prefs8.edit().putLong(getString(R.string.prefs_user_score), newScore).apply();
    }

    @Override
    public void hideLoading() {
        // The page's load signal ends the loading screen and cancels the casual fallback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onGameLoaded();
            }
        });
    }

    @Override
    public void showPlayAgain() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The page's play-again callback is answered with the synthetic tap from
                // simulateTap.
                simulateTap();
            }
        });
    }

    @Override
    public void onShare() {
        shareApp();
    }

    @Override
    public void onHide() {
        // Undoes the webView.onPause() done when the pause button opened the dialog.
        resumeWebView();
    }

    @Override
    public void onMatchEnd() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                exitGame();
            }
        });
    }

    @Override
    public void onMatchStart() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread because resetBoosterState changes views.
                resetBoosterState();
            }
        });
    }

    @Override
    public void onReset() {
        exitGame();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranked_game);
        // Keeps the screen on for the whole match.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        webView = findViewById(R.id.web_view);

        // Snackbar include
        snackbarView = findViewById(R.id.custom_snackbar_view);

        TextView snackTextSwitcher = snackbarView.findViewById(R.id.custom_snackbar_text);

        // Pause and Booster include
        pauseButton = findViewById(R.id.pause_btn);
        boosterButton = findViewById(R.id.booster_btn);
        remainingBoosters = findViewById(R.id.remaining_boosters);
        boosterContainer = findViewById(R.id.booster_btn_container);
        wicketsView = findViewById(R.id.wickets_view);
        useWicketButton = findViewById(R.id.use_wicket_btn);
        wicketsCount = findViewById(R.id.wickets_count);


        loadingContainer = findViewById(R.id.loading_container);

        // Done initializing the layout views...

        // Init object dependencies
        gameJsBridge = new JsBridge(this);
        prefs8 = getSharedPreferences(getString(R.string.prefs_name), Context.MODE_PRIVATE);
        pulseAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_loop_anim);

        // Initialize Firebase connectors
        leaderboardRef = FirebaseDatabase.getInstance().getReference("leaderboard");
        firestore = FirebaseFirestore.getInstance();
        firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        // Set local user
        localUser = (PlayerStats) getIntent().getSerializableExtra("local_user");

        remainingBoosters.setText(String.valueOf(localUser.lastSlot));
        if (localUser.lastSlot <= 0) {
            setViewVisible(boosterContainer, false);
        }

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webView.setWebChromeClient(new WebChromeClient());

        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // The bridge is registered before loadUrl so the page can find GameInterface once it runs.
        webView.addJavascriptInterface(gameJsBridge, "GameInterface");
        webView.loadUrl("https://pytch-core-game.example/");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.e("GameInterface", "onPageFinished");
                // Once the game page finishes, a stored javascript: URL that calls lT is injected
                // to apply the active theme; the long literal is used when no theme is saved.
                if (url.contains("index.html") || url.contains("pytch-core-game")) {
                    String themeJs = prefs8.getString(
                            getString(R.string.prefs_current_active_theme),
                            "javascript:lT('birds-light-theme.svg', '#FFFFFF', '#FAF5CF', '#FBB315', '#E1D73A', '#C2B930', '#FFFFFF', '#FFFFFF', '#b22', '#FAF5CF', 'rgba(240, 245, 207, 0.0)', '#FAF5CF', '#E23F58', '#424d21', '#FFFFFF', '#FCE4C7', '#161930', '#FFFFFF', '#424d21', '#FFFFFF', '#F7BE93', '#FFFFFF', \"#FD0 #FD0 #4ED #9F0 #9F0 #FF0\", '#d1b48c')");
                    webView.loadUrl(themeJs);
                }
            }
        });

        // Replaces the plain WebChromeClient set earlier, so page console output goes to Logcat;
        // returning true marks each message as handled.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.e("WebView", consoleMessage.message());
                return true;
            }
        });


        pauseButton.setOnClickListener(this);
        boosterButton.setOnClickListener(this);
        useWicketButton.setOnClickListener(this);

        // Touch listeners only animate and return false, so the click listeners still fire.
        pauseButton.setOnTouchListener(this);
        boosterButton.setOnTouchListener(this);
        useWicketButton.setOnTouchListener(this);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(
                new AdListener() {
                    @Override
                    public void onAdClosed() {
                        interstitialAd.loadAd(new AdRequest.Builder().build());
                        // musicEnabled comes from BaseMusicActivity; music paused for the ad
                        // resumes only when it is set.
                        if (musicEnabled)
                            musicService.resumePlayback();
                    }
                });

        resultDialog = new PausedDialogFragment();
        // Cannot be cancelled by back or outside taps; this activity receives its pause actions.
        resultDialog.setCancelable(false);
        resultDialog.setPauseHandler(this);

        // Switches to casual mode unless the game reports it has loaded in time
        handler.postDelayed(startCasualRunnable, 30000);
    }

    @Override
    public void onDestroy() {
        // Stops the fallback from starting CasualGameActivity after this screen is gone.
        handler.removeCallbacks(startCasualRunnable);
        super.onDestroy();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // scaleXBy adds to the current scale while scaleX sets an absolute value. Starting at
            // 1.0, a press grows to 1.05 and a release settles at 0.95, and later presses start
            // from 0.95.
            view.animate().scaleXBy(0.05f).setDuration(200).start();
            view.animate().scaleYBy(0.05f).setDuration(200).start();
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            view.animate().cancel();
            view.animate().scaleX(0.95f).setDuration(200).start();
            view.animate().scaleY(0.95f).setDuration(200).start();
        } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            view.animate().cancel();
        }
        return false;
    }


    @Override
    public void onClick(View view) {
        // BaseMusicActivity handles the click first; the switch adds this screen's buttons.
        super.onClick(view);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment previous = getSupportFragmentManager().findFragmentByTag("dialog");
        switch (view.getId()) {
            case R.id.booster_btn:
                if (!boosterActive) {
                    if (localUser.lastSlot > 0) {
                        boosterActive = true;
                        webView.loadUrl("javascript:sbe(" + true + ")");
                        try {
                            boosterContainer.getAnimation().cancel();
                        } catch (Exception e) {

                        }
                        boosterContainer.clearAnimation();
                        setViewVisible(boosterContainer, true);
                        boosterButton.setBackground(getDrawable(R.drawable.booster_active_bg));
                        // The label already shows one fewer booster; lastSlot itself drops only
                        // when the score arrives in onScoreReceived.
                        remainingBoosters.setText(String.valueOf(localUser.lastSlot - 1));
                    }
                } else {
                    Toast.makeText(this, "Booster already active", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.use_wicket_btn:
                // Rearms the booster if the innings just scored used one, then tells the page
                // sct(true).
                boosterActive = restoreBooster;
                wicketActive = true;
                active = true;
                webView.loadUrl("javascript:sct(" + true + ")");
                // The wicket count drops at once and is merged into the Firestore "wickets" field.
                --localUser.createdAt;
                Map<String, Object> updateLocalUser = new HashMap<>();
                updateLocalUser.put("wickets", localUser.createdAt);
                firestore.collection("users").document(firebaseUser.getUid()).set(updateLocalUser, SetOptions.merge());
                try {
                    wicketsView.setVisibility(View.INVISIBLE);
                } catch (NullPointerException npe) {
                    // Dont trigger
                }
                break;

            case R.id.pause_btn:
                // Pauses the page; onHide resumes it.
                webView.onPause();
                if (previous != null) {
                    ft.remove(previous);
                }
                try {
                    ft.addToBackStack(null);
                } catch (Exception e) {

                }
                try {
                    // Before the first show, getDialog() is null, so requireNonNull throws and the
                    // catch branch shows the dialog; later presses show it only when it is not
                    // already on screen.
                    if (!Objects.requireNonNull(resultDialog.getDialog()).isShowing())
                        resultDialog.show(ft, "dialog");
                    if (resultDialog.isAdded()) {
                        return;
                    }
                } catch (Exception e) {
                    resultDialog.show(ft, "dialog");
                }
                break;
        }
    }

    public float dpToPx(float value) {
        // Rounds to whole pixels; for example 180 dp at density 3 gives 540.
        return Math.round((value) * this.getResources().getDisplayMetrics().density);
    }

    @Override
    public void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The bridge's showLoading callback opens the score-challenge share sheet.
                shareChallenge();
            }
        });
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Turns music on or off and saves the choice under prefs_music_on.
        if (enabled)
            unmuteMusic();
        else
            muteMusic();
    }
}
