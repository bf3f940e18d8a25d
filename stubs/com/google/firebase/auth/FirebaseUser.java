// Stand-in for Firebase Auth's FirebaseUser: an account of the in-memory sign-in service.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {

    public final String uid;
    public final String displayName;
    public boolean anonymous;

    public FirebaseUser(String uid, String displayName, boolean anonymous) {
        this.uid = uid;
        this.displayName = displayName;
        this.anonymous = anonymous;
    }

    /**
     * getUid
     */
    public String d4() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Whether the account signs in with a provider rather than anonymously.
     */
    public boolean Y3() {
        return !anonymous;
    }

    /**
     * linkWithCredential: the credential signs in to this account from now on, so it is no longer
     * anonymous. A credential of another account is refused.
     */
    public Task<AuthResult> a(AuthCredential credential) {
        FirebaseUser owner = FirebaseAuth.accounts.get(credential.key);
        if (owner != null && owner != this) {
            return Tasks.forException(new IllegalStateException("This credential is already associated with a different user account."));
        }
        FirebaseAuth.accounts.put(credential.key, this);
        anonymous = false;
        return Tasks.forResult(new AuthResult());
    }
}
