/*
 * Runs the game's home screen: each menu button opens another activity, a share sheet, a menu
 * dialog or an exit prompt, and a rewarded video grants a booster while the rewards count is under
 * four. Player stats are read from SharedPreferences into localUser. When the game is unlocked,
 * fetchCloudData compares them field by field with a Realtime Database leaderboard node and a
 * Firestore user document, keeps the larger side, and writes back whichever store is behind. The
 * two async branches share loadDone as a two-step latch that hides the loading overlay once both
 * have finished. A seven-second timeout also hides it when the connectivity check reported no
 * connection. onResume signs in to Play Games, mirrors achievement states into pref flags, and
 * refreshes badges and localUser.
 */
package com.dalterix.pytch.ui.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.leaderboard.PlayerStats;
import app.activities.callbacks.BaseMusicActivity;
import app.ui.screens.MenuDialogFragment;
import app.cardpager.CardHost;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.dalterix.pytch.PytchCricket;
import com.dalterix.pytch.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

/**
 * Acts as its own listener for clicks, touches, rewarded-ad events, preference changes and the
 * CardHost force-update result, so these callbacks all share this one instance's fields.
 */
public class MainActivity extends BaseMusicActivity implements
        RewardedVideoAdListener, View.OnTouchListener, SharedPreferences.OnSharedPreferenceChangeListener, CardHost.Listener {

    public View leaderboardButton;
    public View closeButton;
    public View boosterButton;
    public View referralButton;
    public View rateButton;
    public View homeMenuButton;
    public View themeButton;
    public View snackbarView;
    /**
     * updateBadges sets the visibility of profileBadge and eventBadge from prefs, while
     * boosterBadge is shown and hidden by the rewarded-ad callbacks.
     */
    public View boosterBadge;
    public View profileBadge;
    public View eventBadge;
    public View loadingContainer;

    public ImageView leaderboardIcon;
    public TextView leaderboardText;
    public ImageView playButton;
    public ImageView backgroundImage;

    public AdView bannerAd;
    /**
     * Null whenever onCreate returned early at an onboarding check, which is why onPause, onResume
     * and onDestroy test it before use.
     */
    public RewardedVideoAd rewardedVideoAd;

    /**
     * firestore, database and leaderboardRef are assigned only after the onboarding checks in
     * onCreate. currentUser is read before them and is null when nobody is signed in to Firebase.
     */
    public FirebaseFirestore firestore;
    public FirebaseUser currentUser;
    public FirebaseMessaging messaging;
    public FirebaseDatabase database;
    public DatabaseReference leaderboardRef;

    /**
     * One builder is reused by onBackPressed and the sign-in prompt. Each use sets title, message,
     * both buttons and icon again, so nothing carries over from the previous dialog.
     */
    public AlertDialog.Builder dialogBuilder;
    public AlertDialog dialog;
    /**
     * Created once at the end of onCreate and shown from the home-menu button; keeping the same
     * instance lets onClick ask whether its dialog is already showing.
     */
    public DialogFragment dialogFragment;

    public GamesClient gamesClient;
    public AchievementsClient achievementsClient;
    public GoogleSignInAccount signInAccount;

    /**
     * Local store for every stat, badge type, theme choice and achievement flag on this screen; it
     * must be assigned before updateBadges, applyThemeBackground or loadLocalStats run.
     */
    public SharedPreferences prefs4;

    public ConstraintLayout mainLayout;

    /**
     * In-memory stats filled from prefs by loadLocalStats, raised to cloud values by
     * fetchCloudData, changed by onRewarded, and passed as the local_user extra to the profile,
     * game and event screens.
     */
    public PlayerStats localUser;

    /**
     * Copied from the signed-in pref in onCreate and read only there, to pick between the sign-in
     * look and a dimmed leaderboard button for a locked game.
     */
    public boolean signedIn = false;
    // Animations
    public Animation blinkAnimation;
    public Animation playAnimation;

    // Variables
    public boolean loadDone = false;
    /**
     * Set just before a rewarded video is shown so that the next onResume, which follows the ad,
     * skips one reload of localUser and clears the flag.
     */
    public boolean adShowing = false;
    /**
     * Set when any leaderboard field is larger locally than in the Realtime Database node, or when
     * the rewards count is 4 or more; cleared only after a successful rewrite of the node.
     */
    public boolean needsCloudSync = false;
    /**
     * Set when any Firestore user field is smaller than the local one or the cloud booster count
     * equals the default of 2; cleared only after pushBoosterStats' merge write succeeds.
     */
    public boolean needsUserSync = false;
    /**
     * Holds the pre-sync referral count from prefs; -1, both here and as the pref default, marks
     * that no earlier count exists and turns off the referral achievement step.
     */
    public long lastReferrals = -1;

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {

    }

    // Application methods
    @Override
    public void onBackPressed() {
        // Exit confirmation: OK finishes this activity and Cancel only closes the dialog.
        this.dialogBuilder.setTitle("Exit?").setMessage("Are you sure you want to exit?");
        this.dialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                MainActivity.this.finish();
            }
        });
        this.dialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        this.dialogBuilder.setIcon(R.drawable.ic_icon_exit);
        dialog = dialogBuilder.create();
        // Same sequence as the sign-in prompt below: the window flag goes on before show and comes
        // off only after the system UI visibility is set on the shown dialog's decor view; keep
        // the four steps in this order.
        this.dialog.getWindow().setFlags(8, 8);
        dialog.show();
        this.dialog.getWindow().getDecorView().setSystemUiVisibility(4871);
        this.dialog.getWindow().clearFlags(8);
    }

    @Override
    public void onClick(View view) {
        // The base class handles the click first, then the switch routes by view id. The
        // transaction and any existing fragment tagged dialog are fetched on every click but used
        // only by the home-menu case.
        super.onClick(view);

        FragmentTransaction fragTransaction = this.getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");

        switch (view.getId()) {
            case R.id.leaderboard_btn:
                // musicMuted holds the game-unlocked pref, which onCreate sets to true whenever a
                // Firebase user exists. Unlocked players go to their profile with localUser, and
                // others get the sign-in prompt below.
                if (musicMuted) {
                    Intent toProfile = new Intent(MainActivity.this, ProfileActivity.class);
                    toProfile.putExtra("local_user", localUser);
                    skipNextPause = true;
                    startActivity(toProfile);
                    overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                    return;
                }

                // OK opens LoginActivity and finishes this screen, so MainActivity is created
                // afresh after login; Cancel leaves everything unchanged.
                this.dialogBuilder.setTitle("Sign in?").setMessage("Sign up/login to unlock achievements and save data!");

                this.dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        MainActivity.this.startActivity(new Intent(MainActivity.this, LoginActivity.class));
                        MainActivity.this.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                        skipNextPause = true;
                        MainActivity.this.finish();
                    }
                });
                this.dialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                });
                this.dialogBuilder.setIcon(R.drawable.ic_icon_warning);
                dialog = dialogBuilder.create();
                this.dialog.getWindow().setFlags(8, 8);
                dialog.show();
                this.dialog.getWindow().getDecorView().setSystemUiVisibility(4871);
                this.dialog.getWindow().clearFlags(8);
                break;
            case R.id.get_booster_btn:
                // lastMatch is the rewards count from prefs or the cloud. Below 4, an ad is shown
                // only if one has loaded (see showRewardedAd). At 4 or more the limit toast
                // appears. Example: a count of 3 shows the ad, and onRewarded then raises it to 4.
                if (localUser.lastMatch < 4) {
                    showRewardedAd();
                } else {
                    Toast.makeText(this, "You've earned all the 4 boosters for today. Check again tomorrow", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.theme_btn:
                Intent toThemes = new Intent(MainActivity.this, ThemesActivity.class);
                skipNextPause = true;
                startActivity(toThemes);
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                break;
            // The game and event screens receive localUser as an extra; unlike the profile, theme
            // and referral paths, these two do not set skipNextPause before leaving.
            case R.id.play_btn:
                Intent toGame = new Intent(MainActivity.this, CasualGameActivity.class);
                toGame.putExtra("local_user", localUser);
                startActivity(toGame);
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                break;
            case R.id.rate_btn:
                Intent toEvent = new Intent(MainActivity.this, EventActivity.class);
                toEvent.putExtra("local_user", localUser);
                startActivity(toEvent);
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                break;
            case R.id.referral_btn:
                // Unlocked players see the referral screen, and locked ones get the plain-text
                // share sheet from shareApp.
                if (musicMuted) {
                    Intent toReferrals = new Intent(MainActivity.this, ReferralActivity.class);
                    skipNextPause = true;
                    startActivity(toReferrals);
                    overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                } else {
                    shareApp();
                }
                break;
            case R.id.home_menu_btn:
                // A previous menu fragment under the dialog tag is removed in the same transaction
                // that shows the menu, so at most one stays attached under that tag.
                if (prev != null) {
                    fragTransaction.remove(prev);
                }
                try {
                    fragTransaction.addToBackStack(null);
                } catch (Exception ex) {

                }

                try {
                    // Shows the menu only when it is not already showing. If
                    // Objects.requireNonNull throws because getDialog() returned null, or any call fails,
                    // the catch shows it anyway.
                    if (!Objects.requireNonNull(dialogFragment.getDialog()).isShowing()) {
                        dialogFragment.show(fragTransaction, "dialog");
                    }
                } catch (Exception ex) {
                    dialogFragment.show(fragTransaction, "dialog");
                }

                break;
            case R.id.close_btn:
                // Close goes through the same exit confirmation as the back key.
                this.onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setTheme comes after super.onCreate but before setContentView, so the inflated layout
        // picks up AppTheme.
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);

        setContentView(R.layout.activity_main);

        // The builder only carries this activity, as both context and listener, into the CardHost
        // constructor; the host's listener is what the force-update check below calls.
        CardHost.Builder cardHostBuilder = CardHost.newBuilder(this);
        cardHostBuilder.listener = this;
        CardHost cardHost = new CardHost(cardHostBuilder.context, cardHostBuilder.listener);

        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Force-update check from Remote Config: with the flag on, a configured version that
        // differs from the installed one makes the host listener, this activity's onResult, show
        // the update dialog with the configured store URL.
        if (firebaseRemoteConfig.getBoolean("force_update_required")) {
            String currentVersion = firebaseRemoteConfig.getString("force_update_current_version");

            // Installed version name with letters and dashes stripped
            Context hostContext = cardHost.context;
            String appVersion = "";
            try {
                appVersion = hostContext.getPackageManager().getPackageInfo(hostContext.getPackageName(), 0).versionName;
                // Example: a versionName of 1.4.2-beta becomes 1.4.2 before the comparison.
                appVersion = appVersion.replaceAll("[a-zA-Z]|-", "");
            } catch (PackageManager.NameNotFoundException ex) {
                Log.e("b.h.a.c.a", ex.getMessage());
            }

            String updateText = firebaseRemoteConfig.getString("force_update_store_url");

            // TextUtils.equals compares the two strings exactly, so 1.4 against 1.4.0 counts as
            // different and brings up the dialog.
            if (!TextUtils.equals(currentVersion, appVersion)) {
                CardHost.Listener hostListener = cardHost.listener;
                if (hostListener != null) {
                    hostListener.onResult(updateText);
                }
            }
        }

        mainLayout = findViewById(R.id.main_layout);

        this.setFinishOnTouchOutside(false);

        String admobAppId = getString(R.string.adMobAppID);
        // The ads SDK and FirebaseApp are set up before any Firebase instance or ad view below is
        // used.
        MobileAds.initialize(this, admobAppId);
        FirebaseApp.initializeApp(this);

        messaging = FirebaseMessaging.getInstance();
        // These topic subscriptions run on every creation, even before the onboarding checks.
        // fetchCloudData later adds a topic named by the user's uid.
        messaging.subscribeToTopic("leaderboard_updates");
        messaging.subscribeToTopic("survey_notifications");

        this.signInAccount = GoogleSignIn.getLastSignedInAccount(this);

        snackbarView = findViewById(R.id.custom_snackbar_view);
        TextView snackbarTextView = (TextView) snackbarView.findViewById(R.id.custom_snackbar_text);

        leaderboardButton = findViewById(R.id.leaderboard_btn);
        homeMenuButton = findViewById(R.id.home_menu_btn);
        closeButton = findViewById(R.id.close_btn);
        boosterButton = findViewById(R.id.get_booster_btn);
        bannerAd = findViewById(R.id.home_screen_ad_banner);
        themeButton = findViewById(R.id.theme_btn);
        leaderboardIcon = findViewById(R.id.leaderboard_btn_icon);
        leaderboardText = findViewById(R.id.leaderboard_btn_text);
        referralButton = findViewById(R.id.referral_btn);
        rateButton = findViewById(R.id.rate_btn);
        playButton = findViewById(R.id.play_btn);
        backgroundImage = findViewById(R.id.bg_image);
        boosterBadge = findViewById(R.id.booster_notif_badge);
        profileBadge = findViewById(R.id.profile_notif_badge);
        eventBadge = findViewById(R.id.event_notif_badge);
        loadingContainer = findViewById(R.id.main_loading_container);

        // Every menu button sends clicks to onClick. All except play also send touches to onTouch
        // for the press-scale effect, while play runs its own animation.
        leaderboardButton.setOnClickListener(this);
        homeMenuButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        boosterButton.setOnClickListener(this);
        themeButton.setOnClickListener(this);
        referralButton.setOnClickListener(this);
        rateButton.setOnClickListener(this);
        playButton.setOnClickListener(this);

        leaderboardButton.setOnTouchListener(this);
        homeMenuButton.setOnTouchListener(this);
        boosterButton.setOnTouchListener(this);
        closeButton.setOnTouchListener(this);
        themeButton.setOnTouchListener(this);
        referralButton.setOnTouchListener(this);
        rateButton.setOnTouchListener(this);

        // The booster button starts dimmed and disabled. Only onRewardedVideoAdLoaded enables it,
        // and onRewardedVideoAdClosed disables it again.
        boosterButton.setAlpha(0.5f);
        boosterButton.setEnabled(false);

        playAnimation = AnimationUtils.loadAnimation(this, R.anim.play_btn_anim);
        playButton.startAnimation(playAnimation);

        Calendar.getInstance(TimeZone.getTimeZone("Asia/Calcutta"));

        dialogBuilder = new AlertDialog.Builder(this);
        dialog = null;

        currentUser = FirebaseAuth.getInstance().getCurrentUser();
        // prefs4 must exist before updateBadges, applyThemeBackground and loadLocalStats just
        // below, since each of them reads it.
        prefs4 = this.getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE);

        // Registered here and again in each onResume; onPause and onDestroy unregister it.
        prefs4.registerOnSharedPreferenceChangeListener(this);

        updateBadges();
        applyThemeBackground();

        // localUser must exist before loadLocalStats writes into it and before any click passes it
        // on as an extra.
        localUser = new PlayerStats();
        loadLocalStats();
        // The connectivity result is stored in PytchCricket.initialized on the main thread; the
        // seven-second timeout in fetchCloudData hides the overlay only while that flag is false.
        app.connectivity.ConnectivityChecker.checkConnectivity().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(connected -> {
            PytchCricket.initialized = connected;
        });

        // On this screen musicMuted is used only as the game-unlocked state read from this pref,
        // deciding cloud sync and which screens the buttons open.
        musicMuted = prefs4.getBoolean(getString(R.string.prefs_game_unlocked), false);
        signedIn = prefs4.getBoolean(getString(R.string.prefs_signed_in), false);

        // Without accepted terms, or before onboarding was shown, this screen hands off and returns
        // before the database, Firestore and ads are set up. Later code must not assume those
        // fields exist on this path.
        if(!prefs4.getBoolean(getString(R.string.prefs_terms_accepted),
                false)) {
            startActivity(new Intent(this, TermsAndConditionsActivity.class));
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            finish();
            return;
        }
        if(!prefs4.getBoolean(getString(R.string.prefs_instructions_shown), false)) {
            startActivity(new Intent(this, InstructionsActivity.class));
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            finish();
            return;
        }

        // Fades from full to zero alpha over 500 ms and back, repeating without end.
        blinkAnimation = new AlphaAnimation(1, 0);
        blinkAnimation.setDuration(500);
        blinkAnimation.setInterpolator(new LinearInterpolator());
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        blinkAnimation.setRepeatMode(Animation.REVERSE);

        // leaderboardRef points at the leaderboard root; every read and write below uses the child
        // named by the current user's uid.
        this.database = FirebaseDatabase.getInstance();
        this.leaderboardRef = this.database.getReference("leaderboard");
        this.firestore = FirebaseFirestore.getInstance();

        // localUser is reloaded from prefs just before the cloud fetch compares against it.
        loadLocalStats();

        // A signed-in Firebase user unlocks the game, and the flag is persisted so later launches
        // read it as unlocked.
        if(currentUser != null) {
            musicMuted = true;
            prefs4.edit().putBoolean(getString(R.string.prefs_game_unlocked), true).apply();
        }

        // Unlocked players keep the loading overlay until fetchCloudData's two branches finish.
        // Locked players have it hidden at once, with a sign-in button if they never signed in, or
        // a dimmed leaderboard button otherwise.
        if(musicMuted)
            fetchCloudData();
        else {
            if(!signedIn) {
                leaderboardIcon.setImageDrawable(getDrawable(R.drawable.ic_icon_person));
                leaderboardText.setText("S I G N  I N");
            } else {
                leaderboardButton.setAlpha(0.5f);
            }
            loadingContainer.setVisibility(View.GONE);
        }

        // Created after fetchCloudData starts. The cloud callback that reads it runs on the main
        // thread after onCreate returns, so it is set by then. The first ad request comes from
        // that callback when the rewards count is under 4.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(this);

        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);

        dialogFragment = new MenuDialogFragment();
        // Makes the menu fragment non-cancelable before any click shows it.
        dialogFragment.setCancelable(false);
    }

    @Override
    public void onDestroy() {
        // rewardedVideoAd is null when onCreate returned at an onboarding check.
        if(this.rewardedVideoAd != null) {
            this.rewardedVideoAd.destroy(this);
        }

        // prefs4 is assigned before either onboarding return in onCreate, so it is present here.
        prefs4.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(this.rewardedVideoAd != null) {
            this.rewardedVideoAd.pause(this);
        }

        // The listener is removed while paused, so pref changes made meanwhile are not seen here
        // until onResume registers it again and reloads localUser.
        if(prefs4 != null)
            prefs4.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The last Google account is reused only if it already holds every scope of the default
        // games sign-in; otherwise a silent sign-in is tried. If that fails, achievementsClient
        // can stay null, and fetchCloudData then skips the referral achievements.
        GoogleSignInAccount savedSignIn = GoogleSignIn.getLastSignedInAccount(this);
        GoogleSignInOptions signInOptions = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
        boolean permissionApproved = savedSignIn != null && savedSignIn.getGrantedScopes().containsAll(
                new HashSet<>(Arrays.asList(signInOptions.getScopeArray())));

        if(permissionApproved) {
            this.signInAccount = savedSignIn;
            this.gamesClient = Games.getGamesClient(this, this.signInAccount);
            this.gamesClient.setViewForPopups(mainLayout);
            this.gamesClient.setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

            if(this.signInAccount != null) {
                this.achievementsClient = Games.getAchievementsClient(this, this.signInAccount);
                // Every unlocked achievement sets a pref flag under its id. The first time
                // a flag goes from false to true, the profile badge type is set to 2. Other states
                // clear the flag. fetchCloudData reads these flags to skip referral achievements.
                this.achievementsClient.load(true).addOnSuccessListener(data -> {
                    for (Achievement achievement : data.get()) {
                        if (achievement.getState() == Achievement.STATE_UNLOCKED) {
                            boolean isNotified = prefs4.getBoolean(achievement.getAchievementId(), false);
                            prefs4.edit().putBoolean(achievement.getAchievementId(), true).apply();
                            if(!isNotified) {
                                prefs4.edit().putInt(getString(R.string.prefs_profile_notifs_id), 2).apply();
                            }
                        } else {
                            prefs4.edit().putBoolean(achievement.getAchievementId(), false).apply();
                        }
                    }
                });

                // The achievement load above completes later, so this call and the one below show
                // the badge state from before it; a badge type written by the load appears on a
                // later updateBadges call.
                updateBadges();
            }

        } else {
            // Same Play Games setup as above, using the silent sign-in result; this path does not
            // call updateBadges itself.
            GoogleSignInClient signInClient = GoogleSignIn.getClient(this, signInOptions);
            signInClient.silentSignIn().addOnCompleteListener(this, (OnCompleteListener<GoogleSignInAccount>) task -> {
                if (task.isSuccessful()) {
                    this.signInAccount = task.getResult();
                    this.gamesClient = Games.getGamesClient(this, this.signInAccount);
                    this.gamesClient.setViewForPopups(mainLayout);
                    this.gamesClient.setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

                    if(this.signInAccount != null) {
                        this.achievementsClient = Games.getAchievementsClient(this, this.signInAccount);
                        this.achievementsClient.load(true).addOnSuccessListener(data -> {
                            for (Achievement achievement : data.get()) {
                                if (achievement.getState() == Achievement.STATE_UNLOCKED) {
                                    boolean isNotified = prefs4.getBoolean(achievement.getAchievementId(), false);
                                    prefs4.edit().putBoolean(achievement.getAchievementId(), true).apply();
                                    if(!isNotified) {
                                        prefs4.edit().putInt(getString(R.string.prefs_profile_notifs_id), 2).apply();
                                    }
                                } else {
                                    prefs4.edit().putBoolean(achievement.getAchievementId(), false).apply();
                                }
                            }
                        });
                    }
                }
            });
        }

        // Restores the listener removed in onPause, and reapplies the background since the active
        // theme may have changed on another screen.
        if(prefs4 != null) {
            prefs4.registerOnSharedPreferenceChangeListener(this);
            applyThemeBackground();
        }

        if(this.rewardedVideoAd != null) {
            this.rewardedVideoAd.resume(this);
        }

        updateBadges();

        // Any resume other than the one right after a rewarded video reloads localUser from prefs
        // and picks up changes made while this screen was paused.
        if(!adShowing) {
            loadLocalStats();
        } else {
            adShowing = false;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Only the literal key game_unlocked is handled: unlocking restores the leaderboard button
        // and starts fetchCloudData, and locking dims the button again.
        if ("game_unlocked".equals(key)) {
            if(preferences.getBoolean(getString(R.string.prefs_game_unlocked), false)) {
                leaderboardButton.setAlpha(1.0f);
                fetchCloudData();
            }
            else {
                leaderboardButton.setAlpha(0.5f);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Example: at scale 1.0, a press animates to 1.05 over 200 ms, and the release cancels
        // that and animates to 0.95. A second tap then goes from 0.95 to 1.00 and back to 0.95. A
        // cancel stops at the current scale.
        int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            v.animate().scaleXBy(0.05f).setDuration(200).start();
            v.animate().scaleYBy(0.05f).setDuration(200).start();
        } else if (action == MotionEvent.ACTION_UP) {
            v.animate().cancel();
            v.animate().scaleX(0.95f).setDuration(200).start();
            v.animate().scaleY(0.95f).setDuration(200).start();
        } else if (action == MotionEvent.ACTION_CANCEL) {
            v.animate().cancel();
        }

        // Returning false leaves the event unconsumed, so the same touch still produces the
        // onClick call.
        return false;
    }

    // Ad methods
    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // As loadLocalStats maps them, lastSlot is the booster count and lastMatch the rewards
        // count. One reward adds one to each, so 2 boosters and 1 reward become 3 and 2.
        ++this.localUser.lastSlot;
        ++this.localUser.lastMatch;

        // Cloud writes happen only for unlocked players: the booster count is merged into the
        // Firestore user document and rewardedads is set on the leaderboard node. Prefs are
        // updated in every case, so a later loadLocalStats sees the new counts.
        if(musicMuted) {
            Map<String, Object> userData = new HashMap<>();

            userData.put("boosters", this.localUser.lastSlot);
            firestore.collection("users").document(currentUser.getUid()).set(userData, SetOptions.merge());
            leaderboardRef.child(currentUser.getUid()).child("rewardedads").setValue(this.localUser.lastMatch);
        }

        prefs4.edit().putLong(getString(R.string.prefs_booster),
                this.localUser.lastSlot).putLong(getString(R.string.prefs_rewards_count),
                this.localUser.lastMatch).apply();
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Closing the ad disables the booster button and hides its badge until the next ad loads.
        // The next request goes out right away on the same unit that loadRewardedAd uses.
        musicService.pausePlayback();
        boosterButton.setAlpha(0.5f);
        boosterButton.setEnabled(false);
        boosterBadge.setVisibility(View.INVISIBLE);
        this.rewardedVideoAd.loadAd(getString(R.string.rewarded_ad_unit_id), new AdRequest.Builder().build());
    }

    @Override
    public void onRewardedVideoAdOpened() {
        musicService.pausePlayback();
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        boosterButton.setAlpha(1.0f);
        boosterButton.setEnabled(true);
        // The badge appears only below 4 rewards, but the button is enabled either way; onClick
        // then shows the limit toast at 4 or more.
        if(localUser.lastMatch < 4) {
            boosterBadge.setVisibility(View.VISIBLE);
        }
    }

    // Other methods
    @Override
    public void onResult(String value) {
        // Reached through the CardHost listener from onCreate's force-update check, with the
        // Remote Config store URL as value.
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle("New version available").setMessage("Please, update app to new version to continue playing.");

        // The URL opens in a new task and this activity stays open. Only No, thanks finishes it,
        // and dismissing the dialog any other way leaves the screen usable.
        builder.setPositiveButton("Update", (dialog, which) -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(value));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });
        builder.setNegativeButton("No, thanks", (dialog, which) -> {
            finish();
        });
        builder.create().show();
    }

    public final void updateBadges() {
        //profile badge
        int profileBadgeType = prefs4.getInt(getString(R.string.prefs_profile_notifs_id),
                0);
        // Profile badge types 1 and 2 show the badge and 0 hides it; any other stored value leaves
        // its visibility as it was. Type 2 is written by the achievement sync in onResume.
        switch (profileBadgeType) {
            case 1:
            case 2:
                profileBadge.setVisibility(View.VISIBLE);
                break;
            case 0:
                profileBadge.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }

        //event badge
        boolean hidden = prefs4.getBoolean(getString(R.string.prefs_hide_event_badge), false);
        // The event badge shows unless the hide flag is stored as true, so it is visible on a
        // fresh install.
        if(!hidden) {
            eventBadge.setVisibility(View.VISIBLE);
        } else {
            eventBadge.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Uses the same ad unit as the request in onRewardedVideoAdClosed.
     */
    public final void loadRewardedAd() {
        // Called only from onDataChange, when no ad is loaded and fewer than 4 rewards are
        // counted.
        rewardedVideoAd.loadAd(getString(R.string.rewarded_ad_unit_id), new AdRequest.Builder().build());
    }

    /**
     * Copies each stat from prefs over the in-memory values; the defaults are 2 boosters, level 1,
     * zero for the other counts and a null name. slotId takes the high score, createdAt the
     * wickets, lastMatch the rewards count, rewardsWon the invites, referrals the used boosters
     * and invites the used wickets.
     */
    public final void loadLocalStats() {
        localUser.score = prefs4.getLong(getString(R.string.prefs_user_score), 0);
        localUser.slotId = prefs4.getLong(getString(R.string.prefs_high_score), 0);
        localUser.lastSlot = prefs4.getLong(getString(R.string.prefs_booster), 2);
        localUser.createdAt = prefs4.getLong(getString(R.string.prefs_local_wickets), 0);
        localUser.lastMatch = prefs4.getLong(getString(R.string.prefs_rewards_count), 0);
        localUser.sixes = prefs4.getLong(getString(R.string.prefs_total_sixes), 0);
        localUser.fours = prefs4.getLong(getString(R.string.prefs_total_fours), 0);
        localUser.matches = prefs4.getLong(getString(R.string.prefs_local_matches), 0);
        localUser.longMatches = prefs4.getLong(getString(R.string.prefs_local_long_matches), 0);
        localUser.centuries = prefs4.getLong(getString(R.string.prefs_local_centuries), 0);
        localUser.tripleCenturies = prefs4.getLong(getString(R.string.prefs_local_triple_centuries), 0);
        localUser.rewardsWon = prefs4.getLong(getString(R.string.prefs_local_invites), 0);
        localUser.referrals = prefs4.getLong(getString(R.string.prefs_local_used_boosters), 0);
        localUser.invites = prefs4.getLong(getString(R.string.prefs_local_used_wickets), 0);
        localUser.themesUnlocked = prefs4.getLong(getString(R.string.prefs_local_themes_unlocked), 0);
        localUser.level = prefs4.getLong(getString(R.string.prefs_local_level), 1);
        localUser.name = prefs4.getString("username", null);

        // Only the theme_id_3 entry of themeStates is filled here; fetchCloudData's themes query
        // may add others, and its unlock check reads this entry.
        localUser.themeStates.put(getString(R.string.theme_id_3), prefs4.getBoolean(getString(R.string.theme_id_3), false));
    }

    public final void applyThemeBackground() {
        // The stored active theme is compared with the same literal used as the default, so with
        // nothing stored the first branch runs. The play button image, set by numeric resource id,
        // switches together with the background.
        String currentTheme = prefs4.getString(getString(R.string.prefs_current_active_theme), "javascript:lT('xmas-theme.svg', '#64cdf9', '#b1e8fb', '#b1e8fb', '#cddee8', '#d8e5ed', 'rgba(0, 0, 0, 0.0)', 'rgba(0, 0, 0, 0.0)', '#b22', '#ffffff', 'rgba(240, 245, 207, 0.0)', '#ffffff', '#E23F58', '#424d21', '#FFFFFF', '#e30047', '#5a8f37', '#FFFFFF', '#424d21', '#e30047', '#537990', '#073800', \"#073800 #b5183f #3DBA14 #d81d4a #991435 #5A8F37\", '#90b3c9')");

        if(currentTheme.equals("javascript:lT('xmas-theme.svg', '#64cdf9', '#b1e8fb', '#b1e8fb', '#cddee8', '#d8e5ed', 'rgba(0, 0, 0, 0.0)', 'rgba(0, 0, 0, 0.0)', '#b22', '#ffffff', 'rgba(240, 245, 207, 0.0)', '#ffffff', '#E23F58', '#424d21', '#FFFFFF', '#e30047', '#5a8f37', '#FFFFFF', '#424d21', '#e30047', '#537990', '#073800', \"#073800 #b5183f #3DBA14 #d81d4a #991435 #5A8F37\", '#90b3c9')")) {
            backgroundImage.setImageResource(R.drawable.xmas_bg);
            playButton.setImageResource(2131231013);
        } else {
            backgroundImage.setImageResource(R.drawable.bat_bg);
            playButton.setImageResource(2131230960);
        }
    }

    /**
     * Sends a plain-text share message through ACTION_SEND, started directly without a chooser and
     * with no result awaited.
     */
    public void shareApp() {
        Intent sendIntent = new Intent();

        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey! Check out Pytch cricket on google play store. Earn daily cash rewards playing the game. Download now: https://play.google.com/store/apps/details?id=com.dalterix.pytch");

        sendIntent.setType("text/plain");

        startActivity(sendIntent);
    }

    /**
     * Second half of the Firestore branch: when needsUserSync is set it pushes seven user fields
     * with a merge, and in either case it advances the loadDone latch.
     */
    public final void pushBoosterStats() {
        if(needsUserSync) {
            Map<String, Object> userData = new HashMap<>();
            userData.put("boosters", this.localUser.lastSlot);
            userData.put("wickets", this.localUser.createdAt);
            userData.put("cent", this.localUser.centuries);
            userData.put("tcent", this.localUser.tripleCenturies);
            userData.put("uboosters", this.localUser.referrals);
            userData.put("uwickets", this.localUser.invites);
            userData.put("level", this.localUser.level);

            // SetOptions.merge overwrites only these seven keys and leaves referrals, themes,
            // username and any other fields in the document as they are.
            firestore.collection("users").document(currentUser.getUid()).set(userData, SetOptions.merge())
                    .addOnCompleteListener((OnCompleteListener<Void>) task -> {
                        // loadDone is a two-step latch shared with the Realtime Database branch:
                        // the first branch to finish sets it and the second hides the overlay. It
                        // advances on success or failure, and only clearing needsUserSync depends
                        // on success.
                        if(loadDone) {
                            loadingContainer.setVisibility(View.GONE);
                        } else {
                            loadDone = true;
                        }
                        if (task.isSuccessful()) {
                           needsUserSync = false;
                        }
                    });
        } else {
            if(loadDone) {
                loadingContainer.setVisibility(View.GONE);
            } else {
                loadDone = true;
            }
        }
    }

    /**
     * Needs currentUser and the Firebase fields to be set; called from onCreate after the
     * onboarding checks and from onSharedPreferenceChanged. It starts one async read per cloud
     * store, runs the theme check and arms a timeout, then returns before any read finishes.
     */
    public final void fetchCloudData() {
        messaging.subscribeToTopic(currentUser.getUid());

        // addValueEventListener stays attached, so onDataChange runs again on each later change to
        // the node; by then loadDone is already true, and each pass hides the overlay directly.
        leaderboardRef.child(currentUser.getUid()).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The node must hold all seven keys as numbers for these unboxed reads to give
                // values.
                long cloudScore = snapshot.child("score").getValue(Long.class);
                long slotId = snapshot.child("alltimehigh").getValue(Long.class);
                long sixes = snapshot.child("tSixes").getValue(Long.class);
                long fours = snapshot.child("tFours").getValue(Long.class);
                long adLimit = snapshot.child("rewardedads").getValue(Long.class);
                long matches = snapshot.child("matches").getValue(Long.class);
                long longMatches = snapshot.child("lMatches").getValue(Long.class);

                // Update local data if cloud data is more
                // Update cloud data if local data is more
                if (cloudScore >= localUser.score) {
                    localUser.score = cloudScore;
                    prefs4.edit().putLong(getString(R.string.prefs_user_score), localUser.score).apply();
                } else {
                    // Example: a cloud score of 120 against a local 150 keeps 150 and marks the
                    // node for rewrite, while a cloud 200 replaces the local 150 and is stored in
                    // prefs.
                    needsCloudSync = true;
                }

                if (slotId >= localUser.slotId) {
                    localUser.slotId = slotId;
                    prefs4.edit().putLong(getString(R.string.prefs_high_score), localUser.slotId).apply();
                } else {
                    needsCloudSync = true;
                }

                if (sixes >= localUser.sixes) {
                    localUser.sixes = sixes;
                    prefs4.edit().putLong(getString(R.string.prefs_total_sixes), localUser.sixes).apply();
                } else {
                    needsCloudSync = true;
                }

                if (fours >= localUser.fours) {
                    localUser.fours = fours;
                    prefs4.edit().putLong(getString(R.string.prefs_total_fours), localUser.fours).apply();
                } else {
                    needsCloudSync = true;
                }

                // The cloud rewards count wins when larger or equal, so rewards recorded in the
                // node count toward the limit of 4 here too.
                if (adLimit >= localUser.lastMatch) {
                    localUser.lastMatch = adLimit;
                    prefs4.edit().putLong(getString(R.string.prefs_rewards_count), localUser.lastMatch).apply();
                } else {
                    needsCloudSync = true;
                }

                if (matches >= localUser.matches) {
                    localUser.matches = matches;
                    prefs4.edit().putLong(getString(R.string.prefs_local_matches), localUser.matches).apply();
                } else {
                    needsCloudSync = true;
                }

                if (longMatches >= localUser.longMatches) {
                    localUser.longMatches = longMatches;
                    prefs4.edit().putLong(getString(R.string.prefs_local_long_matches), localUser.longMatches).apply();
                } else {
                    needsCloudSync = true;
                }

                // Under 4 rewards, an ad is requested if none is loaded; at 4 or more the node is
                // rewritten even when no field differed.
                if (localUser.lastMatch < 4) {
                    if (!rewardedVideoAd.isLoaded()) {
                        loadRewardedAd();
                    }
                } else {
                    needsCloudSync = true;
                }

                if (needsCloudSync) {
                    Map<String, Object> userData = new HashMap<>();
                    userData.put("score", localUser.score);
                    userData.put("alltimehigh", localUser.slotId);
                    userData.put("tSixes", localUser.sixes);
                    userData.put("tFours", localUser.fours);
                    userData.put("rewardedads", localUser.lastMatch);
                    userData.put("matches", localUser.matches);
                    userData.put("lMatches", localUser.longMatches);

                    // setValue replaces the whole uid node with these seven keys, so any other
                    // child stored under it is removed.
                    leaderboardRef.child(currentUser.getUid()).setValue(userData)
                            .addOnCompleteListener((OnCompleteListener<Void>) task -> {
                                // Same latch step as in pushBoosterStats, taken after the write
                                // completes; needsCloudSync stays set if the write failed.
                                if (loadDone) {
                                    loadingContainer.setVisibility(View.GONE);
                                } else {
                                    loadDone = true;
                                }
                                if (task.isSuccessful()) {
                                    needsCloudSync = false;
                                }
                            });
                } else {
                    if(loadDone) {
                        loadingContainer.setVisibility(View.GONE);
                    } else {
                        loadDone = true;
                    }
                }
            }

            // A failed read completes this half of the loadDone latch, as a finished sync does.
            @Override
            public void onCancelled(DatabaseError error) {
                if(loadDone) {
                    loadingContainer.setVisibility(View.GONE);
                } else {
                    loadDone = true;
                }
            }
        });

        // Firestore branch: the user document supplies boosters, wickets, centuries, used counts,
        // level, theme count, referral count and username.
        DocumentReference userDoc = firestore.collection("users").document(currentUser.getUid());
        userDoc.get().addOnCompleteListener((OnCompleteListener<DocumentSnapshot>) task -> {
           // A failed read hides the overlay at once without advancing the latch.
           if(!task.isSuccessful()) {
               loadingContainer.setVisibility(View.GONE);
           } else {
               DocumentSnapshot snapshot = task.getResult();

               if (snapshot != null && snapshot.exists()) {
                   // Keeps the saved pre-sync referral count, -1 when none is saved yet (a fresh
                   // install), so the gain can be measured after rewardsWon is replaced.
                   lastReferrals = prefs4.getLong(getString(R.string.prefs_local_invites), -1);

                   // These reads unbox into long, so each key must be present in the document as a
                   // number.
                   long boosters = snapshot.get("boosters", Long.class);
                   long wickets = snapshot.get("wickets", Long.class);
                   long centuries = snapshot.get("cent", Long.class);
                   long tCenturies = snapshot.get("tcent", Long.class);
                   long uBoosters = snapshot.get("uboosters", Long.class);
                   long uWickets = snapshot.get("uwickets", Long.class);
                   long level = snapshot.get("level", Long.class);
                   // Theme count, referral count and username replace the local values outright,
                   // unlike the fields below, which keep the larger side.
                   localUser.themesUnlocked = snapshot.get("themes", Long.class);
                   localUser.rewardsWon = snapshot.get("referrals", Long.class);
                   localUser.name = snapshot.get("username", String.class);

                   // Gain is cloud minus previous local referrals, e.g. 3 local and 5 in the cloud
                   // give 2. Each unflagged achievement gets that gain as its increment, and the
                   // first one is unlocked outright, once Play Games is signed in.
                   long referralsGained = localUser.rewardsWon - lastReferrals;
                   // Step counts are the gain cast to int. Each achievement's pref flag comes from
                   // onResume's achievement load, so one already unlocked there is skipped here.
                   if(achievementsClient != null && referralsGained > 0 && lastReferrals != -1) {
                       if(!prefs4.getBoolean(getString(R.string.achievement_not_a_loner), false))
                           achievementsClient.unlock(getString(R.string.achievement_not_a_loner));

                       if(!prefs4.getBoolean(getString(R.string.achievement_five_friends), false))
                           achievementsClient.setSteps(getString(R.string.achievement_five_friends),
                                   (int) referralsGained);

                       if(!prefs4.getBoolean(getString(R.string.achievement_popular_kid), false))
                           achievementsClient.setSteps(getString(R.string.achievement_popular_kid),
                                   (int) referralsGained);

                       if(!prefs4.getBoolean(getString(R.string.achievement_social_butterfly), false))
                           achievementsClient.setSteps(getString(R.string.achievement_social_butterfly),
                                   (int) referralsGained);

                       if(!prefs4.getBoolean(getString(R.string.achievement_hundred_lives_destroyed), false))
                           achievementsClient.setSteps(getString(R.string.achievement_hundred_lives_destroyed),
                                   (int) referralsGained);

                   }

                   // 2 is loadLocalStats' default booster count, so a cloud value of exactly 2 is
                   // never taken and always schedules a push. Example: cloud 5 with local 3 sets
                   // local to 5, while cloud 2 with local 7 keeps 7 and pushes it.
                   if (boosters != 2) {
                       if (boosters >= localUser.lastSlot) {
                           localUser.lastSlot = boosters;
                           prefs4.edit().putLong(getString(R.string.prefs_booster), localUser.lastSlot).apply();
                       } else {
                           needsUserSync = true;
                       }
                   } else {
                       needsUserSync = true;
                   }

                   if (wickets >= localUser.createdAt) {
                       localUser.createdAt = wickets;
                       prefs4.edit().putLong(getString(R.string.prefs_local_wickets), localUser.createdAt).apply();
                   } else {
                       needsUserSync = true;
                   }

                   if (centuries >= localUser.centuries) {
                       localUser.centuries = centuries;
                       prefs4.edit().putLong(getString(R.string.prefs_local_centuries), localUser.centuries).apply();
                   } else {
                       needsUserSync = true;
                   }

                   if (tCenturies >= localUser.tripleCenturies) {
                       localUser.tripleCenturies = tCenturies;
                       prefs4.edit().putLong(getString(R.string.prefs_local_triple_centuries), localUser.tripleCenturies).apply();
                   } else {
                       needsUserSync = true;
                   }

                   if (uBoosters >= localUser.referrals) {
                       localUser.referrals = uBoosters;
                       prefs4.edit().putLong(getString(R.string.prefs_local_used_boosters), localUser.referrals).apply();
                   } else {
                       needsUserSync = true;
                   }

                   if (uWickets >= localUser.invites) {
                       localUser.invites = uWickets;
                       prefs4.edit().putLong(getString(R.string.prefs_local_used_wickets), localUser.invites).apply();
                   } else {
                       needsUserSync = true;
                   }

                   if (level >= localUser.level) {
                       localUser.level = level;
                       prefs4.edit().putLong(getString(R.string.prefs_local_level), localUser.level).apply();
                   } else {
                       needsUserSync = true;
                   }

                   // The replaced username, referral count and theme count are saved after the
                   // comparisons; the referral count saved here becomes lastReferrals on the next
                   // fetch.
                   prefs4.edit().putString("username", localUser.name).apply();
                   prefs4.edit().putLong(getString(R.string.prefs_local_invites), localUser.rewardsWon).apply();
                   prefs4.edit().putLong(getString(R.string.prefs_local_themes_unlocked), localUser.themesUnlocked).apply();

                   // With the theme_id_3 pref already true, the themes subcollection is not read
                   // and pushBoosterStats runs at once; otherwise it runs after the query
                   // succeeds. A failed query hides the overlay without pushBoosterStats, so
                   // needsUserSync stays set.
                   boolean xmas = prefs4.getBoolean(getString(R.string.theme_id_3), false);
                   if(!xmas) {
                       firestore.collection("users").document(currentUser.getUid()).collection("themes")
                               .get()
                               .addOnCompleteListener((OnCompleteListener<QuerySnapshot>) task5 -> {
                                   if(!task5.isSuccessful()) {
                                       loadingContainer.setVisibility(View.GONE);
                                   } else {
                                       QuerySnapshot querySnapshot = task5.getResult();

                                       if(querySnapshot != null) {
                                           List<DocumentSnapshot> themeDocs = querySnapshot.getDocuments();
                                           for(DocumentSnapshot doc : themeDocs) {
                                               // Each theme document's id maps to its unlocked
                                               // value; a document without that field stores null.
                                               localUser.themeStates.put(doc.getId(), doc.get("unlocked", Boolean.class));
                                           }
                                       }

                                       pushBoosterStats();
                                   }
                               });
                   } else pushBoosterStats();
               } else {
                   // A signed-in user with no user document gets this toast, and the branch only
                   // advances the latch without creating a document.
                   Toast.makeText(MainActivity.this, "Authentication error. Contact developer", Toast.LENGTH_SHORT).show();
                   if(loadDone) {
                       loadingContainer.setVisibility(View.GONE);
                   } else {
                       loadDone = true;
                   }
               }
           }
        });

        try {
            // Runs right after the two reads start, so it sees the referral count and theme state
            // from prefs, not the values being fetched. At 30 or more with the theme still locked,
            // it records the unlock in Firestore and prefs and offers to open ThemesActivity. Any
            // exception is printed and skipped.
            if (localUser.rewardsWon >= 30 && !localUser.themeStates.get(getString(R.string.theme_id_3))) {
                Map<String, Object> data = new HashMap<>();

                data.put("unlocked", true);
                firestore.collection("users").document(currentUser.getUid()).collection("themes")
                        .document(getString(R.string.theme_id_3)).set(data, SetOptions.merge());
                prefs4.edit().putBoolean(getString(R.string.theme_id_3), true).apply();

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle("Theme Unlocked!!!").setMessage("Congrats! You've invited 30 people and unlocked the exclusive Christmas Theme permanently!");
                dialogBuilder.setPositiveButton("Apply Theme", (dialog, which) -> {
                    Intent toThemes = new Intent(MainActivity.this, ThemesActivity.class);
                    skipNextPause = true;
                    startActivity(toThemes);
                    overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                });
                dialogBuilder.setNegativeButton("Okay", null);
                dialogBuilder.create().show();
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        (new Handler()).postDelayed(() -> {
            // Seven seconds after the fetch starts, the overlay is hidden if the connectivity
            // check left PytchCricket.initialized false; when it is true, only the latch hides it.
            if(!PytchCricket.initialized) {
                loadingContainer.setVisibility(View.GONE);
            }
        }, 7000);
    }

    public void showRewardedAd() {
        // Does nothing when no ad has loaded. The flag is set before show so that the onResume
        // following the ad skips its stats reload.
        if(rewardedVideoAd.isLoaded()) {
            adShowing = true;
            rewardedVideoAd.show();
        }
    }

    public void stopMusic() {
        // Only the playback call is guarded against a missing musicService; the music-on pref is
        // written either way so the choice persists.
        if(musicService != null) musicService.pausePlayback();
        prefs4.edit().putBoolean(getString(R.string.prefs_music_on), false).apply();
    }

    public void startMusic() {
        // Mirrors stopMusic: resumes playback if the service is present and records music as on.
        if(musicService != null) musicService.resumePlayback();
        prefs4.edit().putBoolean(getString(R.string.prefs_music_on), true).apply();
    }
}
