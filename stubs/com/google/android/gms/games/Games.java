// Stand-in for Play Games' Games entry point: the games and achievements clients of a signed-in account.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.Preconditions;

public final class Games {

    /**
     * The achievements client of a signed-in account.
     */
    public static AchievementsClient getAchievementsClient(Context context, GoogleSignInAccount account) {
        return new AchievementsClient(Preconditions.checkNotNull(account, "GoogleSignInAccount must not be null"));
    }

    /**
     * The games client of a signed-in account.
     */
    public static GamesClient getGamesClient(Context context, GoogleSignInAccount account) {
        Preconditions.checkNotNull(account, "GoogleSignInAccount must not be null");
        return new GamesClient();
    }
}
