/*
 * Mutable record with public fields and two constructors: the no-argument one leaves every number
 * 0 and themeStates empty, and the four-argument one fills only the leaderboard row fields.
 * Serializable lets it travel as an Intent extra, and themeStates is a HashMap, itself
 * Serializable, so it travels with it.
 */
package app.leaderboard;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A player's stats. The local user's copy is loaded from prefs by MainActivity and passed to the
 * other screens as the "local_user" extra; leaderboard rows use only name, score, rank and isLocal.
 */
public class PlayerStats implements Serializable {

    public String name;
    // Total runs scored
    public long score;
    // All-time high score
    public long slotId;
    // Boosters left
    public long lastSlot;
    // Wickets (extra lives) left
    public long createdAt;
    // Rewarded ads watched today
    public long lastMatch;
    // Total sixes
    public long sixes;
    // Total fours
    public long fours;
    // Matches played
    public long matches;
    // Matches with more than 20 runs
    public long longMatches;
    // Centuries
    public long centuries;
    // Triple centuries
    public long tripleCenturies;
    // People invited
    public long rewardsWon;
    // Boosters used
    public long referrals;
    // Wickets used
    public long invites;
    // Themes unlocked
    public long themesUnlocked;
    public long level;
    // Theme id to unlocked
    public HashMap<String, Boolean> themeStates = new HashMap<>();

    // Leaderboard row fields
    public String token;
    // Rank on the leaderboard
    public long rank;
    /**
     * Marks the local user's own row among the leaderboard rows.
     */
    public boolean isLocal;

    /**
     * Used to create an empty record that is then filled field by field.
     */
    public PlayerStats() {
    }

    public PlayerStats(String name, long score, long rank, boolean isLocal) {
        this.name = name;
        this.score = score;
        this.rank = rank;
        this.isLocal = isLocal;
    }
}
