// Stand-in for Play Games' GamesClient: keeps where and how the games popups show.
package com.google.android.gms.games;

import android.view.View;

public class GamesClient {

    public View viewForPopups;
    public int gravityForPopups;

    /**
     * setViewForPopups.
     */
    public void a(View view) {
        viewForPopups = view;
    }

    public void setViewForPopups(View view) {
        a(view);
    }

    /**
     * setGravityForPopups.
     */
    public void a(int gravity) {
        gravityForPopups = gravity;
    }

    public void setGravityForPopups(int gravity) {
        a(gravity);
    }
}
