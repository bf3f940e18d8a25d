/*
 * Each constant carries a fixed title and body for one how-to-play page. Pages follow declaration
 * order, so moving a constant moves its page.
 */
package app.leaderboard;

/**
 * The how-to-play pages, in page order.
 */
public enum InfoTopic {
    /**
     * The titles and bodies are English string literals, not resources.
     */
    BATTING("Batting", "Press play on the home screen to start a match. Score as many runs as you can before you are out. Fours and sixes add up in your profile."),
    BOOSTERS("Boosters", "Tap the booster button during a match to use a booster. Your booster count is shown on the button."),
    WICKETS("Wickets", "When you are out, use a wicket to keep batting in the same match. Your wickets left are shown next to the button."),
    FREE_BOOSTERS("Free boosters", "Tap the booster button on the home screen and watch a video to earn a booster, up to four a day."),
    LEVELS("Levels and achievements", "Every run counts towards your level. Sign in to save your stats, unlock achievements and see them in your profile."),
    LEADERBOARD("Leaderboard and themes", "Sign in to join the leaderboard and invite friends. Pick a look for the game from the themes screen.");

    /**
     * Both fields are set once by the constructor and never change.
     */
    public final String title;
    public final String body;

    InfoTopic(String title, String body) {
        this.title = title;
        this.body = body;
    }
}
