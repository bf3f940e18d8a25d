// Stand-in for Firebase Auth's FirebaseUser: an account of the in-memory sign-in service.
package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {

    public final String uid;
    public String displayName;
    public boolean anonymous;

    public FirebaseUser(String uid, String displayName, boolean anonymous) {
        this.uid = uid;
        this.displayName = displayName;
        this.anonymous = anonymous;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Whether the account signs in anonymously rather than with a provider.
     */
    public boolean isAnonymous() {
        return anonymous;
    }

    /**
     * The credential's player signs in to this account from now on, so it is
     * no longer anonymous, and an account without a name takes the player's. A code that no
     * player holds, or a player of another account, is refused.
     */
    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        GoogleSignInAccount player = credential.player();
        if (player == null) {
            return Tasks.forException(new IllegalArgumentException("The supplied auth credential is malformed or has expired."));
        }
        FirebaseUser owner = FirebaseAuth.accounts.get(player.getId());
        if (owner != null && owner != this) {
            // A credential bound to another account fails here with IllegalStateException, where
            // Firebase Auth fails with FirebaseAuthUserCollisionException.
            return Tasks.forException(new IllegalStateException("This credential is already associated with a different user account."));
        }
        FirebaseAuth.accounts.put(player.getId(), this);
        if (displayName == null) displayName = player.getDisplayName();
        anonymous = false;
        return Tasks.forResult(new AuthResult());
    }
}
