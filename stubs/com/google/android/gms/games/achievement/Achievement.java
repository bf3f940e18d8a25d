// Stand-in for Play Games' Achievement: one player's id, state and steps of an achievement.
package com.google.android.gms.games.achievement;

public class Achievement {

    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;

    public final String id;
    public int state;
    public int currentSteps;

    public Achievement(String id, int state, int currentSteps) {
        this.id = id;
        this.state = state;
        this.currentSteps = currentSteps;
    }

    public int getState() {
        return state;
    }

    public String getAchievementId() {
        return id;
    }
}
