/*
 * Exposes methods to a WebView page's script, each forwarding straight to one MatchCallbacks
 * action; WebView calls them on a background thread, not the main thread.
 */
package app.web.bridge;

import android.webkit.JavascriptInterface;

import app.callbacks.MatchCallbacks;

// Method names are called by name from the page's script and must not change.
public class JsBridge {

  /**
   * Every bridge method dereferences this, so it must not be null.
   */
  public MatchCallbacks actions;

  public JsBridge(MatchCallbacks actions) {
    this.actions = actions;
  }

  @JavascriptInterface
  public void gH() {
    actions.onMatchEnd();
  }

  @JavascriptInterface
  public void gO(String message) {
    actions.showError(message);
  }

  @JavascriptInterface
  public void gR() {
    actions.onMatchStart();
  }

  @JavascriptInterface
  public void gS() {
    actions.hideLoading();
  }

  @JavascriptInterface
  public void rN(String message) {
    actions.showMessage(message);
  }

  @JavascriptInterface
  public void sC() {
    actions.showPlayAgain();
  }

  @JavascriptInterface
  public void sI() {
    actions.showLoading();
  }
}
