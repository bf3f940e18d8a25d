// Stand-in for Firebase Auth's AuthCredential: a provider's proof of who is signing in.
package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.FirebaseApp;

public class AuthCredential {

    /**
     * The server auth code that Play services issued at the sign-in.
     */
    public final String serverAuthCode;

    AuthCredential(String serverAuthCode) {
        this.serverAuthCode = serverAuthCode;
    }

    /**
     * The service's exchange of the code for the Play Games player it was issued to: the Play
     * services account signed in on this device that holds the code, or null for any other code.
     */
    GoogleSignInAccount player() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(FirebaseApp.context);
        return account != null && serverAuthCode != null
                && serverAuthCode.equals(account.getServerAuthCode()) ? account : null;
    }
}
