// Stand-in for Play Games' AchievementsClient: each player's achievements, kept in this process.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AchievementsClient {

    /**
     * The service's records, one store per process: player (account id, else e-mail) to
     * achievement id to achievement.
     */
    public static final Map<String, Map<String, Achievement>> PLAYERS = new HashMap<>();

    /**
     * Steps each incremental achievement needs to unlock, as set in the Play Console.
     */
    public static final Map<String, Integer> TOTAL_STEPS = new HashMap<>();

    public final GoogleSignInAccount account;

    public AchievementsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    /**
     * Empties the store.
     */
    public static void reset() {
        PLAYERS.clear();
        TOTAL_STEPS.clear();
    }

    /**
     * The achievements of the player signed in with the account, by achievement id.
     */
    public static Map<String, Achievement> of(GoogleSignInAccount account) {
        String player = account.getId() != null ? account.getId() : account.getEmail();
        return PLAYERS.computeIfAbsent(player, key -> new HashMap<>());
    }

    public Achievement achievement(String id) {
        // Any id is created here, revealed with no steps, where Play Games knows only the
        // achievements set up for the game.
        return of(account).computeIfAbsent(id, key -> new Achievement(key, Achievement.STATE_REVEALED, 0));
    }

    public void unlock(String id) {
        achievement(id).state = Achievement.STATE_UNLOCKED;
    }

    /**
     * The steps become at least the number given (callers pass running totals), and
     * the achievement unlocks once it has its total.
     */
    public void setSteps(String id, int numSteps) {
        Achievement achievement = achievement(id);
        if (achievement.state == Achievement.STATE_UNLOCKED) return;
        achievement.currentSteps = Math.max(achievement.currentSteps, numSteps);
        Integer total = TOTAL_STEPS.get(id);
        if (total != null && achievement.currentSteps >= total) achievement.state = Achievement.STATE_UNLOCKED;
    }

    /**
     * A copy of the player's achievements as they stand now.
     */
    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        // forceReload is ignored: every load copies the store as it stands now, where Play Games
        // may answer an unforced load from its cache.
        List<Achievement> achievements = new ArrayList<>();
        for (Achievement a : of(account).values()) {
            achievements.add(new Achievement(a.id, a.state, a.currentSteps));
        }
        TaskCompletionSource<AnnotatedData<AchievementBuffer>> source = new TaskCompletionSource<>();
        source.setResult(new AnnotatedData<>(new AchievementBuffer(achievements)));
        return source.getTask();
    }

    /**
     * The intent of the games service's achievements screen.
     */
    public Task<Intent> getAchievementsIntent() {
        TaskCompletionSource<Intent> source = new TaskCompletionSource<>();
        source.setResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
        return source.getTask();
    }
}
