/*
 * One callback per pause-menu action; only the music switch carries data, its new state.
 */
package app.callbacks;

/**
 * Actions of the pause menu, handled by the game screen that shows it.
 */
public interface StateCallbacks {

    // The pause menu was dismissed
    void onHide();

    // Home: leave the match
    void onReset();

    void onShare();

    // Music on or off
    void setEnabled(boolean enabled);
}
