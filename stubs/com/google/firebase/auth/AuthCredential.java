// Stand-in for Firebase Auth's AuthCredential: a provider's proof of who is signing in.
package com.google.firebase.auth;

public class AuthCredential {

    /**
     * The provider and the token it issued, e.g. "playgames.google.com:" + server auth code; the
     * key of the account in FirebaseAuth.accounts.
     */
    public final String key;

    AuthCredential(String key) {
        this.key = key;
    }
}
