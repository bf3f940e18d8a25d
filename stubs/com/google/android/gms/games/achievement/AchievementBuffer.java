// Stand-in for Play Games' AchievementBuffer: the achievements a load answers with.
package com.google.android.gms.games.achievement;

import java.util.Iterator;
import java.util.List;

public class AchievementBuffer implements Iterable<Achievement> {

    public final List<Achievement> achievements;

    public AchievementBuffer(List<Achievement> achievements) {
        this.achievements = achievements;
    }

    /**
     * Frees the loaded data; the buffer holds no achievements after it.
     */
    public void release() {
        achievements.clear();
    }

    @Override
    public Iterator<Achievement> iterator() {
        return achievements.iterator();
    }
}
