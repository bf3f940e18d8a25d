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
    public long matchWickets;
    // Total fours
    public long matchRuns;
    // Matches played
    public long totalRuns;
    // Matches with more than 20 runs
    public long wicketsUsed;
    // Centuries
    public long totalWickets;
    // Triple centuries
    public long boosterRuns;
    // People invited
    public long rewardsWon;
    // Boosters used
    public long referrals;
    // Wickets used
    public long invites;
    // Themes unlocked
    public long boostersUsed;
    public long level;
    // Theme id to unlocked
    public HashMap<String, Boolean> boosterStates = new HashMap<>();

    // Leaderboard row fields
    public String token;
    // Rank on the leaderboard
    public long startedAt;
    public boolean isLocal;

    public PlayerStats() {
    }

    public PlayerStats(String name, long score, long rank, boolean isLocal) {
        this.name = name;
        this.score = score;
        this.startedAt = rank;
        this.isLocal = isLocal;
    }
}
