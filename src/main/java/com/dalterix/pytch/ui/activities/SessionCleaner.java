/*
 * Static helper with no state of its own; it only writes the shared skipNextPause flag of
 * BaseMusicActivity.
 */
package com.dalterix.pytch.ui.activities;

import app.activities.callbacks.BaseMusicActivity;

/**
 * Clears what a screen leaves behind for the next one when it is left.
 */
public class SessionCleaner {

    /**
     * Drops a pending in-app navigation flag, so the next pause is not taken for in-app navigation.
     */
    public static void clear() {
        BaseMusicActivity.skipNextPause = false;
    }
}
