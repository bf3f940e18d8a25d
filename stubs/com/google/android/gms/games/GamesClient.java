// Stand-in for Play Games' GamesClient: where and how the games popups show.
package com.google.android.gms.games;

import android.view.View;

public class GamesClient {

    /**
     * setViewForPopups.
     */
    public void a(View view) {
    }

    public void setViewForPopups(View view) {
        a(view);
    }

    /**
     * setGravityForPopups.
     */
    public void a(int gravity) {
    }

    public void setGravityForPopups(int gravity) {
        a(gravity);
    }
}
