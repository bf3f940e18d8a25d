/*
 * Mutable holder for one theme card; purchased and active are public and can change after the card
 * is built.
 */
package app.leaderboard;

/**
 * One theme card in the theme picker.
 */
public class MatchResult {

    // Drawable id of the theme's screenshot
    public int screenshot;
    // Purchased
    public boolean purchased;
    // Currently active
    public boolean active;

    public MatchResult(int screenshot, boolean purchased, boolean active) {
        this.screenshot = screenshot;
        this.purchased = purchased;
        this.active = active;
    }
}
