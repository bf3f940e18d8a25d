/*
 * Test helpers shared by the Robolectric tests. setUp calls reset on the Firestore, Realtime
 * Database, Auth, Remote Config and achievements singletons and empties the Play services sign-in
 * store. It also registers media for the raw tracks and binds MusicService, so it must run before
 * any screen starts. start, next and follow chain together: start runs an activity through its
 * setup and idles the main looper, next pops the Intent a screen started, and follow loads the
 * class that Intent names and starts it with the same Intent. The sign-in helpers write accounts
 * into the store that GoogleSignIn reads back.
 */
package com.dalterix.pytch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.dalterix.pytch.services.MusicService;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zzp;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.AchievementsClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PlayGamesAuthProvider;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.provider.FirebaseInitProvider;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part that Android does and Robolectric leaves to the caller: media for the raw
 * tracks, MusicService's binder for bindService, empty stand-in back ends, screens started from
 * Intents the way Android starts them.
 */
public final class Host {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Call first in each test (a @Before). */
    public static void setUp() {
        FirebaseFirestore.reset();
        FirebaseDatabase.reset();
        FirebaseAuth.reset();
        FirebaseRemoteConfig.reset();
        AchievementsClient.reset();
        // The network's part: the connectivity probe goes through a proxy on this machine where
        // nothing listens, so screens see no internet and no request leaves the machine.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
        // Play services' sign-in store is a process-wide singleton: empty it as on a fresh device
        zzp.zzd(app()).clear();
        // Android creates the manifest's providers as the process starts; Robolectric leaves it
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        // Each raw track is registered under its android.resource URI with a MediaInfo of 1000 ms
        // duration and no preparation delay, so ShadowMediaPlayer can prepare it when the app
        // plays it.
        for (int raw : new int[] {R.raw.bgm_0, R.raw.bgm_1, R.raw.click1}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
                    "android.resource://" + app().getPackageName() + "/" + raw),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        // A single service instance goes through its lifecycle here, and its onBind result is
        // registered for MusicService's component. Every bindService from the app then connects to
        // this one instance.
        MusicService service = Robolectric.setupService(MusicService.class);
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), MusicService.class), service.onBind(null));
    }

    /**
     * Play services' sign-in screen answered with an account: the screen stores it where
     * GoogleSignIn.getLastSignedInAccount reads it (zzp is play-services-auth's store).
     */
    public static GoogleSignInAccount signInToGames() throws JSONException {
        // The account is stored under the default games options and then read back through
        // GoogleSignIn, so the caller gets the account the app will see.
        zzp.zzd(app()).zzc(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN,
                account("player-ann", "ann@example.com", "Ann", "code-ann"));
        return GoogleSignIn.getLastSignedInAccount(app());
    }

    /**
     * The Firebase account that an earlier Play Games sign-in at the login screen made. Play
     * services' own sign-in is not kept (as after a sign-out there): signInToGames() gives it.
     */
    public static FirebaseUser signInToFirebase() throws JSONException {
        // The Firebase credential comes from the server auth code of the account signInToGames
        // stored. Clearing the store afterwards leaves a Firebase user but no Play services
        // account.
        FirebaseAuth.getInstance().signInWithCredential(
                PlayGamesAuthProvider.getCredential(signInToGames().getServerAuthCode()));
        zzp.zzd(app()).clear();
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() runs the activity through create, start, post-create, resume and visible; the
        // idle that follows then runs whatever those steps posted to the main looper.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    public static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(app(), screen));
    }

    /** The next Intent the screen started, or null. */
    public static Intent next(Activity from) {
        // This pops from the shadow's queue of started activities, so each call uses up one
        // Intent. A later call gives the following Intent, or null.
        return shadowOf(from).getNextStartedActivity();
    }

    /** Starts the screen that an Intent of the app names, as Android would. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Intent intent) throws ClassNotFoundException {
        // This needs an explicit component; an Intent with no component throws a
        // NullPointerException here.
        return start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    public static android.content.SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE.
        return app().getSharedPreferences(app().getString(R.string.prefs_name), 0);
    }

    /**
     * Play services' sign-in screen: answers the sign-in the screen started for a result as its
     * SignInHubActivity does, with the signed-in account, which it keeps as the device's, or when
     * account is null with the failure.
     */
    public static void answerSignIn(Activity screen, GoogleSignInAccount account, Status failure) {
        // Only a successful sign-in is written to the store; a failure leaves whatever the store
        // already held.
        if (account != null) zzp.zzd(app()).zzc(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN, account);
        Intent data = account != null ? new Intent().putExtra("googleSignInAccount", account)
                : new Intent().putExtra("googleSignInStatus", failure);
        // next(screen) pops the Intent the screen started for its result, and receiveResult
        // delivers the answer against that request.
        shadowOf(screen).receiveResult(next(screen),
                account != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        idle();
    }

    /** A signed-in account as Play services keeps it, with the server auth code Firebase takes. */
    public static GoogleSignInAccount account(String id, String email, String name, String authCode)
            throws JSONException {
        // The expiration is one hour after now, in seconds. For example, currentTimeMillis
        // 5,000,000 becomes 5000 seconds, and adding 3600 gives "8600".
        return GoogleSignInAccount.zaa(new JSONObject().put("id", id).put("email", email)
                .put("displayName", name).put("serverAuthCode", authCode)
                .put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600))
                .put("grantedScopes", new JSONArray().put("https://www.googleapis.com/auth/games_lite")).put("obfuscatedIdentifier", id).toString());
    }
}
