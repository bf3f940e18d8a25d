package app.leaderboard;

/**
 * One theme card in the theme picker.
 */
public class MatchResult {

    // Drawable id of the theme's screenshot
    public int runs;
    // Purchased
    public boolean out;
    // Currently active
    public boolean wicketUsed;

    public MatchResult(int runs, boolean out, boolean wicketUsed) {
        this.runs = runs;
        this.out = out;
        this.wicketUsed = wicketUsed;
    }
}
