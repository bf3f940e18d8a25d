// Stand-in for Firebase Auth's FirebaseAuth: an in-memory sign-in service with anonymous and credential sign-in.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    /**
     * The service's accounts by the key of the credential they sign in with. The first sign-in
     * with a credential creates its account; one put here stands for an account that exists
     * already.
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
     * getCurrentUser
     */
    public FirebaseUser b() {
        return getCurrentUser();
    }

    /**
     * signInAnonymously: signs in as a new anonymous account.
     */
    public Task<AuthResult> c() {
        currentUser = new FirebaseUser(newUid(), null, true);
        return Tasks.forResult(new AuthResult());
    }

    /**
     * Signs in as the account of the credential, creating it on its first use.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (!accounts.containsKey(credential.key)) {
            accounts.put(credential.key, new FirebaseUser(newUid(), null, false));
        }
        currentUser = accounts.get(credential.key);
        return Tasks.forResult(new AuthResult());
    }
}
