// Stand-in for Play Games' GamesClient: where and how the games popups show.
package com.google.android.gms.games;

import android.view.View;

public class GamesClient {

    /**
     * Ignored here; Play Games shows its popups over this view.
     */
    public void setViewForPopups(View view) {
    }

    public void setGravityForPopups(int gravity) {
    }
}
