/*
 * Implementers must move any view work onto the UI thread themselves, since the calls arrive off
 * it.
 */
package app.callbacks;

/**
 * Calls from the game page, passed on by JsBridge. They arrive on a WebView background thread.
 */
public interface MatchCallbacks {

    void onMatchEnd();

    void showError(String message);

    void onMatchStart();

    void hideLoading();

    void showMessage(String message);

    void showPlayAgain();

    void showLoading();
}
