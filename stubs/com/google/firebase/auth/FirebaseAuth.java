// Stand-in for Firebase Auth's FirebaseAuth: an in-memory sign-in service with anonymous and credential sign-in.
package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    /**
     * The service's accounts by the Play Games player id they sign in with. The first sign-in of
     * a player creates the account; one put here stands for an account that exists already.
     */
    public static final Map<String, FirebaseUser> accounts = new HashMap<>();

    /**
     * The user signed in on this device, null until a sign-in.
     */
    static FirebaseUser currentUser;

    static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /**
     * Forgets every account and signs the device out.
     */
    public static void reset() {
        accounts.clear();
        currentUser = null;
    }

    /**
     * A new account id, as the service generates them.
     */
    static String newUid() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Signs in as a new anonymous account.
     */
    public Task<AuthResult> signInAnonymously() {
        // Always a new account here; Firebase hands back the anonymous user already signed in.
        currentUser = new FirebaseUser(newUid(), null, true);
        return Tasks.forResult(new AuthResult());
    }

    /**
     * Signs in as the account of the credential's player, creating it, named by the player's
     * display name, on the player's first sign-in. A code that no player holds is refused.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        GoogleSignInAccount player = credential.player();
        if (player == null) {
            // Firebase fails such a credential with FirebaseAuthInvalidCredentialsException rather
            // than this exception.
            return Tasks.forException(new IllegalArgumentException("The supplied auth credential is malformed or has expired."));
        }
        if (!accounts.containsKey(player.getId())) {
            accounts.put(player.getId(), new FirebaseUser(newUid(), player.getDisplayName(), false));
        }
        currentUser = accounts.get(player.getId());
        return Tasks.forResult(new AuthResult());
    }
}
